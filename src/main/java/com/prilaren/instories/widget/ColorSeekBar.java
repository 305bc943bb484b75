/*
 * Draws a rounded gradient bar with a round thumb and turns horizontal touches into a progress
 * value. The thumb radius is half the view height, and the bar is inset by that radius at each
 * end. onDraw and onTouchEvent therefore share one mapping between x and progress. setProgerss and
 * setPercent change the value silently, while touches call the listener.
 */
package com.prilaren.instories.widget;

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

import androidx.annotation.Nullable;

/**
 * A slider over a colour gradient (setColor gives its two ends). Progress runs 0..100; the
 * listener hears each change while dragging and the final value on release.
 */
public class ColorSeekBar extends View {

    public interface OnStateChangeListener {
        /**
         * Called on every down and move with the new progress.
         */
        void OnStateChangeListener(float progress);

        /**
         * Called once, on up or cancel, with the value at release.
         */
        void onStopTrackingTouch(float progress);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private int startColor = Color.BLACK;
    private int endColor = Color.WHITE;
    private float progress;
    private OnStateChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(4, 0, 1, 0x55000000);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    /**
     * Sets the progress, 0..100, without telling the listener.
     */
    public void setProgerss(float progress) {
        // Clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Sets the position as a fraction 0..1 of the bar.
     */
    public void setPercent(float percent) {
        // A percent of 0.25 becomes progress 25.
        setProgerss(percent * 100);
    }

    public float getProgress() {
        return progress;
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        float barH = getHeight() / 3f;
        // The bar is a third of the height, centred vertically, and inset one radius from each
        // side so the thumb never overhangs. For example, height 30 and width 300 give r = 15 and
        // a bar from x 15 to 285.
        barRect.set(r, (getHeight() - barH) / 2, getWidth() - r, (getHeight() + barH) / 2);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(barRect, barH / 2, barH / 2, barPaint);
        // On that bar, progress 50 puts the thumb at 15 + 270 * 0.5 = 150.
        float x = barRect.left + barRect.width() * progress / 100f;
        canvas.drawCircle(x, getHeight() / 2f, r * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        // Before layout, or when the view is narrower than the thumb, there is no track to map to,
        // so the touch is not consumed.
        if (width <= 0) {
            return false;
        }
        // This is the inverse of onDraw's mapping: with r 15 and width 270, a touch at x 150 gives
        // (150 - 15) / 270 * 100 = 50. Touches past either end clamp.
        float value = Math.max(0, Math.min(100, (event.getX() - r) / width * 100));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                progress = value;
                invalidate();
                if (listener != null) {
                    listener.OnStateChangeListener(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                progress = value;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(progress);
                }
                return true;
        }
        // Other actions, such as extra pointers, get the default handling.
        return super.onTouchEvent(event);
    }
}
