/*
 * Brings each line down into place from two line heights above while it fades in, starting with
 * the last line and working upward. Alpha changes go to a copy of the text paint, so the text
 * paint itself keeps its alpha.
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
 * Lines fall into place from above one after another, fading in as they fall, the last line first.
 */
public class FallTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint fadePaint;

    public FallTextAnimation(View view, long duration) {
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
        // The copy keeps the text paint's font, size and colour; onDrawText only sets its alpha.
        fadePaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        int count = lines.size();
        for (int l = 0; l < count; l++) {
            Line line = lines.get(l);
            float begin = (count - 1 - l) * 150f;
            float p = easeOutCubic(0f, 1f, progress(begin, begin + 600));
            if (p <= 0) {
                continue;
            }
            fadePaint.setAlpha((int) (Color.alpha(textPaint.getColor()) * p));
            // At p = 0.5 the line is drawn one line height above its place, since (1 - 0.5) * 2 =
            // 1.
            drawLine(canvas, line, 0, -(1f - p) * (line.bottom - line.top) * 2, fadePaint);
        }
    }
}
