/*
 * Moves a horizontal cyan scan line down over the text block and shows only what lies above it.
 * Each line is drawn wider and flatter until the scan line has passed all the way through it. The
 * scan line is no longer drawn once progress reaches 1.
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
 * A bright scan line passes down over the text; characters above it are shown stretched wide and thin first, settling to their shape behind the line.
 */
public class FutureTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint scanPaint = new Paint();

    public FutureTextAnimation(View view, long duration) {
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
        scanPaint.setColor(Color.CYAN);
        // The scan line's stroke scales with text size and is never thinner than 2.
        scanPaint.setStrokeWidth(Math.max(2f, textPaint.getTextSize() / 20f));
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float p = progress(0, 1000);
        // The extra 2 takes the scan line just past the bottom of the block, so at p = 1 the clip
        // leaves the last row fully shown.
        float scanY = textBounds.top + (textBounds.height() + 2) * p;
        int save = canvas.save();
        // The clip from the view top down to scanY hides everything below the scan line.
        canvas.clipRect(0, 0, width, scanY);
        for (Line line : lines) {
            // settle is how far the scan line has passed through this line, clamped to 0..1:
            // halfway down a 50-high line it is 0.5; Math.max(1f, …) keeps the divisor from being
            // zero.
            float settle = Math.max(0f, Math.min(1f, (scanY - line.top) / Math.max(1f, line.bottom - line.top)));
            int s2 = canvas.save();
            // At settle 0 the line is 1.4 times as wide and 0.6 times as high, at 0.5 it is 1.2 by
            // 0.8, and at 1 it is normal size, always scaled about its centre on the baseline.
            canvas.scale(1f + (1f - settle) * 0.4f, 0.6f + 0.4f * settle, line.centerX(), line.baseline);
            drawLine(canvas, line, 0, 0, textPaint);
            canvas.restoreToCount(s2);
        }
        canvas.restoreToCount(save);
        if (p < 1f) {
            canvas.drawLine(0, scanY, width, scanY, scanPaint);
        }
    }
}
