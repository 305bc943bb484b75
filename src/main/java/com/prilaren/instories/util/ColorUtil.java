package com.prilaren.instories.util;

/**
 * Converts highlight text colours between colour ints, the "#RRGGBB" of stickers and the "RRGGBB"
 * that the text views parse.
 */
public class ColorUtil extends ColorUtils {

    /** An opaque colour int as "#RRGGBB" (see {@link ColorUtils#toHexStringWithHash}). */
    public static String toHexString(int color) {
        return toHexStringWithHash(color);
    }

    /** "#ff0000" gives "ff0000", the form the text views parse; other values stay as they are. */
    public static String formatColor(String color) {
        if (color != null && color.startsWith("#")) {
            return color.substring(1);
        }
        return color;
    }
}
