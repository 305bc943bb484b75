/*
 * Draws a stroked outline of the view, cut to a fraction of its perimeter so the border can be
 * shown in part. Each onDraw rebuilds a plain or rounded rectangle path, measures its length and
 * copies the first progress × length into dstPath, which is what gets drawn. setBorderWidth and
 * setColor redraw at once; radius, direction and progress only show on the next draw.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class BorderView extends TextBgView {
    private float radius;
    private int color = Color.TRANSPARENT;
    private float borderWidth;
    private Paint paint;
    private Path dstPath;
    private Path path;
    /**
     * 1 draws the whole outline; 0.5 draws the first half of the perimeter from the path's start,
     * in the chosen direction.
     */
    private float progress = 1;
    private Path.Direction direction = Path.Direction.CCW;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        dstPath = new Path();
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        dstPath.reset();
        path.reset();
        if (radius > 0) {
            // The stroke is centred on the path, so insetting by borderWidth keeps the rounded
            // stroke within the view. The plain rectangle below sits on the edges, so half its
            // stroke falls outside the bounds.
            float offset = borderWidth;
            path.addRoundRect(offset, offset, getWidth() - offset, getHeight() - offset, radius, radius, direction);
            PathMeasure pathMeasure = new PathMeasure(path, false);
            // For example, a 100 × 50 rectangle has a perimeter of 300; progress 0.25 gives stopD
            // = 75, so only the first 75 units of the outline are drawn.
            float stopD = pathMeasure.getLength() * progress;
            // startWithMoveTo is true, so the segment begins with a move and is not joined to
            // anything before it in dstPath.
            pathMeasure.getSegment(0, stopD, dstPath, true);
            canvas.drawPath(dstPath, paint);
        } else {
            path.addRect(0, 0, getWidth(), getHeight(), direction);
            PathMeasure pathMeasure = new PathMeasure(path, false);
            float stopD = pathMeasure.getLength() * progress;
            pathMeasure.getSegment(0, stopD, dstPath, true);
            String message = "onDraw: " + progress;
            canvas.drawPath(dstPath, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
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

    @Override
    public void setCornerRadius(float radius) {
        // Does not call invalidate; the new radius shows only when the view next draws.
        this.radius = radius;
    }

    public void setDirection(Path.Direction direction) {
        this.direction = direction;
    }

    public void updateProgress(float progress) {
        // Does not call invalidate; the caller must trigger a redraw for the new progress to show.
        this.progress = progress;
    }
}
