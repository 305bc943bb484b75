/*
 * Overlay that dims everything outside a centered inner box and outlines that box, either as a
 * rectangle or as the largest circle that fits in it. setInnerBox centers the box once the view
 * has a size. setBorderMode and setBorderWidth change the shape and the stroke, then redraw.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.util.DisplayUtils;

public class LogoCutBorderView extends View {

    /**
     * default border width.
     */
    private static final int DEFAULT_BORDER_WIDTH = DisplayUtils.dpToPx(1.f);
    private static final String DEFAULT_BORDER_COLOR = "#000000";
    /**
     * ARGB with alpha 0x80, so the outer area is half-transparent black.
     */
    private static final String DEFAULT_OUTER_COLOR = "#80000000";

    /**
     * the border width.
     */
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    private Paint borderPaint;

    public enum BorderMode {
        RECTANGLE,
        CIRCLE
    }

    private BorderMode borderMode = BorderMode.RECTANGLE;
    /**
     * Empty until the task posted by setInnerBox runs. getInnerBoxRect returns this same object,
     * so callers see later updates.
     */
    private RectF innerBoxRect = new RectF();
    /**
     * Rebuilt on every draw from the current mode and box, and shared by the clip and the stroke.
     */
    private Path borderPath = new Path();


    public BorderMode getBorderMode() {
        return borderMode;
    }

    public RectF getInnerBoxRect() {
        return innerBoxRect;
    }

    public LogoCutBorderView(Context context) {
        super(context);

        init();
    }

    public LogoCutBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LogoCutBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor(DEFAULT_BORDER_COLOR));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (borderMode) {
            case RECTANGLE:
                // fill outer part.
                canvas.save();
                borderPath.reset();
                borderPath.addRect(innerBoxRect, Path.Direction.CW);
                // Clipping to the view bounds and then subtracting the box leaves a hole, so only
                // the area outside the box is dimmed.
                canvas.clipRect(0, 0, getWidth(), getHeight());
                canvas.clipPath(borderPath, Region.Op.DIFFERENCE);
                canvas.drawColor(Color.parseColor(DEFAULT_OUTER_COLOR));
                // Restoring removes the clip before the stroke, so the whole border is drawn. The
                // stroke is centered on the path, half inside the box and half outside.
                canvas.restore();

                // draw border.
                canvas.drawPath(borderPath, borderPaint);
                break;

            case CIRCLE:
                // fill outer part.
                canvas.save();
                borderPath.reset();
                // Half the shorter side keeps the circle inside the box: a 300 by 200 box gives
                // radius 100 at its center.
                float radius = Math.min(innerBoxRect.width(), innerBoxRect.height()) / 2.f;
                borderPath.addCircle(innerBoxRect.centerX(), innerBoxRect.centerY(),
                        radius, Path.Direction.CW);
                canvas.clipPath(borderPath, Region.Op.DIFFERENCE);
                canvas.drawColor(Color.parseColor(DEFAULT_OUTER_COLOR));
                canvas.restore();

                // draw border.
                canvas.drawPath(borderPath, borderPaint);
                break;
        }
    }

    public void setBorderMode(@NonNull BorderMode mode) {
        this.borderMode = mode;
        invalidate();
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setInnerBox(int width, int height) {
        // Posted so that getWidth and getHeight hold the measured size. The box is centered with
        // rounding: a 1080 by 1920 view with a 600 by 600 box gives left 240 and top 660.
        post(() -> {
            int left = (int) ((getWidth() - width) / 2.f + .5f);
            int top = (int) ((getHeight() - height) / 2.f + .5f);
            innerBoxRect.set(left, top, left + width, top + height);

            invalidate();
        });
    }

}
