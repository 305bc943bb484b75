/*
 * Tints an image view with a hex color string held in one field. setColor checks the string with
 * Color.parseColor, stores it and redraws, and onDraw paints the color over whatever the image
 * view drew. With no drawable the whole view is filled; with a drawable only its drawn pixels take
 * the color.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.instories.template.entity.ImageElement;

public class ChangeableImageView extends AppCompatImageView {
    private static final String TAG = "ChangeableImageView";

    private ImageElement imageElement;

    private String color;

    private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private Paint mPaint;

    public ChangeableImageView(Context context) {
        super(context);
        init();
    }

    public ChangeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The software layer gives the view its own bitmap, so the SRC_IN paint in onDraw blends
        // against the drawable's pixels rather than against what lies behind the view.
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public ImageElement getImageElement() {
        return imageElement;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(color)) {
            if (getDrawable() == null) {
                canvas.drawColor(Color.parseColor(color));
            } else {
                mPaint.setColor(Color.parseColor(color));
                // SRC_IN keeps the drawable's alpha and replaces its color, so transparent parts
                // stay clear; the xfermode is cleared afterwards because the paint is reused on
                // every draw.
                mPaint.setXfermode(srcInXfermode);
                canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
                mPaint.setXfermode(null);
            }
        }
    }

    public void setColor(String color) {
        try {
            if (!TextUtils.isEmpty(color)) {
                // Parsing first means an unparsable string throws here, before the field changes,
                // so the previous color stays and no redraw happens; null or empty skips the check
                // and clears the tint.
                Color.parseColor(color);
            }
            this.color = color;
            invalidate();
        } catch (IllegalArgumentException e) {
            String s = "setColor: " + color;
        }
    }

    public void setImageElement(ImageElement imageElement) {
        this.imageElement = imageElement;
    }
}
