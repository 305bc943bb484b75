/*
 * Draws a white, shadowed selection frame with corner dots and edge handles over an edited
 * element, and turns touches on it into resize, drag, pinch-zoom, rotate and tap events reported
 * through Callback. A touch down records the screen-space centre, the unrotated touch point and
 * the four rotated corners, and the hit area it lands in decides which move handler runs. Each
 * handler rewrites the layout params and then repositions the view from a corner saved at down.
 * The shadow drawing pass also decides which handles small frames show, and those flags limit hit
 * testing. Two floating icons added to the parent rotate or move the frame and are laid out again
 * after moves and border changes.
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
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;

import com.prilaren.instories.util.GuideHelper;

/**
 * 实现编辑光标功能
 */

public class ImageEditBorderView extends View {
    private static final String TAG = "ImageEditBorderView";

    /**
     * Icons created in init and added to the parent, not to this view; they stay null until that
     * posted task runs, which is why the icon helpers check for null.
     */
    private ImageView rotateImage;
    private ImageView translationImage;

    /**
     * Which part of the frame the current gesture grabbed: a corner, an edge, DRAG for the
     * interior, or NONE once ACTION_UP has ended the gesture.
     */
    public enum TouchMode {
        LEFT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM, RIGHT_TOP,
        LEFT, RIGHT, TOP, BOTTOM,
        NONE, DRAG
    }

    /**
     * All sizes are whole pixels from dpToPx; each shadow size is its white counterpart plus a few
     * dp, so the translucent shape shows as a rim around the white one.
     */
    private static final int CORNER_CIRCLE_RADIUS = DisplayUtils.dpToPx(5);
    private static final int SHADOW_CORNER_CIRCLE_RADIUS = CORNER_CIRCLE_RADIUS + DisplayUtils.dpToPx(2);
    private static final int LINE_WIDTH = DisplayUtils.dpToPx(2);
    private static final int SHADOW_LINE_WIDTH = LINE_WIDTH + DisplayUtils.dpToPx(2);

    /**
     * Edge bars are drawn only when that side is longer than two corner areas plus the shadow bar,
     * i.e. 2 × 20 + 44 = 84 dp.
     */
    private static final int EDGE_LINE_WIDTH = DisplayUtils.dpToPx(5);
    private static final int EDGE_LINE_LENGTH = DisplayUtils.dpToPx(40);
    private static final int SHADOW_EDGE_LINE_WIDTH = EDGE_LINE_WIDTH + DisplayUtils.dpToPx(4);
    private static final int SHADOW_EDGE_LINE_LENGTH = EDGE_LINE_LENGTH + DisplayUtils.dpToPx(4);

    /**
     * Side of the square hit area at each corner, and the depth of the hit strip along each edge.
     */
    private static final int CORNER_AREA_LENGTH = DisplayUtils.dpToPx(20);

    /**
     * Smallest width or height a shrinking step may produce; a frame already under it may still
     * grow.
     */
    private static final int MIN_LENGTH = (int) (CORNER_AREA_LENGTH * 1f);

    /**
     * At a layout width or height of 30 dp (1.5 × 20) or less, only the last grabbed corner is
     * kept. At 24 dp or less on one axis, only the last grabbed edge of that axis is kept.
     */
    private static final int MIN_SHOW_ONE_CORNER_LENGTH = (int) (CORNER_AREA_LENGTH * 1.5f);
    private static final int MIN_SHOW_ONE_EDGE_LENGTH = (int) (CORNER_AREA_LENGTH * 1.2f);

    private static final int ICON_LENGTH = DisplayUtils.dpToPx(30);
    private static final int ICON_MARGIN = DisplayUtils.dpToPx(5);

    /**
     * When width or height is at or under this, the translation icon is shown beside the rotation
     * icon; otherwise only the rotation icon shows.
     */
    private static final int SHOW_TRANSLATION_ICON_LENGTH = DisplayUtils.dpToPx(80);

    /**
     * Inset of the border lines and corner centres from the view bounds, so the shadow circles fit
     * inside the view.
     */
    public static final int CORNER_RADIUS = SHADOW_CORNER_CIRCLE_RADIUS;

    /**
     * Translucent dark colour used for every shadow shape.
     */
    private static final int SHADER_COLOR = Color.parseColor("#20000000");

    private Paint mBorderPaint;
    private Paint mShadowPaint;
    /**
     * Mode of the gesture in progress. The three last* fields keep the most recent corner,
     * left/right edge and top/bottom edge grabbed, and outlive the gesture so that small frames
     * keep showing that handle.
     */
    private TouchMode touchMode = TouchMode.NONE;
    private TouchMode lastTouchMode = TouchMode.RIGHT_BOTTOM;
    private TouchMode lastHorizonToucheMode = TouchMode.RIGHT;
    private TouchMode lastVerticalToucheMode = TouchMode.BOTTOM;

    /**
     * Previous touch point in the unrotated frame (the raw point rotated about center by minus the
     * view rotation); the corner and edge handlers measure against it.
     */
    private float mLastX;
    private float mLastY;

    /**
     * Down position, time and tap count, used by ACTION_UP to tell a tap from a drag and a single
     * tap from a double tap.
     */
    private float downX;
    private float downY;
    private long downTime;
    private int clickCount;

    /**
     * Previous raw screen point for drag and icon deltas; these are applied unrotated because setX
     * and setY move along the parent axes, not the view's rotated ones.
     */
    private float lastRawX;
    private float lastRawY;

    /**
     * Per-handle visibility flags. The shadow draw methods rewrite them on each draw, and the
     * white draw pass and the hit tests read them.
     */
    private boolean showLeftTop = true;
    private boolean showRightTop = true;
    private boolean showLeftBottom = true;
    private boolean showRightBottom = true;
    private boolean showLeft = true;
    private boolean showRight = true;
    private boolean showTop = true;
    private boolean showBottom = true;
    /**
     * While false, onDraw draws nothing and the icons are kept invisible.
     */
    private boolean showBorder;
    /**
     * Screen-space centre of the view from updateCenter, used as the pivot for unrotating touches
     * and for icon rotation angles; only refreshed on a touch down or icon down.
     */
    private float[] center = new float[2];

    /**
     * Set once a second finger lands and cleared only on the next ACTION_DOWN, so single-finger
     * moves after a pinch are ignored until a fresh touch.
     */
    private boolean doubleFinger;
    /**
     * Last positions of pointers 0 and 1; their distance is the baseline for the next pinch step.
     */
    private float[] point1 = new float[2];
    private float[] point2 = new float[2];

    /**
     * Width after the previous pinch step; each step scales from it.
     */
    private int lastWidth;

    private Context mContext;

    /**
     * The four corners at touch down, rotated about the parent-space centre by the view rotation.
     * The resize handlers place the view from the corner opposite the grabbed handle.
     */
    private float[] downRealLeftTop = new float[2];
    private float[] downRealRightBottom = new float[2];
    private float[] downRealLeftBottom = new float[2];
    private float[] downRealRightTop = new float[2];

    /**
     * Size at gesture start; their ratio fixes the aspect ratio for corner drags and pinch.
     */
    private int downWidth;
    private int downHeight;

    /**
     * True while an icon is being dragged; onTouchEvent then returns false so the frame ignores
     * its own touches meanwhile.
     */
    private boolean isRotation;
    /**
     * Runs the delayed border hiding and tap resolution; tap resolution clears every pending
     * message on it.
     */
    private Handler handler;

    private Callback callback;

    /**
     * Shared by both icons, which the view argument tells apart. Down refreshes center and hides
     * the border, and with it the icons, for the drag; up or cancel shows it again, which
     * re-places the icons, and then reports onUp.
     */
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener iconTouchListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRotation = true;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                updateCenter();
                setShowBorder(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                if (v == rotateImage) {
                    // Both points are raw screen coordinates, matching center, which updateCenter
                    // builds in screen space; the difference between their angles is added to the
                    // rotation and passed to onRotation.
                    float newAngle = GeometryUtils.angleBetweenPoints(new float[]{lastRawX, lastRawY}, center);
                    float degree = GeometryUtils.angleBetweenPoints(new float[]{event.getRawX(), event.getRawY()}, center);
                    setRotation(getRotation() + degree - newAngle);
                    if (callback != null) {
                        callback.onRotation(degree - newAngle);
                    }
                } else if (v == translationImage) {
                    // Moves by the raw screen delta; the icons are not re-placed here, only when
                    // the border is shown again on up.
                    setX(getX() + dx);
                    setY(getY() + dy);
                    if (callback != null) {
                        callback.onTranslation(dx, dy);
                    }
                }
                // Saved after both branches so the next move reports only the new delta.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setShowBorder(true);
                if (callback != null) {
                    callback.onUp();
                }
                isRotation = false;
                break;
        }
        return true;
    };

    /**
     * Corner calls receive the width and height change, negated on the side that moves left or up:
     * left-top growth of 10 px reports -10 and the negated height growth. onLeft and onRight
     * report the width change (negated for left) with the raw vertical delta; onTop and onBottom
     * pass the raw move deltas.
     */
    public interface Callback {
        void onClick();

        void onDoubleClick();

        void onDown();

        void onZoom(float widthIncrement, float heightIncrement);

        void onLeftBottom(float widthIncrement, float heightIncrement);

        void onLeftTop(float widthIncrement, float heightIncrement);

        void onRightBottom(float widthIncrement, float heightIncrement);

        void onRightTop(float widthIncrement, float heightIncrement);

        void onTop(float dx, float dy);

        void onRight(float dx, float dy);

        void onLeft(float dx, float dy);

        void onBottom(float dx, float dy);

        void onTranslation(float dx, float dy);

        void onRotation(float degree);

        void onUp();
    }

    public ImageEditBorderView(Context context) {
        this(context, null);
    }

    public ImageEditBorderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * new Handler() binds to the looper of the constructing thread, which for views is the UI
     * thread.
     */
    public ImageEditBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        handler = new Handler();
        init();
    }

    /**
     * Fills the white edge bars, centred on each side and on the border line, for sides whose flag
     * the shadow pass left set and only when the side is over 84 dp. The paint keeps its default
     * fill style, so the stroke width set in drawLine does not affect these bars.
     */
    private void drawEdgeLine(Canvas canvas) {
        float y;
        float x;

        // l is the 2 dp shadow rim, so CORNER_CIRCLE_RADIUS + l equals
        // SHADOW_CORNER_CIRCLE_RADIUS, the same inset as the border line.
        float l = SHADOW_CORNER_CIRCLE_RADIUS - CORNER_CIRCLE_RADIUS;

        if (getWidth() > CORNER_AREA_LENGTH * 2 + SHADOW_EDGE_LINE_LENGTH) {
            if (showTop) {
                //画上边
                y = CORNER_CIRCLE_RADIUS + l;
                float left = (getWidth() - EDGE_LINE_LENGTH) / 2f;
                float right = (getWidth() + EDGE_LINE_LENGTH) / 2f;
                canvas.drawRoundRect(left, y - EDGE_LINE_WIDTH / 2f, right, y + EDGE_LINE_WIDTH / 2f,
                        SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mBorderPaint);
            }

            if (showBottom) {
                //画下边
                y = getHeight() - CORNER_CIRCLE_RADIUS - l;
                float left = (getWidth() - EDGE_LINE_LENGTH) / 2f;
                float right = (getWidth() + EDGE_LINE_LENGTH) / 2f;
                canvas.drawRoundRect(left, y - EDGE_LINE_WIDTH / 2f, right, y + EDGE_LINE_WIDTH / 2f,
                        SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mBorderPaint);
            }
        }

        if (getHeight() > CORNER_AREA_LENGTH * 2 + SHADOW_EDGE_LINE_LENGTH) {
            if (showLeft) {
                //画左边
                x = CORNER_CIRCLE_RADIUS + l;
                float top = (getHeight() - EDGE_LINE_LENGTH) / 2f;
                float bottom = (getHeight() + EDGE_LINE_LENGTH) / 2f;
                canvas.drawRoundRect(x - EDGE_LINE_WIDTH / 2f, top, x + EDGE_LINE_WIDTH / 2f, bottom,
                        SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mBorderPaint);
            }

            if (showRight) {
                //画右边
                x = getWidth() - CORNER_CIRCLE_RADIUS - l;
                float top = (getHeight() - EDGE_LINE_LENGTH) / 2f;
                float bottom = (getHeight() + EDGE_LINE_LENGTH) / 2f;
                canvas.drawRoundRect(x - EDGE_LINE_WIDTH / 2f, top, x + EDGE_LINE_WIDTH / 2f, bottom,
                        SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mBorderPaint);
            }
        }
    }

    /**
     * Draws the shadow bars and, as a side effect, sets showTop, showBottom, showLeft and
     * showRight for this frame; it must run before drawEdgeLine, and the hit tests read the flags
     * it leaves.
     */
    private void drawEdgeLineShadow(Canvas canvas) {
        float y;
        float x;

        // Measured on layout params, which the handlers change before the next layout. With a
        // height of 24 dp or less, only the top or bottom bar last grabbed stays: after a bottom
        // drag, showTop becomes false.
        boolean showTopOrBottomOne = getLayoutParams().height <= MIN_SHOW_ONE_EDGE_LENGTH;
        boolean showLeftOrRightOne = getLayoutParams().width <= MIN_SHOW_ONE_EDGE_LENGTH;

        float l = SHADOW_CORNER_CIRCLE_RADIUS - CORNER_CIRCLE_RADIUS;

        // The flags are only rewritten when the side is long enough for a bar; otherwise they keep
        // their previous values, which the hit tests still use.
        if (getWidth() > CORNER_AREA_LENGTH * 2 + SHADOW_EDGE_LINE_LENGTH) {

            //画上边
            y = CORNER_CIRCLE_RADIUS + l;
            if (showTopOrBottomOne && lastVerticalToucheMode != TouchMode.TOP) {
                showTop = false;
            } else {
                float left = (getWidth() - SHADOW_EDGE_LINE_LENGTH) / 2f;
                float right = (getWidth() + SHADOW_EDGE_LINE_LENGTH) / 2f;
                canvas.drawRoundRect(left, y - SHADOW_EDGE_LINE_WIDTH / 2f, right, y + SHADOW_EDGE_LINE_WIDTH / 2f,
                        SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);

                showTop = true;
            }


            //画下边
            y = getHeight() - CORNER_CIRCLE_RADIUS - l;
            if (showTopOrBottomOne && lastVerticalToucheMode != TouchMode.BOTTOM) {
                showBottom = false;
            } else {
                float left = (getWidth() - SHADOW_EDGE_LINE_LENGTH) / 2f;
                float right = (getWidth() + SHADOW_EDGE_LINE_LENGTH) / 2f;
                canvas.drawRoundRect(left, y - SHADOW_EDGE_LINE_WIDTH / 2f, right, y + SHADOW_EDGE_LINE_WIDTH / 2f,
                        SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);

                showBottom = true;
            }

        }

        // Same rule for the left and right bars, driven by the layout width and
        // lastHorizonToucheMode.
        if (getHeight() > CORNER_AREA_LENGTH * 2 + SHADOW_EDGE_LINE_LENGTH) {

            //画左边
            x = CORNER_CIRCLE_RADIUS + l;
            if (showLeftOrRightOne && lastHorizonToucheMode != TouchMode.LEFT) {
                showLeft = false;
            } else {
                float top = (getHeight() - SHADOW_EDGE_LINE_LENGTH) / 2f;
                float bottom = (getHeight() + SHADOW_EDGE_LINE_LENGTH) / 2f;
                canvas.drawRoundRect(x - SHADOW_EDGE_LINE_WIDTH / 2f, top, x + SHADOW_EDGE_LINE_WIDTH / 2f, bottom,
                        SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);

                showLeft = true;
            }


            //画右边
            x = getWidth() - CORNER_CIRCLE_RADIUS - l;
            if (showLeftOrRightOne && lastHorizonToucheMode != TouchMode.RIGHT) {
                showRight = false;
            } else {
                float top = (getHeight() - SHADOW_EDGE_LINE_LENGTH) / 2f;
                float bottom = (getHeight() + SHADOW_EDGE_LINE_LENGTH) / 2f;
                canvas.drawRoundRect(x - SHADOW_EDGE_LINE_WIDTH / 2f, top, x + SHADOW_EDGE_LINE_WIDTH / 2f, bottom,
                        SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);

                showRight = true;
            }
        }
    }

    /**
     * Strokes the four border lines inset by SHADOW_CORNER_CIRCLE_RADIUS, so the corner circles
     * centred on the line ends stay inside the view.
     */
    private void drawLine(Canvas canvas) {
        mBorderPaint.setStrokeWidth(LINE_WIDTH);
        //上
        canvas.drawLine(SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mBorderPaint);

        //左
        canvas.drawLine(SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, mBorderPaint);

        //下
        canvas.drawLine(SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, mBorderPaint);

        //右
        canvas.drawLine(getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, mBorderPaint);
    }

    /**
     * Same rectangle with the wider shadow stroke, drawn first so the white line sits on top of
     * it.
     */
    private void drawLineShadow(Canvas canvas) {
        mShadowPaint.setStrokeWidth(SHADOW_LINE_WIDTH);
        //上
        canvas.drawLine(SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);

        //左
        canvas.drawLine(SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);

        //下
        canvas.drawLine(SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);

        //右
        canvas.drawLine(getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);
    }

    /**
     * Fills the white corner dots at the line ends for corners the shadow pass left visible.
     */
    private void drawRoundCorner(Canvas canvas) {
        if (showLeftTop) {
            canvas.drawCircle(SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, CORNER_CIRCLE_RADIUS, mBorderPaint);
        }

        if (showRightTop) {
            canvas.drawCircle(getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, CORNER_CIRCLE_RADIUS, mBorderPaint);
        }

        if (showRightBottom) {
            canvas.drawCircle(getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, CORNER_CIRCLE_RADIUS, mBorderPaint);
        }

        if (showLeftBottom) {
            canvas.drawCircle(SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, CORNER_CIRCLE_RADIUS, mBorderPaint);
        }
    }

    /**
     * Draws the corner shadows and sets the corner flags. If either layout dimension is 30 dp or
     * less, only lastTouchMode's corner survives; it starts as RIGHT_BOTTOM, so a small frame
     * shows that corner until another one is grabbed.
     */
    private void drawRoundCornerShadow(Canvas canvas) {
        boolean showOne = getLayoutParams().width <= MIN_SHOW_ONE_CORNER_LENGTH || getLayoutParams().height <= MIN_SHOW_ONE_CORNER_LENGTH;

        if (showOne && lastTouchMode != TouchMode.LEFT_TOP) {
            showLeftTop = false;
        } else {
            showLeftTop = true;
            canvas.drawCircle(SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);
        }
        if (showOne && lastTouchMode != TouchMode.RIGHT_TOP) {
            showRightTop = false;
        } else {
            showRightTop = true;
            canvas.drawCircle(getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);
        }
        if (showOne && lastTouchMode != TouchMode.RIGHT_BOTTOM) {
            showRightBottom = false;
        } else {
            showRightBottom = true;
            canvas.drawCircle(getWidth() - SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);
        }
        if (showOne && lastTouchMode != TouchMode.LEFT_BOTTOM) {
            showLeftBottom = false;
        } else {
            showLeftBottom = true;
            canvas.drawCircle(SHADOW_CORNER_CIRCLE_RADIUS, getHeight() - SHADOW_CORNER_CIRCLE_RADIUS, SHADOW_CORNER_CIRCLE_RADIUS, mShadowPaint);
        }
    }

    /**
     * Hit tests in this order: corners, then the top, left, right and bottom edges, else DRAG;
     * each test also needs its show flag, so a hidden handle falls through to DRAG. NONE is never
     * produced, so touchMode is non-NONE after every down. A touch at (5 dp, 5 dp) is LEFT_TOP if
     * showLeftTop is set, otherwise DRAG, since the edge strips exclude the corner squares.
     */
    private void handleTouchMode(float x, float y) {
        if (isInLeftTopCorner(x, y)) {
            lastTouchMode = touchMode = TouchMode.LEFT_TOP;
        } else if (isInRightTopCorner(x, y)) {
            lastTouchMode = touchMode = TouchMode.RIGHT_TOP;
        } else if (isInLeftBottomCorner(x, y)) {
            lastTouchMode = touchMode = TouchMode.LEFT_BOTTOM;
        } else if (isInRightBottomCorner(x, y)) {
            lastTouchMode = touchMode = TouchMode.RIGHT_BOTTOM;
        } else if (isInTop(x, y)) {
            lastVerticalToucheMode = touchMode = TouchMode.TOP;
        } else if (isInLeft(x, y)) {
            lastHorizonToucheMode = touchMode = TouchMode.LEFT;
        } else if (isInRight(x, y)) {
            lastHorizonToucheMode = touchMode = TouchMode.RIGHT;
        } else if (isInBottom(x, y)) {
            lastVerticalToucheMode = touchMode = TouchMode.BOTTOM;
        } else {
            touchMode = TouchMode.DRAG;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setColor(Color.WHITE);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(SHADER_COLOR);

        post(() -> {
            // Both icons share this single LayoutParams instance, ICON_LENGTH square.
            ViewGroup.LayoutParams ivParams = new ViewGroup.LayoutParams(ICON_LENGTH, ICON_LENGTH);

            rotateImage = new ImageView(mContext);
            rotateImage.setImageResource(R.drawable.image_edit_rotate);
            rotateImage.setLayoutParams(ivParams);
            rotateImage.setOnTouchListener(iconTouchListener);

            translationImage = new ImageView(mContext);
            translationImage.setImageResource(R.drawable.image_edit_translate);
            translationImage.setLayoutParams(ivParams);
            translationImage.setOnTouchListener(iconTouchListener);

            ((ViewGroup) getParent()).addView(rotateImage);
            ((ViewGroup) getParent()).addView(translationImage);

            updateIcon();
        });
    }


    // 判断是否在四条边上
    private boolean isInBottom(float x, float y) {
        // Bottom strip: the last 20 dp of height, without the corner squares at either end. These
        // bounds are inclusive while isInsideBound uses a strict upper bound, so a point exactly
        // 20 dp from a side lands on the edge, not on the corner.
        return (x >= CORNER_AREA_LENGTH &&
                x <= getWidth() - CORNER_AREA_LENGTH &&
                y >= getHeight() - CORNER_AREA_LENGTH &&
                y <= getHeight()) && showBottom;
    }

    /**
     * Left strip: the first 20 dp of width, between the two left corner squares.
     */
    private boolean isInLeft(float x, float y) {
        return (x >= 0 &&
                x <= CORNER_AREA_LENGTH &&
                y >= CORNER_AREA_LENGTH &&
                y <= getHeight() - CORNER_AREA_LENGTH) && showLeft;
    }

    /**
     * Right strip: the last 20 dp of width, between the two right corner squares.
     */
    private boolean isInRight(float x, float y) {
        return (x >= getWidth() - CORNER_AREA_LENGTH &&
                x <= getWidth() &&
                y >= CORNER_AREA_LENGTH &&
                y <= getHeight() - CORNER_AREA_LENGTH) && showRight;
    }

    /**
     * Top strip: the first 20 dp of height, between the two top corner squares.
     */
    private boolean isInTop(float x, float y) {
        return (x >= CORNER_AREA_LENGTH &&
                x <= getWidth() - CORNER_AREA_LENGTH &&
                y <= CORNER_AREA_LENGTH &&
                y >= 0) && showTop;
    }

    // 判断是否在四个角上
    private boolean isInLeftBottomCorner(float x, float y) {
        // Corner tests measure the point from the two sides meeting at that corner, then test the
        // 20 dp square; on a 200 px wide view, x = 190 becomes 10 from the right.
        return isInsideBound(x - 0, getHeight() - y) && showLeftBottom;
    }

    private boolean isInRightBottomCorner(float x, float y) {
        return isInsideBound(getWidth() - x, getHeight() - y) && showRightBottom;
    }

    private boolean isInRightTopCorner(float x, float y) {
        return isInsideBound(getWidth() - x, y - 0) && showRightTop;
    }

    private boolean isInLeftTopCorner(float x, float y) {
        return isInsideBound(x - 0, y - 0) && showLeftTop;
    }

    /**
     * Half-open square [0, CORNER_AREA_LENGTH) on both axes.
     */
    private boolean isInsideBound(float x, float y) {
        return x >= 0 && x < CORNER_AREA_LENGTH && y >= 0 && y < CORNER_AREA_LENGTH;
    }

    /**
     * Arguments are the current unrotated touch point. The step is the diagonal distance times sin
     * 45°, about distance / √2, signed by dx + dy: moving up-left by (-10, -10) gives a sum below
     * zero, newDistance = -10, and the width grows by 10.
     */
    private void moveHandleLeftTop(float downX, float downY) {
        float dx = downX - mLastX;
        float dy = downY - mLastY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        double newDistance = Math.sin(Math.PI / 4) * distance;
        if (dx + dy > 0) {
            //放大
        } else {
            newDistance = -newDistance;
        }

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        int oldLayoutWidth = layoutParams.width;
        int oldLayoutHeight = layoutParams.height;

        int newWidth = (int) (layoutParams.width - newDistance);
        int newHeight = (int) (layoutParams.width * (((float) downHeight / (float) downWidth)));

        // The step is skipped only if it would fall under MIN_LENGTH while shrinking, so an
        // undersized frame can still grow.
        if ((newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) && newWidth < oldLayoutWidth) {
            return;
        }

        // Height follows the already updated width at the down aspect ratio; with a 200 × 100 down
        // size, width 210 gives height 105.
        layoutParams.width = (int) (layoutParams.width - newDistance);
        layoutParams.height = (int) (layoutParams.width * (((float) downHeight / (float) downWidth)));

        this.setLayoutParams(layoutParams);

        // Places the view from the right-bottom corner saved at down, opposite the grabbed corner;
        // width and height are subtracted because that corner is the far end of the box.
        float[] rotateLeftBottom = GeometryUtils.rotatePointAboutCenterNegated(layoutParams.width, layoutParams.height, downRealRightBottom, getRotation());

        this.setX(rotateLeftBottom[0] - layoutParams.width);
        this.setY(rotateLeftBottom[1] - layoutParams.height);

        if (callback != null) {
            callback.onLeftTop(-(layoutParams.width - oldLayoutWidth), -(layoutParams.height - oldLayoutHeight));
        }
    }

    /**
     * dx is negated so that dragging left counts as growth. The view is placed from the right-top
     * corner saved at down, hence only the width is subtracted from x.
     */
    private void moveHandleLeftBottom(float downX, float downY) {
        float dx = -(downX - mLastX);
        float dy = downY - mLastY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        double newDistance = Math.sin(Math.PI / 4) * distance;
        if (dx + dy > 0) {
            //放大
        } else {
            newDistance = -newDistance;
        }

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        int oldLayoutWidth = layoutParams.width;
        int oldLayoutHeight = layoutParams.height;

        int newWidth = (int) (layoutParams.width + newDistance);
        int newHeight = (int) (layoutParams.width * (((float) downHeight / (float) downWidth)));

        if ((newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) && newWidth < oldLayoutWidth) {
            return;
        }

        layoutParams.width = (int) (layoutParams.width + newDistance);
        layoutParams.height = (int) (layoutParams.width * (((float) downHeight / (float) downWidth)));

        this.setLayoutParams(layoutParams);

        float[] rotateLeftBottom = GeometryUtils.rotatePointAboutCenterInverse(layoutParams.width, layoutParams.height, downRealRightTop, getRotation());

        this.setX(rotateLeftBottom[0] - layoutParams.width);
        this.setY(rotateLeftBottom[1]);

        if (callback != null) {
            callback.onLeftBottom(-(layoutParams.width - oldLayoutWidth), layoutParams.height - oldLayoutHeight);
        }
    }

    /**
     * No negation: dragging right and down by (10, 10) gives a distance of about 14.14 and
     * newDistance of about 10, so the width grows by 10 after the int cast. The view is placed
     * from the left-top corner saved at down.
     */
    private void moveHandleRightBottom(float downX, float downY) {
        float dx = downX - mLastX;
        float dy = downY - mLastY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        double newDistance = Math.sin(Math.PI / 4) * distance;

        if (dx + dy > 0) {
            //放大
        } else {
            newDistance = -newDistance;
        }

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        int oldLayoutWidth = layoutParams.width;
        int oldLayoutHeight = layoutParams.height;

        int newWidth = (int) (layoutParams.width + newDistance);
        int newHeight = (int) (layoutParams.width * (((float) downHeight / (float) downWidth)));

        if ((newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) && newWidth < oldLayoutWidth) {
            return;
        }

        layoutParams.width = (int) (layoutParams.width + newDistance);
        layoutParams.height = (int) (layoutParams.width * (((float) downHeight / (float) downWidth)));

        this.setLayoutParams(layoutParams);

        float[] rotateLeftBottom = GeometryUtils.rotatePointAboutCenterReverse(layoutParams.width, layoutParams.height, downRealLeftTop, getRotation());

        this.setX(rotateLeftBottom[0]);
        this.setY(rotateLeftBottom[1]);

        if (callback != null) {
            callback.onRightBottom(layoutParams.width - oldLayoutWidth, layoutParams.height - oldLayoutHeight);
        }
    }

    /**
     * dy is negated so that dragging up counts as growth. The view is placed from the left-bottom
     * corner saved at down, hence only the height is subtracted from y.
     */
    private void moveHandleRightTop(float downX, float downY) {
        float dx = downX - mLastX;
        float dy = -(downY - mLastY);
        double distance = Math.sqrt(dx * dx + dy * dy);
        double newDistance = Math.sin(Math.PI / 4) * distance;
        if (dx + dy > 0) {
            //放大
        } else {
            newDistance = -newDistance;
        }

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        int oldLayoutWidth = layoutParams.width;
        int oldLayoutHeight = layoutParams.height;

        int newWidth = (int) (layoutParams.width + newDistance);
        int newHeight = (int) (layoutParams.width * (((float) downHeight / (float) downWidth)));

        if ((newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) && newWidth < oldLayoutWidth) {
            return;
        }

        layoutParams.width = (int) (layoutParams.width + newDistance);
        layoutParams.height = (int) (layoutParams.width * (((float) downHeight / (float) downWidth)));

        this.setLayoutParams(layoutParams);

        float[] rotateLeftTop = GeometryUtils.rotatePointAboutCenter(layoutParams.width, layoutParams.height, downRealLeftBottom, getRotation());

        this.setX(rotateLeftTop[0]);
        this.setY(rotateLeftTop[1] - layoutParams.height);

        if (callback != null) {
            callback.onRightTop(layoutParams.width - oldLayoutWidth, -(layoutParams.height - oldLayoutHeight));
        }
    }

    /**
     * Gets whole-pixel unrotated deltas; dragging up gives a negative dy, so height minus dy
     * grows. The width is untouched, and the view is placed from the right-bottom corner saved at
     * down.
     */
    private void moveHandleTop(float dx, float dy) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        int newHeight = (int) (layoutParams.height - dy);

        if (newHeight < MIN_LENGTH && newHeight < layoutParams.height) {
            return;
        }

        layoutParams.height = (int) (layoutParams.height - dy);

        this.setLayoutParams(layoutParams);

        float[] rotateLeftTop = GeometryUtils.rotatePointAboutCenterNegated(layoutParams.width, layoutParams.height, downRealRightBottom, getRotation());

        this.setX(rotateLeftTop[0] - layoutParams.width);
        this.setY(rotateLeftTop[1] - layoutParams.height);

        if (callback != null) {
            callback.onTop(dx, dy);
        }
    }

    /**
     * Height plus dy; the view is placed from the left-top corner saved at down, with no size
     * subtracted.
     */
    private void moveHandleBottom(float dx, float dy) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        int newHeight = (int) (layoutParams.height + dy);

        if (newHeight < MIN_LENGTH && newHeight < layoutParams.height) {
            return;
        }

        layoutParams.height = (int) (layoutParams.height + dy);

        this.setLayoutParams(layoutParams);

        float[] rotateLeftTop = GeometryUtils.rotatePointAboutCenterReverse(layoutParams.width, layoutParams.height, downRealLeftTop, getRotation());

        this.setX(rotateLeftTop[0]);
        this.setY(rotateLeftTop[1]);

        if (callback != null) {
            callback.onBottom(dx, dy);
        }
    }

    /**
     * Width minus dx, so dragging left grows; the view is placed from the right-bottom corner, and
     * the width change is reported negated with the raw dy.
     */
    private void moveHandleLeft(float dx, float dy) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        int oldWidth = layoutParams.width;
        int newWidth = (int) (layoutParams.width - dx);

        if (newWidth < MIN_LENGTH && newWidth < oldWidth) {
            return;
        }

        layoutParams.width = (int) (layoutParams.width - dx);

        this.setLayoutParams(layoutParams);

        float[] rotateLeftTop = GeometryUtils.rotatePointAboutCenterNegated(layoutParams.width, layoutParams.height, downRealRightBottom, getRotation());
        this.setX(rotateLeftTop[0] - layoutParams.width);
        this.setY(rotateLeftTop[1] - layoutParams.height);

        if (callback != null) {
            callback.onLeft(-(layoutParams.width - oldWidth), dy);
        }
    }

    /**
     * Width plus dx; the view is placed from the left-top corner saved at down.
     */
    private void moveHandleRight(float dx, float dy) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        int oldWidth = layoutParams.width;
        int newWidth = (int) (layoutParams.width + dx);

        if (newWidth < MIN_LENGTH && newWidth < oldWidth) {
            return;
        }

        layoutParams.width = (int) (layoutParams.width + dx);

        this.setLayoutParams(layoutParams);

        float[] rotateLeftTop = GeometryUtils.rotatePointAboutCenterReverse(layoutParams.width, layoutParams.height, downRealLeftTop, getRotation());
        this.setX(rotateLeftTop[0]);
        this.setY(rotateLeftTop[1]);

        if (callback != null) {
            callback.onRight(layoutParams.width - oldWidth, dy);
        }
    }

    /**
     * Must run before any move: it fills center, mLastX/Y, lastRawX/Y, the down size and the four
     * down corners that the move handlers read.
     */
    private void onActionDown(MotionEvent event) {
        this.updateCenter();

        // Unrotates the raw point about the screen centre by minus the rotation, so later deltas
        // follow the frame's own axes.
        float[] touchPoint = GeometryUtils.rotatePointAroundPivot(new float[]{event.getRawX(), event.getRawY()}, center, -getRotation());
        mLastX = touchPoint[0];
        mLastY = touchPoint[1];

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();

        // Read from layout params, not the measured size, because the handlers resize through
        // layout params.
        downWidth = getLayoutParams().width;
        downHeight = getLayoutParams().height;

        // This local centre is in parent coordinates (getX/getY), unlike the screen-space field,
        // because the saved corners are later passed back to setX and setY.
        float[] center = new float[]{getX() + getWidth() / 2f, getY() + getHeight() / 2f};
        downRealLeftTop = GeometryUtils.rotatePointAroundPivot(new float[]{getX(), getY()}, center, getRotation());
        downRealRightBottom = GeometryUtils.rotatePointAroundPivot(new float[]{getX() + getWidth(), getY() + getHeight()}, center, getRotation());
        downRealLeftBottom = GeometryUtils.rotatePointAroundPivot(new float[]{getX(), getY() + getHeight()}, center, getRotation());
        downRealRightTop = GeometryUtils.rotatePointAroundPivot(new float[]{getX() + getWidth(), getY()}, center, getRotation());

        // Uses the view-local event point, the same space as the getWidth/getHeight bounds in the
        // hit tests.
        handleTouchMode(event.getX(), event.getY());
    }

    private void onActionMove(MotionEvent event) {
        // center is not refreshed during moves, so every move unrotates about the centre taken at
        // down.
        float[] touchPoint = GeometryUtils.rotatePointAroundPivot(new float[]{event.getRawX(), event.getRawY()}, center, -getRotation());
        float moveDx = event.getRawX() - lastRawX;
        float moveDy = event.getRawY() - lastRawY;
        // The edge handlers get these deltas truncated toward zero; a 0.8 px move becomes 0.
        int dx = (int) (touchPoint[0] - mLastX);
        int dy = (int) (touchPoint[1] - mLastY);

        switch (touchMode) {
            case LEFT_TOP:
                moveHandleLeftTop(touchPoint[0], touchPoint[1]);
                break;

            case RIGHT_TOP:
                moveHandleRightTop(touchPoint[0], touchPoint[1]);
                break;

            case LEFT_BOTTOM:
                moveHandleLeftBottom(touchPoint[0], touchPoint[1]);
                break;

            case RIGHT_BOTTOM:
                moveHandleRightBottom(touchPoint[0], touchPoint[1]);
                break;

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

            case DRAG:
                // Interior drag moves by the raw screen delta, like the translation icon.
                setX(getX() + moveDx);
                setY(getY() + moveDy);
                if (callback != null) {
                    callback.onTranslation(moveDx, moveDy);
                }
                break;
            default:
                break;
        }

        // Redraw after every change, since the handle flags depend on the new layout size.
        invalidate();

        // Updated after the switch because each handler compares against the previous point.
        mLastX = touchPoint[0];
        mLastY = touchPoint[1];

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shadows go first: besides sitting under the white shapes, they set the show flags that
        // the white passes read in the same frame.
        super.onDraw(canvas);

        if (!showBorder) {
            return;
        }

        drawLineShadow(canvas);
        drawRoundCornerShadow(canvas);
        drawEdgeLineShadow(canvas);

        drawLine(canvas);
        drawRoundCorner(canvas);
        drawEdgeLine(canvas);
    }

    /**
     * 移动控制
     * 缩放控制
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while an icon drag is active.
        if (isRotation) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the pinch lock and records tap data before onActionDown
                // sets touchMode.
                doubleFinger = false;
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                onActionDown(event);
                // touchMode is never NONE after onActionDown, so onDown fires on every down that
                // reaches here while a callback is set.
                if (callback != null && touchMode != TouchMode.NONE) {
                    callback.onDown();
                }
                // After 250 ms the border is hidden only if the finger is still down; ACTION_UP
                // resets touchMode to NONE, so a quick tap keeps it.
                handler.postDelayed(() -> {
                    if (touchMode != TouchMode.NONE) {
                        setShowBorder(false);
                    }
                }, 250);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Second finger: both points become the pinch baseline, and the measured size
                // becomes the width baseline and the aspect ratio.
                point1[0] = event.getX(0);
                point1[1] = event.getY(0);
                point2[0] = event.getX(1);
                point2[1] = event.getY(1);

                lastWidth = getWidth();
                downWidth = getWidth();
                downHeight = getHeight();

                doubleFinger = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Pinch applies only when no handle was grabbed; since a down never yields NONE,
                // this means DRAG in practice.
                if (event.getPointerCount() > 1 &&
                        (touchMode == TouchMode.NONE || touchMode == TouchMode.DRAG)) {
                    float distance = GeometryUtils.distanceBetweenPoints(point1, point2);

                    point1[0] = event.getX(0);
                    point1[1] = event.getY(0);
                    point2[0] = event.getX(1);
                    point2[1] = event.getY(1);

                    float newDistance = GeometryUtils.distanceBetweenPoints(point1, point2);

                    // Scales from the previous step's width: lastWidth 200 and a finger distance
                    // from 100 to 110 give 220; with a 200 × 100 down size the height becomes 110.
                    int newWidth = (int) (lastWidth * newDistance / distance);
                    int newHeight = (int) (newWidth * ((float) downHeight / downWidth));

                    // Too small: the step is dropped, but the points are already updated, so the
                    // next step measures from here.
                    if (newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) {
                        return true;
                    }

                    ViewGroup.LayoutParams params = getLayoutParams();
                    int oldHeight = params.height;
                    params.width = newWidth;
                    params.height = (int) (newWidth * ((float) downHeight / downWidth));
                    setLayoutParams(params);

                    // Shifts by half the growth on each axis to keep the centre still: in the
                    // example, x moves by -10 and y by -5.
                    setX(getX() - (newWidth - lastWidth) / 2f);
                    setY(getY() - (params.height - oldHeight) / 2f);

                    if (callback != null) {
                        callback.onZoom(newWidth - lastWidth, params.height - oldHeight);
                    }

                    this.lastWidth = newWidth;
                } else {
                    // After a pinch, single-finger moves stay ignored until the next down.
                    if (!doubleFinger) {
                        onActionMove(event);
                        // The icons follow the frame after each single-finger move.
                        updateIcon();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // NONE marks the end of the gesture, so the pending 250 ms hide finds it and does
                // nothing.
                touchMode = TouchMode.NONE;
                // A tap is under 200 ms and under 5 px (pixels, not dp) of movement on each axis.
                if (System.currentTimeMillis() - downTime < 200 && Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                    clickCount++;

                    // Resolves taps 200 ms later. Two quick taps post two runnables: the first
                    // runs with clickCount 2, fires onDoubleClick, then removeCallbacksAndMessages
                    // drops the second and resets the count. Three or more taps show the border
                    // and report onUp instead.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            touchMode = TouchMode.NONE;
                            if (callback != null) {
                                if (clickCount == 1) {
                                    callback.onClick();
                                } else if (clickCount == 2) {
                                    callback.onDoubleClick();
                                } else {
                                    setShowBorder(true);
                                    if (callback != null) {
                                        callback.onUp();
                                    }
                                }
                            }

                            handler.removeCallbacksAndMessages(null);
                            clickCount = 0;
                        }
                    }, 200);
                } else {
                    // Not a tap: show the frame again and end the edit.
                    setShowBorder(true);
                    if (callback != null) {
                        callback.onUp();
                    }
                }
                // ACTION_UP is consumed whatever the mode.
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel shows the border and ends the edit but leaves touchMode unchanged.
                setShowBorder(true);
                if (callback != null) {
                    callback.onUp();
                }
                break;

        }

        // The gesture is kept only while a mode is set, which is always the case right after
        // onActionDown.
        return touchMode != TouchMode.NONE;
    }

    /**
     * Screen position of the parent plus this view's offset and half size, in the same space as
     * the raw event coordinates; requires a ViewGroup parent.
     */
    private void updateCenter() {
        int[] location = new int[2];
        ((ViewGroup) getParent()).getLocationOnScreen(location);
        center[0] = location[0] + getX() + getWidth() / 2f;
        center[1] = location[1] + getY() + getHeight() / 2f;
    }

    /**
     * Runs in a posted task. The rotation icon's visibility follows the view's own while the
     * border shows, and the placement helpers set the translation icon's. If no side fits inside
     * the parent, the icons keep their last position.
     */
    private void updateIcon() {
        post(() -> {
            if (rotateImage != null) {
                rotateImage.setVisibility(isShowBorder() ?
                        getVisibility() : View.INVISIBLE);

                ViewGroup guideLayout = (ViewGroup) getParent();

                if (guideLayout != null) {
                    // 依次尝试在下、上、右、左放置图标，取第一个落在父布局内的位置
                    float[] guidePoint = new float[]{getWidth() / 2f, getHeight() + ICON_LENGTH + ICON_MARGIN};
                    GuideHelper.mapPointToParent(guidePoint, this, guideLayout);
                    if (GuideHelper.isPointInside(guideLayout, guidePoint[0], guidePoint[1])) {
                        showIconBottom();
                        return;
                    }

                    guidePoint = new float[]{getWidth() / 2f, -ICON_LENGTH - ICON_MARGIN};
                    GuideHelper.mapPointToParent(guidePoint, this, guideLayout);
                    if (GuideHelper.isPointInside(guideLayout, guidePoint[0], guidePoint[1])) {
                        showIconTop();

                        return;
                    }

                    guidePoint = new float[]{getWidth() + ICON_LENGTH + ICON_MARGIN, getHeight() / 2f};
                    GuideHelper.mapPointToParent(guidePoint, this, guideLayout);
                    if (GuideHelper.isPointInside(guideLayout, guidePoint[0], guidePoint[1])) {
                        showIconRight();
                        return;
                    }

                    guidePoint = new float[]{-ICON_LENGTH - ICON_MARGIN, getHeight() / 2f};
                    GuideHelper.mapPointToParent(guidePoint, this, guideLayout);
                    if (GuideHelper.isPointInside(guideLayout, guidePoint[0], guidePoint[1])) {
                        showIconLeft();
                    }
                }
            }
        });
    }

    /**
     * Places the icons just below the frame and sets each pivot at the frame centre, so
     * setRotation swings them around it along with the frame.
     */
    private void showIconBottom() {
        if (rotateImage == null || translationImage == null) {
            return;
        }

        // Small frame: the rotation icon sits left of the centre line and the translation icon
        // right of it.
        if (isShowTranslation()) {
            rotateImage.setX(getX() + getWidth() / 2f - ICON_LENGTH);
            rotateImage.setY(getY() + getHeight() + ICON_MARGIN);

            translationImage.setX(getX() + getWidth() / 2f);
            translationImage.setY(getY() + getHeight() + ICON_MARGIN);
            translationImage.setVisibility(isShowBorder() ? getVisibility() : INVISIBLE);

            // Pivot at the frame centre in icon coordinates: the icon top is height/2 + margin
            // below the centre, so pivotY is its negative, and pivotX is the icon's right edge
            // (left edge for translation), which lies on the centre line.
            rotateImage.setPivotX(rotateImage.getWidth());
            rotateImage.setPivotY(-(getHeight() / 2f + ICON_MARGIN));
            rotateImage.setRotation(getRotation());

            translationImage.setPivotX(0);
            translationImage.setPivotY(-(getHeight() / 2f + ICON_MARGIN));
            translationImage.setRotation(getRotation());
        } else {
            // Otherwise a single rotation icon centred under the frame, pivoting on its own
            // horizontal middle.
            rotateImage.setX(getX() + getWidth() / 2f - ICON_LENGTH / 2f);
            rotateImage.setY(getY() + getHeight() + ICON_MARGIN);

            translationImage.setVisibility(View.INVISIBLE);

            rotateImage.setPivotX(rotateImage.getWidth() / 2f);
            rotateImage.setPivotY(-(getHeight() / 2f + ICON_MARGIN));
            rotateImage.setRotation(getRotation());
        }
    }

    /**
     * Icons above the frame; the centre lies icon height + margin + height/2 below the icon top,
     * giving a positive pivotY. The translation icon reuses the rotation icon's height, both being
     * ICON_LENGTH square through their shared params.
     */
    private void showIconTop() {
        if (rotateImage == null || translationImage == null) {
            return;
        }

        if (isShowTranslation()) {
            rotateImage.setX(getX() + getWidth() / 2f - ICON_LENGTH);
            rotateImage.setY(getY() - ICON_LENGTH - ICON_MARGIN);

            translationImage.setX(getX() + getWidth() / 2f);
            translationImage.setY(getY() - ICON_LENGTH - ICON_MARGIN);
            translationImage.setVisibility(isShowBorder() ? getVisibility() : INVISIBLE);

            rotateImage.setPivotX(rotateImage.getWidth());
            rotateImage.setPivotY(getHeight() / 2f + rotateImage.getHeight() + ICON_MARGIN);
            rotateImage.setRotation(getRotation());

            translationImage.setPivotX(0);
            translationImage.setPivotY(getHeight() / 2f + rotateImage.getHeight() + ICON_MARGIN);
            translationImage.setRotation(getRotation());
        } else {
            rotateImage.setX(getX() + getWidth() / 2f - ICON_LENGTH / 2f);
            rotateImage.setY(getY() - ICON_LENGTH - ICON_MARGIN);

            translationImage.setVisibility(View.INVISIBLE);

            rotateImage.setPivotX(rotateImage.getWidth() / 2f);
            rotateImage.setPivotY(getHeight() / 2f + rotateImage.getHeight() + ICON_MARGIN);
            rotateImage.setRotation(getRotation());
        }
    }


    /**
     * Icons right of the frame, one above and one below the middle line; pivotX of -(width/2 +
     * margin) reaches back to the frame centre.
     */
    private void showIconRight() {
        if (rotateImage == null || translationImage == null) {
            return;
        }

        if (isShowTranslation()) {
            rotateImage.setX(getX() + getWidth() + ICON_MARGIN);
            rotateImage.setY(getY() + getHeight() / 2f - ICON_LENGTH);

            translationImage.setX(getX() + getWidth() + ICON_MARGIN);
            translationImage.setY(getY() + getHeight() / 2f);
            translationImage.setVisibility(isShowBorder() ? getVisibility() : INVISIBLE);

            rotateImage.setPivotX(-(getWidth() / 2f + ICON_MARGIN));
            rotateImage.setPivotY(rotateImage.getHeight());
            rotateImage.setRotation(getRotation());

            translationImage.setPivotX(-(getWidth() / 2f + ICON_MARGIN));
            translationImage.setPivotY(0);
            translationImage.setRotation(getRotation());
        } else {
            rotateImage.setX(getX() + getWidth() + ICON_MARGIN);
            rotateImage.setY(getY() + getHeight() / 2f - ICON_LENGTH / 2f);

            translationImage.setVisibility(View.INVISIBLE);

            rotateImage.setPivotX(-(getWidth() / 2f + ICON_MARGIN));
            rotateImage.setPivotY(rotateImage.getHeight() / 2f);
            rotateImage.setRotation(getRotation());
        }
    }

    /**
     * Icons left of the frame; pivotX is the icon width plus width/2 + margin, the distance from
     * the icon's left edge to the frame centre.
     */
    private void showIconLeft() {
        if (rotateImage == null || translationImage == null) {
            return;
        }
        if (isShowTranslation()) {
            rotateImage.setX(getX() - ICON_LENGTH - ICON_MARGIN);
            rotateImage.setY(getY() + getHeight() / 2f - ICON_LENGTH);

            translationImage.setX(getX() - ICON_LENGTH - ICON_MARGIN);
            translationImage.setY(getY() + getHeight() / 2f);
            translationImage.setVisibility(isShowBorder() ? getVisibility() : INVISIBLE);

            rotateImage.setPivotX(rotateImage.getWidth() + getWidth() / 2f + ICON_MARGIN);
            rotateImage.setPivotY(rotateImage.getHeight());
            rotateImage.setRotation(getRotation());

            translationImage.setPivotX(rotateImage.getWidth() + getWidth() / 2f + ICON_MARGIN);
            translationImage.setPivotY(0);
            translationImage.setRotation(getRotation());
        } else {
            rotateImage.setX(getX() - ICON_LENGTH - ICON_MARGIN);
            rotateImage.setY(getY() + getHeight() / 2f - ICON_LENGTH / 2f);

            translationImage.setVisibility(View.INVISIBLE);

            rotateImage.setPivotX(rotateImage.getWidth() + getWidth() / 2f + ICON_MARGIN);
            rotateImage.setPivotY(rotateImage.getHeight() / 2f);
            rotateImage.setRotation(getRotation());
        }
    }

    /**
     * Showing re-places the icons through updateIcon; hiding posts an invisibility pass over both
     * icons. Both paths redraw the frame.
     */
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        if (showBorder) {
            updateIcon();
        } else {
            post(() -> {
                if (rotateImage != null) {
                    rotateImage.setVisibility(View.INVISIBLE);
                }
                if (translationImage != null) {
                    translationImage.setVisibility(View.INVISIBLE);
                }
            });
        }
        invalidate();
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The border follows visibility: only VISIBLE shows it, so GONE and INVISIBLE also hide the
     * icons.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        setShowBorder(visibility == VISIBLE);
    }

    /**
     * True when either measured side is at most 80 dp; a 300 × 60 dp frame therefore shows both
     * icons.
     */
    private boolean isShowTranslation() {
        return getWidth() <= SHOW_TRANSLATION_ICON_LENGTH
                || getHeight() <= SHOW_TRANSLATION_ICON_LENGTH;
    }
}
