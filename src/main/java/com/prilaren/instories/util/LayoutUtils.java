package com.prilaren.instories.util;

import android.util.DisplayMetrics;

import com.prilaren.utils.AppContextHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Layout decisions made from the screen size, and the date strings of promotion configs
 * ("yyyy-MM-dd HH:mm:ss", or just "yyyy-MM-dd").
 */
public class LayoutUtils {

    /** Screens shorter than this (in dp) leave out optional rows of the settings list. */
    private static final int SHORT_SCREEN_DP = 600;
    private static volatile float screenHeightDp = -1;

    /** Reads the screen height once; the home screen calls this when its layout is built. */
    public static void init() {
        DisplayMetrics dm = AppContextHolder.context.getResources().getDisplayMetrics();
        screenHeightDp = dm.heightPixels / dm.density;
    }

    /** The "best moment" row is left out on short screens. */
    public static boolean shouldHideBestMoment() {
        if (screenHeightDp < 0) {
            init();
        }
        return screenHeightDp < SHORT_SCREEN_DP;
    }

    /** Millis of a config date; 0 when it is missing or not a date. */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(time.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    public static long dateToMillis(String date) {
        return parseTime(date);
    }

    /** Whether now lies between the two dates, both included. */
    public static boolean isInTimeRange(String start, String end) {
        long now = System.currentTimeMillis();
        return now >= parseTime(start) && now <= parseTime(end);
    }
}
