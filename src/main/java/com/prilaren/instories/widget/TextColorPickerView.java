/*
 * Draws a ring-shaped marker at the last touch point and reports single-finger touches to a
 * listener. Each touch is given both as view pixels and as coordinates normalised to the view
 * size. A touch moves curPoint and redraws. The ring's middle band is filled with curColor, which
 * the host sets through changeCurrentColor.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.instories.util.DisplayUtils;

public class TextColorPickerView extends View {

    private static final String TAG = "TextColorPickerView";

    public TextColorPickerListener listener;

    /**
     * Null until the first draw, which centres it. After that it follows the last touch, in view
     * pixels.
     */
    public Point curPoint;
    int curColor = 0xffffffff;
    Paint paint = new Paint();


    public TextColorPickerView(Context context) {
        super(context);
    }

    public TextColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void changeCurrentColor(int curColor) {
        this.curColor = curColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curPoint == null) {
            curPoint = new Point(canvas.getWidth()/2, canvas.getHeight()/2);
        }

        // Three concentric strokes: a 1dp black line at radius 30dp, an 8dp colour band at 30 -
        // 0.5 - 4 = 25.5dp, and a 1dp black line at 30 - 1 - 8 = 21dp. Half stroke widths are
        // subtracted so the three bands butt together without gaps.
        float borderWidth = DisplayUtils.dpToPx(1);
        float colorWidth = DisplayUtils.dpToPx(8);
        float strokeWidth = DisplayUtils.dpToPx(1);


        float cycleRadius = DisplayUtils.dpToPx(30);
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawCircle(curPoint.x, curPoint.y, cycleRadius, paint);


        paint.setColor(curColor);
        paint.setStrokeWidth(colorWidth);
        canvas.drawCircle(curPoint.x, curPoint.y, cycleRadius - borderWidth/2 - colorWidth/2, paint);

        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(curPoint.x, curPoint.y, cycleRadius - borderWidth - colorWidth, paint);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch events, and any touch while no listener is set, are not consumed.
        if (event.getPointerCount() >= 2) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        // uv is the touch position divided by the view size and clamped to 0..1. At x = 250 in a
        // 200px-wide view it reports u = 1, while curPoint keeps the raw 250.
        PointF normalP = new PointF(event.getX()/getWidth(), event.getY()/getHeight());
        if (normalP.x < 0) {
            normalP.x = 0;
        }
        if (normalP.y < 0) {
            normalP.y = 0;
        }
        if (normalP.x > 1) {
            normalP.x = 1;
        }
        if (normalP.y > 1) {
            normalP.y = 1;
        }
        curPoint = new Point((int)event.getX(), (int)event.getY());
        // Only DOWN, MOVE and UP reach the listener. Other actions, such as CANCEL, still move the
        // ring and redraw.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(curPoint, normalP);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(curPoint, normalP);
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp(curPoint, normalP);
                break;
        }
        invalidate();
        return true;
    }
    public interface TextColorPickerListener{
        void onTouchDown(Point point, PointF uv);
        void onTouchMove(Point point, PointF uv);
        void onTouchUp(Point point, PointF uv);

    }

}
