/*
 * Drops each character from above onto its place and lets it bounce once, one character after
 * another in reading order across all lines. onInitLayout builds the lines once, and onDrawText
 * works out every offset from local time alone, so no state carries from frame to frame.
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
 * Characters drop from above the text one after another and bounce once when they land.
 */
public class DropTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public DropTextAnimation(View view, long duration) {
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
            // index counts characters across all lines, so the start delay keeps growing from the
            // end of one line into the next.
            for (int i = 0; i < line.chars.length(); i++, index++) {
                // Each character starts 50 after the one before and takes 500: index 3 at t = 400
                // gets p = (400 - 150) / 500 = 0.5.
                float p = Math.max(0f, Math.min(1f, (t - index * 50f) / 500f));
                if (p <= 0) {
                    continue;
                }
                float lineH = line.bottom - line.top;
                float dy;
                if (p < 0.7f) {
                    float q = p / 0.7f;
                    // The fall covers the first 70% of p: dy goes from -1.5 line heights at q = 0
                    // to 0 at q = 1, moving faster as q grows.
                    dy = -(1f - q * q) * lineH * 1.5f;
                } else {
                    // small bounce after landing
                    float q = (p - 0.7f) / 0.3f;
                    // The bounce rises to 0.15 line heights at q = 0.5 and lands back on 0 at q =
                    // 1.
                    dy = -(float) Math.sin(q * Math.PI) * lineH * 0.15f;
                }
                drawChar(canvas, line, i, 0, dy, textPaint);
            }
        }
    }
}
