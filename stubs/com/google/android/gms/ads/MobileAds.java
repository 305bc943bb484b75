// Stand-in for Google Mobile Ads (AdMob) MobileAds: the SDK can't be had here; initializing only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "stand-in initialized: no ads are served");
    }
}
