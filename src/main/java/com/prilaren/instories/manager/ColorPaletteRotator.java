/*
 * Produces a rotated colour order from a base palette on each nextPalette call. ROTATION_ORDERS
 * lists index patterns, and -1 inserts black. Only the first four patterns are used unless the
 * fourth base colour is white, which enables all six. For colours [a, b, c, d], successive calls
 * after setColors give [a, b, c, d], then [a, b, d, c], then [a, c, d, b], then [b, c, d, a], and
 * then wrap back to the first.
 */
package com.prilaren.instories.manager;

import java.util.ArrayList;
import java.util.List;

public class ColorPaletteRotator {
    private static final String WHITE_UPPER = "#FFFFFF";
    private static final String WHITE_LOWER = "#ffffff";

    private List<String> colors;

    // 每套色板的取色下标，-1 表示黑色
    private static final int[][] ROTATION_ORDERS = {
            {0, 1, 2, 3},
            {0, 1, 3, 2},
            {0, 2, 3, 1},
            {1, 2, 3, 0},
            {0, 2, 3, -1},
            {1, 2, 3, -1},
    };

    private static final String BLACK = "#000000";

    private int colorCount = 4;

    private int rotationIndex = -1;

    /**
     * One list reused for every result: each nextPalette call clears and refills it, so an earlier
     * returned list changes too.
     */
    private List<String> rotatedColors = new ArrayList<>();

    /* 调用后获取下一套轮换色板的颜色顺序，默认不旋转 */
    public List<String> nextPalette() {
        if (colors == null || colors.size() == 0) {
            return null; // 无色板
        }

        rotationIndex++;
        // Also resets a negative index, so any stored rotationIndex below -1 starts again at
        // pattern 0.
        if (rotationIndex >= colorCount || rotationIndex < 0) {
            rotationIndex = 0;
        }

        int[] rotationOrder = ROTATION_ORDERS[rotationIndex];

        rotatedColors.clear();
        for (int orderIndex : rotationOrder) {
            if (orderIndex < 0) {
                rotatedColors.add(BLACK);
            } else {
                rotatedColors.add(colors.get(orderIndex));
            }
        }

        return rotatedColors;
    }

    public int getRotationIndex() {
        return rotationIndex;
    }

    public void setColors(List<String> colors) {
        setColorsWithIndex(colors, -1);
    }

    /**
     * With null or empty colours only the colour list is replaced, and colorCount and
     * rotationIndex keep their old values. Passing -1 makes the next nextPalette call produce
     * pattern 0.
     */
    public void setColorsWithIndex(List<String> colors, int rotationIndex) {
        this.colors = colors;
        if (colors != null && colors.size() != 0) {
            if (WHITE_LOWER.equals(colors.get(3)) || WHITE_UPPER.equals(colors.get(3))) {
                colorCount = 6; // 第四项是白色目前都设定6套色板轮换
            } else {
                colorCount = 4;
            }
            this.rotationIndex = rotationIndex;
        }

    }

}
