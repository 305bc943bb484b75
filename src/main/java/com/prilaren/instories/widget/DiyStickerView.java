/*
 * Wraps one content view in a movable frame with a border and three corner icons; the outer frame
 * is ICON_WIDTH larger than the content in each dimension. Touches are handled only while the
 * sticker is selected. One finger drags the view, and a second finger scales it around the finger
 * midpoint and rotates it, snapping near right angles. A short tap becomes a click, routed to the
 * icon it hits or to the click and double-click callbacks. After each change in geometry,
 * resetLocation re-places the icons, border and content from the outer layout params. aspect ties
 * outer height to width.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;

import com.prilaren.instories.util.ThreadUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DiyStickerView extends FrameLayout {
    public static final int STICKER_TYPE = 1;
    public static final int IMAGE_TYPE = 2;
    public static final int ROTATION = 2;
    private static final int BORDER_WIDTH = 5;
    /**
     * The outer frame leaves CONTENT_EDGE_DISTANCE (40) on each side of the content, so an
     * 80-pixel icon at an outer corner is centered on the content corner.
     */
    public static final int ICON_WIDTH = 80;
    public static final int CONTENT_EDGE_DISTANCE = ICON_WIDTH / 2;
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;
    /**
     * A press and release that moves less than this many pixels, scaled for the device, counts as
     * a tap rather than a drag.
     */
    private final int touchSlop;

    /**
     * Content width divided by content height, with the icon margin excluded; scale and
     * resetLocationWidthContentViewSize(float) derive outer height from it.
     */
    private float aspect;

    public void addContentView(View contentView) {
        this.contentView = contentView;
        // Layout params must already be set. Example: an outer size of 280x180 gives
        // (280-80)/(180-80) = 2.
        aspect = (float) (getLayoutParams().width - ICON_WIDTH) / (float) (getLayoutParams().height - ICON_WIDTH);
        setContentViewLocation();
        // addView is skipped when the view already has a parent, because ViewGroup throws
        // IllegalStateException when a child is attached twice.
        if (contentView != null && contentView.getParent() == null) {
            addView(contentView);
        }
    }

    public float getContentW() {
        return getWidth() - ICON_WIDTH;
    }

    public float getContentH() {
        return getHeight() - ICON_WIDTH;
    }

    /**
     * The top-left of the content area in parent coordinates, taken from the unrotated position
     * plus the 40-pixel margin.
     */
    public PointF getOriginalPoint() {
        return new PointF(getX() + CONTENT_EDGE_DISTANCE, getY() + CONTENT_EDGE_DISTANCE);
    }

    public View getContentView() {
        return contentView;
    }

    protected Context context;

    private View borderView;
    private ImageView deleteIcon, scaleIcon, extraIcon;

    protected View contentView;

    private TouchActionCallback touchCallback;
    private OnOperationListener operationListener;


    private int currentMode = 0;
    private float downX, downY;
    private float lastX, lastY;
    private float oldDistance = 0f;
    private float oldRotation = 0f;
    private PointF midPoint = new PointF();
    private final float[] point = new float[2];
    private final float[] tmp = new float[2];
    private int oldW, oldH;
    private float lastRotation = 0f;

    private boolean isShowBorderAndIcon = true;

    private long lastClickTime = 0;
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;
    private float startX, startY;
    private boolean isIndelete;
    private boolean isSelect = false;

    private float[] center = new float[2]; // 当前图片 的中心
    private float[] curTouch1 = new float[2]; // 当前触屏 点1
    private float[] curTouch2 = new float[2]; // 当前触屏 点2
    private float[] prevTouch1 = new float[2]; // 上一个触屏 点1
    private float prevDistance = 0; // 上一个 两触屏 之间的距离
    private float prevRotation = 0; // 上一个 两触屏 之间的角度
    private float twoFingerRotation = 0; // unsnapped rotation accumulated during a two-finger gesture
    private int type;

    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        int NONE = 0;
        int DRAG = 1;     // 单指拖动
        int ZOOM_WITH_TWO_FINGER = 2; // 两指缩放
        int ICON = 3;
        int CLICK = 4;
    }

    /**
     * Recomputes aspect and re-places only the content view; the icons and border stay where they
     * are.
     */
    public void updateFrame() {
        aspect = (float) (getLayoutParams().width - ICON_WIDTH) / (float) (getLayoutParams().height - ICON_WIDTH);
        setContentViewLocation();
    }

    public interface TouchActionCallback {
        void onTouchUp();

        void onTouchDown();
    }

    public DiyStickerView(@NonNull Context context, int type) {
        this(context, null, type);
    }

    public DiyStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int type) {
        this(context, attrs, 0, type);
    }

    public DiyStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int type) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();


        this.context = context;
        this.type = type;
        initBorderView();
        initDefaultIcon();

        // Placement is deferred because setLocation reads getLayoutParams(), which is still null
        // inside the constructor.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLocation();
            }
        }, 100L);

    }

    /**
     * Returns the shared midPoint object, so each call overwrites the last result; with a null
     * event or one pointer it yields (0, 0).
     */
    protected PointF calculateMidPoint(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(x, y);
        return midPoint;
    }


    private PointF calculateMidPoint() {
        getMappedCenterPoint(midPoint, point, tmp);
        return midPoint;
    }

    /**
     * 初始化边框 View
     */
    private void initBorderView() {
        borderView = new View(context);
        addView(borderView);
    }

    private void initDefaultIcon() {
        deleteIcon = new ImageView(context);
        extraIcon = new ImageView(context);
        scaleIcon = new ImageView(context);

        deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
        extraIcon.setScaleType(ImageView.ScaleType.CENTER);
        scaleIcon.setScaleType(ImageView.ScaleType.CENTER);

        LayoutParams layoutParams = new LayoutParams(ICON_WIDTH, ICON_WIDTH);
        deleteIcon.setLayoutParams(layoutParams);
        extraIcon.setLayoutParams(layoutParams);
        scaleIcon.setLayoutParams(layoutParams);

        addView(deleteIcon);
        addView(scaleIcon);
        addView(extraIcon);
        invalidate();
    }

    /**
     * Tests the first pointer, in this view's coordinates, against the icon's translated bounds,
     * edges included. Example: a delete icon at x 200 in a 280-wide frame covers 200 to 280.
     */
    private boolean isInIcon(MotionEvent event, View icon) {
        float left = icon.getX();
        float right = icon.getX() + icon.getWidth();
        float top = icon.getY();
        float bottom = icon.getY() + icon.getHeight();
        return event.getX(0) >= left && event.getX(0) <= right && event.getY(0) >= top && event.getY(0) <= bottom;
    }

    private float calculateDistance(float[] p1, float[] p2) {
        double x = p1[0] - p2[0];
        double y = p1[1] - p2[1];

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Gives the angle of the vector from p2 to p1 in degrees; atan2 keeps it within -180 to 180.
     */
    private float calculateRotation(float[] p1, float[] p2) {
        double x = p1[0] - p2[0];
        double y = p1[1] - p2[1];
        double rad = Math.atan2(y, x);
        float degree = (float) Math.toDegrees(rad);
        return degree;
    }


    protected void handleMove(MotionEvent event) {
        switch (currentMode) {
            case ActionMode.DRAG: {
                // Raw screen coordinates are used because the view moves during the drag, and that
                // would shift event.getX and getY.
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;

                // The position is the ACTION_DOWN position plus the total finger travel, not a
                // per-event step, so errors do not build up.
                float x = lastX + deltaX;
                float y = lastY + deltaY;
                setX(x);
                setY(y);
                resetLocation();
                if (operationListener != null) {
                    operationListener.diyMove(this, x, y);
                }
            }
            break;
            case ActionMode.ZOOM_WITH_TWO_FINGER: {

                float newDistance = calculateDistance(curTouch1, curTouch2);
                float newRot = calculateRotation(curTouch1, curTouch2);

                //设置中心点
                center[0] = curTouch1[0] / 2 + curTouch2[0] / 2;
                center[1] = curTouch1[1] / 2 + curTouch2[1] / 2;

                // The scale factor is the ratio of the new finger spread to the previous one:
                // going from 150 to 225 pixels gives 1.5.
                scale(newDistance / prevDistance);

                // The unsnapped total is kept apart from getRotation(), so turning on past a snap
                // moves the total out of the 2-degree window and releases the snap.
                twoFingerRotation += newRot - prevRotation;
                float rotation = twoFingerRotation;
                // Snaps to 0, 90, 180 or 270 when within 2 degrees of them, in positive or
                // negative form. Example: 89.5 or -270 become 90, while 45 stays 45.
                if (Math.abs(rotation) <= 2 || (Math.abs(rotation) >= 358 && Math.abs(rotation) <= 360)) {
                    setRotation(0);
                } else if ((rotation >= 88 && rotation <= 92) || (rotation >= -272 && rotation <= -268)) {
                    setRotation(90);
                } else if ((rotation >= 178 && rotation <= 182) || (rotation >= -182 && rotation <= -178)) {
                    setRotation(180);
                } else if ((rotation >= 268 && rotation <= 272) || (rotation >= -92 && rotation <= -88)) {
                    setRotation(270);
                } else {
                    setRotation(rotation);
                }

                resetLocation();
                prevRotation = newRot;
                prevDistance = newDistance;
            }
            break;
            case ActionMode.ICON: {
                // Distance and angle are measured from the view center to the first finger, so
                // moving that finger around the center scales and rotates the view.
                float newDistance = calculateDistance(center, curTouch1);
                float newRot = calculateRotation(center, curTouch1);

                setViewCenter();

                // Unlike two-finger mode, this mode adds the change to the rotation that has
                // already been snapped.
                float rotation = getRotation() + (newRot - prevRotation);
                if (Math.abs(rotation) <= 2 || (Math.abs(rotation) >= 358 && Math.abs(rotation) <= 360)) {
                    setRotation(0);
                } else if ((rotation >= 88 && rotation <= 92) || (rotation >= -272 && rotation <= -268)) {
                    setRotation(90);
                } else if ((rotation >= 178 && rotation <= 182) || (rotation >= -182 && rotation <= -178)) {
                    setRotation(180);
                } else if ((rotation >= 268 && rotation <= 272) || (rotation >= -92 && rotation <= -88)) {
                    setRotation(270);
                } else {
                    setRotation(rotation);
                }

                scale(newDistance / prevDistance);
                resetLocation();

                prevRotation = newRot;
                prevDistance = newDistance;
            }
            break;
        }
    }

    /**
     * The middle of the outer layout size, in integer pixels, mapped through the view's transform
     * matrix.
     */
    private void setViewCenter() {

        center[0] = getLayoutParams().width / 2;
        center[1] = getLayoutParams().height / 2;

        getMatrix().mapPoints(center);

    }

    private void setIconLocation() {
        // For StickerImageView content, the icons move 40 pixels inward to sit inside the content
        // corners; otherwise they sit on the outer corners. Example at width 280: the delete
        // icon's x is 160 here and 200 below.
        if (contentView != null && contentView instanceof StickerImageView) {
            deleteIcon.setX(getLayoutParams().width - ICON_WIDTH - CONTENT_EDGE_DISTANCE);
            deleteIcon.setY(CONTENT_EDGE_DISTANCE);

            scaleIcon.setX(CONTENT_EDGE_DISTANCE);

            extraIcon.setX(getLayoutParams().width - ICON_WIDTH - CONTENT_EDGE_DISTANCE);
            extraIcon.setY(getLayoutParams().height - ICON_WIDTH - CONTENT_EDGE_DISTANCE);
            scaleIcon.setY(getLayoutParams().height - ICON_WIDTH - CONTENT_EDGE_DISTANCE);

            // The icons are raised each time, because content added later would otherwise draw
            // over them.
            bringChildToFront(deleteIcon);
            bringChildToFront(scaleIcon);
            bringChildToFront(extraIcon);
        } else {
            deleteIcon.setX(getLayoutParams().width - ICON_WIDTH);
            deleteIcon.setY(0);

            scaleIcon.setX(0);

            extraIcon.setX(getLayoutParams().width - ICON_WIDTH);
            extraIcon.setY(getLayoutParams().height - ICON_WIDTH);
            scaleIcon.setY(getLayoutParams().height - ICON_WIDTH);

            bringChildToFront(deleteIcon);
            bringChildToFront(scaleIcon);
            bringChildToFront(extraIcon);
        }
    }

    private void setBorderviewLocation() {
        // The border adds BORDER_WIDTH on every side of the content and sits at 40 - 5 = 35.
        // Example: an outer size of 280x180 gives a 210x110 border.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutParams().width - ICON_WIDTH + BORDER_WIDTH * 2, getLayoutParams().height - ICON_WIDTH + BORDER_WIDTH * 2);
        borderView.setLayoutParams(layoutParams);
        borderView.setX(ICON_WIDTH / 2 - BORDER_WIDTH);
        borderView.setY(ICON_WIDTH / 2 - BORDER_WIDTH);
    }

    private void setContentViewLocation() {
        if (contentView != null) {
            LayoutParams rlp;
            ViewGroup.LayoutParams x = contentView.getLayoutParams();
            if (x != null) {
                // Reuses FrameLayout params from the content, wraps params of any other type, and
                // creates new ones when none exist.
                if (!(contentView.getLayoutParams() instanceof LayoutParams)) {
                    rlp = new LayoutParams(x);
                } else {
                    rlp = (LayoutParams) contentView.getLayoutParams();
                }
            } else {
                rlp = new LayoutParams(0, 0);
            }
            rlp.width = getLayoutParams().width - ICON_WIDTH;
            rlp.height = getLayoutParams().height - ICON_WIDTH;
            contentView.setLayoutParams(rlp);

            contentView.setX(CONTENT_EDGE_DISTANCE);
            contentView.setY(CONTENT_EDGE_DISTANCE);
        }
    }

    /**
     * Rescales only the width, starting from oldW, and shifts X by half the growth to keep the
     * horizontal center. Example: oldW 200 with factor 1.5 gives 300 and X = lastX - 50.
     */
    private void resize(float scaleValue) {
        int oldW = this.oldW;
        int newW = (int) (oldW * scaleValue);
        setX(lastX - (newW - oldW) / 2);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = newW;
        setLayoutParams(layoutParams);
    }

    private void scale(float scaleValue) {
        if (operationListener != null) {
            // The listener receives the factor before the view changes.
            operationListener.diyScale(this, scaleValue);
        }
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();

        // Moves the top-left so the point in center stays fixed. Example: center x 100, x 60 and
        // factor 1.5 give 100 - 40 * 1.5 = 40.
        setX(center[0] - (center[0] - getX()) * scaleValue);
        setY(center[1] - (center[1] - getY()) * scaleValue);

        // The compound assignment truncates the width to an int, and height is rebuilt from aspect
        // so the content keeps its ratio. Example: 280 * 1.5 = 420, and height is (420-80)/2 + 80
        // = 250.
        layoutParams.width *= scaleValue;
        layoutParams.height = (int) ((layoutParams.width - ICON_WIDTH) / aspect + ICON_WIDTH);
    }

    private void getMappedPoints(@NonNull float[] dst, @NonNull float[] src) {
        Matrix matrix = getMatrix();
        matrix.mapPoints(dst, src);
    }

    private void getCenterPoint(@NonNull PointF dst) {
        float w = 1.0f * getWidth();
        float h = 1.0f * getHeight();
        dst.set(w / 2f, h / 2f);
    }

    private void getMappedCenterPoint(
            @NonNull PointF dst,
            @NonNull float[] tmp2,
            @NonNull float[] tmp1) {
        getCenterPoint(dst);
        tmp1[0] = dst.x;
        tmp1[1] = dst.y;
        getMappedPoints(tmp2, tmp1);
        dst.set(tmp2[0], tmp2[1]);
    }

    public float getRotationDegrees() {
        return lastRotation;
    }

    public boolean isShowBorderAndIcon() {
        return isShowBorderAndIcon;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int oldHeight = layoutParams.height;
        // Sets the outer height to the content's laid-out height plus the icon margin, so
        // contentView must be set before the first layout pass.
        layoutParams.height = contentView.getHeight() + ICON_WIDTH;
        // setLayoutParams requests another layout, so it is called only when the height changes;
        // otherwise layout would repeat.
        if (layoutParams.height != oldHeight) {
            setLayoutParams(layoutParams);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSelect) {
            // Returning false while unselected lets the touch reach the views beneath.
            return false;
        }

        curTouch1[0] = event.getX();
        curTouch1[1] = event.getY();

        // Touch points are mapped through the view's transform matrix, so distances and angles
        // take in the current rotation and scale.
        getMatrix().mapPoints(curTouch1);
        //记录第二个触点
        if (event.getPointerCount() >= 2) {
            curTouch2[0] = event.getX(1);
            curTouch2[1] = event.getY(1);

            getMatrix().mapPoints(curTouch2);
        }
        int action = MotionEventCompat.getActionMasked(event);
        long currentTime;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // downX and downY anchor the drag offset, while startX and startY decide on
                // release whether the gesture was a tap.
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = getX();
                lastY = getY();
                startX = event.getRawX();
                startY = event.getRawY();

                currentMode = ActionMode.DRAG;
                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                currentTime = System.currentTimeMillis();
                if (currentMode == ActionMode.DRAG) {
                    // A release counts as a click only if the finger stayed within touchSlop on
                    // both axes.
                    if (Math.abs(event.getRawX() - startX) < touchSlop && Math.abs(event.getRawY() - startY) < touchSlop) {
                        currentMode = ActionMode.CLICK;
                        if (isInIcon(event, deleteIcon)) {
                            isIndelete = true;
                            // Delete clicks are forwarded only while the border and icons are
                            // shown.
                            if (operationListener != null && isShowBorderAndIcon) {
                                operationListener.diyDeleteClick(this);
                            }
                        } else {
                            isIndelete = false;
                            if (isInIcon(event, extraIcon)) {
                                operationListener.diyRightBottomClick(this);
                            } else if (isInIcon(event, scaleIcon)) {
                                operationListener.diyLeftBottomClick(this);
                            } else if (currentTime - lastClickTime < minClickDelayTime && operationListener != null) {
                                operationListener.diyStickerDoubleClick(this);
                            } else if (operationListener != null) {
                                operationListener.diyStickerClick(this);
                            }
                            if (operationListener != null) {
                                operationListener.diyTouchUp(this);
                            }
                        }
                    }
                }
                currentMode = ActionMode.NONE;
                lastClickTime = currentTime;
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                // isIndelete is reassigned only when a release counts as a click, so the last
                // click decides whether diyTouchUp is sent here.
                if (!isIndelete) {
                    if (operationListener != null) {
                        operationListener.diyTouchUp(this);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                currentMode = ActionMode.NONE;
                if (operationListener != null) {
                    operationListener.diyTouchUp(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Seeds the distance and angle so the first move yields a relative step, and
                // starts the accumulated rotation from the current angle.
                currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                prevDistance = calculateDistance(curTouch1, curTouch2);
                prevRotation = calculateRotation(curTouch1, curTouch2);
                twoFingerRotation = getRotation();

                break;
            case MotionEvent.ACTION_MOVE:
                // While the border and icons are hidden, moves are not consumed, so the sticker
                // cannot be dragged, scaled or rotated.
                if (!isShowBorderAndIcon) {
                    return false;
                }
                handleMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                if (operationListener != null) {
                    operationListener.diyTouchUp(this);
                }
                break;
        }

        prevTouch1[0] = curTouch1[0];
        prevTouch1[1] = curTouch1[1];

        return true;
    }

    /**
     * Places everything from the outer layout params, so those params must hold their final size
     * before this call.
     */
    public void resetLocation() {
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
    }

    public void resetLocationWidthContentViewSize(int contentW, int contentH) {
        getLayoutParams().width = contentW + ICON_WIDTH;
        getLayoutParams().height = contentH + ICON_WIDTH;
        // Here aspect is the content ratio with the margin excluded: content 200x100 gives
        // 200/100 = 2.
        aspect = contentW * 1f / contentH;
        resetLocation();
    }

    /**
     * Keeps the outer width and rebuilds the height from the new ratio. Example: width 280 and
     * aspect 2 give (280-80)/2 + 80 = 180.
     */
    public void resetLocationWidthContentViewSize(float aspect) {
        this.aspect = aspect;
        getLayoutParams().height = (int) ((getLayoutParams().width - ICON_WIDTH) / this.aspect + ICON_WIDTH);
        resetLocation();
    }

    public void setLocation() {
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
    }

    public void setOperationListener(OnOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    // 设置 该sticker view的 角度
    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShowBorderAndIcon(boolean show) {
        if (operationListener != null) {
            operationListener.diyShowBorder(this, show);
        }
        // Alpha is restored to 1 only when showing. INVISIBLE keeps the hidden children's layout,
        // and the flag also gates delete clicks and moves.
        if (show) {
            setAlpha(1);
        }
        isShowBorderAndIcon = show;

        int flag;
        if (show) {
            flag = VISIBLE;
        } else {
            flag = INVISIBLE;
        }
        deleteIcon.setVisibility(flag);
        scaleIcon.setVisibility(flag);
        extraIcon.setVisibility(flag);
        borderView.setVisibility(flag);
    }

    public void setTouchCallback(TouchActionCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }


    public void showExtraButton() {
        // extraIcon is re-added only when detached, which avoids attaching it twice.
        if (extraIcon.getParent() == null) {
            addView(extraIcon);
        }
    }

    public int getType() {
        return type;
    }

    public interface OnOperationListener {
        void diyTouchUp(DiyStickerView sticker);

        void diyDeleteClick(DiyStickerView sticker);

        void diyLeftBottomClick(DiyStickerView sticker);

        void diyRightBottomClick(DiyStickerView sticker);

        void diyStickerClick(DiyStickerView sticker);

        void diyStickerDoubleClick(DiyStickerView sticker);

        void diyShowBorder(DiyStickerView sticker, boolean show);

        void diyMove(DiyStickerView sticker, float x, float y);

        void diyScale(DiyStickerView sticker, float scaleValue);
    }
}
