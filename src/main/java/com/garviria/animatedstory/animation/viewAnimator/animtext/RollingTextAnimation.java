/*
 * For each non-empty line, on each frame, it clips to the line's own band, scales the canvas
 * vertically about the line's bottom centre by eased progress, and draws the line shifted down by
 * the remaining share of its height. Each line gets 600 ms, starting 150 ms after the one before.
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
 * Lines roll in from below like a drum turning: each line rises into its slot while squashed vertically, 150 ms after the one before.
 */
public class RollingTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public RollingTextAnimation(View view, long duration) {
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
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            float p = easeOutCubic(0f, 1f, progress(l * 150, l * 150 + 600));
            int save = canvas.save();
            // The clip keeps the rising, squashed line inside its own band, so it never shows over
            // the line below.
            canvas.clipRect(0, line.top, width, line.bottom);
            // The scale is held at 0.01 or above, because a zero scale would collapse the drawing
            // to nothing.
            canvas.scale(1f, Math.max(0.01f, p), line.centerX(), line.bottom);
            // At p = 0.5 on a 40 px line the text is drawn 20 px lower, inside a canvas squashed
            // to half height.
            drawLine(canvas, line, 0, (1f - p) * (line.bottom - line.top), textPaint);
            canvas.restoreToCount(save);
        }
    }
}
