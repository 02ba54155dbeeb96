// Plain stand-in for AdMob's LoadAdError for this app: an ad load failure (the stand-in loads never fail); not the real SDK.
package com.google.android.gms.ads;

public class LoadAdError {
}
