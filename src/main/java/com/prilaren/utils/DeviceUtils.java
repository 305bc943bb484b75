package com.prilaren.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device: its region and language, and whether its status bar height can be read
 * from the platform resources.
 */
public class DeviceUtils {

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isChinaLanguage() {
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    /** From API 21 on the platform dimen is reliable; older systems are read by reflection. */
    public static boolean useNativeStatusBarHeight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
