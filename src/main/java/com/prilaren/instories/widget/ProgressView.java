/*
 * Draws the same ring progress as the pie version, but larger: a 30 dp radius circle centred in a
 * 70 dp square, stroked 10 dp wide. A full grey circle is drawn as the track, and a coloured arc
 * copied from the start of that circle shows progress. updateProgress extends the arc and redraws;
 * reset replaces it with an empty path.
 */
package com.prilaren.instories.widget;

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

public class ProgressView extends View {

    private Paint paint;
    private Paint paint1;

    private PathMeasure measure;
    private float pathLength;
    private Path dstPath;
    private Path srcPath;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#FF6060D8"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(10));

        paint1 = new Paint();
        paint1.setColor(Color.parseColor("#CCCCCC"));
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(DisplayUtils.dpToPx(10));

        int wh = DisplayUtils.dpToPx(70);
        // 60 dp at 2x density is 120 px, so the radius is 60 and the centre is at 70.
        int radius = DisplayUtils.dpToPx(60)/2;
        Path path = new Path();
        path.addCircle(wh / 2, wh / 2, radius, Path.Direction.CW);
        measure = new PathMeasure(path, false);
        // Full circumference, about 2π times the radius. Progress fractions scale this value.
        pathLength = measure.getLength();
        dstPath = new Path();
        srcPath = new Path();
        srcPath.addCircle(wh / 2, wh / 2, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPath(srcPath, paint1);
        canvas.drawPath(dstPath, paint);
    }

    public void reset(){
        // Clears the arc for reuse; the change appears on the next redraw.
        dstPath = new Path();
    }

    public void updateProgress(float progress) {
        // progress is a fraction of the circle: 0.25 keeps a quarter of it. The segment is
        // appended to dstPath, and each one starts at distance 0.
        measure.getSegment(0, pathLength * progress, dstPath, true);
        invalidate();
    }
}
