/*
 * Draws a crop frame and turns touches on it into resize, double-tap and pinch-start events that a
 * Callback acts on; the view never changes its own size. On each down it finds the parent's screen
 * centre, turns the raw touch back by the parent's rotation, and picks a handle from the
 * view-local position. Each move sends the turned delta to the matching Callback method. Drawing
 * and hit testing share the show* flags: the shadow passes in onDraw set them, and the next down
 * reads them to decide which handles still respond. When the frame is small, only the handle
 * touched last stays visible and active.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;

/**
 * A border view whose handle layout depends on its width and height, read from both
 * getWidth/getHeight and the layout params.
 */
public class ImageEditCropBorderView extends View{

    /**
     * Half of a 9dp band, truncated to whole pixels; every border stroke and handle is centred
     * this far in from the view's edges, so the wide strokes stay inside the view.
     */
    private static final int LINE_CENTER = (int) (com.prilaren.instories.util.DisplayUtils.dpToPx(9f) / 2.0F);

    private static final int CORNER_EDGE_LENGTH = DisplayUtils.dpToPx(20f);
    private static final int SHADOW_CORNER_EDGE_LENGTH = CORNER_EDGE_LENGTH + DisplayUtils.dpToPx(2f);
    private static final int CORNER_EDGE_WIDTH = DisplayUtils.dpToPx(5f);
    private static final int SHADOW_CORNER_EDGE_WIDTH = CORNER_EDGE_WIDTH + DisplayUtils.dpToPx(2f);

    private static final int LINE_WIDTH = DisplayUtils.dpToPx(2f);
    private static final int SHADOW_LINE_WIDTH = LINE_WIDTH + DisplayUtils.dpToPx(2f);
    private static final int EDGE_LINE_WIDTH = DisplayUtils.dpToPx(5f);
    private static final int EDGE_LINE_LENGTH = DisplayUtils.dpToPx(40f);
    private static final int SHADOW_EDGE_LINE_WIDTH = EDGE_LINE_WIDTH + DisplayUtils.dpToPx(4f);
    private static final int SHADOW_EDGE_LINE_LENGTH = EDGE_LINE_LENGTH + DisplayUtils.dpToPx(4f);

    private static final int BASELINE_WIDTH = DisplayUtils.dpToPx(1f);
    private static final int CORNER_AREA_LENGTH = DisplayUtils.dpToPx(20f);
    /**
     * How far outside the frame's edge, in pixels, a touch still counts as hitting a handle.
     */
    public static final int MARGIN_AREA_LENGTH = DisplayUtils.dpToPx(15f);
    /**
     * 1.5 times the corner hit size (30dp); when either layout-param side is at or below this,
     * only one corner handle is drawn and hit-tested.
     */
    private static final int MIN_LENGTH = (int)(1.5f * CORNER_AREA_LENGTH);
    private static final int MIN_SHOW_ONE_CORNER_LENGTH = (int)(1.5f * CORNER_AREA_LENGTH);
    /**
     * 1.2 times the corner hit size (24dp); at or below this, only one handle of the matching edge
     * pair stays.
     */
    private static final int MIN_SHOW_ONE_EDGE_LENGTH = (int)(1.2f * CORNER_AREA_LENGTH);

    /**
     * Equal to LINE_CENTER, so anything outside that lines up with the frame can use the same
     * inset as the strokes.
     */
    public static final int CORNER_MARGIN = LINE_CENTER;
    private Paint mBorderPaint;
    private Paint mShadowPaint;

    // 记录手势触摸点位置
    private float mLastX, mLastY;
    /**
     * Raw screen position of the last down or move, stored on each event.
     */
    private float lastRawX, lastRawY;
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * Corner hit most recently; it is the one corner kept when the frame is too small for four.
     * Before any corner is touched, the right-bottom corner is kept.
     */
    private TouchMode lastTouchMode = TouchMode.RIGHT_BOTTOM;
    /**
     * Left/right edge hit most recently, and top/bottom edge hit most recently; each picks the
     * surviving edge handle when its pair is collapsed.
     */
    private TouchMode lastHorizonToucheMode = TouchMode.RIGHT;
    private TouchMode lastVerticalToucheMode = TouchMode.BOTTOM;

    private Context mContext;
    /**
     * Built with no arguments, so it posts to the looper of the thread that constructs the view;
     * it runs the delayed double-tap check.
     */
    private Handler handler;

    // 记录当前点击次数
    private int clickCount;

    /**
     * Down position and time, compared on ACTION_UP to decide whether the gesture was a tap.
     */
    private float downX;
    private float downY;
    private long downTime;

    // 标记是否要显示九宫格
    private boolean showBaseline;

    /**
     * The owner of the frame does the actual resizing; this view only reports how far each handle
     * moved, in pixels, in the frame's unrotated axes.
     */
    public interface Callback {

        /**
         * Called on every ACTION_DOWN after the hit test, whether or not a handle was hit.
         */
        void onDown();

        // 移动左上角的把手
        void onLeftTop(float deltaX, float deltaY);

        // 移动右上角的把手
        void onRightTop(float deltaX, float deltaY);

        // 移动左下角的把手
        void onLeftBottom(float deltaX, float deltaY);

        // 移动右下角的把手
        void onRightBottom(float deltaX, float deltaY);

        // 移动上边
        void onTop(float deltaX, float deltaY);

        // 移动左边
        void onLeft(float deltaX, float deltaY);

        // 移动右边
        void onRight(float deltaX, float deltaY);

        // 移动下边
        void onBottom(float deltaX, float deltaY);

        // 拖动矩形
        void onDrag(float deltaX, float deltaY);

        // 双击矩形
        void onDoubleClick();

        // 缩放.
        void onZoom(float scale);

        /**
         * Called when a second finger lands.
         */
        void onZoomDown();

        // 给了图片坐标和方向
        float[]getImageCoordinate();
        /**
         * Read on every down and move, negated, and passed to the same rotation helper that
         * receives View.getRotation, so it is expected in the same units.
         */
        float getParentRotation();
    }

    /**
     * Touch handling reads getParentRotation from it without a null check, so it must be set
     * before the view gets its first touch; the other calls are skipped while it is null.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ImageEditCropBorderView(Context context) {
        this(context, null);
    }

    public ImageEditCropBorderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEditCropBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow passes run first because they set the show* flags that drawCorner and
        // drawEdgeLine read in this same pass; the white strokes then go on top of the shadows and
        // the grid.
        drawLineShadow(canvas);
        drawCornerShadow(canvas);
        drawEdgeLineShadow(canvas);


        if (showBaseline) {
            drawBaseLine(canvas);
        }
        drawLine(canvas);

        drawCorner(canvas);
        drawEdgeLine(canvas);

    }

    /**
     * Positions of the first two pointers and the view size, captured when a second finger lands.
     */
    private float[] point1 = new float[2];
    private float[] point2 = new float[2];
    private int lastWidth, downWidth, downHeight;

    /**
     * Returning false when no handle was hit means the view does not claim the gesture, so a miss
     * on ACTION_DOWN gets no further events from this stream.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                onActionDown(event);
                if(callback != null) {
                    callback.onDown();
                }

                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers clears the handle, so later moves do nothing and the
                // method returns false.
                touchMode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_MOVE:

                // A move with several fingers down is ignored here and reported as not handled;
                // touchMode stays as it was.
                if (event.getPointerCount() > 1) {
                    return false;
                }
                onActionMove(event);
                // The 3x3 grid shows only while a handle is moving and is hidden again on up or
                // cancel.
                showBaseline = true;
                break;
            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();
                // A tap is an up within 200 ms of the down that moved under 5 px on both axes; for
                // example, down at (100,100) and up 120 ms later at (103,98) counts.
                if (currentTime - downTime < 200 && Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                    clickCount++;
                    // Each tap posts a check for 200 ms later. For taps ending at 0 ms and 150 ms,
                    // the first check runs at 200 ms, sees clickCount 2, fires onDoubleClick and
                    // clears both pending checks. A lone tap's check just resets the count to 0.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && clickCount == 2) {
                                touchMode = TouchMode.NONE;
                                callback.onDoubleClick();
                            }
                            handler.removeCallbacksAndMessages(null);
                            clickCount = 0;
                        }
                    }, 200);
                    // A tap leaves here; any other up falls through into the cancel branch below.
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                // Applies the last movement before the grid is turned off, for both a non-tap up
                // and a cancel.
                onActionMove(event);
                showBaseline = false;

                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Records both pointers and the size at pinch start, then tells the callback that
                // a zoom has started.
                point1[0] = event.getX(0);
                point1[1] = event.getY(0);
                point2[0] = event.getX(1);
                point2[1] = event.getY(1);
                lastWidth = getWidth();
                downWidth = getWidth();
                downHeight = getHeight();

                if(callback != null) {
                    callback.onZoomDown();
                }

                break;

        }
        if (touchMode == TouchMode.NONE) {
            return false;
        } else {
            return true;
        }
    }

    private void init() {
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setColor(Color.WHITE);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#40DBDBDB"));

        handler = new Handler();

    }

    private void onActionDown(MotionEvent event) {
        // The parent's centre must be current before the touch is rotated around it; moves reuse
        // this centre until the next down.
        updateCenter();

        // Turns the raw touch back by the parent's rotation, about the parent's screen centre, so
        // the move deltas line up with the frame's own axes rather than the screen's.
        float[] dst = GeometryUtils.rotatePointAroundPivot(new float[]{event.getRawX(), event.getRawY()}, center, -callback.getParentRotation());

        mLastX = dst[0];
        mLastY = dst[1];

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();

        // Size at the down, taken from the layout params, which hold the size the callback sets.
        downWidth = getLayoutParams().width;
        downHeight = getLayoutParams().height;
        // The view's centre in parent coordinates; each corner is turned about it by the view's
        // own rotation, giving where the four corners actually sit in the parent when the finger
        // lands.
        float [] pivot = new float[]{getX() + getWidth() / 2f, getY() + getHeight() / 2f};
        downRealLeftTop = com.prilaren.instories.util.GeometryUtils.rotatePointAroundPivot(new float[]{getX(), getY()}, pivot, getRotation());
        downRealRightBottom = com.prilaren.instories.util.GeometryUtils.rotatePointAroundPivot(new float[]{getX() + getWidth(), getY() + getHeight()}, pivot, getRotation());
        downRealLeftBottom = com.prilaren.instories.util.GeometryUtils.rotatePointAroundPivot(new float[]{getX(), getY() + getHeight()}, pivot, getRotation());
        downRealRightTop = com.prilaren.instories.util.GeometryUtils.rotatePointAroundPivot(new float[]{getX() + getWidth(), getY()}, pivot, getRotation());

        // Hit testing uses the event's view-local coordinates, which are already in the frame's
        // own axes, not the rotated raw point.
        handleTouchMode(event.getX(), event.getY());
    }

    private void onActionMove(MotionEvent event) {
        // Uses the centre saved at the down, so the pivot stays fixed for the whole gesture.
        float[] dst = GeometryUtils.rotatePointAroundPivot(new float[]{event.getRawX(), event.getRawY()}, center, -callback.getParentRotation());

        float x = dst[0];
        float y = dst[1];

        // Edge and drag deltas are whole pixels, as the frame's size is. Corner handlers recompute
        // float deltas from x and y.
        int dx = (int) (x - mLastX);
        // The cast truncates toward zero: a movement of 2.7 px gives 2, and -0.4 gives 0.
        int dy = (int) (y - mLastY);

        // NONE matches no case, so a touch that missed every handle only triggers a redraw.
        switch (touchMode) {
            case TOP:
                moveHandleTop(dx, dy);
                break;
            case BOTTOM:
                moveHandleBottom(dx, dy);
                break;
            case LEFT:
                moveHandleLeft(dx, dy);
                break;
            case RIGHT:
                moveHandleRight(dx, dy);
                break;
            case LEFT_BOTTOM:
                moveHandleLeftBottom(x, y);
                break;
            case RIGHT_BOTTOM:
                moveHandleRightBottom(x, y);
                break;
            case LEFT_TOP:
                moveHandleLeftTop(x, y);
                break;
            case RIGHT_TOP:
                moveHandleRightTop(x, y);
                break;
            case DRAG:
                if (callback != null) {
                    callback.onDrag(dx, dy);
                }
                break;
        }


        invalidate();

        // Edges and drag advance only by the whole pixels they used, so moves under 1px add up.
        boolean corner = touchMode == TouchMode.LEFT_TOP || touchMode == TouchMode.RIGHT_TOP
                || touchMode == TouchMode.LEFT_BOTTOM || touchMode == TouchMode.RIGHT_BOTTOM;
        mLastX = corner ? x : mLastX + dx;
        mLastY = corner ? y : mLastY + dy;

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
    }

    /**
     * The corner square reaches MARGIN_AREA_LENGTH outside the frame and CORNER_AREA_LENGTH inside
     * it on both axes, and only counts while that corner is shown.
     */
    private boolean isInLeftTopCorner(float x, float y) {
        return isInsideBound(x - 0, y - 0) && showLeftTop;
    }

    /**
     * Takes the offsets measured inward from a corner; the range is from -15dp, outside the frame,
     * up to but not including 20dp, inside it.
     */
    private boolean isInsideBound(float xInAndroid, float yIAndroid) {
        return xInAndroid >= -MARGIN_AREA_LENGTH && xInAndroid < CORNER_AREA_LENGTH && yIAndroid >= -MARGIN_AREA_LENGTH && yIAndroid < CORNER_AREA_LENGTH;
    }


    /**
     * The other corners mirror the point first by measuring from the far edge; with width 300, x =
     * 290 becomes 10 and falls inside the right corners.
     */
    private boolean isInLeftBottomCorner(float x, float y) {
        return isInsideBound(x - 0, getHeight() - y) && showLeftBottom;
    }

    private boolean isInRightTopCorner(float x, float y) {
        return isInsideBound(getWidth() - x, y - 0) && showRightTop;
    }

    private boolean isInRightBottomCorner(float x, float y) {
        return isInsideBound(getWidth() - x, getHeight() - y) && showRightBottom;
    }

    /**
     * Edge bands run between the two corner squares, starting where the corner range stops, so an
     * edge and a corner cannot both claim the same x. If a side is shorter than twice
     * CORNER_AREA_LENGTH, the band is empty.
     */
    private boolean isInTop(float x, float y) {
        return x >= CORNER_AREA_LENGTH && x <= getWidth() - CORNER_AREA_LENGTH &&
                y <= CORNER_AREA_LENGTH && y >= -MARGIN_AREA_LENGTH && showTop;
    }

    private boolean isInBottom(float x, float y) {
        return x >= CORNER_AREA_LENGTH && x <= getWidth() - CORNER_AREA_LENGTH &&
                y >= getHeight() - CORNER_AREA_LENGTH && y <= getHeight() + MARGIN_AREA_LENGTH && showBottom;
    }


    private boolean isInLeft(float x, float y) {
        return x >= -MARGIN_AREA_LENGTH && x <= CORNER_AREA_LENGTH &&
                y >= CORNER_AREA_LENGTH && y <= getHeight() - CORNER_AREA_LENGTH && showLeft;
    }

    private boolean isInRight(float x, float y) {
        return x >= getWidth() - CORNER_AREA_LENGTH && x <= getWidth() + MARGIN_AREA_LENGTH &&
                y >= CORNER_AREA_LENGTH && y <= getHeight() - CORNER_AREA_LENGTH && showRight;
    }


    /**
     * Edge handlers pass on the whole-pixel deltas as they are; the callback gets the unused axis
     * too.
     */
    private void moveHandleTop(float dx, float dy) {
        if (callback != null) {
            callback.onTop(dx, dy);
        }
    }

    /**
     * The x difference is negated for this corner, so moving right gives a negative dx, while the
     * y difference keeps its sign.
     */
    private void moveHandleLeftBottom(float x, float y) {
        float dx = -(x - mLastX);
        float dy = y - mLastY;
        if (callback != null) {
            callback.onLeftBottom(dx, dy);
        }
    }


    /**
     * Both differences keep their screen signs here, measured from the last point this corner
     * used.
     */
    private void moveHandleLeftTop(float x, float y) {

        float dx = x - mLastX;
        float dy = y - mLastY;
        if (callback != null) {
            callback.onLeftTop(dx, dy);
        }


    }

    private void moveHandleRightBottom(float x, float y) {
        float dx = x - mLastX;
        float dy = y - mLastY;
        if (callback != null) {
            callback.onRightBottom(dx, dy);
        }
    }

    /**
     * The y difference is negated for this corner, so moving up gives a positive dy.
     */
    private void moveHandleRightTop(float x, float y) {
        float dx = x - mLastX;
        float dy = -(y - mLastY);
        if (callback != null) {
            callback.onRightTop(dx, dy);
        }
    }

    private void moveHandleBottom(float dx, float dy) {
        if (callback != null) {
            callback.onBottom(dx, dy);
        }
    }

    private void moveHandleLeft(float dx, float dy) {
        if (callback != null) {
            callback.onLeft(dx, dy);
        }
    }

    private void moveHandleRight(float dx, float dy) {
        if (callback != null) {
            callback.onRight(dx, dy);
        }
    }

    /**
     * Checks corners first, then top, left, right and bottom, and the first match wins. A hidden
     * corner or edge fails its check, so a touch there can land on nothing and become NONE. Corner
     * hits update lastTouchMode, top/bottom update lastVerticalToucheMode, left/right update
     * lastHorizonToucheMode; NONE updates none.
     */
    private void handleTouchMode(float x, float y) {

        if (isInLeftTopCorner(x, y)) {
            touchMode = TouchMode.LEFT_TOP;
            lastTouchMode = touchMode;
        } else if (isInRightTopCorner(x, y)) {
            touchMode = TouchMode.RIGHT_TOP;
            lastTouchMode = touchMode;
        } else if (isInLeftBottomCorner(x, y)) {
            touchMode = TouchMode.LEFT_BOTTOM;
            lastTouchMode = touchMode;
        } else if (isInRightBottomCorner(x, y)) {
            touchMode = TouchMode.RIGHT_BOTTOM;
            lastTouchMode = touchMode;
        } else if (isInTop(x, y)) {
            touchMode = TouchMode.TOP;
            lastVerticalToucheMode = touchMode;
        } else if (isInLeft(x, y)) {
            touchMode = TouchMode.LEFT;
            lastHorizonToucheMode = touchMode;
        } else if (isInRight(x, y)) {
            touchMode = TouchMode.RIGHT;
            lastHorizonToucheMode = touchMode;
        } else if (isInBottom(x, y)) {
            touchMode = TouchMode.BOTTOM;
            lastVerticalToucheMode = touchMode;
        } else {
            touchMode = TouchMode.NONE;
        }

    }

    /**
     * Written by drawCornerShadow and drawEdgeLineShadow, read by the hit tests; they start true
     * so every handle responds before the first draw.
     */
    private boolean showLeftTop = true;
    private boolean showRightTop = true;
    private boolean showLeftBottom = true;
    private boolean showRightBottom = true;
    private boolean showLeft = true;
    private boolean showRight = true;
    private boolean showTop = true;
    private boolean showBottom = true;

    public enum TouchMode {
        LEFT_TOP,
        RIGHT_BOTTOM,
        LEFT_BOTTOM,
        RIGHT_TOP,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        NONE,
        DRAG
    }


    /**
     * The same four border lines as drawLine, with a wider stroke, so a pale outline shows on both
     * sides of the white line.
     */
    private void drawLineShadow(Canvas canvas) {
        mShadowPaint.setStrokeWidth(SHADOW_LINE_WIDTH);
        canvas.drawLine(LINE_CENTER, LINE_CENTER, getWidth() - LINE_CENTER, LINE_CENTER, mShadowPaint);
        canvas.drawLine(LINE_CENTER, LINE_CENTER, LINE_CENTER, getHeight() - LINE_CENTER, mShadowPaint);
        canvas.drawLine(LINE_CENTER, getHeight() - LINE_CENTER, getWidth() - LINE_CENTER, getHeight() - LINE_CENTER, mShadowPaint);
        canvas.drawLine(getWidth() - LINE_CENTER, LINE_CENTER, getWidth() - LINE_CENTER, getHeight() - LINE_CENTER, mShadowPaint);
    }

    private void drawLine(Canvas canvas) {
        // Set on every draw because drawBaseLine changes this shared paint to the thinner grid
        // width.
        mBorderPaint.setStrokeWidth(LINE_WIDTH);
        canvas.drawLine(LINE_CENTER, LINE_CENTER, getWidth() - LINE_CENTER, LINE_CENTER, mBorderPaint);
        canvas.drawLine(LINE_CENTER, LINE_CENTER, LINE_CENTER, getHeight() - LINE_CENTER, mBorderPaint);
        canvas.drawLine(LINE_CENTER, getHeight() - LINE_CENTER, getWidth() - LINE_CENTER, getHeight() - LINE_CENTER, mBorderPaint);
        canvas.drawLine(getWidth() - LINE_CENTER, LINE_CENTER, getWidth() - LINE_CENTER, getHeight() - LINE_CENTER, mBorderPaint);
    }


    private void drawCornerShadow(Canvas canvas) {
        // Uses the layout-param size; if either side is at or below 30dp, each corner is drawn
        // only when it matches lastTouchMode, and its show flag is set to match.
        boolean showOneCorner = (getLayoutParams().width <= MIN_SHOW_ONE_CORNER_LENGTH || getLayoutParams().height <= MIN_SHOW_ONE_CORNER_LENGTH);

        float center = LINE_CENTER;
        float radius = SHADOW_CORNER_EDGE_WIDTH / 2.0F;
        // The shadow bar is dpToPx(2) longer than the white bar and starts half of that earlier,
        // so it sticks out by the same amount at both ends.
        float topmargin = center / 2 - (SHADOW_CORNER_EDGE_LENGTH - CORNER_EDGE_LENGTH) / 2.0F;
        float leftmargin = center / 2 - (SHADOW_CORNER_EDGE_LENGTH - CORNER_EDGE_LENGTH) / 2.0F;


        if (!showOneCorner || lastTouchMode == TouchMode.LEFT_TOP) {
            showLeftTop = true;
            //left top
            canvas.drawRoundRect(leftmargin, center - radius, leftmargin + SHADOW_CORNER_EDGE_LENGTH, center + radius, radius, radius, mShadowPaint);
            canvas.drawRoundRect(center - radius, topmargin, center + radius, topmargin + SHADOW_CORNER_EDGE_LENGTH, radius, radius, mShadowPaint);
        } else {
            showLeftTop = false;
        }
        //right top
        if (!showOneCorner || lastTouchMode == TouchMode.RIGHT_TOP) {
            showRightTop = true;
            canvas.drawRoundRect(getWidth() - SHADOW_CORNER_EDGE_LENGTH - leftmargin, center - radius, getWidth() - leftmargin, center + radius, radius, radius, mShadowPaint);
            canvas.drawRoundRect(getWidth() - center - radius, topmargin, getWidth() - center + radius, topmargin + SHADOW_CORNER_EDGE_LENGTH, radius, radius, mShadowPaint);
        } else {
            showRightTop = false;
        }

        //right bottom
        if (!showOneCorner || lastTouchMode == TouchMode.RIGHT_BOTTOM) {
            showRightBottom = true;
            canvas.drawRoundRect(getWidth() - SHADOW_CORNER_EDGE_LENGTH - leftmargin, getHeight() - center - radius, getWidth() - leftmargin, getHeight() - center + radius, radius, radius, mShadowPaint);
            canvas.drawRoundRect(getWidth() - center - radius, getHeight() - SHADOW_CORNER_EDGE_LENGTH - topmargin, getWidth() - center + radius, getHeight() - topmargin, radius, radius, mShadowPaint);

        } else {
            showRightBottom = false;
        }

        //left bottom
        if (!showOneCorner || lastTouchMode == TouchMode.LEFT_BOTTOM) {
            showLeftBottom = true;
            canvas.drawRoundRect(leftmargin, getHeight() - center - radius, leftmargin + SHADOW_CORNER_EDGE_LENGTH, getHeight() - center + radius, radius, radius, mShadowPaint);
            canvas.drawRoundRect(center - radius, getHeight() - SHADOW_CORNER_EDGE_LENGTH - topmargin, center + radius, getHeight() - topmargin, radius, radius, mShadowPaint);

        } else {
            showLeftBottom = false;
        }


    }


    /**
     * Each corner is two rounded bars, one horizontal and one vertical, meeting in an L at the
     * stroke line; the corner radius is half the bar width, so the ends are fully round.
     */
    private void drawCorner(Canvas canvas) {
        float center = LINE_CENTER;
        float radius = CORNER_EDGE_WIDTH / 2.0F;
        float topmargin = center / 2;
        float leftmargin = center / 2;

        //left top
        if (showLeftTop) {
            canvas.drawRoundRect(leftmargin, center - radius, leftmargin + CORNER_EDGE_LENGTH, center + radius, radius, radius, mBorderPaint);
            canvas.drawRoundRect(center - radius, topmargin, center + radius, topmargin + CORNER_EDGE_LENGTH, radius, radius, mBorderPaint);
        }
        //right top
        if (showRightTop) {
            canvas.drawRoundRect(getWidth() - CORNER_EDGE_LENGTH - leftmargin, center - radius, getWidth() - leftmargin, center + radius, radius, radius, mBorderPaint);
            canvas.drawRoundRect(getWidth() - center - radius, topmargin, getWidth() - center + radius, topmargin + CORNER_EDGE_LENGTH, radius, radius, mBorderPaint);
        }

        //right bottom
        if (showRightBottom) {
            canvas.drawRoundRect(getWidth() - CORNER_EDGE_LENGTH - leftmargin, getHeight() - center - radius, getWidth() - leftmargin, getHeight() - center + radius, radius, radius, mBorderPaint);
            canvas.drawRoundRect(getWidth() - center - radius, getHeight() - CORNER_EDGE_LENGTH - topmargin, getWidth() - center + radius, getHeight() - topmargin, radius, radius, mBorderPaint);

        }

        //left bottom
        if (showLeftBottom) {
            canvas.drawRoundRect(leftmargin, getHeight() - center - radius, leftmargin + CORNER_EDGE_LENGTH, getHeight() - center + radius, radius, radius, mBorderPaint);
            canvas.drawRoundRect(center - radius, getHeight() - CORNER_EDGE_LENGTH - topmargin, center + radius, getHeight() - topmargin, radius, radius, mBorderPaint);

        }

    }


    private void drawEdgeLineShadow(Canvas canvas) {
        // A width at or below 24dp collapses the left/right pair and a height at or below 24dp
        // collapses the top/bottom pair; the one touched last survives.
        boolean showVerticalLine = getLayoutParams().width <= MIN_SHOW_ONE_EDGE_LENGTH;
        boolean showHorizonLine = getLayoutParams().height <= MIN_SHOW_ONE_EDGE_LENGTH;

        float center = LINE_CENTER;
        float radius = SHADOW_EDGE_LINE_WIDTH / 2.0F;
        // The top and bottom handles need room for both corner areas plus the shadow handle, about
        // 20 + 20 + 44 = 84dp. Below that, showTop and showBottom keep whatever the last passing
        // draw set.
        if (getWidth() > CORNER_AREA_LENGTH * 2 + SHADOW_EDGE_LINE_LENGTH) {

            if (!showHorizonLine || lastVerticalToucheMode == TouchMode.TOP) {
                canvas.drawRoundRect((getWidth() - SHADOW_EDGE_LINE_LENGTH) / 2.0F, center - radius, (getWidth() + SHADOW_EDGE_LINE_LENGTH) / 2.0F, center + radius, radius, radius, mShadowPaint);
                showTop = true;
            } else {
                showTop = false;
            }
            if (!showHorizonLine || lastVerticalToucheMode == TouchMode.BOTTOM) {
                canvas.drawRoundRect((getWidth() - SHADOW_EDGE_LINE_LENGTH) / 2.0F, getHeight() - center - radius, (getWidth() + SHADOW_EDGE_LINE_LENGTH) / 2.0F, getHeight() - center + radius, radius, radius, mShadowPaint);
                showBottom = true;
            } else {
                showBottom = false;
            }

        }

        // The same room rule applies to height for the left and right handles.
        if (getHeight() > CORNER_AREA_LENGTH * 2 + SHADOW_EDGE_LINE_LENGTH) {

            if (!showVerticalLine || lastHorizonToucheMode == TouchMode.LEFT) {
                canvas.drawRoundRect(center - radius, (getHeight() - SHADOW_EDGE_LINE_LENGTH) / 2.0F, center + radius, (getHeight() + SHADOW_EDGE_LINE_LENGTH) / 2.0F, radius, radius, mShadowPaint);
                showLeft = true;
            } else {
                showLeft = false;
            }
            if (!showVerticalLine || lastHorizonToucheMode == TouchMode.RIGHT) {
                canvas.drawRoundRect(getWidth() - center - radius, (getHeight() - SHADOW_EDGE_LINE_LENGTH) / 2.0F, getWidth() - center + radius, (getHeight() + SHADOW_EDGE_LINE_LENGTH) / 2.0F, radius, radius, mShadowPaint);
                showRight = true;
            } else {
                showRight = false;
            }

        }


    }

    private void drawEdgeLine(Canvas canvas) {

        float center = LINE_CENTER;
        float radius = EDGE_LINE_WIDTH / 2.0F;
        // Uses the same shadow-length threshold as drawEdgeLineShadow, so a white handle never
        // appears without the pass that sets its flag.
        if (getWidth() > CORNER_AREA_LENGTH * 2 + SHADOW_EDGE_LINE_LENGTH) {
            if (showTop) {
                canvas.drawRoundRect((getWidth() - EDGE_LINE_LENGTH) / 2.0F, center - radius, (getWidth() + EDGE_LINE_LENGTH) / 2.0F, center + radius, radius, radius, mBorderPaint);

            }
            if (showBottom) {
                canvas.drawRoundRect((getWidth() - EDGE_LINE_LENGTH) / 2.0F, getHeight() - center - radius, (getWidth() + EDGE_LINE_LENGTH) / 2.0F, getHeight() - center + radius, radius, radius, mBorderPaint);

            }
        }

        if (getHeight() > CORNER_AREA_LENGTH * 2 + SHADOW_EDGE_LINE_LENGTH) {
            if (showLeft) {
                canvas.drawRoundRect(center - radius, (getHeight() - EDGE_LINE_LENGTH) / 2.0F, center + radius, (getHeight() + EDGE_LINE_LENGTH) / 2.0F, radius, radius, mBorderPaint);
            }
            if (showRight) {
                canvas.drawRoundRect(getWidth() - center - radius, (getHeight() - EDGE_LINE_LENGTH) / 2.0F, getWidth() - center + radius, (getHeight() + EDGE_LINE_LENGTH) / 2.0F, radius, radius, mBorderPaint);

            }
        }

    }


    /**
     * Thirds of the view: for a width of 300, the vertical lines sit at x = 100 and 200, running
     * between the stroke insets.
     */
    private void drawBaseLine(Canvas canvas) {

        mBorderPaint.setStrokeWidth(BASELINE_WIDTH);
        canvas.drawLine(1f * getWidth() / 3, LINE_CENTER, 1f * getWidth() / 3, getHeight() - LINE_CENTER, mBorderPaint);
        canvas.drawLine(2f * getWidth() / 3, LINE_CENTER, 2f * getWidth() / 3, getHeight() - LINE_CENTER, mBorderPaint);
        canvas.drawLine(LINE_CENTER, 1f * getHeight() / 3, getWidth() - LINE_CENTER, 1f * getHeight() / 3, mBorderPaint);
        canvas.drawLine(LINE_CENTER, 2f * getHeight() / 3, getWidth() - LINE_CENTER, 2f * getHeight() / 3, mBorderPaint);

    }

    // 记录父布局中心点在屏幕上的位置，作为触摸点旋转的中心
    private float[] center = new float[2];
    /**
     * Adds the grandparent's screen position, the parent's position inside it, and half the
     * parent's size. This requires both the parent and the grandparent to be ViewGroups.
     */
    private void updateCenter() {
        int[] location = new int[2];
        ViewGroup parent = (ViewGroup) getParent();
        ViewGroup grandParent =(ViewGroup) parent.getParent();
        grandParent.getLocationOnScreen(location);
        center[0] = location[0] + parent.getX() + parent.getWidth() / 2f;
        center[1] = location[1] + parent.getY() + parent.getHeight() / 2f;
    }

    /**
     * The view's four corners in parent coordinates at the last down, with the view's own rotation
     * applied.
     */
    private float[] downRealLeftTop = new float[2], downRealRightBottom = new float[2], downRealLeftBottom = new float[2], downRealRightTop = new float[2];

}
