/*
 * Decides whether storage code follows scoped-storage rules, from the platform level or a manual
 * override.
 */
package com.prilaren.instories.util;

import android.os.Build;

public class StorageUtils {

    /**
     * Setting this to true makes canUseScopedStorage report true on any API level; it is read on
     * each call.
     */
    public static boolean forceScopedStorage = false;

    public static boolean isAndroidROrLater(){
        // SDK above Q means API level 30 or later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public static boolean canUseScopedStorage(){
        return forceScopedStorage || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public static boolean useScopedStorage() {
        return canUseScopedStorage();
    }
}
