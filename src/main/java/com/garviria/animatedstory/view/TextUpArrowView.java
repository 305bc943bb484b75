/*
 * Strokes an open upward chevron that runs from bottom-left to top centre to bottom-right across
 * the whole view. Colour starts at 0 (transparent) and stroke width at 0, which Android draws as a
 * hairline, until the setters are called. Each setter stores its value on the shared paint and
 * invalidates.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class TextUpArrowView extends TextBgView {
    private Paint paint;
    private int color = 0;
    private float borderWidth;
    private Path path;

    public TextUpArrowView(Context context) {
        this(context, null);
    }

    public TextUpArrowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextUpArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);

        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is rebuilt each frame, so it always follows the current size.
        path.reset();
        path.moveTo(0, getHeight());
        // getWidth() / 2 is integer division; for example, width 101 puts the apex at x = 50.
        path.lineTo(getWidth() / 2, 0);
        path.lineTo(getWidth(), getHeight());

        canvas.drawPath(path,paint);
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        paint.setStrokeWidth(borderWidth);
        invalidate();
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }
}
