/*
 * A view that draws only the outline of the largest circle fitting its width and height, with
 * stroke colour and width settable at runtime. setBackgroundColor is redirected to the stroke
 * colour, so callers recolour the ring instead of setting a background.
 */
package com.welmerel.hgy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CircleStrokeView extends View {

    Paint paint;

    public CircleStrokeView(@NonNull Context context) {
        super(context);
        init();
    }

    public CircleStrokeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // It starts as a 1 px black outline until setStrokeWidth or setStrokeColor change it.
        paint.setStrokeWidth(1);
        paint.setColor(0xff000000);
    }

    public int getStrokeColor() {
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float safeWidth = w;
        int h = getHeight();
        float safeHeight = h;
        float cx = w / 2f;
        float cy = h / 2f;
        // Half the stroke width is subtracted so the stroke stays inside the view. For 100x80 with
        // a 4 px stroke, the radius is 40 - 2 = 38 around (50, 40). Padding is not taken into
        // account.
        float radius = Math.min(safeWidth, safeHeight) / 2f - paint.getStrokeWidth() / 2f;
        canvas.drawCircle(cx, cy, radius, paint);

        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        setStrokeColor(color);
    }

    public void setStrokeColor(int strokeColor) {
        paint.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

}
