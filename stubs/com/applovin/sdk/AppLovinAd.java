// Stand-in for AppLovin SDK AppLovinAd: a received ad.
package com.applovin.sdk;

public interface AppLovinAd {
    AppLovinAdSize getSize();
}
