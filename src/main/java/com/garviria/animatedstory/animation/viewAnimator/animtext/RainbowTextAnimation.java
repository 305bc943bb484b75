/*
 * On each frame it draws every character separately with its own colour. The hue is worked out
 * from the local time and a running character index that carries on across lines. Saturation and
 * value stay fixed.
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
 * Every character takes a colour of the rainbow, and the colours run along the text, once round the colour wheel every 2 s.
 */
public class RainbowTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint colorPaint;
    /**
     * Hue, saturation and value. Only the hue slot is rewritten, and the array is reused for every
     * character, so nothing is allocated per frame.
     */
    private float[] hsv = new float[]{0f, 0.8f, 1f};

    public RainbowTextAnimation(View view, long duration) {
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
        colorPaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        long t = getLocalTime();
        int index = 0;
        for (Line line : lines) {
            // index is not reset per line, so the hues carry on from the end of one line into the
            // next.
            for (int i = 0; i < line.chars.length(); i++, index++) {
                // Hue = time share of a 2 s turn plus 25° per character, wrapped to 0..360. At
                // t=1000 ms with index 3: 180 + 75 = 255. Neighbouring characters differ by 25°,
                // so the colours repeat about every 14 characters.
                hsv[0] = ((t / 2000f) * 360f + index * 25f) % 360f;
                colorPaint.setColor(Color.HSVToColor(hsv));
                drawChar(canvas, line, i, 0, 0, colorPaint);
            }
        }
    }
}
