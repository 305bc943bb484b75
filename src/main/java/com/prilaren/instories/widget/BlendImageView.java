/*
 * An image view that masks its drawn content with srcBitmap using DST_IN, like a cover mask. The
 * mask is laid out over the area of the linked ImageEditView, not this view's own bounds. Both
 * srcBitmap and imageEditView must be set before any masking happens; until then the image draws
 * unmasked.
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

public class BlendImageView extends AppCompatImageView {
    /**
     * Only its width and height are read; they set the size of the mask.
     */
    private ImageEditView imageEditView;
    private Paint mPaint;
    private Rect srcRect;
    private RectF dstRect;
    private Bitmap srcBitmap;

    public BlendImageView(Context context) {
        this(context, null);
    }

    public BlendImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlendImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Xfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(porterDuffXfermode);
        srcRect = new Rect();
        dstRect = new RectF();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcBitmap != null && imageEditView != null){
            srcRect.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            // Shifting by minus getX and minus getY moves the mask's origin to the parent's
            // origin, so it lines up across views placed at different offsets. The rect reaches
            // one pixel past the left and top and two past the right and bottom. Example: with x =
            // 100 and an edit view 500 wide, left = -101 and right = 402.
            dstRect.set(-getX() - 1, -getY() - 1, -getX() + imageEditView.getWidth() + 2, -getY() + imageEditView.getHeight() + 2);

            canvas.drawBitmap(srcBitmap, srcRect, dstRect, mPaint);
        }
    }

    public void setImageEditView(ImageEditView imageEditView) {
        // A redraw is queued because the mask area depends on this view.
        this.imageEditView = imageEditView;
        postInvalidate();
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
        postInvalidate();
    }
}
