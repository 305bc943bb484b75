/*
 * Draws a horizontal rainbow bar covering hues 0 to 360 degrees, with a thumb, and maps touches
 * along it to a progress fraction from 0 to 1. Layout computes the bar rectangle, inset by half
 * the thumb width and capped to maxHeight, and discards the cached gradient when that rectangle
 * moves. onDraw then rebuilds the gradient from the rectangle. Touches and setProgress both clamp
 * progress, repaint and notify the listener, flagged by whether the change came from touch.
 */
package com.prilaren.instories.panels.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HSVSeekBar extends View {
    private static final String TAG = "HSVSeekBar";

    /**
     * Attribute set read in the constructor. The ATTRS_ constants below are indices into it, so
     * the array and the constants must stay in the same order.
     */
    static final int[] LAYOUT_ATTRS = new int[]{
            android.R.attr.maxHeight,
            android.R.attr.thumb,
    };

    static int ATTRS_MAX_HEIGHT = 0;
    static int ATTRS_THUMB = 1;

    private OnChangeListener onChangeListener;
    private float progress;

    /**
     * Largest bar height in pixels. It defaults to Integer.MAX_VALUE when the attribute is absent,
     * which disables the cap.
     */
    private int maxHeight;

    private RectF internalRect;
    private Paint hudPaint;
    private Drawable thumbDrawable;
    private LinearGradient hueShader;

    int[] hueParams;

    public HSVSeekBar(Context context) {
        this(context, null);
    }

    public HSVSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        setMaxHeight(a.getDimensionPixelSize(ATTRS_MAX_HEIGHT, Integer.MAX_VALUE));
        setThumb(a.getDrawable(ATTRS_THUMB));
        a.recycle();

        hudPaint = new Paint();
        internalRect = new RectF();

        // One fully saturated color per degree of hue, 0..360
        hueParams = new int[361];
        for (int i = 0; i <= hueParams.length - 1; i++) {
            hueParams[i] = Color.HSVToColor(new float[]{i, 1, 1});
        }
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hueShader == null) {
            // With null positions, the 361 colours are spread evenly across the bar, so the hue
            // under a point is progress times 360 degrees.
            hueShader = new LinearGradient(
                    internalRect.left,
                    internalRect.top,
                    internalRect.right,
                    internalRect.top,
                    hueParams,
                    null,
                    Shader.TileMode.CLAMP);

            hudPaint.setShader(hueShader);
        }

        // A corner radius of half the height gives the bar fully rounded ends.
        float rx = internalRect.height() / 2f;
        float ry = rx;
        canvas.drawRoundRect(internalRect, rx, ry, hudPaint);

        if (thumbDrawable != null) {
            // The thumb is centred horizontally on progress and vertically on the bar. For
            // example, width 300 at left 20 with progress 0.5 gives cx 170.
            int cx = (int) (internalRect.width() * progress + internalRect.left);
            int left = (int) (cx - thumbDrawable.getIntrinsicWidth() / 2f);

            float cy = internalRect.centerY();
            int top = (int) (cy - thumbDrawable.getIntrinsicHeight() / 2f);

            int right = left + thumbDrawable.getIntrinsicWidth();
            int bottom = top + thumbDrawable.getIntrinsicHeight();

            thumbDrawable.setBounds(left, top, right, bottom);
            thumbDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Half the thumb width is cut from each side, so a thumb centred at progress 0 or 1 still
        // lies inside the view.
        int offset = 0;
        if (thumbDrawable != null) {
            offset = thumbDrawable.getIntrinsicWidth() / 2;
        }

        int dl = getPaddingLeft() + offset;
        int dt = getPaddingTop();
        int dr = getWidth() - getPaddingRight() - offset;
        int db = getHeight() - getPaddingBottom();

        int height = db - dt;
        // A taller area is shrunk equally from top and bottom. For example, height 60 with
        // maxHeight 20 moves each edge 20 inward. An odd difference such as 41 leaves the bar 21
        // tall because of integer division.
        if (maxHeight < height) {
            int offsetHeight = (height - maxHeight) / 2;
            dt = dt + offsetHeight;
            db = db - offsetHeight;
        }

        // Only a real change in the rectangle drops the gradient, which is then rebuilt on the
        // next draw.
        if (internalRect.left != dl ||
                internalRect.top != dt ||
                internalRect.right != dr ||
                internalRect.bottom != db) {
            internalRect.set(dl, dt, dr, db);
            hueShader = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The update is skipped while the bar has no width, which would divide by zero. The event
        // is still consumed, so drags keep arriving.
        if (internalRect.width() > 0) {

            float s = event.getX();
            progress = Math.min(Math.max((s - internalRect.left) / internalRect.width(), 0), 1);
            invalidate();

            if (onChangeListener != null) {
                onChangeListener.onProgressChanged(this, progress, true);
            }
        }
        return true;
    }

    /**
     * The value is read only in onLayout, so it takes effect from the next layout pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * The value is clamped to 0..1, the view repaints, and the listener is notified with fromTouch
     * false.
     */
    public void setProgress(float progress) {
        this.progress = Math.min(Math.max(progress, 0), 1);
        invalidate();

        if (onChangeListener != null) {
            onChangeListener.onProgressChanged(this, this.progress, false);
        }
    }

    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
    }

    public interface OnChangeListener {
        void onProgressChanged(HSVSeekBar layer, float progress, boolean fromTouch);
    }
}
