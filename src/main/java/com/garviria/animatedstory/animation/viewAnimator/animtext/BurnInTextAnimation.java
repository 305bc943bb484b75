/*
 * Shows each character at a moment set by its horizontal place in the text bounds, from 0 ms at
 * the left edge to 1000 ms at the right. Its colour then fades from a fixed hot colour to the text
 * colour over the next 400 ms. hotPaint is a copy of the text paint and gets a new colour for each
 * character on every frame.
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
 * The text burns in from left to right: each character glows orange-hot when it appears and cools to the text colour over 400 ms.
 */
public class BurnInTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint hotPaint;

    public BurnInTextAnimation(View view, long duration) {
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
        // Copying textPaint keeps the font and size, so only the colour differs.
        hotPaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        long t = getLocalTime();
        int color = textPaint.getColor();
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++) {
                // Example: bounds starting at 20 and 400 wide put a character at x 220 at 500 ms.
                // At t 700, cool is 0.5, halfway to the text colour. The max avoids dividing by a
                // zero width.
                float appear = (line.charX[i] - textBounds.left) / Math.max(1f, textBounds.width()) * 1000f;
                float cool = Math.max(0f, Math.min(1f, (t - appear) / 400f));
                if (t < appear) {
                    continue;
                }
                hotPaint.setColor(blend(0xffff7a00, color, cool));
                drawChar(canvas, line, i, 0, 0, hotPaint);
            }
        }
    }

    private static int blend(int from, int to, float t) {
        // Interpolates each ARGB channel linearly and truncates the result. t 0 gives from, t 1
        // gives to, and a channel going from 255 to 0 at t 0.5 gives 127.
        return Color.argb((int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
