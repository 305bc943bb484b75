/*
 * Paints a background image that fills the view. A nine-patch built from the bitmap is used first,
 * and the plain bitmap stretched to the view is used otherwise; either can be tinted by a colour.
 * The tint is drawn with SRC_ATOP, so it only colours pixels the image has already painted. When a
 * nine-patch is set, onDraw returns before the inherited customBgDraw hook; otherwise that hook
 * still runs after the bitmap.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import lib.image.ninepatch.util.NinePatchUtil;

import java.util.Arrays;

public class TextImageBgView extends TextBgView {
    private Paint paint;
    private NinePatch ninePatch;
    private Bitmap bitmap;
    private Rect rect;
    /**
     * Starts at 0 (Color.TRANSPARENT), so no tint is drawn until setColor gives a non-zero value.
     */
    private int color = 0;

    public TextImageBgView(Context context) {
        this(context, null);
    }

    public TextImageBgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Draws this view through a software layer. The SRC_ATOP tint then composites against the
        // image pixels drawn just before it.
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        rect = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        rect.set(0,0,getWidth(),getHeight());
        // The nine-patch takes priority over bitmap. It keeps the bitmap it was built from, even
        // if setBitmap later replaces the field.
        if (ninePatch != null) {
            ninePatch.draw(canvas, rect);
            if (color != Color.TRANSPARENT) {
                canvas.drawRect(0,0,getWidth(),getHeight(),paint);
            }
            return;
        } else if (bitmap != null) {
            canvas.drawBitmap(bitmap,null,rect,null);
            if (color != Color.TRANSPARENT) {
                canvas.drawRect(0,0,getWidth(),getHeight(),paint);
            }
        }
        if (customBgDraw != null) {
            customBgDraw.onDraw(canvas);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * bounds are four fractions of the bitmap size. Entries 0 and 2 scale by width, and entries 1
     * and 3 by height, truncated to int. For example, a 200x100 bitmap with [0.25, 0.5, 0.75, 0.5]
     * gives createChunk(50, 50, 150, 50).
     */
    public void setNinePatchBounds(float[] bounds) {
        if (bounds == null || bounds.length != 4) {
            return;
        }
        // Needs setBitmap first; otherwise nothing is built. The new nine-patch is only seen on
        // the next onDraw.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            String message = "setNinePatchBounds: " + width + " " + height + " " + Arrays.toString(bounds);
            byte[] chunk = NinePatchUtil.createChunk((int) (bounds[0] * width), (int) (bounds[1] * height),
                    (int) (bounds[2] * width), (int) (bounds[3] * height));
            ninePatch = new NinePatch(bitmap,chunk);
        }
    }
}
