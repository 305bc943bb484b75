/*
 * Shows a ringed marker that a single finger can drag. Each touch moves the marker to the finger
 * and redraws it. It also reports the pixel position, plus the position as a 0..1 fraction of the
 * view's size, to the TextColorPickerListener. The listener can push a color back through
 * changeCurrentColor, and the inner ring shows that color. Before any touch the marker sits at the
 * view's center.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.instories.util.DisplayUtils;

public class TextColorPickerView extends View {
    private static final String TAG = "TextColorPickerView";
    public  TextColorPickerListener listener;
    public Point curPoint;
    int curColor = Color.BLACK;

    public TextColorPickerView(Context context) {
        super(context);
    }

    public TextColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeCurrentColor(int newColor) {
        curColor = newColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(curPoint == null){
            curPoint =new Point(canvas.getWidth()/2,canvas.getHeight()/2);
        }
        float defaultStrokeWidth = DisplayUtils.dpToPx( 8);
        float defaultCircleWidth = DisplayUtils.dpToPx( 8);
        float defaultRadius = DisplayUtils.dpToPx( 50);
        Paint p = new Paint();
        p.setColor(Color.parseColor("#949494"));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(defaultStrokeWidth);
        canvas.drawCircle(curPoint.x,curPoint.y,defaultRadius,p);
        p.setColor(curColor);
        p.setStrokeWidth(defaultCircleWidth);
        // The inner radius is 50 − 4 − 4 = 42 dp, so the 8 dp color band spans 38–46 dp, just
        // inside the grey band at 46–54 dp.
        canvas.drawCircle(curPoint.x,curPoint.y,defaultRadius - defaultStrokeWidth/2-defaultCircleWidth/2,p);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // FILL_AND_STROKE keeps the 8 dp stroke width, so this 2 dp dot is drawn out to about 6
        // dp.
        canvas.drawCircle(curPoint.x,curPoint.y,DisplayUtils.dpToPx( 2),p);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for multi-touch, or when there is no listener, leaves the touch
        // unhandled, so the marker stays where it was and nothing is redrawn.
        if(event.getPointerCount() >=2){
            return false;
        }
        if(listener == null){
            return false;
        }
        // Only the fraction is clamped; curPoint keeps raw pixels. On a 400 px wide view, a touch
        // at x = −20 reports fraction 0 but draws the marker at −20.
        PointF touchPoint =new PointF(event.getX()/getWidth(),event.getY()/getHeight());
        if(touchPoint.x < 0){
            touchPoint.x =0;
        }
        if(touchPoint.y < 0){
            touchPoint.y = 0;
        }
        if(touchPoint.x > 1.0){
            touchPoint.x =1;
        }
        if(touchPoint.y >1.0){
            touchPoint.y = 1;
        }
        curPoint =  new Point((int)event.getX(),(int) event.getY());

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(curPoint,touchPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(curPoint,touchPoint);

                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp(curPoint,touchPoint);
                break;
        }
        invalidate();
        return true;
    }

    public interface TextColorPickerListener{
        void onTouchDown(Point curPoint, PointF touchPoint);
        void onTouchMove(Point curPoint, PointF touchPoint);
        void onTouchUp(Point curPoint, PointF touchPoint);
    }
}
