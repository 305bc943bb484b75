/*
 * Scales each character about its own centre along a back-out curve that grows from 0 past 1 and
 * settles at 1. Character k, counted across all non-empty lines, starts at k * 60 ms and takes 400
 * ms. Characters that have not started yet are not drawn.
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
 * Characters pop in one after another, each scaling from nothing past full size (overshoot) and settling back.
 */
public class DaringTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public DaringTextAnimation(View view, long duration) {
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
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        long t = getLocalTime();
        int index = 0;
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++, index++) {
                // Example: character 3 starts at 180 ms and reaches full size at 580 ms.
                float p = Math.max(0f, Math.min(1f, (t - index * 60f) / 400f));
                if (p <= 0) {
                    continue;
                }
                // Back-out easing: overshoots to about 1.1 before settling at 1.
                float s = 1f + 2.7f * (float) Math.pow(p - 1, 3) + 1.7f * (float) Math.pow(p - 1, 2);
                float cx = line.charX[i] + line.charWidth[i] / 2f;
                // The vertical centre is the line's, so every character in a line scales about the
                // same height.
                float cy = (line.top + line.bottom) / 2f;
                int save = canvas.save();
                canvas.scale(s, s, cx, cy);
                drawChar(canvas, line, i, 0, 0, textPaint);
                canvas.restoreToCount(save);
            }
        }
    }
}
