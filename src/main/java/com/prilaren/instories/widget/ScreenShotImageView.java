/*
 * Image view that masks its own drawn image with srcBitmap. It draws the image as usual, then
 * draws srcBitmap with a DST_IN paint, so only image pixels lying under opaque bitmap pixels
 * remain. The mask is applied only once both setSrcBitmap and setImageEditView have been called,
 * and each setter schedules a redraw.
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

public class ScreenShotImageView extends AppCompatImageView {

    private Paint mPaint;
    private ImageEditView imageEditView;
    private Bitmap srcBitmap;
    private Rect srcRect;
    private RectF dstRect;

    public ScreenShotImageView(Context context) {
        this(context, null);
    }

    public ScreenShotImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenShotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Xfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // A software layer gives the view its own buffer, so DST_IN combines with this view's
        // pixels only.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint.setXfermode(porterDuffXfermode);
        srcRect = new Rect();
        dstRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (srcBitmap != null && imageEditView != null) {
            super.onDraw(canvas);
            srcRect.set(0,0, srcBitmap.getWidth(), srcBitmap.getHeight());
            // Offsetting by -getX() and -getY() places the mask in the parent's coordinates, sized
            // to imageEditView's layout width and height plus a pixel or two of margin, so the
            // mask stays put as this view moves.
            dstRect.set(-getX() - 1, -getY() - 1, -getX() + imageEditView.getLayoutParams().width + 2, -getY() + imageEditView.getLayoutParams().height + 2);
            canvas.drawBitmap(srcBitmap, srcRect, dstRect, mPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    public void setImageEditView(ImageEditView imageEditView) {
        this.imageEditView = imageEditView;
        postInvalidate();
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
        postInvalidate();
    }
}
