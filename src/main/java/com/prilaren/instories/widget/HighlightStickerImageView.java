/*
 * Draws a sticker in one of three modes chosen by stickerElement.type. Type 202 draws the source
 * bitmap stretched to the view; types 200 and 201 use the source as an alpha mask and fill its
 * opaque pixels with stickerColor or a stretched material bitmap. Masking draws the source into an
 * offscreen layer and then draws the fill with SRC_IN, so the fill survives only where the source
 * has alpha. stickerElement must be set before the first draw, and both setters recycle the bitmap
 * they replace.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.instories.template.entity.HighlightStickerElement;

public class HighlightStickerImageView extends AppCompatImageView {

    /**
     * mTmp only holds the bitmap being replaced while a setter recycles it.
     */
    private Bitmap mSrc, mTmp, materail;

    private Paint paint;

    private PorterDuffXfermode xfermode;

    public HighlightStickerElement stickerElement;

    public float scale = 1.0f;
    /**
     * Shared by the source and material draws; each use calls setScale, which replaces the
     * previous values.
     */
    public Matrix matrix = new Matrix();

    private RectF rectF;

    /**
     * Like the other constructors, this prepares paint and the SRC_IN mode onDraw uses for types
     * 200 and 201.
     */
    public HighlightStickerImageView(Context context, Bitmap src, Bitmap materail) {
        super(context);
        mSrc = src;

        this.materail = materail;
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    public HighlightStickerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    public HighlightStickerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // type 202: draw the source bitmap as is
        if (stickerElement.type == 202) {
            if (mSrc != null) {
                // Each axis is scaled on its own, so aspect ratio is not kept. A 100x50 bitmap in
                // a 300x300 view scales by 3 and 6.
                matrix.setScale((float) getWidth() / mSrc.getWidth(), (float) getHeight() / mSrc.getHeight());
                canvas.drawBitmap(mSrc, matrix, null);
            }
            return;
        }
        // With no source bitmap, ordinary ImageView drawing is used.
        if (mSrc != null) {
            rectF = new RectF(0, 0, getWidth(), getHeight());

            // The offscreen layer makes SRC_IN act against the sticker's pixels only, not against
            // whatever is already on the canvas.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);

            matrix.setScale((float) getWidth() / mSrc.getWidth(), (float) getHeight() / mSrc.getHeight());
            String mTag="width: "+getWidth()+" height: "+getHeight();
            // Drawn with no paint, the source sets the alpha that the following fill is clipped
            // to.
            canvas.drawBitmap(mSrc, matrix, null);
            paint.setXfermode(xfermode);
            // type 200: fill with a solid color, type 201: fill with the material bitmap
            if (stickerElement.type == 200) {
                paint.setColor(stickerElement.stickerColor);
                canvas.drawRect(rectF, paint);
            } else if (stickerElement.type == 201) {
                // With no material, the layer holds only the source, which is then shown unfilled.
                if (materail != null) {
                    matrix.setScale((float) getWidth() / materail.getWidth(), (float) getHeight() / materail.getHeight());
                    canvas.drawBitmap(materail, matrix, paint);
                }
            }

            // The xfermode is cleared because the same paint is passed to saveLayer on the next
            // draw.
            paint.setXfermode(null);

            canvas.restore();

            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * The view takes over the bitmap; the previous source is recycled, so callers must not use it
     * again.
     */
    public void setBitmap(Bitmap bitmap) {
        mTmp = mSrc;
        mSrc = bitmap;
        if (mTmp != null && !mTmp.isRecycled()) {
            mTmp.recycle();
            mTmp = null;
        }
        invalidate();
    }

    /**
     * As with setBitmap, the previous material is recycled.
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
}
