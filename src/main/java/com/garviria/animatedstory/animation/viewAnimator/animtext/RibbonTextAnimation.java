/*
 * For each non-empty line it draws, in order: a dark folded tail left of the ribbon, a rectangle
 * in the text colour that widens to the right, and the line in white clipped to that rectangle.
 * The text therefore shows only where the ribbon has reached. Each line starts 150 ms after the
 * one before and takes 700 ms.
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
 * A ribbon in the text colour unrolls behind each line from left to right, with folded ends, and the text appears on it in white.
 */
public class RibbonTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    /**
     * The anti-alias paints are created with the object. Their colours are set in onInitLayout
     * from the text colour.
     */
    private Paint ribbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint foldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint whitePaint;
    /**
     * One path object is reset and refilled for each line on each frame, instead of allocating a
     * new one.
     */
    private Path path = new Path();

    public RibbonTextAnimation(View view, long duration) {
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
        ribbonPaint.setColor(textPaint.getColor());
        // The fold is the text colour pushed 40% toward black, so it reads as the underside of the
        // ribbon.
        foldPaint.setColor(blend(textPaint.getColor(), Color.BLACK, 0.4f));
        whitePaint = new Paint(textPaint);
        whitePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            float p = easeOutCubic(0f, 1f, progress(l * 150, l * 150 + 700));
            // The padding is 30% of the line height on each side: 12 px for a 40 px line. The full
            // ribbon spans the line width plus twice that, and p scales its width from the fixed
            // left end.
            float pad = (line.bottom - line.top) * 0.3f;
            float left = line.left - pad;
            float right = left + (line.right - line.left + 2 * pad) * p;
            // For a line with top 0 and bottom 40, the notch is 20 and the tail points are
            // (left-20,10), (left,10), (left,50), (left-20,50) and (left-10,30). That makes a band
            // sunk half a notch below the ribbon with a V cut at its outer end.
            float notch = (line.bottom - line.top) / 2f;
            // folded tails at both ends
            path.reset();
            path.moveTo(left - notch, line.top + notch / 2);
            path.lineTo(left, line.top + notch / 2);
            path.lineTo(left, line.bottom + notch / 2);
            path.lineTo(left - notch, line.bottom + notch / 2);
            path.lineTo(left - notch / 2, (line.top + line.bottom) / 2 + notch / 2);
            path.close();
            // The tail is drawn before the ribbon rectangle, so the ribbon sits on top where they
            // meet.
            canvas.drawPath(path, foldPaint);
            canvas.drawRect(left, line.top, right, line.bottom, ribbonPaint);
            int save = canvas.save();
            // Clipping to the ribbon's current extent hides the white text beyond the ribbon's
            // right end.
            canvas.clipRect(left, line.top, right, line.bottom);
            drawLine(canvas, line, 0, 0, whitePaint);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Blends each channel linearly from one colour to the other by t. With t = 0.4 toward black, a
     * red of 200 becomes 200 + (0 - 200)*0.4 = 120. An alpha of 255 stays 255, since black's alpha
     * is also 255.
     */
    private static int blend(int from, int to, float t) {
        return Color.argb((int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
