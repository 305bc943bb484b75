/*
 * Draws all non-empty lines unchanged each frame inside a clip. The clip spans the view's width
 * and grows from the vertical centre of textBounds to the full text height over the first 800 ms,
 * eased with easeInOutSine.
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
 * The text is displayed through a window that opens from the middle line of the text block upwards and downwards over 800 ms.
 */
public class DisplayTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public DisplayTextAnimation(View view, long duration) {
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
        float p = easeInOutSine(0f, 1f, progress(0, 800));
        float cy = textBounds.centerY();
        // Example: a text height of 120 at eased progress 0.5 opens 30 px above and below the
        // centre.
        float half = textBounds.height() / 2f * p;
        int save = canvas.save();
        canvas.clipRect(0, cy - half, width, cy + half);
        for (Line line : lines) {
            drawLine(canvas, line, 0, 0, textPaint);
        }
        canvas.restoreToCount(save);
    }
}
