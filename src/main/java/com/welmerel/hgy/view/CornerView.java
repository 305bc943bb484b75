/*
 * A view that fills its padded area with a rounded rectangle. Its colour and corner radius come
 * from the CornerView styleable attributes or from the setters, and setBackgroundColor is
 * redirected to the fill colour.
 */
package com.welmerel.hgy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.R;

public class CornerView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int fillColor;
    private float radius;

    public CornerView(@NonNull Context context) {
        this(context, null);
    }

    public CornerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint.setStyle(Paint.Style.FILL);

        // Without attributes, setFillColor is never called here, so fillColor stays 0 until a
        // setter runs.
        if (attrs != null) {
            // Attributes are read by position. Index 0 is the fill colour, transparent if absent,
            // and index 1 is the radius in whole pixels, 0 if absent. The TypedArray must be
            // recycled once read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerView);
            setFillColor(a.getColor(0, Color.TRANSPARENT));
            setRadius(a.getDimensionPixelSize(1, 0));
            a.recycle();
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Padding shrinks the rectangle on every side, and the same radius is used for x and y.
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);

        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        setFillColor(color);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        paint.setColor(fillColor);
        invalidate();
    }

    public void setRadius(float radius) {
        // Unlike setFillColor, this does not call invalidate, so a new radius shows only on the
        // next redraw.
        this.radius = radius;
    }
}
