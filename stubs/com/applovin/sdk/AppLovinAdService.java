// Stand-in for AppLovin SDK AppLovinAdService: there is no ad server here, so every load reports
// NO_FILL (204) to the listener on the main thread.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinAdService {

    public static final int NO_FILL = 204;

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        Log.i("AppLovinAdService", "stand-in load of " + size.getLabel() + ": no fill");
        new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(NO_FILL));
    }
}
