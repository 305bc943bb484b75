/*
 * Draws a selection overlay: a half-transparent black fill over the whole view with a thick purple
 * border on top.
 */
package com.prilaren.instories.mediaselector.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PictureSelectView extends View {
    private Paint borderPaint;
    private Paint solidPaint;

    public PictureSelectView(Context context) {
        this(context, null);
    }

    public PictureSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The border stroke is centred on the view's edge, so about half of its 18px width falls
     * outside the bounds and is clipped.
     */
    private void init() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#6060D8"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(18);

        solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        solidPaint.setColor(Color.parseColor("#80000000"));
        solidPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill is drawn first so the border is painted over it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), solidPaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
    }
}
