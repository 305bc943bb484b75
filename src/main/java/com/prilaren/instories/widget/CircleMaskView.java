package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Covers its area with one colour except a round hole, so what lies beneath shows through a
 * circle (the round preview of a highlight cover).
 */
public class CircleMaskView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float centerX;
    private float centerY;
    private float radius;

    public CircleMaskView(Context context) {
        this(context, null);
    }

    public CircleMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The hole is centred at (x, y) with the given radius; everything else is drawn in color.
     */
    public void setPiercePosition(float x, float y, float radius, int color) {
        this.centerX = x;
        this.centerY = y;
        this.radius = radius;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (radius > 0) {
            path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
