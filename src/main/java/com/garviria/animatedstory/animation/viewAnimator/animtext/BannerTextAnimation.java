/*
 * Draws each non-empty line as a bar in the text colour that widens from the left over 0–600 ms.
 * The line's text is drawn in white, clipped to the bar, and rises into place over 400–1000 ms.
 * onInitLayout builds the lines and paints whenever the base class lays the text out again, and
 * onDrawText uses them on every frame.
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
 * A banner bar in the text colour sweeps in from the left behind each line in the first 600 ms, then the text is drawn on it in the inverse (white) colour sliding up from the bar's bottom.
 */
public class BannerTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint bannerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inversePaint;

    public BannerTextAnimation(View view, long duration) {
        super(view, duration);
    }

    @Override
    protected void onInitLayout(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Lines with no characters are skipped, so they get no bar.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            lines.add(new Line(layout, i, textOrigin));
        }
        // The colour is set here, not once, so the bar follows text colour changes, which cause a
        // new layout.
        bannerPaint.setColor(textPaint.getColor());
        inversePaint = new Paint(textPaint);
        inversePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float barProgress = easeOutCubic(0f, 1f, progress(0, 600));
        float textProgress = easeOutCubic(0f, 1f, progress(400, 1000));
        for (Line line : lines) {
            // Padding is 15% of the line height. Example: height 40 gives pad 6, so the bar starts
            // 6 px left of the text and ends up 12 px wider than it.
            float pad = (line.bottom - line.top) * 0.15f;
            canvas.drawRect(line.left - pad, line.top, line.left - pad + (line.right - line.left + 2 * pad) * barProgress, line.bottom, bannerPaint);
            int save = canvas.save();
            // The clip hides whatever part of the text is still below the bar while it rises. With
            // height 40 and textProgress 0.5, the text sits 20 px low.
            canvas.clipRect(line.left - pad, line.top, line.right + pad, line.bottom);
            drawLine(canvas, line, 0, (1f - textProgress) * (line.bottom - line.top), inversePaint);
            canvas.restoreToCount(save);
        }
    }
}
