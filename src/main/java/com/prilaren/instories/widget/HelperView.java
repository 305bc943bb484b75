/*
 * Draws a dashed black circle centred in the view, with a diameter equal to its width, and
 * optionally a dashed crosshair through the centre.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class HelperView extends View {

    private Paint paint;

    /**
     * Read only in onDraw, so after changing it, call invalidate() to see the change.
     */
    public boolean showLine = false;

    public HelperView(Context context) {
        this(context, null);
    }

    public HelperView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelperView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // Dashes of 15 px followed by 5 px gaps, starting at phase 0.
        PathEffect pathEffect = new DashPathEffect(new float[]{15, 5}, 0);
        paint.setPathEffect(pathEffect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (showLine) {
            canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint);
        }
        // The radius is half the width, so if the height is smaller than the width, the circle is
        // clipped at top and bottom.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
    }


}
