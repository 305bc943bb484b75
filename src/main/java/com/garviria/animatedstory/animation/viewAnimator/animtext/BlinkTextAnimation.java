/*
 * Lights each character of the non-empty lines at its own moment, spread evenly over 1200 ms in a
 * shuffled order, and blinks it before it stays on. onInitLayout counts the characters and builds
 * order, the start slot of each character counted across all lines. onDrawText walks the
 * characters in that same sequence and draws only those whose slot has come and that are in an on
 * phase.
 */
package com.garviria.animatedstory.animation.viewAnimator.animtext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Characters switch on one by one in a shuffled order during the first 1200 ms, each blinking twice before it stays lit.
 */
public class BlinkTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private int[] order;
    private int total;

    public BlinkTextAnimation(View view, long duration) {
        super(view, duration);
    }

    @Override
    protected void onInitLayout(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            lines.add(new Line(layout, i, textOrigin));
        }
        total = 0;
        for (Line line : lines) {
            total += line.chars.length();
        }
        order = new int[total];
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            indices.add(i);
        }
        // The shuffle is seeded with the character count, so the order is the same on every layout
        // of equally long text.
        java.util.Collections.shuffle(indices, new Random(total));
        for (int i = 0; i < total; i++) {
            // Inverts the shuffle: character indices.get(i) gets start slot i.
            order[indices.get(i)] = i;
        }
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        long t = getLocalTime();
        // Example: 10 characters start 120 ms apart, the last at 1080 ms. The max keeps empty text
        // from dividing by zero.
        float step = 1200f / Math.max(1, total);
        int index = 0;
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++, index++) {
                // index advances across lines in the same sequence used to build order.
                float since = t - order[index] * step;
                if (since < 0) {
                    continue;
                }
                // On for 60 ms, off for 60 ms, twice, then on for good.
                boolean on = since >= 240 || ((int) (since / 60)) % 2 == 0;
                if (on) {
                    drawChar(canvas, line, i, 0, 0, textPaint);
                }
            }
        }
    }
}
