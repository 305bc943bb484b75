/*
 * On each frame it draws two quotation marks at twice the text size, sliding from the view edges
 * toward the text's bounds, then every non-empty line with a copy of the text paint whose alpha
 * rises. The fade starts before the slide ends, so the two overlap for 100 ms.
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
 * Big quotation marks slide in from the left and right sides to the text's corners, then the text fades in between them.
 */
public class Quote1TextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint quotePaint;
    private Paint fadePaint;

    public Quote1TextAnimation(View view, long duration) {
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
        quotePaint = new Paint(textPaint);
        // Twice the text size, so a mark spans about two text lines.
        quotePaint.setTextSize(textPaint.getTextSize() * 2f);
        fadePaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float slide = easeOutCubic(0f, 1f, progress(0, 600));
        // The width is measured every frame so the opening mark can end flush against the left of
        // the text.
        float quoteW = quotePaint.measureText("\u201C");
        // At slide 0 the mark sits just past the left view edge (x = -quoteW). At slide 1 its
        // right side touches textBounds.left.
        float leftX = mix(0 - quoteW, textBounds.left - quoteW, slide);
        // The closing mark starts at the right view edge and ends with its left side at
        // textBounds.right.
        float rightX = mix(width, textBounds.right, slide);
        // The baseline goes 0.7 of the mark size below the top, so the mark hangs down beside the
        // first line. The closing mark's baseline sits 0.3 below the bottom.
        canvas.drawText("\u201C", leftX, textBounds.top + quotePaint.getTextSize() * 0.7f, quotePaint);
        canvas.drawText("\u201D", rightX, textBounds.bottom + quotePaint.getTextSize() * 0.3f, quotePaint);
        fadePaint.setAlpha((int) (Color.alpha(textPaint.getColor()) * progress(500, 1000)));
        for (Line line : lines) {
            drawLine(canvas, line, 0, 0, fadePaint);
        }
    }
}
