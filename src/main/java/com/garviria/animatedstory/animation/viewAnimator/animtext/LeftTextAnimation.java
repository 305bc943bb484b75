/*
 * Slides each line in from the left, with each line starting 150 after the one above it.
 * Everything left of the text block is clipped away, so each line seems to come out of that edge.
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
 * Lines slide in from the left edge one after another, revealed by the text block's left edge.
 */
public class LeftTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public LeftTextAnimation(View view, long duration) {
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
        int save = canvas.save();
        canvas.clipRect(textBounds.left, 0, width, height);
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            // Line l moves during the window l * 150 to l * 150 + 700; the third line (l = 2)
            // moves from 300 to 1000.
            float p = easeOutCubic(0f, 1f, progress(l * 150, l * 150 + 700));
            // The starting offset is the line's right end minus the block's left edge, plus 1, so
            // at p = 0 the whole line lies left of the clip and is hidden; at p = 0.5 half that
            // distance remains.
            drawLine(canvas, line, -(1f - p) * (line.right - textBounds.left + 1), 0, textPaint);
        }
        canvas.restoreToCount(save);
    }
}
