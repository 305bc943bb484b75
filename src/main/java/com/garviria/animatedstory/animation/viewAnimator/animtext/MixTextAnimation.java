/*
 * Fades and grows each character in from half size at its own random start, taken from a table of
 * delays built once per layout. The delays are indexed by each character's position across all
 * lines. The draw loop must therefore walk lines and characters in the order the table was filled.
 * The character count must not change between onInitLayout and onDrawText.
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
 * Characters come in in a random mix: each fades and scales in at its own random moment within the first second.
 */
public class MixTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private float[] delays;
    private Paint fadePaint;

    public MixTextAnimation(View view, long duration) {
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
        int total = 0;
        for (Line line : lines) {
            total += line.chars.length();
        }
        delays = new float[total];
        // Seeding with the character count gives the same delays to any text of the same length,
        // so every relayout of the same text keeps the same order.
        Random random = new Random(total);
        for (int i = 0; i < total; i++) {
            // Delays run from 0 up to 700; with a fade of 300, every character is fully shown by
            // 1000.
            delays[i] = random.nextFloat() * 700f;
        }
        fadePaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        long t = getLocalTime();
        int index = 0;
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++, index++) {
                // A character with delay 200 at t = 350 gets p = 0.5, half the text colour's alpha
                // and scale 0.75.
                float p = Math.max(0f, Math.min(1f, (t - delays[index]) / 300f));
                if (p <= 0) {
                    continue;
                }
                fadePaint.setAlpha((int) (Color.alpha(textPaint.getColor()) * p));
                float s = 0.5f + 0.5f * p;
                int save = canvas.save();
                // Scaling about the character's centre, halfway between the line's top and bottom,
                // grows it in place rather than from a corner.
                canvas.scale(s, s, line.charX[i] + line.charWidth[i] / 2f, (line.top + line.bottom) / 2f);
                drawChar(canvas, line, i, 0, 0, fadePaint);
                canvas.restoreToCount(save);
            }
        }
    }
}
