/*
 * On each frame it clips the canvas to one circle and draws every non-empty line through it. The
 * circle first sweeps its centre across the text bounds, then moves to the text centre and grows.
 * Its final radius is the view's diagonal, so it covers the view from any centre inside the view.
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
 * A spotlight moves across the text from left to right, showing only what it lights, then opens wide to show the whole text.
 */
public class SpotTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public SpotTextAnimation(View view, long duration) {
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
        float move = easeInOutSine(0f, 1f, progress(0, 1000));
        float open = easeOutCubic(0f, 1f, progress(1000, 1400));
        // The spot is a little taller than the text: half the bounds height plus 30% of the text
        // size.
        float radius = textBounds.height() / 2f + textPaint.getTextSize() * 0.3f;
        // During the first 1000 ms the spot centre moves from textBounds.left to textBounds.right,
        // eased at both ends.
        float cx = mix(textBounds.left, textBounds.right, move);
        // The view diagonal, which no point inside the view is farther than from the circle's
        // centre.
        float maxR = (float) Math.hypot(width, height);
        // A new path is built on each frame because both the centre and the radius change.
        Path spot = new Path();
        // Both the centre and the radius blend toward their final values with the same open factor
        // over 1000..1400 ms.
        spot.addCircle(mix(cx, textBounds.centerX(), open), textBounds.centerY(), mix(radius, maxR, open), Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(spot);
        for (Line line : lines) {
            drawLine(canvas, line, 0, 0, textPaint);
        }
        canvas.restoreToCount(save);
    }
}
