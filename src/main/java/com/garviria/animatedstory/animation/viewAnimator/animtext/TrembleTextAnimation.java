/*
 * On each frame it draws every character separately, shifted by a random x and y offset. The
 * random generator is reseeded from the local time, so the offsets change only in 40 ms steps
 * instead of on every frame.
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
 * Every character trembles slightly and on its own all the time, a new small offset every 40 ms.
 */
public class TrembleTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    /**
     * Reseeded before each frame's draw, so it never advances freely across frames.
     */
    private Random random = new Random();

    public TrembleTextAnimation(View view, long duration) {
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
        // Every frame within the same 40 ms step uses the same seed and draws the characters in
        // the same order, so each character gets the same offset until the step changes.
        random.setSeed(getLocalTime() / 40);
        // Each offset lies in [-amount, amount): for 50 px text, within 2 px either way.
        float amount = textPaint.getTextSize() * 0.04f;
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++) {
                drawChar(canvas, line, i, (random.nextFloat() - 0.5f) * 2 * amount, (random.nextFloat() - 0.5f) * 2 * amount, textPaint);
            }
        }
    }
}
