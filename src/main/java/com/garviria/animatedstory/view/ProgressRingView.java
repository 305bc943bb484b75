/*
 * Draws a fixed-size circular progress ring: a grey full circle with a coloured arc on top, both
 * centred in a 33dp square and painted over a light background fill. The arc is built by cutting a
 * piece of the circle's length with a PathMeasure from the start of the path up to progress times
 * its total length.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.prilaren.instories.util.DisplayUtils;

public class ProgressRingView extends View {

    private PathMeasure measure;
    private float pathLength;
    private Path progressPath;
    private Path originPath;
    private Paint progressPaint;
    private Paint originPaint;

    public ProgressRingView(Context context) {
        super(context);

        init();
    }

    public ProgressRingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#FF6060D8"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DisplayUtils.dpToPx(2));

        originPaint = new Paint();
        originPaint.setColor(Color.parseColor("#CCCCCC"));
        originPaint.setStyle(Paint.Style.STROKE);
        originPaint.setStrokeWidth(DisplayUtils.dpToPx(2));

        float size = DisplayUtils.dpToPx(33f);
        Path path = new Path();
        // The radius is a third of the 33dp square, truncated to whole pixels, leaving room for
        // the 2dp stroke.
        path.addCircle(size / 2, size / 2, (int) (size / 3), Path.Direction.CW);

        // Measured from its own copy of the circle, identical to originPath, so the ring and the
        // arc have the same shape.
        measure = new PathMeasure(path, false);
        pathLength = measure.getLength();

        //初始化空的progressPath
        progressPath = new Path();

        originPath = new Path();
        originPath.addCircle(size / 2, size / 2, (int) (size / 3), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints the whole view background before the ring, so each frame fully covers the last
        // one.
        canvas.drawColor(Color.parseColor("#FFF7F7F7"));
        canvas.drawPath(originPath, originPaint);
        canvas.drawPath(progressPath, progressPaint);
    }

    /**
     * Expects progress from 0 to 1. Example: 0.25 appends a quarter of the circle from the path's
     * starting point.
     */
    public void updateProgress(float progress) {

        // getSegment adds to progressPath and does not clear it, so each update draws over the
        // arcs already stored.
        measure.getSegment(0, pathLength * progress, progressPath, true);

        postInvalidate();
    }

    /**
     * Starts an empty arc, but it does not redraw; the change shows on the next draw or
     * updateProgress.
     */
    public void reset() {
        progressPath = new Path();
    }
}
