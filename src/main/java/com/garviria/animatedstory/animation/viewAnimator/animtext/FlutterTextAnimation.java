/*
 * Sways every character up and down and tilts it about its own base point on a wave that runs
 * along the text. The swing shrinks to nothing as progress(0, 2000) reaches 1. Each character is
 * drawn inside its own save and restore, so one character's rotation never carries over to the
 * next.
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
 * Characters flutter: each one sways up and down and tilts on a sine wave travelling along the line, calming down over two seconds.
 */
public class FlutterTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public FlutterTextAnimation(View view, long duration) {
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
        // Amplitude starts at a quarter of the text size and falls to 0: at text size 40 and
        // progress 0.5 it is 40 * 0.25 * 0.5 = 5.
        float amplitude = textPaint.getTextSize() * 0.25f * (1f - progress(0, 2000));
        int index = 0;
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++, index++) {
                // Each character lags the one before by 0.6 radians, so the peaks travel along the
                // text as t grows.
                double phase = t / 150.0 - index * 0.6;
                float dy = (float) Math.sin(phase) * amplitude;
                // The tilt is scaled by the current amplitude over its starting value, so it peaks
                // at 15 degrees and calms together with the sway; Math.max(1f, …) keeps the
                // divisor from being zero.
                float angle = (float) Math.cos(phase) * 15f * amplitude / Math.max(1f, textPaint.getTextSize() * 0.25f);
                int save = canvas.save();
                // The pivot is the character's horizontal centre on the baseline.
                canvas.rotate(angle, line.charX[i] + line.charWidth[i] / 2f, line.baseline);
                drawChar(canvas, line, i, 0, dy, textPaint);
                canvas.restoreToCount(save);
            }
        }
    }
}
