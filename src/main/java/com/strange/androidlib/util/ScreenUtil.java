package com.strange.androidlib.util;

import com.prilaren.instories.util.DisplayUtils;

/**
 * Screen size and density helpers of {@link DisplayUtils}, plus dp as an unrounded float.
 */
public class ScreenUtil extends DisplayUtils {

    public static float dp(float dp) {
        return dp * com.prilaren.utils.AppContextHolder.context.getResources().getDisplayMetrics().density;
    }
}
