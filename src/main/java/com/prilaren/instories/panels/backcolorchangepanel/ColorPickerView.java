/*
 * Draws an HSV picker and turns touches into HSV changes. onDraw and onTouchEvent both call
 * layoutRects first, so drawing and hit-testing always use regions computed from the current size.
 * The hsv array is the only colour state: setColor fills it, pick changes it from touches, and
 * onDraw reads it to shade the square and place the markers. ACTION_DOWN decides whether a gesture
 * belongs to the strip or the square.
 */
package com.prilaren.instories.panels.backcolorchangepanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An HSV picker: a saturation (left to right) by value (top to bottom) square above a hue strip.
 * Touching either reports the new HSV to the listener.
 */
public class ColorPickerView extends View {

    /**
     * The stops end on red again, so the strip's right end (hue 360) matches its left end (hue 0).
     * The null positions spread them evenly.
     */
    private static final int[] HUE_COLORS = {
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private final float[] hsv = new float[]{0f, 0f, 1f};
    /**
     * This is set on ACTION_DOWN and kept for the whole gesture, so a drag that crosses the gap
     * still changes only the region where it began.
     */
    private boolean touchingHue;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
        markPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /**
     * The hue strip takes the bottom eighth of the height, with a gap of half that above it. At
     * 400 px high the strip spans 350 to 400, and the square spans 0 to 325.
     */
    private void layoutRects() {
        float hueHeight = getHeight() / 8f;
        float gap = hueHeight / 2f;
        squareRect.set(0, 0, getWidth(), getHeight() - hueHeight - gap);
        hueRect.set(0, getHeight() - hueHeight, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutRects();
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0,
                Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying the white-to-black vertical ramp by the white-to-hue horizontal ramp makes
        // value fall downward and saturation rise rightward. This matches pick's mapping.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, paint);
        paint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, HUE_COLORS, null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        // The markers invert pick's mapping. Saturation 0.5 and value 0.75 on a 300 by 325 square
        // put the circle at x 150, y 81.25.
        float sx = squareRect.left + hsv[1] * squareRect.width();
        float sy = squareRect.top + (1 - hsv[2]) * squareRect.height();
        canvas.drawCircle(sx, sy, hueRect.height() / 2f, markPaint);
        float hx = hueRect.left + hsv[0] / 360f * hueRect.width();
        canvas.drawRect(hx - 3, hueRect.top, hx + 3, hueRect.bottom, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutRects();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch at or below the square's bottom, including the gap, counts as the hue
                // strip.
                touchingHue = y >= squareRect.bottom;
                getParent().requestDisallowInterceptTouchEvent(true);
            // ACTION_DOWN falls through to here, so the first touch also picks.
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Updates hue from x on the strip, or saturation from x and value from y on the square.
     */
    void pick(float x, float y) {
        if (touchingHue) {
            hsv[0] = clamp((x - hueRect.left) / hueRect.width()) * 360f;
        } else {
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            hsv[2] = 1 - clamp((y - squareRect.top) / squareRect.height());
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(new float[]{hsv[0], hsv[1], hsv[2]});
        }
    }

    private static float clamp(float v) {
        // With a zero width, (x - left) / width is infinite, which min and max clamp, or NaN when
        // x equals left. NaN passes through min and max, so it is turned into 0 here.
        if (Float.isNaN(v)) {
            return 0;
        }
        return Math.max(0, Math.min(1, v));
    }

    public interface OnColorChangedListener {
        void onColorChanged(float[] hsv);
    }
}
