/*
 * Grows two rules outward from the horizontal centre of the text block, one a short gap above it
 * and one below it, then raises the text from below into the band between them. The text is
 * clipped to that band, so it comes into view only as it rises past the lower rule.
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
 * Two lines are drawn out from the centre above and below the text, then the text rises between them.
 */
public class LinesTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint linePaint = new Paint();

    public LinesTextAnimation(View view, long duration) {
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
        linePaint.setColor(textPaint.getColor());
        // The rule's stroke scales with text size and never drops below 2.
        linePaint.setStrokeWidth(Math.max(2f, textPaint.getTextSize() / 18f));
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float draw = easeOutCubic(0f, 1f, progress(0, 500));
        float rise = easeOutCubic(0f, 1f, progress(400, 1000));
        // The gap is 0.2 text sizes: at text size 40 the rules sit 8 outside the block.
        float gap = textPaint.getTextSize() * 0.2f;
        float cx = textBounds.centerX();
        // The half-length grows to half the block width, so the finished rules span exactly the
        // width of the block.
        float half = textBounds.width() / 2f * draw;
        canvas.drawLine(cx - half, textBounds.top - gap, cx + half, textBounds.top - gap, linePaint);
        canvas.drawLine(cx - half, textBounds.bottom + gap, cx + half, textBounds.bottom + gap, linePaint);
        int save = canvas.save();
        canvas.clipRect(0, textBounds.top - gap, width, textBounds.bottom + gap);
        for (Line line : lines) {
            // The text starts a full block height lower, entirely below the clip; at rise 0.5 it
            // is half a block low.
            drawLine(canvas, line, 0, (1f - rise) * textBounds.height(), textPaint);
        }
        canvas.restoreToCount(save);
    }
}
