/*
 * An image view that, once given a frame layout, masks its own drawn image with srcBitmap
 * stretched over the frame's area and erases everything outside that area. The frame rect is
 * placed at minus the view's x and y, so it is treated as starting at the origin of the view's
 * parent. Nothing beyond the normal image is drawn until setFrameLayout is called. Both setters
 * use postInvalidate, which can be called from any thread.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageEditCropBlendImageView extends AppCompatImageView {
    /**
     * DST_IN keeps the already drawn pixels only where the drawn bitmap has alpha, scaled by that
     * alpha.
     */
    private Paint mPaint;
    /**
     * CLEAR erases every pixel under the drawn rect.
     */
    private Paint mClearPaint;
    private RectF dstRect;
    private Rect srcRect;

    private FrameLayout frameLayout;

    private Bitmap srcBitmap;

    public ImageEditCropBlendImageView(Context context) {
        this(context, null);
    }

    public ImageEditCropBlendImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEditCropBlendImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(xfermode);

        mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffXfermode xfermode2 = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mClearPaint.setXfermode(xfermode2);

        srcRect = new Rect();
        dstRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (frameLayout != null) {
            // The view uses a software layer while compositing and is switched back to hardware at
            // the end of the draw.
            setLayerType(LAYER_TYPE_SOFTWARE, null);

            // The frame's rect in this view's coordinates, widened by 1 pixel on each side. With
            // the view at x 40, y 30 and a 200x100 frame, this gives left -41, top -31, right 161
            // and bottom 71.
            float left = -getX() - 1;
            float top = -getY() - 1;
            float right = -getX() + frameLayout.getWidth() + 1;
            float bottom = -getY() + frameLayout.getHeight() + 1;

            if (srcBitmap != null) {
                srcRect.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
                dstRect.set(left, top, right, bottom);
                // The image survives only where srcBitmap, stretched over the frame rect, is
                // opaque; with no srcBitmap the image is left unmasked and only the outside is
                // cleared.
                canvas.drawBitmap(srcBitmap, srcRect, dstRect, mPaint);
            }

            // draw 4 rect.
            // 上
            canvas.drawRect(0, 0, getLayoutParams().width, top, mClearPaint);
            // 左
            canvas.drawRect(0, top, left, getLayoutParams().height, mClearPaint);
            // 下
            canvas.drawRect(left, top + frameLayout.getHeight(), getLayoutParams().width, getLayoutParams().height, mClearPaint);
            // 右
            canvas.drawRect(right, top, getLayoutParams().width, bottom, mClearPaint);

            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Setting a frame layout turns on the masking in onDraw.
     */
    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
        postInvalidate();
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
        postInvalidate();
    }
}
