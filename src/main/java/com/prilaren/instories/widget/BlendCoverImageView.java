/*
 * An image view that draws its normal content and then masks it with srcBitmap stretched over the
 * whole view. The DST_IN transfer mode keeps already-drawn pixels only where srcBitmap is opaque,
 * scaled by its alpha. A null srcBitmap draws the image unmasked.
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
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class BlendCoverImageView extends AppCompatImageView {
    private Paint mPaint;
    private Rect srcRect;
    private RectF dstRect;
    private Bitmap srcBitmap;

    public BlendCoverImageView(Context context) {
        this(context, null);
    }

    public BlendCoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlendCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN multiplies the existing pixels by the source's alpha and ignores the source's
        // colour.
        Xfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(porterDuffXfermode);
        srcRect = new Rect();
        dstRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcBitmap != null) {
            // The whole bitmap is scaled to the view's full size, so the mask follows the view's
            // aspect ratio rather than the bitmap's.
            srcRect.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());

            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            canvas.drawBitmap(srcBitmap, srcRect, dstRect, mPaint);
        }
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        // postInvalidate schedules a redraw and may be called from a thread other than the UI
        // thread.
        this.srcBitmap = srcBitmap;
        postInvalidate();
    }
}
