/*
 * Draws four L-shaped brackets at the corners of the padded text block, their arms growing inward
 * from each corner, and fades the text in through a copy of the text paint. onInitLayout sets up
 * the stroke paint and the copy, and onDrawText only reads progress and sets the copy's alpha. The
 * fade window opens before the growth window closes, so the text appears while the arms are still
 * growing.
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
 * Four corner brackets grow out from the corners of the text block, then the text fades in inside them.
 */
public class Frame1TextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fadePaint;

    public Frame1TextAnimation(View view, long duration) {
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
        framePaint.setColor(textPaint.getColor());
        framePaint.setStyle(Paint.Style.STROKE);
        // The stroke scales with text size but is never thinner than 2: at text size 60 it is 4,
        // and at 20 it stays 2.
        framePaint.setStrokeWidth(Math.max(2f, textPaint.getTextSize() / 15f));
        fadePaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float grow = easeOutCubic(0f, 1f, progress(0, 600));
        float fade = progress(400, 1000);
        float pad = textPaint.getTextSize() * 0.3f;
        // The padding is 0.3 text sizes on every side; l, r, tp and b are the edges of the padded
        // box.
        float l = textBounds.left - pad, r = textBounds.right + pad, tp = textBounds.top - pad, b = textBounds.bottom + pad;
        // Arms reach 30% of the box's shorter side: for a 300 × 100 box at full growth, each arm
        // is 30.
        float arm = Math.min(r - l, b - tp) * 0.3f * grow;
        // Each corner gets a horizontal arm and then a vertical arm, both pointing from the corner
        // into the box.
        canvas.drawLine(l, tp, l + arm, tp, framePaint);
        canvas.drawLine(l, tp, l, tp + arm, framePaint);
        canvas.drawLine(r, tp, r - arm, tp, framePaint);
        canvas.drawLine(r, tp, r, tp + arm, framePaint);
        canvas.drawLine(l, b, l + arm, b, framePaint);
        canvas.drawLine(l, b, l, b - arm, framePaint);
        canvas.drawLine(r, b, r - arm, b, framePaint);
        canvas.drawLine(r, b, r, b - arm, framePaint);
        fadePaint.setAlpha((int) (Color.alpha(textPaint.getColor()) * fade));
        for (Line line : lines) {
            drawLine(canvas, line, 0, 0, fadePaint);
        }
    }
}
