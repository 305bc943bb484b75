/*
 * Draws a dashed rounded-rectangle outline along the view's edge, with colour, stroke width, dash
 * intervals and corner radius adjustable. setBackgroundColor is redirected to the stroke colour.
 */
package com.welmerel.hgy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class StrokeView extends View {

    Paint paint;

    public StrokeView(Context context) {
        super(context);
        init();
    }

    public StrokeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xff000000);

        // Dashing is on from construction, using defaultIntervals.
        setDashPathInterval(defaultIntervals);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        // The rectangle is inset by half the stroke width on every side so the whole stroke stays
        // inside the view. For width 100 and a 4 px stroke, it is drawn from 2 to 98.
        float safeWidth = w - paint.getStrokeWidth() / 2;

        int h = getHeight();
        float safeHeight = h - paint.getStrokeWidth() / 2;

        canvas.drawRoundRect(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2,
                safeWidth, safeHeight,
                radius, radius, paint);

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

    /**
     * 3 units are drawn, then 2 are skipped, repeating along the outline.
     */
    static final float[] defaultIntervals = new float[]{3, 2};
    public void setDashPathInterval(float[] intervals) {
        // DashPathEffect needs an even number of intervals, at least two. Phase 0 starts the
        // outline on a dash.
        PathEffect dashPathEffect = new DashPathEffect(intervals, 0);
        paint.setPathEffect(dashPathEffect);
        invalidate();
    }

    /**
     * 0 gives square corners.
     */
    private float radius = 0f;

    /**
     * There is no invalidate here, so the radius applies from the next draw.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
