// Stand-in for AppLovin SDK AppLovinSdk: one instance whose ad service serves no ads.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "stand-in initialized: no ads are served");
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
