/*
 * Sticker image view that draws in one of two ways, chosen by the element's model type. Type 1
 * draws the source bitmap, stretched to the view, into an offscreen layer. It then uses SRC_IN
 * blending to paint either a texture bitmap or a solid color over it, so the fill shows only where
 * the source is opaque. Type 2 uses normal ImageView drawing, and any other type draws nothing.
 * setMaterail swaps the texture and redraws.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.instories.template.entity.StickerElement;

public class StickerImageView extends AppCompatImageView {

    /**
     * 1 是 fx 图
     * 2 普通一张图
     */
    public StickerElement stickerElement;

    private Bitmap mTmp;
    public Bitmap mSrc;
    public float scale = 1;
    private Paint paint;
    private Bitmap materail;
    public Matrix matrix = new Matrix();
    private RectF rectF;

    private PorterDuffXfermode xfermode;

    /**
     * Sets up the anti-aliased, filtered paint and the SRC_IN mode that the type-1 drawing path
     * uses.
     */
    public StickerImageView(Context context, int width, int height) {
        super(context);
        setScaleType(ImageView.ScaleType.FIT_XY);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }
    @Override
    public void onDraw(Canvas canvas) {
        int type = stickerElement.stickerModel.type;
        if (type == 1) {
            rectF = new RectF(0, 0, getWidth(), getHeight());
            // The offscreen layer makes SRC_IN combine only with the sticker's own pixels, not
            // with what is already on the canvas beneath.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            if (mSrc != null) {
                // The scale stretches the bitmap to the view; for example, a 600x300 source in a
                // 300x150 view gets factors of 0.5 and 0.5.
                matrix.setScale(Float.valueOf(getWidth()).floatValue() / mSrc.getWidth(), Float.valueOf(getHeight()).floatValue() / mSrc.getHeight());
                canvas.drawBitmap(mSrc, matrix, null);
            }
            paint.setXfermode(xfermode);
            // The texture is used only when the model is fx, a material is loaded and noColor is
            // off. Otherwise stickerColor fills the shape, and with noColor set nothing is painted
            // over the source.
            if (stickerElement.stickerModel.isFx && materail != null && !stickerElement.stickerModel.noColor) {
                matrix.setScale(Float.valueOf(getWidth()).floatValue() / materail.getWidth(), Float.valueOf(getHeight()).floatValue() / materail.getHeight());
                canvas.drawBitmap(materail, matrix, paint);
            } else { // 纯色图片
                if (!stickerElement.stickerModel.noColor) {
                    paint.setColor(stickerElement.stickerModel.stickerColor);
                    canvas.drawRect(rectF, paint);
                }
            }
            // The xfermode is cleared before the layer is restored, because the same paint
            // composites the layer back onto the canvas.
            paint.setXfermode(null);
            canvas.restore();
            canvas.restoreToCount(layer);
        } else if (type == 2) {
            super.onDraw(canvas);
        }

    }

    /**
     * The previous material bitmap is recycled after the swap, so callers must not keep using a
     * bitmap they passed in earlier.
     */
    public void setMaterail(Bitmap materail) {
        mTmp = this.materail;
        this.materail = materail;
        if (mTmp != null && !mTmp.isRecycled()) {
            mTmp.recycle();
            mTmp = null;
        }
        invalidate();
    }


    public StickerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
