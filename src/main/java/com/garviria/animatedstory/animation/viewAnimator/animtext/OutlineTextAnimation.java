/*
 * Builds a Line for each non-empty layout line. On each frame it draws the line's outline with a
 * stroke copy of the text paint, then the filled line clipped to a band that rises from the line's
 * bottom. The outline fades in first and the fill rises after it.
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
 * The outline of the text is drawn first, then the fill flows in from the bottom of each line.
 */
public class OutlineTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint strokePaint;

    public OutlineTextAnimation(View view, long duration) {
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
        strokePaint = new Paint(textPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width grows with the text but never goes below 1.5 px: 60 px text gives 2, 30
        // px text gives the 1.5 floor.
        strokePaint.setStrokeWidth(Math.max(1.5f, textPaint.getTextSize() / 30f));
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float strokeAlpha = progress(0, 400);
        float fill = easeInOutSine(0f, 1f, progress(400, 1200));
        strokePaint.setAlpha((int) (255 * strokeAlpha));
        for (Line line : lines) {
            // The outline is drawn before the fill, so the fill covers it where they overlap.
            drawLine(canvas, line, 0, 0, strokePaint);
            int save = canvas.save();
            // The clip runs from bottom - height*fill to the bottom. With top 100, bottom 160 and
            // fill 0.5 it is 130..160. Fill 0 gives an empty clip. The save/restore pair keeps
            // each clip to its own line.
            canvas.clipRect(0, line.bottom - (line.bottom - line.top) * fill, width, line.bottom);
            drawLine(canvas, line, 0, 0, textPaint);
            canvas.restoreToCount(save);
        }
    }
}
