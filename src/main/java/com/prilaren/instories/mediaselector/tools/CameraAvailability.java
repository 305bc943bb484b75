package com.prilaren.instories.mediaselector.tools;

import android.os.SystemClock;

/**
 * Guards against opening the camera twice in a row: a request within 800 ms of the last one
 * counts as busy.
 */
public class CameraAvailability {
    private static final long MIN_INTERVAL_MS = 800;
    private static long lastRequestTime;

    public static boolean isBusy() {
        long now = SystemClock.elapsedRealtime();
        if (lastRequestTime != 0 && now - lastRequestTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastRequestTime = now;
        return false;
    }
}
