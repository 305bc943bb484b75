/*
 * Draws a gradient slider and turns touches into a progress from 0 to 100. The track and the
 * thumb's travel both leave one thumb radius (half the height) at each end, so progressAt and
 * onDraw use the same span: width minus height. Each down or move sets progress and calls the
 * listener's OnStateChangeListener, and up or cancel calls onStopTrackingTouch with the last
 * value. setProgerss and setPercent change progress without calling the listener.
 */
package com.prilaren.instories.panels.backcolorchangepanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider whose track is a gradient between two colours. Progress runs 0 to 100; dragging
 * reports it to the listener on every move and once more when the finger lifts.
 */
public class ColorSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private int startColor = Color.BLACK;
    private int endColor = Color.WHITE;
    /**
     * Both setProgerss and progressAt keep this value within 0 to 100.
     */
    private float progress;
    private OnStateChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2, 0, 1, 0x66000000);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    public void setProgerss(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * percent runs 0 to 1.
     */
    public void setPercent(float percent) {
        setProgerss(percent * 100);
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    /**
     * The progress for a touch at x: 0 at the track's left end, 100 at its right end, clamped.
     */
    float progressAt(float x) {
        float r = thumbRadius();
        // For example, width 300 and height 40 give r 20 and w 260. A touch at x 150 then gives
        // (150 - 20) / 260 * 100 = 50.
        float w = getWidth() - 2 * r;
        // When the view is no wider than its height there is no travel. Returning 0 avoids
        // dividing by zero or by a negative span.
        if (w <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(100, (x - r) / w * 100));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float h = getHeight();
        // The track is a third of the height tall and vertically centred. Its corner radius of h/6
        // makes the ends half-circles.
        trackRect.set(r, h / 2 - h / 6, getWidth() - r, h / 2 + h / 6);
        trackPaint.setShader(new LinearGradient(trackRect.left, 0, trackRect.right, 0,
                startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(trackRect, h / 6, h / 6, trackPaint);
        // The thumb centre uses the same span as progressAt, so the thumb sits under the finger
        // that set it.
        float cx = r + (getWidth() - 2 * r) * progress / 100f;
        canvas.drawCircle(cx, h / 2, r * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                progress = progressAt(event.getX());
                invalidate();
                if (listener != null) {
                    listener.OnStateChangeListener(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(progress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnStateChangeListener {
        void OnStateChangeListener(float progress);

        void onStopTrackingTouch(float progress);
    }
}
