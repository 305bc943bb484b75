/*
 * Punches a hole in the canvas that a parent ResultLayout exposes, instead of drawing content of
 * its own. A paint with DST_OUT is set up once in init, and onDraw uses it to erase the parent
 * canvas under this view's bounds. Those bounds are first rotated about the view's centre by the
 * view's rotation. With no bitmap set, the whole rectangle is erased; with one, the bitmap is
 * stretched over the bounds and its alpha decides how much is erased. Under any other parent, or
 * when that canvas is null, it draws as a plain View.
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
import android.view.View;

import androidx.annotation.Nullable;

public class TransparentView extends View {
    private Context mContext;
    private Bitmap transparentBitmap;
    private Paint mPaint;

    private Rect rect1;
    private RectF rect2;

    public TransparentView(Context context) {
        this(context,null);
    }

    public TransparentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TransparentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Forces software rendering for this view's drawing, which the xfermode paint below is
        // drawn through.
        setLayerType(LAYER_TYPE_SOFTWARE,null);
        // DST_OUT keeps the destination only where the source is transparent, so anything drawn
        // with mPaint removes existing pixels rather than adding colour.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        mPaint.setXfermode(xfermode);
        rect1 = new Rect();
        rect2 = new RectF();
    }

    // Cuts this view's area (or the bitmap's shape) out of the parent's canvas.
    @Override
    protected void onDraw(Canvas canvas) {
        if (getParent() instanceof ResultLayout){
            Canvas canvasReal = ((ResultLayout) getParent()).getCanvas();
            if (canvasReal == null) {
                super.onDraw(canvas);
            } else {
                // getX/getY are positions in the parent, so the pivot is the view's centre in the
                // parent's coordinates; e.g. x=20 and width=100 gives a pivot x of 70, matching
                // the rotated view on screen.
                canvasReal.rotate(getRotation(), getX() + getWidth()/2.0f,
                        getY() + getHeight()/ 2.0f);
                if (transparentBitmap == null){
                    canvasReal.drawRect(getX(), getY(), getX() + getWidth(), getY() + getHeight(), mPaint);
                } else {
                    // Source is the whole bitmap and destination the view's bounds, so the bitmap
                    // is scaled to fill the view whatever its own size.
                    rect1.set(0, 0, transparentBitmap.getWidth(), transparentBitmap.getHeight());
                    rect2.set(getX(), getY(), getX() + getWidth(), getY() + getHeight());
                    canvasReal.drawBitmap(transparentBitmap, rect1, rect2, mPaint);
                }
                // Undoes the rotation on the shared canvas so later drawing on it is not left
                // rotated.
                canvasReal.rotate(-getRotation(), getX() + getWidth()/2.0f, getY() + getHeight()/2.0f);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Only stored; the new bitmap is used on the next onDraw, and null switches back to erasing
     * the full rectangle.
     */
    public void setTransparentBitmap(Bitmap imgBitmap) {
        transparentBitmap = imgBitmap;
    }
}
