/*
 * Draws every character on each frame for as long as the animation runs, with a few of them
 * shifted at random or left out, and the choices change every 80 of local time. Reseeding the
 * shared Random from t / 80 makes every frame in one step repeat the same choices.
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
 * Characters keep glitching for the whole animation: every 80 ms a few of them jump to a random offset or vanish for a step.
 */
public class GlitchyTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Random random = new Random();

    public GlitchyTextAnimation(View view, long duration) {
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
        random.setSeed(t / 80);
        float amount = textPaint.getTextSize() * 0.2f;
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++) {
                // One roll per character decides its fate: below 0.05 it is not drawn, below 0.2
                // it is shifted, and otherwise it is drawn in place.
                float r = random.nextFloat();
                if (r < 0.05f) {
                    continue;
                }
                // Only shifted characters take two more values from the Random, so each one
                // changes the rolls of every later character. Shifts reach amount sideways and
                // half of amount vertically: at text size 40 that is ±8 and ±4.
                float dx = r < 0.2f ? (random.nextFloat() - 0.5f) * 2 * amount : 0;
                float dy = r < 0.2f ? (random.nextFloat() - 0.5f) * amount : 0;
                drawChar(canvas, line, i, dx, dy, textPaint);
            }
        }
    }
}
