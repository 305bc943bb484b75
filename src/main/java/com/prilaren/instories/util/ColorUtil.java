package com.prilaren.instories.util;

/**
 * Converts between the two colour spellings of the templates: "RRGGBB" in text elements and
 * "#RRGGBB" in stickers.
 */
public class ColorUtil extends ColorUtils {

    /** "ff0000" gives "#ff0000"; a value that already starts with '#' stays as it is. */
    public static String toHexString(String color) {
        if (color == null || color.startsWith("#")) {
            return color;
        }
        return "#" + color;
    }

    /** "#ff0000" gives "ff0000", the form the text views parse; other values stay as they are. */
    public static String formatColor(String color) {
        if (color != null && color.startsWith("#")) {
            return color.substring(1);
        }
        return color;
    }
}
