/*
 * Draws a filled circle, the largest that fits inside the padded area, in a colour set through
 * setFillColor or setBackgroundColor.
 */
package com.welmerel.hgy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CircleView extends View {

    Paint paint;

    public CircleView(@NonNull Context context) {
        super(context);
        init();
    }

    public CircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // cx and cy start as half the content size, not as coordinates, and the padding is added
        // back when drawing. With width 100, left and right padding 10, and height 60 with no
        // padding, cx is 40, cy is 30, radius is 30 and the centre is (50, 30).
        float cx = (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = (h - getPaddingTop() - getPaddingBottom()) / 2f;

        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx + getPaddingLeft(), cy + getPaddingTop(), radius, paint);

        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        setFillColor(color);
    }

    public void setFillColor(int strokeColor) {
        paint.setColor(strokeColor);
        invalidate();
    }
}
