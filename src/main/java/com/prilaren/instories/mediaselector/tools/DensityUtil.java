/*
 * Each call reads pixel sizes and density afresh from the context's display metrics.
 */
package com.prilaren.instories.mediaselector.tools;

import android.content.Context;

/**
 * Screen sizes and dp conversion of the picker.
 */
public class DensityUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.75, then 27 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
