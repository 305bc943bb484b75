/*
 * Draws one rectangle inset from the view's edges by four configurable margins, with a blurred
 * shadow of configurable radius and color around it. The constructor reads these values from
 * styled attributes, and init sets up a software layer, a transparent paint and a reusable Rect.
 * onDraw recomputes the rectangle from the current size on every draw, so it follows size changes
 * without extra calls.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.prilaren.instories.R;

public class ShadowView extends View {

    private int shadowTop;
    private int shadowLeft;
    private int shadowRight;
    private int shadowBottom;
    private int shadowRadius;
    private int shadowColor;

    private Paint paint;

    private Rect rect;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by styleable index rather than by named constant, and a missing
        // attribute falls back to the default given in each call.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShadowView);

        shadowTop = (int) array.getDimension(5, 0f);
        shadowLeft = (int) array.getDimension(2, 0f);
        shadowRight = (int) array.getDimension(4, 0f);
        shadowBottom = (int) array.getDimension(0, 0f);
        shadowRadius = (int) array.getDimension(3, 0f);
        shadowColor = array.getColor(1, Color.parseColor("#80999999"));

        array.recycle();

        init();
    }

    private void init() {

        // Android does not draw shadow layers on shapes other than text under hardware
        // acceleration on older versions, so this view renders in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The fill stays transparent, so the rectangle body adds no color of its own.
        paint.setColor(Color.TRANSPARENT);

        rect = new Rect();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = shadowLeft;
        int top = shadowTop;
        // Example: a 200 px wide view with left and right insets of 10 gives a rectangle from x=10
        // to x=190.
        int right = getWidth() - shadowRight;
        int bottom = getHeight() - shadowBottom;

        rect.set(left, top, right, bottom);
        paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        canvas.drawRect(rect, paint);
    }
}
