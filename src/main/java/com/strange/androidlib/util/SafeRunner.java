package com.strange.androidlib.util;

import android.util.Log;

/**
 * Runs a SafeRunnable's work and logs anything it throws.
 */
public class SafeRunner {

    private static final String TAG = "SafeRunner";

    public static void run(SafeRunnable runnable) {
        try {
            runnable.doRun();
        } catch (Throwable e) {
            Log.e(TAG, "task failed", e);
        }
    }
}
