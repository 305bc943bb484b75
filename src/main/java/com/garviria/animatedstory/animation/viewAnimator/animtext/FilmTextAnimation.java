/*
 * Grows a film bar above and a film bar below the text block, cuts a row of white square holes
 * into each, and slides the lines in from the right inside the text rows. The bars take the text
 * colour in onInitLayout. The slide begins while the bars are still growing.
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
 * Film-strip bars close in above and below the text while the text slides through from right to its place, like a film frame moving on.
 */
public class FilmTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint barPaint = new Paint();
    private Paint holePaint = new Paint();

    public FilmTextAnimation(View view, long duration) {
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
        barPaint.setColor(textPaint.getColor());
        holePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float bars = easeOutCubic(0f, 1f, progress(0, 400));
        float slide = easeOutCubic(0f, 1f, progress(200, 1000));
        // Bars grow to 0.35 text sizes: at text size 40 a bar is 14 high, a hole is 5.6 wide and
        // holes repeat every 14.
        float barH = textPaint.getTextSize() * 0.35f;
        float top = textBounds.top - barH * bars;
        float bottom = textBounds.bottom + barH * bars;
        // The top bar spans from its grown top down to the text block, and the bottom bar from the
        // block down to its grown bottom, each across the whole view width.
        canvas.drawRect(0, top, width, textBounds.top, barPaint);
        canvas.drawRect(0, textBounds.bottom, width, bottom, barPaint);
        float hole = barH * 0.4f;
        for (float x = hole; x < width; x += hole * 2.5f) {
            // Each hole is centred on the mid-height of its bar at the bar's current grown height,
            // barH * bars.
            canvas.drawRect(x, top + (barH * bars - hole) / 2, x + hole, top + (barH * bars + hole) / 2, holePaint);
            canvas.drawRect(x, textBounds.bottom + (barH * bars - hole) / 2, x + hole, textBounds.bottom + (barH * bars + hole) / 2, holePaint);
        }
        int save = canvas.save();
        // The clip keeps the text to the rows of the text block so no glyph draws over the bars.
        canvas.clipRect(0, textBounds.top, width, textBounds.bottom);
        for (Line line : lines) {
            // The offset falls from a full view width to 0: at slide 0.75 each line sits a quarter
            // of the view width right of its place.
            drawLine(canvas, line, (1f - slide) * width, 0, textPaint);
        }
        canvas.restoreToCount(save);
    }
}
