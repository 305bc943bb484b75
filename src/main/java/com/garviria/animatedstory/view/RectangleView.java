/*
 * Text background drawn as a filled rectangle, with rounded corners when a radius is set, in one
 * colour. It can then cut transparent holes in that fill for each rectangle in a MaskConfig. The
 * colour starts transparent (0) until setColor is called.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.garviria.animatedstory.animation.entity.MaskConfig;

public class RectangleView extends TextBgView {
    private int color = 0;
    private float radius;
    private Paint paint;
    private Xfermode xfermode;
    private MaskConfig maskConfig;

    public RectangleView(Context context) {
        this(context, null);
    }

    public RectangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the existing pixels only where the new shape is not drawn, so mask
        // rectangles erase the fill beneath them.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //根据圆角设置圆角绘制
        if (radius > 0) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

        // The mask rectangles are drawn in the view's own coordinates; a null config, a null list
        // or an empty list leaves the fill whole.
        if (maskConfig != null && maskConfig.rectFS != null && maskConfig.rectFS.size() > 0) {
            //根据设置的mask区域，画mask
            paint.setXfermode(xfermode);
            for (RectF maskRect : maskConfig.rectFS) {
                canvas.drawRect(maskRect, paint);
            }
            // Clearing the transfer mode makes the next onDraw fill normally instead of erasing.
            paint.setXfermode(null);
        }
    }

    /**
     * Stores the radius only; it takes effect the next time the view is drawn.
     */
    @Override
    public void setCornerRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * Like setCornerRadius, does not redraw by itself.
     */
    public void setMaskConfig(MaskConfig maskConfig) {
        this.maskConfig = maskConfig;
    }
}
