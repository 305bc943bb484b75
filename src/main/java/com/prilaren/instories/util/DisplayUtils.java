/*
 * Converts template constraint data into pixel rectangles, converts between dp, sp and px using
 * the application context's display metrics, and reads screen and status bar sizes.
 * getConstraintRect turns each edge, size or center into pixels, with -100000 standing for an
 * absent value that isValidValue rejects, then fills position and size from whichever constraints
 * are present. Screen height per orientation and the long-screen flag are measured on first use
 * and kept in static volatile fields for the life of the process. Methods reading
 * AppContextHolder.context or MyApplication.appContext need those set before they are called.
 */
package com.prilaren.instories.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.prilaren.instories.MyApplication;
import app.util.DensityUtil;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.Constraints;
import com.prilaren.instories.template.entity.HighlightBaseElement;
import com.prilaren.instories.template.entity.HighlightConstraints;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.DeviceUtils;

import java.lang.reflect.Field;

public class DisplayUtils {
    /**
     * Slots in cachedRealSizes; any orientation other than portrait, including undefined, uses the
     * landscape slot.
     */
    private static final int PORTRAIT_INDEX = 0;
    private static final int LANDSCAPE_INDEX = 1;

    /**
     * Set by the first isLongScreen call; after that longScreen is returned without measuring
     * again.
     */
    private static volatile boolean initialized;
    private static volatile boolean longScreen;
    /**
     * Real display size per orientation, filled lazily by getScreenHeight and never cleared, so a
     * later change in display size is not seen.
     */
    private static volatile Point[] cachedRealSizes = new Point[2];

    /**
     * Constraints hold fractions of the view size plus a center; the top-left is center minus half
     * the size. Text highlights keep the size and move down by 40 px (2.5 * 16); other types are
     * instead grown by 40 px on every side. Example: in a 1000x2000 view with width 0.5, height
     * 0.1 and center 0.5/0.5, the base rect is 250,900 500x200; text gives y 940, other types give
     * 210,860 580x280. Null constraints yield an all-zero rect.
     */
    public static MediaRectUtils.FloatRect getHighlightRect(HighlightBaseElement highlight, int viewWidth, int viewHeight) {
        MediaRectUtils.FloatRect viewRect = new MediaRectUtils.FloatRect(0, 0, 0, 0);
        HighlightConstraints highlightConstraints = highlight.constraints;

        if (highlightConstraints != null) {
            float width = highlightConstraints.width * viewWidth;
            float height = highlightConstraints.height * viewHeight;
            float x = highlightConstraints.centerX * viewWidth - width / 2;
            float y = highlightConstraints.centerY * viewHeight - height / 2;
            y += 2.5f * 16;
            viewRect.x = x;
            viewRect.y = y;
            viewRect.width = width;
            viewRect.height = height;

            if (!highlight.type.equalsIgnoreCase("text")) {
                viewRect.x = highlightConstraints.centerX * viewWidth - width / 2 - 2.5f * 16;
                viewRect.y = highlightConstraints.centerY * viewHeight - height / 2 - 2.5f * 16;
                viewRect.width = width + 5 * 16;
                viewRect.height = height + 5 * 16;
            }
        }

        return viewRect;
    }

    /**
     * Each present constraint becomes ceil(percentage * view dimension + constant). Position
     * prefers left or top, then right minus width or bottom minus height, then center minus half
     * the size; a missing width or height is taken from the two opposite edges first, so the
     * centering fallback can use it.
     */
    public static MediaRectUtils.FloatRect getConstraintRect(BaseElement baseElement, int viewWidth, int viewHeight) {
        MediaRectUtils.FloatRect viewRect = new MediaRectUtils.FloatRect(0, 0, 0, 0);
        Constraints constraints = baseElement.constraints;

        if (null != constraints) {
            // -100000 marks a value that was not given; isValidValue treats anything at or below
            // it as missing, so real values must stay above it.
            int top = -100000;
            if (null != constraints.top) {
                top = (int) Math.ceil(constraints.top.percentage * viewHeight + constraints.top.constant);
            }
            int left = -100000;
            if (null != constraints.left) {
                left = (int) Math.ceil(constraints.left.percentage * viewWidth + constraints.left.constant);
            }
            int width = -100000;
            if (null != constraints.width) {
                width = (int) Math.ceil(constraints.width.percentage * viewWidth + constraints.width.constant);
            }
            int height = -100000;
            if (null != constraints.height) {
                height = (int) Math.ceil(constraints.height.percentage * viewHeight + constraints.height.constant);
            }
            int right = -100000;
            if (null != constraints.right) {
                // Right becomes the x of the right edge: viewWidth 1000 with percentage 0 and
                // constant 20 gives 980.
                right = viewWidth - (int) Math.ceil(constraints.right.percentage * viewWidth + constraints.right.constant);
            }
            int bottom = -100000;
            if (null != constraints.bottom) {
                bottom = viewHeight - (int) Math.ceil(constraints.bottom.percentage * viewHeight + constraints.bottom.constant);
            }
            int centerX = -100000;
            if (null != constraints.centerX) {
                centerX = (int) Math.ceil(constraints.centerX.percentage * viewWidth + constraints.centerX.constant);
            }
            int centerY = -100000;
            if (null != constraints.centerY) {
                centerY = (int) Math.ceil(constraints.centerY.percentage * viewHeight + constraints.centerY.constant);
            }

            int x = -100000;
            int y = -100000;

            if (isValidValue(left)) {
                x = left;
            } else {
                // With that right of 980 and a width of 500, x becomes 480.
                if (isValidValue(right) && isValidValue(width)) {
                    x = right - width;
                }
            }

            if (isValidValue(top)) {
                y = top;
            } else if (isValidValue(bottom) && isValidValue(height)) {
                y = bottom - height;
            }

            // Runs after x and y are chosen, so a width found here only feeds the centering
            // fallback below, not the right-minus-width case.
            if (!isValidValue(width) && isValidValue(left) && isValidValue(right)) {
                width = right - left;
            }

            if (!isValidValue(height) && isValidValue(bottom) && isValidValue(top)) {
                height = bottom - top;
            }

            if (!isValidValue(x)) {
                if (isValidValue(centerX) && isValidValue(width)) {
                    x = centerX - width / 2;
                }
            }
            if (!isValidValue(y)) {
                if (isValidValue(centerY) && isValidValue(height)) {
                    y = centerY - height / 2;
                }
            }

            // A nonzero angle places the box by its center regardless of left or top, and writes
            // the angle into constraints.rotation, changing the caller's Constraints object.
            float angle = constraints.iosAngle;
            if (angle != 0) {
                x = centerX - width / 2;
                y = centerY - height / 2;
                constraints.rotation = angle;
            }

            // Grows the box by 1 px on each side, so x 480 with width 500 becomes x 479 with width
            // 502. Height stays 0 when it could not be resolved.
            viewRect.x = x - 1;
            viewRect.y = y - 1;
            viewRect.width = width + 2;
            if (isValidValue(height)) {
                viewRect.height = height + 2;
            }
        }

        return viewRect;
    }

    /**
     * Truncates instead of rounding: at density 2.75, 10 dp is 27.5 and returns 27.
     */
    public static int dpToPx(float dp) {
        final float scale = AppContextHolder.context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Width in pixels of the widest line; a layout with no lines gives 0.
     */
    public static float getMaxLineWidth(StaticLayout sl) {
        int count = sl.getLineCount();
        float maxWidth = 0;
        for (int i = 0; i < count; i++) {
            if (sl.getLineWidth(i) > maxWidth) {
                maxWidth = sl.getLineWidth(i);
            }
        }
        return maxWidth;
    }

    /**
     * Real display height, including system bars, for the current orientation. A null context
     * falls back to the application context. Below API 17, getRealSize is unavailable, so the
     * uncached DensityUtil height is used.
     */
    public static int getScreenHeight(@Nullable Context context) {
        int screenHeight;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            screenHeight = DensityUtil.getScreenHeight(context != null ? context : MyApplication.appContext);
        } else {
            int index;
            int orientation = context != null ? context.getResources().getConfiguration().orientation : MyApplication.appContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                index = PORTRAIT_INDEX;
            } else {
                index = LANDSCAPE_INDEX;
            }

            // Measured once per orientation slot; later calls read the stored Point's y without
            // asking the WindowManager again.
            if (cachedRealSizes[index] == null) {
                WindowManager windowManager;
                if (context != null) {
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                } else {
                    windowManager = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
                }

                if (windowManager == null) {
                    // Nothing is cached on this path, so the next call tries the WindowManager
                    // again.
                    return DensityUtil.getScreenHeight(context);
                }
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getRealSize(point);
                cachedRealSizes[index] = point;
            }
            screenHeight = cachedRealSizes[index].y;
        }
        return screenHeight;
    }

    /**
     * Looks the platform dimen up by name; returns -1 when it is not found, whereas
     * getDefaultStatusBarHeight returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getDefaultStatusBarHeight() {
        int i = 0;
        int statusbarHeight = 0;
        // DeviceUtils decides between the public resource lookup and reading the resource id from
        // the internal R$dimen class.
        if (DeviceUtils.useNativeStatusBarHeight()) {
            int resourceId = AppContextHolder.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusbarHeight = AppContextHolder.context.getResources().getDimensionPixelSize(resourceId);
            }
        } else { // 通过反射读取系统资源
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object object = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The field holds a resource id, parsed from its string form; any failure on this
                // path is printed and leaves the height at 0.
                i = Integer.parseInt(field.get(object).toString());
                if (i > 0) {
                    statusbarHeight = AppContextHolder.context.getResources().getDimensionPixelSize(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusbarHeight;
    }

    private static boolean isValidValue(int i) {
        return i > -100000;
    }

    /**
     * The ratio is long side over short side, so orientation does not matter: 1080x2340 gives
     * about 2.17 and counts as long, 1080x1920 gives about 1.78 and does not.
     */
    public static boolean isLongScreen() {
        if (initialized) {
            return longScreen;
        }

        // Marked initialized before measuring, so an API below 21 or a missing WindowManager fixes
        // the answer at false for the rest of the process.
        initialized = true;
        longScreen = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            WindowManager windowManager = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point p = new Point();
                display.getRealSize(p);

                float width = p.x;
                float height = p.y;
                float value;
                if (width < height) {
                    value = height / width;
                } else {
                    value = width / height;
                }
                if (value >= 1.97f) {
                    longScreen = true;
                }

            }
        }

        return longScreen;
    }

    /**
     * A null or non-positive width becomes Integer.MAX_VALUE, so lines break only at newlines in
     * the text; extra font padding is off.
     */
    public static StaticLayout createStaticLayout(TextPaint textPaint, String text, Integer width, float lineSpacingMultiplier, float lineSpacingExtra) {
        int layoutWidth = Integer.MAX_VALUE;
        if (null != width && width > 0) {
            layoutWidth = width;
        }
        return new StaticLayout(text, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    /**
     * Divides by scaledDensity, which folds in the user's font size setting, then adds 0.5 to the
     * quotient.
     */
    public static float pxToSpRounded(float pxValue) {
        final float fontScale = AppContextHolder.context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue / fontScale + 0.5f);
    }

    public static float pxToSpFloat(float pxValue) {
        final float fontScale = AppContextHolder.context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    /**
     * 真实屏幕高度（导航栏状态栏）
     */
    public static int getRealScreenHeight() {
        // Reads the display on every call, unlike the per-orientation cache in getScreenHeight.
        Point p = new Point();
        ((WindowManager) AppContextHolder.context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRealSize(p);
        return p.y;
    }

    /**
     * 返回屏幕宽
     */
    public static int getScreenWidth() {
        // Comes from the resources' DisplayMetrics rather than getRealSize, so it can be smaller
        // than getRealScreenWidth.
        return AppContextHolder.context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int spToPx(float spValue) {
        final float fontScale = AppContextHolder.context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds half up for non-negative input: at scaledDensity 2.625, 14 sp is 36.75 + 0.5 =
        // 37.25, returned as 37.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }

    public static int screenHeight() {
        return getScreenHeight(null);
    }

    public static int statusBarHeight() {
        return getStatusBarHeight(AppContextHolder.context);
    }

    /** Full physical width including system bars, in the current orientation. */
    public static int getRealScreenWidth() {
        Point p = new Point();
        ((WindowManager) AppContextHolder.context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRealSize(p);
        return p.x;
    }
}
