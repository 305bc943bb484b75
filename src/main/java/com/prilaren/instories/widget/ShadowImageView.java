package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with a soft shadow round its picture; the picture is inset by the shadow width.
 */
public class ShadowImageView extends AppCompatImageView {

    private static final int SHADOW = 12;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowImageView(Context context) {
        this(context, null);
    }

    public ShadowImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Shadow layers on shapes are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(SHADOW, 0, SHADOW / 3f, 0x66000000);
        setPadding(SHADOW, SHADOW, SHADOW, SHADOW);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(SHADOW, SHADOW, getWidth() - SHADOW, getHeight() - SHADOW, shadowPaint);
        super.onDraw(canvas);
    }
}
