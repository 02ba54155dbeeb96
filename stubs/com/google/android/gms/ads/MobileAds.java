// Plain stand-in for AdMob's MobileAds for this app: no ad service, only logs; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize (stand-in, no ad service)");
    }

    public static void setAppVolume(float volume) {
        Log.d("MobileAds", "setAppVolume " + volume);
    }
}
