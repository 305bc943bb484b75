/*
 * Draws a circular progress ring: a gray full circle as the track, with a black arc over it that
 * grows clockwise as progress is reported. init builds one circle for measuring and an identical
 * one for the track. updateProgress cuts the arc from the measured circle into dstPath and
 * redraws, and reset clears the arc.
 */
package com.garviria.animatedstory.view.dialog;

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

public class ProgressPieView extends View {
    // 画笔
    private Paint paint;
    private Paint trackPaint;
    // 路径测量工具
    private PathMeasure measure;
    // 长度
    private float pathLength;
    // 提供the destination
    private Path dstPath;
    private Path srcPath;

    public ProgressPieView(Context context) {
        super(context);
        init();
    }

    public ProgressPieView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 初始化画笔
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(5f));

        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#969696"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DisplayUtils.dpToPx(5f));

        // Circle of radius 20dp centred in a 60dp box; at density 2 that gives centre (60,60),
        // radius 40 px and a length of about 251 px.
        int all = DisplayUtils.dpToPx(60f);
        int radius = DisplayUtils.dpToPx(40f) / 2;
        Path circle = new Path();    //添加一个圆形
        circle.addCircle(all / 2, all / 2, radius, Path.Direction.CW);//顺时针
        measure = new PathMeasure(circle, false);
        pathLength = measure.getLength();

        // 初始化dst
        dstPath = new Path();

        // 初始化srcPath
        srcPath = new Path();
        srcPath.addCircle(all / 2, all / 2, radius, Path.Direction.CW);//顺时针
    }


    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);

        canvas.drawPath(srcPath, trackPaint);
        canvas.drawPath(dstPath, paint);
    }

    public void reset() {
        // Takes effect on the next draw.
        dstPath = new Path();
    }

    public void updateProgress(float percent) {
        // Percent is a fraction of the circle: 0.5 at length 251 takes the stretch from 0 to about
        // 125.7. Segments are added to dstPath rather than replacing it, so later, longer calls
        // cover earlier ones.
        measure.getSegment(0, pathLength * percent,
                dstPath, true);
        invalidate();
    }
}
