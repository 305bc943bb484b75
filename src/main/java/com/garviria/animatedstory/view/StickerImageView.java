/*
 * ImageView that can clip its image to a mask bitmap. With a mask set, it draws the image (or a
 * grey placeholder) into an offscreen layer and then draws the mask with DST_IN, which keeps only
 * the image pixels under opaque mask pixels. Without a mask it draws like a normal ImageView. The
 * placeholder rectangle uses viewWidth and viewHeight, which callers must set; both start at 0.
 * The drawable is cast to BitmapDrawable, so only bitmap drawables are expected.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class StickerImageView extends AppCompatImageView {
    public float scale = 1.0f;
    public boolean isDrawable = true;
    /**
     * Reset on each masked draw to stretch the mask to the view's size.
     */
    public Matrix matrix = new Matrix();
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private Bitmap mSrc;
    private Bitmap mTmp;
    private PorterDuffXfermode xfermode;
    private RectF rectF;

    public StickerImageView(Context context) {
        super(context);
        initPaint();
    }

    public StickerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    // onDraw relies on the paint and xfermode created here, so every constructor used must call
    // this.
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#dedede"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // DST_IN keeps the existing pixels only where the new drawing is opaque, which turns the
        // mask into a clip.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    public StickerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (mSrc != null) {

            // The offscreen layer makes DST_IN act only on the image drawn into it, not on
            // whatever is already on the canvas below the view.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            // The placeholder is drawn when there is no drawable, when isDrawable is false, or
            // when the bitmap has already been recycled.
            if (getDrawable() != null && isDrawable && !((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
                canvas.drawBitmap(((BitmapDrawable) getDrawable()).getBitmap(), getImageMatrix(), paint);
            } else {
                canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            }
            //设置混合模式
            paint.setXfermode(xfermode);
            //绘制遮罩
            if (mSrc != null) {
                // Scales each axis on its own, so the mask is stretched to the view's aspect
                // ratio. Example: a 100x200 mask in a 300x300 view scales by 3 and 1.5.
                matrix.setScale((float) getWidth() / mSrc.getWidth(), (float) getHeight() / mSrc.getHeight());
                canvas.drawBitmap(mSrc, matrix, paint);
            }

            paint.setXfermode(null);
            //还原画布
            canvas.restoreToCount(saveCount);
        } else {
            if (getDrawable() != null && isDrawable && !((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
                super.onDraw(canvas);
            } else {
                canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            }
        }
    }

    /**
     * The view owns mask bitmaps passed in: the previous one is recycled unless it is the same
     * object, so callers must not use a replaced mask again.
     */
    public void setBitmap(Bitmap bitmap) {
        mTmp = mSrc;
        this.mSrc = bitmap;
        if (mTmp != null && mTmp != bitmap && !mTmp.isRecycled()) {
            mTmp.recycle();
            mTmp = null;
        }
        invalidate();
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}
