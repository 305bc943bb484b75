/*
 * Sends a wave of single hops through every character in reading order and loops it. Each hop
 * lasts 300 and starts 60 after the previous character's. The loop grows with the number of
 * characters, so the last hop ends before the wave restarts.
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
 * Characters jump up one after another in a wave that runs along the text every 1.5 s,
 * or longer when the text needs more time for the wave to reach its end.
 */
public class JumpTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public JumpTextAnimation(View view, long duration) {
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
        // The character count is summed on every frame from the lines built in onInitLayout.
        long total = 0;
        for (Line line : lines) {
            total += line.chars.length();
        }
        // The loop is at least 1500 long: with 30 characters it is 30 * 60 + 300 = 2100, just long
        // enough for the last hop to finish.
        long t = getLocalTime() % Math.max(1500, total * 60 + 300);
        int index = 0;
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++, index++) {
                // Character 5 at t = 450 gets p = (450 - 300) / 300 = 0.5, the top of its hop.
                float p = (t - index * 60f) / 300f;
                float dy = 0;
                if (p > 0 && p < 1) {
                    // The hop peaks at 0.4 line heights; outside 0 < p < 1 the character stays in
                    // its place.
                    dy = -(float) Math.sin(p * Math.PI) * (line.bottom - line.top) * 0.4f;
                }
                drawChar(canvas, line, i, 0, dy, textPaint);
            }
        }
    }
}
