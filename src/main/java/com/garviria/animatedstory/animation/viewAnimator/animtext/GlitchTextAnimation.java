/*
 * Draws the text with glitch effects while local time is below 800 and plainly after that. Each
 * frame reseeds one shared Random from the 50-long time step, so every frame in the same step
 * draws the same picture. For each line that picture is a red copy and a cyan copy shifted in
 * opposite directions, then the line itself cut into three horizontal bands with the middle band
 * shifted sideways.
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
 * For the first 800 ms the text glitches: red and cyan copies jump sideways and horizontal slices shift at random every 50 ms; then it stays still.
 */
public class GlitchTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint redPaint;
    private Paint cyanPaint;
    private Random random = new Random();

    public GlitchTextAnimation(View view, long duration) {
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
        redPaint = new Paint(textPaint);
        // Both copies keep the text paint's font and size but take fixed translucent colours with
        // alpha 180.
        redPaint.setColor(Color.argb(180, 255, 0, 60));
        cyanPaint = new Paint(textPaint);
        cyanPaint.setColor(Color.argb(180, 0, 230, 255));
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        long t = getLocalTime();
        if (t >= 800) {
            for (Line line : lines) {
                drawLine(canvas, line, 0, 0, textPaint);
            }
            return;
        }
        // the same offsets for each 50 ms step
        random.setSeed(t / 50);
        // The base shift is 0.15 text sizes: at text size 40 the colour copies move up to 6 either
        // way.
        float amount = textPaint.getTextSize() * 0.15f;
        for (Line line : lines) {
            // nextFloat lies in 0..1, so dx lies between -amount and +amount, and red takes -dx
            // while cyan takes dx.
            float dx = (random.nextFloat() - 0.5f) * 2 * amount;
            drawLine(canvas, line, -dx, 0, redPaint);
            drawLine(canvas, line, dx, 0, cyanPaint);
            // Values come from the seeded Random in a fixed order per line, so reordering or
            // adding nextFloat calls changes the picture for every step.
            float sliceTop = line.top + random.nextFloat() * (line.bottom - line.top);
            float sliceH = (line.bottom - line.top) * 0.25f;
            int save = canvas.save();
            // The three clips split the line at sliceTop and sliceTop + sliceH; the outer bands
            // stay in place, and the middle band shifts by up to twice amount either way.
            canvas.clipRect(0, line.top, width, sliceTop);
            drawLine(canvas, line, 0, 0, textPaint);
            canvas.restoreToCount(save);
            save = canvas.save();
            canvas.clipRect(0, sliceTop, width, sliceTop + sliceH);
            drawLine(canvas, line, (random.nextFloat() - 0.5f) * 4 * amount, 0, textPaint);
            canvas.restoreToCount(save);
            save = canvas.save();
            canvas.clipRect(0, sliceTop + sliceH, width, line.bottom);
            drawLine(canvas, line, 0, 0, textPaint);
            canvas.restoreToCount(save);
        }
    }
}
