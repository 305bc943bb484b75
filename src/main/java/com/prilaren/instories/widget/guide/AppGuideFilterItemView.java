/*
 * Draws a before/after comparison of two bitmaps, split by a vertical white divider with a
 * draggable handle icon at its middle. The before bitmap is centered in the view. The after bitmap
 * is drawn with the same offset, but only to the right of the divider. Dragging the icon moves the
 * divider and tells the Callback when the drag starts and ends. setDivideLineX moves the divider
 * from code, within fixed margins, until the user first grabs the icon.
 */
package com.prilaren.instories.widget.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.DisplayUtils;

public class AppGuideFilterItemView extends View {

    private static final String TAG = "AppGuideFilterItemView";
    /**
     * Sizes are converted from dp once, when the class loads.
     */
    private static final int DIVIDE_LINE_WIDTH = DisplayUtils.dpToPx(5.0f);
    private static final int DIVIDE_ICON_LENGTH = DisplayUtils.dpToPx(27.0f);

    public static final int DIVIDE_MARGIN_HORIZONTAL = DisplayUtils.dpToPx(80.0f);

    /**
     * Holds the x and y offsets that center the before bitmap in the view; onDraw also uses them
     * to align the after bitmap.
     */
    private float[] bitmapLeftTop;
    private Bitmap before;
    private Bitmap after;

    private float divideLineX = 0;

    private Paint mPaint;
    private Xfermode dstAtopXfermode;
    private Bitmap divideIcon;

    private boolean isTouchDivideIcon;
    private float downX;
    private float downDivideX;
    private Callback callback;
    private Rect afterSrc;
    private Rect afterDst;
    /**
     * Becomes false on the first touch of the icon. After that, setDivideLineX is ignored until
     * setMoveAble(true) is called.
     */
    private boolean moveAble;

    public AppGuideFilterItemView(Context context) {
        super(context);
        bitmapLeftTop = new float[2];
        dstAtopXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        afterSrc = new Rect();
        afterDst = new Rect();
        moveAble = true;

        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The software layer gives the view its own buffer, so DST_ATOP in onDraw blends only with
        // what this view has drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        divideIcon = BitmapUtils.loadAssetScaled("app_guide_image/divide_icon.png", DIVIDE_ICON_LENGTH, DIVIDE_ICON_LENGTH);

        // Posted so that the width is known. The divider starts DIVIDE_MARGIN_HORIZONTAL in from
        // the right edge.
        post(() -> divideLineX = getWidth() - DIVIDE_MARGIN_HORIZONTAL);
    }

    /**
     * The hit box is a square, one icon length wide, centered on the divider at half the view's
     * height.
     */
    private boolean isTouchDivideIcon(MotionEvent event) {
        return event.getX() >= divideLineX - DIVIDE_ICON_LENGTH / 2f && event.getX() <= divideLineX + DIVIDE_ICON_LENGTH / 2f
                && event.getY() >= getHeight() / 2f - DIVIDE_ICON_LENGTH / 2f && event.getY() <= getHeight() / 2f + DIVIDE_ICON_LENGTH / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (before == null || after == null || divideIcon == null) {
            return;
        }

        // Maps the view area right of the divider into bitmap coordinates. For example, with a
        // view width of 1080, a bitmap width of 900 (offset 90) and the divider at 700, the source
        // starts at bitmap x 610 and is drawn at view x 700.
        int srcLeft = (int) (divideLineX - bitmapLeftTop[0]);
        int srcTop = (int) -bitmapLeftTop[1];
        int srcRight = (int) (getWidth() - bitmapLeftTop[0]);
        int srcBottom = (int) (getHeight() - bitmapLeftTop[1]);

        afterSrc.set(srcLeft, srcTop, srcRight, srcBottom);
        afterDst.set((int) divideLineX, 0, getWidth(), getHeight());
        canvas.drawBitmap(after, afterSrc, afterDst, mPaint);

        // DST_ATOP keeps the already drawn after pixels where they exist and fills the rest with
        // the before bitmap, so the left side shows before and the right side shows after.
        mPaint.setXfermode(dstAtopXfermode);
        canvas.drawBitmap(before, bitmapLeftTop[0], bitmapLeftTop[1], mPaint);

        mPaint.setXfermode(null);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(divideLineX - DIVIDE_LINE_WIDTH / 2f, 0, divideLineX + DIVIDE_LINE_WIDTH / 2f, getHeight(), mPaint);
        canvas.drawBitmap(divideIcon, divideLineX - DIVIDE_ICON_LENGTH / 2f, getHeight() / 2f - DIVIDE_ICON_LENGTH / 2f, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchDivideIcon(event)) {
                    // Stops the parent, such as the pager, from taking over the gesture while the
                    // handle is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downX = event.getX();
                    downDivideX = divideLineX;
                    isTouchDivideIcon = true;
                    moveAble = false;

                    if (callback != null) {
                        callback.onDivideIconDown();
                    }
                } else {
                    isTouchDivideIcon = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isTouchDivideIcon) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float moveX = event.getX();
                    // The divider follows the finger's movement from where the drag started. This
                    // path sets the position directly and does not apply the margin clamp in
                    // setDivideLineX.
                    divideLineX = downDivideX + (moveX - downX);

                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isTouchDivideIcon) {
                    if (callback != null) {
                        callback.onDivideIconUp();
                    }
                }
                break;
        }

        // Claiming the whole gesture only when the icon was hit lets other touches pass to the
        // default View handling.
        if (isTouchDivideIcon) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setBitmap(Bitmap bitmap, Bitmap after) {
        // Posted so that getWidth and getHeight are measured before the centering offsets are
        // computed. A null before bitmap is ignored; a null after bitmap is stored, and onDraw
        // then draws nothing.
        post(() -> {
            if (bitmap != null) {
                AppGuideFilterItemView.this.before = bitmap;
                AppGuideFilterItemView.this.after = after;
                bitmapLeftTop[0] = (getWidth() - bitmap.getWidth()) / 2f;
                bitmapLeftTop[1] = (getHeight() - bitmap.getHeight()) / 2f;
                invalidate();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDivideLineX(float x) {
        if (!moveAble) {
            return;
        }

        // Clamps to the range from DIVIDE_MARGIN_HORIZONTAL to width minus that margin, and
        // redraws only when the value actually changes.
        if (x > getWidth() - DIVIDE_MARGIN_HORIZONTAL) {
            x = getWidth() - DIVIDE_MARGIN_HORIZONTAL;
        } else if (x < DIVIDE_MARGIN_HORIZONTAL) {
            x = DIVIDE_MARGIN_HORIZONTAL;
        }

        if (this.divideLineX != x) {
            this.divideLineX = x;
            invalidate();
        }
    }

    public void setMoveAble(boolean moveAble) {
        this.moveAble = moveAble;
    }

    public interface Callback {
        void onDivideIconDown();

        void onDivideIconUp();
    }
}
