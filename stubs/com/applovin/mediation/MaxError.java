// Plain stand-in for AppLovin MAX's MaxError for this app: an ad failure (the stand-in loads never fail); not the real SDK.
package com.applovin.mediation;

public interface MaxError {
}
