/*
 * Checks, formats and builds colors as hex strings or packed ARGB ints. The two pattern checks
 * accept exactly 6 or 8 hex digits, with or without a leading '#'. The formatters choose six or
 * eight digits from the int's value.
 */
package com.prilaren.instories.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorUtils {

    public static boolean isHexColorNoHash(String hexColor) {
        if(TextUtils.isEmpty(hexColor)){
            return false;
        }
        Pattern pattern = Pattern.compile("^([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");
        Matcher matcher = pattern.matcher(hexColor);
        return matcher.matches();
    }

    /**
     * Adds '#' when the length is 3, 6 or 8, without checking that the characters are hex; other
     * lengths, null and empty come back unchanged.
     */
    public static String addHashPrefix(String hexColor){
        if(TextUtils.isEmpty(hexColor)){
            return hexColor;
        }
        int length = hexColor.length();
        if(length == 3 || length == 6 || length == 8){
            return "#"+hexColor;
        }
        return hexColor;
    }

    public static boolean isHexColorWithHash(String hexColor) {
        if(TextUtils.isEmpty(hexColor)){
            return false;
        }
        Pattern pattern = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");
        Matcher matcher = pattern.matcher(hexColor);
        return matcher.matches();
    }

    /**
     * Expects components in 0..1 and rounds each to the nearest byte, with full alpha. Example:
     * (1, 0.5, 0) gives 0xFFFF8000.
     */
    public static int rgbToColorInt(float r, float g, float b) {
        int alpha = 255;
        int red = (int) (r * 255.0f + 0.5f);
        int green = (int) (g * 255.0f + 0.5f);
        int blue = (int) (b * 255.0f + 0.5f);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    public static String prependHash(String colorStr) {
        return "#" + colorStr;
    }

    public static String toHexStringNoHash(int color) {
        // Opaque colors such as 0xFFFF0000 are negative ints, so they also take this branch and
        // print FF0000; only alpha 0x01 to 0x7F gives eight digits.
        if (color <= 0xFFFFFF) {
            return String.format("%06X", color & 0xFFFFFF);
        } else {
            return String.format("%08X", color);
        }
    }

    /**
     * Chooses six or eight digits the same way as toHexStringNoHash, with '#' in front.
     */
    public static String toHexStringWithHash(int color) {
        if (color <= 0xFFFFFF) {
            return String.format("#%06X", color & 0xFFFFFF);
        } else {
            return String.format("#%08X", color);
        }
    }
}
