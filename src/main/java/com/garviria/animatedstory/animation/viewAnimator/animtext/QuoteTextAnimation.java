/*
 * On each frame it draws an opening quotation mark centred above the text, grown by scaling the
 * canvas from 0 about the top centre of the text bounds. It then reveals each non-empty line from
 * left to right through a clip whose width follows that line's own time window. The windows start
 * one after another once the mark has grown.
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
 * An opening quotation mark scales in above the text, then the text is revealed line by line below it.
 */
public class QuoteTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint quotePaint;

    public QuoteTextAnimation(View view, long duration) {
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
        quotePaint.setTextSize(textPaint.getTextSize() * 2.2f);
        // Centre alignment lets the mark be drawn at textBounds.centerX() and stay centred.
        quotePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float s = easeOutCubic(0f, 1f, progress(0, 400));
        int save = canvas.save();
        // The scale pivots on the top centre, so the mark grows out of that point. Progress 0
        // gives scale 0, and nothing is drawn.
        canvas.scale(s, s, textBounds.centerX(), textBounds.top);
        canvas.drawText("\u201C", textBounds.centerX(), textBounds.top + quotePaint.getTextSize() * 0.55f, quotePaint);
        canvas.restoreToCount(save);
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            float p = progress(400 + l * 200, 700 + l * 200);
            int s2 = canvas.save();
            // The clip's right edge moves from line.left to line.right as p goes from 0 to 1.
            canvas.clipRect(line.left, line.top, line.left + (line.right - line.left) * p, line.bottom);
            drawLine(canvas, line, 0, 0, textPaint);
            canvas.restoreToCount(s2);
        }
    }
}
