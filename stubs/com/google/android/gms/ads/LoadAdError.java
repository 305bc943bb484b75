// Stand-in for Google Mobile Ads (AdMob) LoadAdError: the failure of an ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** AdMob's code for a request that was valid but got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
