/*
 * Half-transparent image view that turns raw touches into crop gestures for a Callback. One-finger
 * moves are rotated into the parent's unrotated frame and reported as drag deltas. A second finger
 * switches the gesture to pinch zoom, reported as distance ratios. Two quick taps are reported as
 * a double click. Each down records the parent's on-screen center and the start point, and later
 * moves reuse that center.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.instories.util.GeometryUtils;

public class ImageEditCropImageView extends AppCompatImageView {

    private Paint paint;
    private Rect rect;
    private RectF rectF;
    private Context mContext;
    private float mLastX;
    private float mLastY;
    /**
     * Set when a second pointer goes down and cleared only on the next ACTION_DOWN, so once a
     * pinch starts, the rest of that gesture never drags.
     */
    private boolean isDoubleFinger;
    /**
     * Last positions of pointers 0 and 1 in view coordinates, seeded on ACTION_POINTER_DOWN and
     * overwritten on each two-finger move.
     */
    private float[] point1 = new float[2];
    private float[] point2 = new float[2];
    private float[] center = new float[2];
    private Callback callback;

    public ImageEditCropImageView(Context context) {
        this(context, null);
    }

    public ImageEditCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEditCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        handler = new Handler();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(mode);
        rect = new Rect();
        rectF = new RectF();
    }

    /**
     * Rotating the raw point by the negative parent rotation about the parent's center cancels
     * that rotation, giving the base point for the first drag delta.
     */
    private void onActionDown(MotionEvent event) {
        updateCenter();
        float[] fc = new float[]{event.getRawX(), event.getRawY()};

        ViewGroup parent = (ViewGroup) getParent();

        float rotation = parent.getRotation();

        fc = GeometryUtils.rotatePointAroundPivot(fc, center, -rotation);

        mLastX = fc[0];
        mLastY = fc[1];
    }

    /**
     * Uses the center stored at the last down, so the delta follows the parent's own axes rather
     * than the screen's.
     */
    private void onActionMove(MotionEvent event) {
        float[] fc = new float[]{event.getRawX(), event.getRawY()};
        ViewGroup parent = (ViewGroup) getParent();

        float rotation = parent.getRotation();

        fc = GeometryUtils.rotatePointAroundPivot(fc, center, -rotation);

        // Deltas keep their fractional part, matching mLastX/mLastY which take the full float
        // position.
        float absX = fc[0] - mLastX;
        float absY = fc[1] - mLastY;

        if(callback != null){
            callback.onDrag(absX, absY);
        }
        invalidate();


        // Stored after the callback, so the next move reports only its own step and not the
        // distance from the down point.
        mLastX = fc[0];
        mLastY = fc[1];
    }


    /**
     * Parent center on screen is the grandparent's screen position plus the parent's offset in it
     * plus half its size; e.g. a grandparent at (0, 100) and a 200 by 100 parent at x 50, y 20
     * give (150, 170).
     */
    private void updateCenter() {

        int[] location = new int[2];
        ViewGroup parent = (ViewGroup) getParent();
        ViewGroup grandParent = (ViewGroup) parent.getParent();
        grandParent.getLocationOnScreen(location);

        center[0] = location[0] + parent.getX() + parent.getWidth() / 2.f;
        center[1] = location[1] + parent.getY() + parent.getHeight() / 2.f;
    }

    public RectF getRectF() {
        return rectF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha 128 of 255 draws the image at about half opacity on every pass.
        if (getDrawable() != null) {
            getDrawable().setAlpha(128);
        }
        super.onDraw(canvas);
    }

    private long downTime;
    private float downX;
    private float downY;
    // click logic
    private int clickCount;
    /**
     * Created in init; runs the delayed tap checks, and each check clears every callback still
     * queued on it.
     */
    private Handler handler;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                updateCenter();
                onActionDown(event);

                isDoubleFinger = false;
                if (callback != null) {
                    callback.onDown();
                }

                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                float oldDistance;
                // The ratio is taken against the previous event's distance, so each move reports a
                // step factor: fingers 100 px apart that move to 120 px give onZoom(1.2).
                if (event.getPointerCount() > 1) {
                    oldDistance = GeometryUtils.distanceBetweenPoints(point1, point2);
                    point1[0] = event.getX(0);
                    point1[1] = event.getY(0);
                    point2[0] = event.getX(1);
                    point2[1] = event.getY(1);
                    float newDistance = GeometryUtils.distanceBetweenPoints(point1, point2);
                    if (callback != null) {
                        callback.onZoom(newDistance / oldDistance);
                    }
                } else if (!isDoubleFinger) {
                    onActionMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up within 200 ms and 5 px of its down. Each tap increments
                // clickCount and queues a check 200 ms later. The first check to run fires
                // onDoubleClick only if exactly two taps were counted, then drops the other queued
                // checks and resets the count, so a single tap reports nothing.
                if (System.currentTimeMillis() - downTime < 200 && Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                    clickCount++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && clickCount == 2) {
                                callback.onDoubleClick();
                            }
                            handler.removeCallbacksAndMessages(null);
                            clickCount = 0;
                        }
                    }, 200);
                } else if (!isDoubleFinger) {
                    // A non-tap up is delivered as a final drag step, unless a pinch happened in
                    // this gesture.
                    onActionMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isDoubleFinger = true;
                point1[0] = event.getX(0);
                point1[1] = event.getY(0);
                point2[0] = event.getX(1);
                point2[1] = event.getY(1);
                if (callback != null) {
                    callback.onZoomDown();
                }
            default:
                break;
        }
        return true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {

        /**
         * 单个手指按下
         */
        void onDown();

        /**
         * @param disX 横向长度
         * @param disY 纵向长度
         */
        void onDrag(float disX, float disY);

        /**
         * 双个手指按下
         */
        void onZoomDown();

        /**
         * 双个手指缩放
         */
        void onZoom(float s);

        /**
         * 双击
         */
        void onDoubleClick();
    }


}
