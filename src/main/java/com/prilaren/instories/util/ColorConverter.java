package com.prilaren.instories.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

import java.util.Locale;

/**
 * Colour conversions between ints and the "#AARRGGBB" / "#RRGGBB" strings of the configs, and
 * text colours that change when a view is selected.
 */
public class ColorConverter {

    /** "#AARRGGBB", upper case. */
    public static String toArgbHex(int color) {
        return String.format(Locale.US, "#%08X", color);
    }

    public static String colorToString(int color) {
        return toArgbHex(color);
    }

    /** Parses "#RRGGBB" or "#AARRGGBB", with or without '#'; an unparsable value gives black. */
    public static int stringToColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.BLACK;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static int parseColor(String color) {
        return stringToColor(color);
    }

    /** A text colour that is selectedColor while the view is selected and normalColor otherwise. */
    public static ColorStateList createSelectorColor(int selectedColor, int normalColor) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selectedColor, normalColor});
    }

    public static ColorStateList blendColors(int selectedColor, int normalColor) {
        return createSelectorColor(selectedColor, normalColor);
    }
}
