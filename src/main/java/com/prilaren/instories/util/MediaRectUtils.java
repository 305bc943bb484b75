/*
 * Geometry and filter helpers for media placement. The fit methods place a box of a given
 * width/height ratio centred inside or around a parent box, and buildTransformMatrix turns such a
 * box into a normalized OpenGL matrix. The filter methods map slider percentages to filter values
 * and back, and hasFilter decides whether an element carries a named filter or any adjustment
 * differing from FilterParam defaults. The rotation methods build matrices that rotate content by
 * a multiple of 90 degrees and shift it back into the positive quadrant.
 */
package com.prilaren.instories.util;

import android.opengl.Matrix;
import android.text.TextUtils;

import com.prilaren.instories.configmodel.FilterParam;
import com.prilaren.instories.template.entity.MediaElement;

public class MediaRectUtils {

    public static class FloatRect {
        public float x;
        public float y;
        public float width;
        public float height;

        public FloatRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public static class FloatSize {
        public float width;
        public float height;

        public FloatSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Contain-style fit: the child touches two opposite sides of the parent and is centred along
     * the other axis. Example: a 1920x1080 parent (ratio about 1.78) with sonRatio 1 gives width
     * 1080, height 1080, x 420, y 0.
     */
    public static FloatRect fitInside(float fatherWidth, float fatherHeight, float sonRatio) {
        FloatRect floatRect = new FloatRect(0, 0, 0, 0);
        float fatherRatio = fatherWidth / fatherHeight;

        if (fatherRatio > sonRatio) {
            floatRect.height = fatherHeight;
            floatRect.width = fatherHeight * sonRatio;

            floatRect.y = 0f;
            floatRect.x = (fatherWidth - floatRect.width) / 2f;
        } else {
            floatRect.width = fatherWidth;
            floatRect.height = fatherWidth / sonRatio;

            floatRect.y = (fatherHeight - floatRect.height) / 2f;
            floatRect.x = 0f;
        }

        return floatRect;
    }

    public static FloatRect fitInsideOffset(FloatRect fatherRect, float sonRatio) {
        FloatRect floatRect = fitInside(fatherRect.width, fatherRect.height, sonRatio);
        floatRect.x += fatherRect.x;
        floatRect.y += fatherRect.y;

        return floatRect;
    }

    public static FloatRect fitInsideSize(FloatSize fatherSize, float sonRatio) {
        return fitInside(fatherSize.width, fatherSize.height, sonRatio);
    }

    /**
     * Cover-style fit: the child fills the parent and overflows one axis, giving negative offsets.
     * Example: 1920x1080 with sonRatio 1 gives width 1920, height 1920, x 0, y -420.
     */
    public static FloatRect fitOutside(float fatherWidth, float fatherHeight, float sonRatio) {
        FloatRect floatRect = new FloatRect(0, 0, 0, 0);
        float fatherRatio = fatherWidth / fatherHeight;

        if (fatherRatio > sonRatio) {
            floatRect.width = fatherWidth;
            floatRect.height = fatherWidth / sonRatio;

            floatRect.y = (fatherHeight - floatRect.height) / 2f;
            floatRect.x = 0f;
        } else {
            floatRect.height = fatherHeight;
            floatRect.width = fatherHeight * sonRatio;

            floatRect.y = 0f;
            floatRect.x = (fatherWidth - floatRect.width) / 2f;
        }

        return floatRect;
    }

    public static FloatRect fitOutsideOffset(FloatRect fatherRect, float sonRatio) {
        FloatRect floatRect = fitOutside(fatherRect.width, fatherRect.height, sonRatio);
        floatRect.x += fatherRect.x;
        floatRect.y += fatherRect.y;

        return floatRect;
    }

    public static FloatRect fitOutsideSize(FloatSize fatherSize, float sonRatio) {
        return fitOutside(fatherSize.width, fatherSize.height, sonRatio);
    }

    /**
     * Linear map from a slider percent to a filter value; e.g. Exposure 50 gives 0 and Temp 50
     * gives 5500. Unknown names give 0, and a null filterName throws NullPointerException from the
     * String switch.
     */
    public static float filterPercentToValue(String filterName, int per) {
        switch (filterName) {
            case "Exposure":
                return (1f * per / 100f) - 0.5f;
            case "Contrast":
                return (1f * per / 100f) + 0.7f;
            case "Saturation":
                return 2 * (1f * per / 100);
            case "Temp":
                return 3000 * (1f * per / 100) + 4000;
            case "Tone":
                return 200 * (1f * per / 100) - 100;
            case "Vignette":
                return 0.5f * (1f * per / 100f) + 0.25f;
            case "Highlights":
            case "Brightness":
                return (2 * (1f * per / 100)) + -1;
            case "Shadows":
                return -0.5f + 1 * (1f * per / 100f);
            case "Ambiance":
                return -0.2f + 0.4f * (1f * per / 100f);
            case "Grain":
                return 1f * per / 100f * 20;
            case "Sharpness":
                return 3 * (1f * per / 100) + -1;

        }
        return 0;
    }

    /**
     * Inverse of filterPercentToValue; the int cast truncates toward zero, so a float result a
     * hair under a whole number loses 1. Unknown names give 100, unlike the 0 returned in the
     * other direction.
     */
    public static int filterValueToPercent(String filterName, float value) {
        switch (filterName) {
            case "Exposure":
                return (int) (100 * ((value + 0.5f) / 1));
            case "Contrast":
                return (int) (100 * ((value - 0.7f) / 1));
            case "Saturation":
                return (int) (100 * (value / 2));
            case "Temp":
                return (int) (100 * ((value - 4000) / 3000));
            case "Tone":
                return (int) (100 * ((value + 100) / 200));
            case "Vignette":
                return (int) (100 * ((value - 0.25f) / 0.5f));
            case "Highlights":
            case "Brightness":
                return (int) (100 * ((value + 1) / 2));
            case "Shadows":
                return (int) (100 * ((value + 0.5f) / 1));
            case "Ambiance":
                return (int) (100 * ((value + 0.2f) / 0.4f));
            case "Grain":
                return (int) (100 * (value / 20));
            case "Sharpness":
                return (int) (100 * ((value + 1) / 3));

        }
        return 100;
    }


    /**
     * Tolerance of 1e-5 absorbs float rounding when comparing stored values with defaults.
     */
    private static boolean nearlyEqual(float f1, float f2) {
        return Math.abs(f1 - f2) < 0.00001f;
    }

    /**
     * A non-empty name other than "None" in any letter case counts as a filter. Otherwise the
     * element's twelve adjustment values are compared with a freshly constructed FilterParam,
     * which supplies the defaults, and any difference counts.
     */
    public static boolean hasFilter(MediaElement mediaElement) {
        if (!TextUtils.isEmpty(mediaElement.filterName) &&
                !mediaElement.filterName.equalsIgnoreCase("None")) {
            return true;
        }
        FilterParam defFilter = new FilterParam();
        FilterParam curFilter = new FilterParam();

        curFilter.exposureVlaue = mediaElement.exposureVlaue;
        curFilter.contrastValue = mediaElement.contrastValue;
        curFilter.saturationValue = mediaElement.saturationValue;
        curFilter.seWenValue = mediaElement.seWenValue;
        curFilter.seDiaoValue = mediaElement.seDiaoValue;
        curFilter.vignetteValue = mediaElement.vignetteValue;
        curFilter.gaoGuangValue = mediaElement.gaoGuangValue; // Highlights
        curFilter.yinYingValue = mediaElement.yinYingValue; // Shadows
        curFilter.fenWeiValue = mediaElement.fenWeiValue;// Ambiance
        curFilter.liangDuValue = mediaElement.liangDuValue;
        curFilter.keliValue = mediaElement.keliValue;
        curFilter.ruiDuValue = mediaElement.ruiDuValue;

        int diff = countDiffParams(defFilter, curFilter);
        return diff > 0;
    }


    /**
     * Counts how many of the twelve adjustment fields differ by at least 1e-5, giving 0 to 12.
     */
    public static int countDiffParams(FilterParam filter, FilterParam other) {
        int diff = 0;
        if (!nearlyEqual(filter.exposureVlaue, other.exposureVlaue)) {
            diff++;
        }
        if (!nearlyEqual(filter.contrastValue, other.contrastValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.saturationValue, other.saturationValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.seWenValue, other.seWenValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.seDiaoValue, other.seDiaoValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.vignetteValue, other.vignetteValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.gaoGuangValue, other.gaoGuangValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.yinYingValue, other.yinYingValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.fenWeiValue, other.fenWeiValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.liangDuValue, other.liangDuValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.keliValue, other.keliValue)) {
            diff++;
        }
        if (!nearlyEqual(filter.ruiDuValue, other.ruiDuValue)) {
            diff++;
        }
        return diff;
    }


    /**
     * Rotation about the origin followed by a translation that brings the rotated unit square back
     * to 0..1. For 90 degrees, point (x, y) maps to (1 - y, x). Any degree other than 90, 180 or
     * 270 leaves the identity.
     */
    public static void setRotationMatrix(float[] target, int rotateDegree) {
        Matrix.setIdentityM(target, 0);

        switch (rotateDegree) {
            case 90:
                Matrix.translateM(target, 0, 1, 0, 0);
                break;
            case 180:
                Matrix.translateM(target, 0, 1, 1, 0);
                break;
            case 270:
                Matrix.translateM(target, 0, 0, 1, 0);
                break;
            default:
                return;
        }
        Matrix.rotateM(target, 0, rotateDegree, 0, 0, 1);
    }

    /**
     * Same layout in pixel units: for 90 degrees content spanning 0..h on y lands at 0..h on x
     * after the shift by h. Unlike setRotationMatrix, other degrees still get a rotation, with no
     * shift.
     */
    public static void setRotationMatrixWithSize(float[] target, int rotateDegree, int w, int h) {
        Matrix.setIdentityM(target, 0);
        switch (rotateDegree) {
            case 90:
                Matrix.translateM(target, 0, h, 0, 0);
                break;
            case 180:
                Matrix.translateM(target, 0, w, h, 0);
                break;
            case 270:
                Matrix.translateM(target, 0, 0, w, 0);
                break;
        }
        Matrix.rotateM(target, 0, rotateDegree, 0, 0, 1);
    }


    /**
     * Maps the unit square onto sonRect in parent-normalized units. Example: son (420, 0, 1080,
     * 1080) in a 1920x1080 parent gives translate (0.21875, 0) and scale (0.5625, 1).
     */
    public static float[] buildTransformMatrix(FloatRect sonRect, FloatSize fatherSize) {
        float[] target = new float[16];
        Matrix.setIdentityM(target, 0);
        Matrix.translateM(target, 0, sonRect.x / fatherSize.width, sonRect.y / fatherSize.height, 0);
        Matrix.scaleM(target, 0, sonRect.width / fatherSize.width, sonRect.height / fatherSize.height, 1);

        return target;
    }
}
