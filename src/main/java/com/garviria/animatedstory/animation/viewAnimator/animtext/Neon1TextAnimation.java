/*
 * Builds one Line per non-empty layout line once, and then on each frame draws every line with a
 * copy of the text paint whose shadow layer, in the text colour, serves as the glow. Only the
 * shadow radius changes from frame to frame.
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
 * Neon text whose glow pulses, growing and shrinking once a second.
 */
public class Neon1TextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint glowPaint;

    public Neon1TextAnimation(View view, long duration) {
        super(view, duration);
    }

    @Override
    protected void onInitLayout(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // A line whose start equals its end holds no characters, so no Line is built for it.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            lines.add(new Line(layout, i, textOrigin));
        }
        // A separate paint keeps the shadow layer off textPaint.
        glowPaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float pulse = (float) (0.5 - 0.5 * Math.cos(getLocalTime() / 1000.0 * 2 * Math.PI));
        // Pulse is 0 at t=0 and 1 at t=500. With 30 px text the radius goes from 3 up to 13 and
        // back. The 0.1 floor keeps it positive, because a zero radius would clear the shadow
        // layer.
        float radius = Math.max(0.1f, textPaint.getTextSize() / 10f + textPaint.getTextSize() / 3f * pulse);
        glowPaint.setShadowLayer(radius, 0, 0, textPaint.getColor());
        for (Line line : lines) {
            drawLine(canvas, line, 0, 0, glowPaint);
        }
    }
}
