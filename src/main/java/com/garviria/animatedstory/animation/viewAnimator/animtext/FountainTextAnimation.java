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
 * Characters shoot up from below the text like a fountain, overshoot above their place and fall back into it, spreading out from the middle character.
 */
public class FountainTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;

    public FountainTextAnimation(View view, long duration) {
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
        long t = getLocalTime();
        float cx = textBounds.centerX();
        for (Line line : lines) {
            for (int i = 0; i < line.chars.length(); i++) {
                float distance = Math.abs(line.charX[i] + line.charWidth[i] / 2f - cx) / Math.max(1f, textBounds.width() / 2f);
                float p = Math.max(0f, Math.min(1f, (t - distance * 400f) / 700f));
                if (p <= 0) {
                    continue;
                }
                float lineH = line.bottom - line.top;
                // a parabola: rises from 2 lines below, peaks above the place, ends on it
                float dy = (1f - p) * lineH * 2f - (float) Math.sin(p * Math.PI) * lineH * 0.6f;
                drawChar(canvas, line, i, 0, dy, textPaint);
            }
        }
    }
}
