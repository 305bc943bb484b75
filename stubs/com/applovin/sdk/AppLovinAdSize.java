// Stand-in for AppLovin SDK AppLovinAdSize.
package com.applovin.sdk;

public class AppLovinAdSize {

    /**
     * Only INTERSTITIAL exists here, unlike the SDK's several sizes.
     */
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");

    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
