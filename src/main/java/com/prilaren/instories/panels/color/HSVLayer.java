/*
 * Renders a square picker for one fixed hue, with saturation along the horizontal axis and value
 * along the vertical axis, and draws a thumb at the selected point. Layout sets the padded drawing
 * rectangle, and onDraw builds and caches the gradient shader from that rectangle and the hue.
 * Touches or the setters move the point and repaint. The cached shader is dropped when the
 * rectangle or hue changes, while changes to saturation or value only repaint. Each change of
 * saturation or value is reported to the listener with a flag that tells touch input from calls in
 * code.
 */
package com.prilaren.instories.panels.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class HSVLayer extends View {

    private static final String TAG = "HSVLayer";

    static final int[] LAYOUT_ATTRS = new int[]{
            android.R.attr.thumb,
    };

    static int ATTRS_THUMB = 0;

    private OnChangeListener onChangeListener;

    private float saturation;
    private float value;

    /**
     * Padded content area in pixels. All drawing and touch mapping use it, and it stays empty
     * until the first layout.
     */
    private RectF internalRect;
    /**
     * Cached shader for the current hue and rectangle. Null means the next onDraw must rebuild it,
     * which is what reset arranges.
     */
    private Shader svShader;
    private Paint svPaint;

    /**
     * Hue as a fraction from 0 to 1, scaled by 360 only when the gradient is built. setHue does
     * not clamp it.
     */
    private float hue;
    private boolean touchable;

    private Drawable thumbDrawable;

    public HSVLayer(Context context) {
        this(context, null);
    }

    public HSVLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        setThumb(a.getDrawable(ATTRS_THUMB));
        a.recycle();

        svPaint = new Paint();
        internalRect = new RectF();

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void reset() {
        svShader = null;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // touchable starts false, so until setTouchable(true) is called, neither onTouchEvent nor
        // the change listener runs for touches.
        if (touchable) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    public float getHue() {
        return hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is built lazily here because its gradient coordinates come from internalRect,
        // which is only known after layout.
        if (svShader == null) {
            // Vertical white-to-black gradient (value) multiplied with a horizontal white-to-hue gradient (saturation)
            Shader shader = new LinearGradient(internalRect.left, internalRect.top,
                    internalRect.left, internalRect.bottom,
                    Color.WHITE,
                    Color.BLACK,
                    Shader.TileMode.CLAMP);

            LinearGradient gradient2 = new LinearGradient(
                    internalRect.left,
                    internalRect.top,
                    internalRect.right,
                    internalRect.top,
                    Color.WHITE,
                    Color.HSVToColor(new float[]{hue * 360, 1, 1}),
                    Shader.TileMode.CLAMP);

            ComposeShader composeShader = new ComposeShader(shader, gradient2, PorterDuff.Mode.MULTIPLY);
            svShader = composeShader;
            svPaint.setShader(svShader);
        }
        canvas.drawRect(internalRect, svPaint);

        if (thumbDrawable != null) {
            // Saturation maps left to right and value bottom to top. For example, a 200-wide
            // rectangle at left 10 with saturation 0.5 puts cx at 110, and a 40-pixel thumb then
            // spans 90 to 130.
            int cx = (int) (internalRect.width() * saturation + internalRect.left);
            int cy = (int) (internalRect.height() * (1 - value) + internalRect.top);
            int left = (int) (cx - thumbDrawable.getIntrinsicWidth() / 2f);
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

        int dl = getPaddingLeft();
        int dt = getPaddingTop();
        int dr = getWidth() - getPaddingRight();
        int db = getHeight() - getPaddingBottom();

        // Only a real change in the padded rectangle invalidates the shader, so repeated layouts
        // at the same size keep the cached gradient.
        if (internalRect.left != dl ||
                internalRect.top != dt ||
                internalRect.right != dr ||
                internalRect.bottom != db) {
            internalRect.set(dl, dt, dr, db);
            reset();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero-sized rectangle, as before the first layout, would divide by zero, so such
        // touches are consumed without changing anything.
        if (internalRect.width() > 0 &&
                internalRect.height() > 0) {

            float s = event.getX();
            // The x position is normalised and clamped to 0..1. With left 10 and width 200, x 60
            // gives saturation 0.25 and x 300 gives 1.
            saturation = Math.min(Math.max((s - internalRect.left) / internalRect.width(), 0), 1);

            float v = event.getY();
            float ratio = Math.min(Math.max((v - internalRect.top) / internalRect.height(), 0), 1);
            // Y grows downward, so the ratio is inverted. With top 0 and height 100, y 20 gives
            // ratio 0.2 and value 0.8.
            value = 1 - ratio;
            invalidate();

            // The listener receives the value, which is 1 at the top and 0 at the bottom
            if (onChangeListener != null) {
                onChangeListener.onChanged(this, saturation, value, true);
            }
        }
        // Consuming every event, including the initial down, keeps move events arriving, so
        // dragging updates continuously.
        return true;
    }

    /**
     * Hue changes the gradient colour, so the shader is rebuilt. The listener is not notified
     * here.
     */
    public void setHue(float hue) {
        this.hue = hue;
        reset();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * The value is clamped to 0..1 and the view only repaints, since the shader does not depend on
     * saturation. The listener gets fromTouch false.
     */
    public void setSaturation(float saturation) {
        this.saturation = Math.min(Math.max(saturation, 0), 1);
        invalidate();

        if (onChangeListener != null) {
            onChangeListener.onChanged(this, this.saturation, value, false);
        }
    }

    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setValue(float value) {
        this.value = Math.min(Math.max(value, 0), 1);
        invalidate();

        if (onChangeListener != null) {
            onChangeListener.onChanged(this, saturation, this.value, false);
        }
    }

    /**
     * Receives the clamped saturation and value after each change. fromTouch is true only for
     * changes coming from onTouchEvent.
     */
    public interface OnChangeListener {
        void onChanged(HSVLayer layer, float s, float v, boolean fromTouch);
    }
}
