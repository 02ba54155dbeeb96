// Plain stand-in for AppLovin MAX's MaxAdViewAdListener for this app: banner callbacks; not the real SDK.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
