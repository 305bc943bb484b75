/*
 * Draws one anti-aliased oval filling the view's bounds, using a single paint whose colour
 * setColor replaces before asking for a redraw. The paint starts at colour 0, fully transparent,
 * so nothing shows until setColor is called.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Filled oval background behind a text, in the given colour.
 */
public class TextCircleView extends TextBgView {
    private Paint paint;

    public TextCircleView(Context context) {
        this(context, null);
    }

    public TextCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The superclass's onDraw is not called, so only the oval is drawn; a view wider than it
        // is tall gives a flat ellipse.
        canvas.drawOval(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
