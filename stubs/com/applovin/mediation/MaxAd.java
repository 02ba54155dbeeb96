// Plain stand-in for AppLovin MAX's MaxAd for this app: a loaded ad (the app reads nothing from it); not the real SDK.
package com.applovin.mediation;

public interface MaxAd {
}
