// Plain stand-in for AppLovin's AppLovinSdkConfiguration for this app: carries nothing; not the real SDK.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
