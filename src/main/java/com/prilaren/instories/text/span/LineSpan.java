/*
 * Draws its text unchanged and then a horizontal line through the vertical middle of the line box,
 * as long as the text's measured width, in the span's own color and stroke width.
 */
package com.prilaren.instories.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LineSpan extends ReplacementSpan {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Width of the covered text from the last getSize call, not the constructor's width, which
     * sets the stroke thickness; draw relies on getSize having run first.
     */
    private int width;

    public LineSpan(@ColorInt int color, int width) {
        paint.setStrokeWidth(width);
        paint.setColor(color);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
        // The line sits halfway between top and bottom, e.g. top 0 and bottom 40 gives y 20.
        canvas.drawLine(x, (top + (bottom - top) / 2f), x + width, (top + (bottom - top) / 2f), this.paint);

    }


    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        width = (int) paint.measureText(text, start, end);
        return width;
    }
}
