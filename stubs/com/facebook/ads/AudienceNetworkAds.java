// Stand-in for Facebook Audience Network AudienceNetworkAds: initializing only logs.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "stand-in initialized: no ads are served");
    }
}
