/*
 * Draws a dashed black crosshair, with one horizontal and one vertical line through the view's
 * center, as a layout guide.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class HelperView extends View {

    private Paint paint;

    public HelperView(Context context) {
        this(context, null);
    }

    public HelperView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelperView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The view draws into a software layer rather than through hardware-accelerated drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // The width of 3 is in raw pixels, not dp.
        paint.setStrokeWidth(3);
        // The dash pattern repeats 15 px of line followed by a 5 px gap, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The center comes from integer division, so a height of 101 puts the line at y=50.
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint);
    }
}
