/*
 * On each frame it draws every non-empty line with the same horizontal offset, an 8 Hz sine whose
 * amplitude shrinks linearly to zero over the first second.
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
 * The whole text shakes from side to side, strongly at first and dying away over one second.
 */
public class ShakeTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public ShakeTextAnimation(View view, long duration) {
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
        // decay goes from 1 at t=0 to 0 at t=1000.
        float decay = 1f - progress(0, 1000);
        // Amplitude is 30% of the text size times decay. With 40 px text, the first peak near t=31
        // ms moves the text about 12*0.97 ≈ 11.6 px.
        float dx = (float) Math.sin(t / 1000.0 * 2 * Math.PI * 8) * textPaint.getTextSize() * 0.3f * decay;
        for (Line line : lines) {
            drawLine(canvas, line, dx, 0, textPaint);
        }
    }
}
