package com.prilaren.cdn;

import android.util.Log;

import okhttp3.Response;

/**
 * Logs how a CDN answered a download: host, code, cache header and the time since the download
 * was asked for.
 */
public class CdnAnalyzer {
    private static final String TAG = "CdnAnalyzer";

    public static String buildCdnAnalyseString(Response response, long startTime) {
        String result = response.request().url().host() + " " + response.code() + " cache="
                + response.header("X-Cache", "-") + " " + (System.currentTimeMillis() - startTime) + "ms";
        Log.d(TAG, result);
        return result;
    }
}
