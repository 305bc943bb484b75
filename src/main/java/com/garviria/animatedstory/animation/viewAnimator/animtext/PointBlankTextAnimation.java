/*
 * Builds a Line for each non-empty layout line. On each frame it scales the canvas about the
 * centre of the text bounds, from 3x down to 1x, and draws all lines with a fading copy of the
 * text paint. Once the shrink is done, a sideways offset that dies away shakes the lines.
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
 * The text shoots at the viewer point blank: it starts huge and transparent and shrinks onto its place in 400 ms, with a short shake on impact.
 */
public class PointBlankTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint fadePaint;

    public PointBlankTextAnimation(View view, long duration) {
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
        // A copy of the paint, so setting alpha each frame leaves textPaint unchanged.
        fadePaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float p = progress(0, 400);
        float s = mix(3f, 1f, easeOutCubic(0f, 1f, p));
        float shake = 0;
        long t = getLocalTime();
        if (t > 400 && t < 600) {
            // This gives three sine cycles in 200 ms, with an amplitude of 8% of the text size
            // that falls linearly to 0 at t=600. At t=450 with 50 px text: sin(1.5π) is -1 and the
            // amplitude is 50*0.08*150/200 = 3, so the shift is -3 px.
            shake = (float) Math.sin((t - 400) / 200.0 * 6 * Math.PI) * textPaint.getTextSize() * 0.08f * (600 - t) / 200f;
        }
        // Alpha follows the same progress as the shrink and is scaled from the text colour's own
        // alpha, so translucent text stays translucent.
        fadePaint.setAlpha((int) (Color.alpha(textPaint.getColor()) * p));
        int save = canvas.save();
        canvas.scale(s, s, textBounds.centerX(), textBounds.centerY());
        for (Line line : lines) {
            drawLine(canvas, line, shake, 0, fadePaint);
        }
        canvas.restoreToCount(save);
    }
}
