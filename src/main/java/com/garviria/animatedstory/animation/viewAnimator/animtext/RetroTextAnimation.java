/*
 * On each frame it draws six copies of every non-empty line in a fixed depth colour, offset down
 * and to the right, then the lines in the text paint on top. The offset grows with eased progress
 * over the first 800 ms, up to 12% of the text size.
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
 * Retro 3D text: stacked offset copies in a second colour grow out behind the text to a deep block shadow.
 */
public class RetroTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint depthPaint;

    public RetroTextAnimation(View view, long duration) {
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
        depthPaint = new Paint(textPaint);
        // The depth colour is fixed, whatever the text colour.
        depthPaint.setColor(0xffff5a7a);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        // Full depth is 0.12 times the text size: 6 px for 50 px text.
        float depth = easeOutCubic(0f, 1f, progress(0, 800)) * textPaint.getTextSize() * 0.12f;
        int steps = 6;
        // The deepest copy (k = 6) is drawn first, so each nearer copy paints over it. With 6 px
        // depth the copies sit at 6, 5, 4, 3, 2 and 1 px.
        for (int k = steps; k >= 1; k--) {
            float d = depth * k / steps;
            for (Line line : lines) {
                drawLine(canvas, line, d, d, depthPaint);
            }
        }
        // The real text is drawn last so it stays on top of the block.
        for (Line line : lines) {
            drawLine(canvas, line, 0, 0, textPaint);
        }
    }
}
