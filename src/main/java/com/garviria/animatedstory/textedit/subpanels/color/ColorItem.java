/*
 * Holds one swatch's color and whether tapping it opens the custom palette instead of applying its
 * color directly.
 */
package com.garviria.animatedstory.textedit.subpanels.color;

public class ColorItem {
    public int colorValue;
    public boolean isCustom;

    public ColorItem(int colorValue) {
        this(colorValue, false);
    }

    public ColorItem(int colorValue, boolean isCustom) {
        this.colorValue = colorValue;
        this.isCustom = isCustom;
    }
}
