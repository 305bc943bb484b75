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
 * A neon sign switching on: the glowing text flickers on and off a few times in the first 900 ms, then stays lit with its glow.
 */
public class NeonTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint glowPaint;

    public NeonTextAnimation(View view, long duration) {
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
        glowPaint = new Paint(textPaint);
        glowPaint.setShadowLayer(textPaint.getTextSize() / 4f, 0, 0, textPaint.getColor());
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        long t = getLocalTime();
        // off spans of the flicker, in ms
        boolean on = !((t < 100) || (t >= 200 && t < 260) || (t >= 400 && t < 550) || (t >= 700 && t < 760));
        Paint paint = on ? glowPaint : textPaint;
        if (!on) {
            textPaint.setAlpha(70);
        }
        for (Line line : lines) {
            drawLine(canvas, line, 0, 0, paint);
        }
        textPaint.setAlpha(255);
    }
}
