// Plain stand-in for AdMob's AdRequest for this app: carries nothing; not the real SDK.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
