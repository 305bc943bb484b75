/*
 * Drops each non-empty line into place from two line heights above over 700 ms, with line l
 * starting at l * 200 ms. A translucent black copy of the line trails below and to the right of
 * it. The shadow's offset shrinks with progress but keeps 8% of the line height once the line has
 * landed.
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
 * Each line is cast down from above with a long shadow that shortens as the line lands, lines 200 ms apart.
 */
public class CastTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint shadowPaint;

    public CastTextAnimation(View view, long duration) {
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
        shadowPaint = new Paint(textPaint);
        shadowPaint.setColor(Color.argb(90, 0, 0, 0));
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            float p = easeOutCubic(0f, 1f, progress(l * 200, l * 200 + 700));
            // Lines whose eased progress is still 0 are not drawn.
            if (p <= 0) {
                continue;
            }
            float lineH = line.bottom - line.top;
            float dy = (1f - p) * -lineH * 2;
            // Example: line height 50 at p 0.5 gives dy -50 and shadow 29, so the shadow is drawn
            // at (14.5, -21). Once landed, it sits at (2, 4).
            float shadow = (1f - p) * lineH + lineH * 0.08f;
            drawLine(canvas, line, shadow * 0.5f, dy + shadow, shadowPaint);
            drawLine(canvas, line, 0, dy, textPaint);
        }
    }
}
