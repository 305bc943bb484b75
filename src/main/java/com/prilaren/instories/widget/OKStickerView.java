/*
 * Wraps an editable text view in a frame with five control icons and turns touch gestures into
 * moves, rotations and resizes of the sticker itself. onTouchEvent saves the starting state on
 * ACTION_DOWN or ACTION_POINTER_DOWN and picks an ActionMode from where the finger landed. Each
 * ACTION_MOVE then goes to handleCurrentMode, which sets position, rotation, layout size and text
 * size from those saved values, and ACTION_UP turns short taps into click callbacks. After each
 * change setLocation re-places the icons, frame, snap-line view and content inside the new bounds,
 * and onLayout does the same after growing the height to fit the content. Results go to
 * OnOperationListener, and an EventBus LockState is posted as locked while a gesture is held and
 * unlocked when it ends. saveLocation and saveHighLightLocation copy the final geometry into the
 * text element's constraints.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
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
import androidx.appcompat.widget.AppCompatEditText;

import com.prilaren.instories.R;
import com.prilaren.instories.event.LockState;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.template.entity.Constraints;
import com.prilaren.instories.template.entity.HighlightConstraints;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;

public class OKStickerView extends FrameLayout {

    /**
     * Side of each square icon in px; the content is inset by half of it, so the icons straddle
     * the frame edges.
     */
    public static final int ICON_WIDTH = DisplayUtils.dpToPx(30);
    private static final int BORDER_WIDTH = 5;
    private static final String TAG = "OKStickerView";
    private static final int CONTENT_EDGE_DISTANCE = ICON_WIDTH / 2;
    /**
     * Space below the content that holds the bottom icons; with CONTENT_EDGE_DISTANCE above, the
     * sticker is the content height plus both values.
     */
    private static final int CONTENT_BOTTOM_EDGE_DISTANCE = DisplayUtils.dpToPx(30);
    /**
     * Upper bound in px for the text size a zoom may produce; a step that would exceed it is
     * rejected with a "Maximum" prompt.
     */
    private static final int MAX_TEXT_SIZE = DisplayUtils.dpToPx(320);
    private static final int MIN_TEXT_SIZE = DisplayUtils.dpToPx(12);
    /**
     * Smallest layout size a zoom or scale step may produce; smaller results are rejected instead
     * of clamped.
     */
    private static final int MIN_WIDTH = (int) (ICON_WIDTH * 1.5f);
    private static final int MIN_HEIGHT = ICON_WIDTH * 2;
    /**
     * Default window for a double tap: an ACTION_UP within this many ms of the previous ACTION_UP
     * counts as a double click.
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;
    public static final float DEFAULT_MAX_CLICK_TOUCH_MOVE = 5f;
    /**
     * A single click must be released within this many ms of its ACTION_DOWN.
     */
    public static final long DEFAULT_MAX_CLICK_DELAY_TIME = 200;
    /**
     * A drag that moves less than this in both axes ends as a click.
     */
    private final int touchSlop;
    /**
     * Holds one of the ActionMode values; set on down, read on every move, reset to NONE on up and
     * pointer up.
     */
    private int currentMode = ActionMode.NONE;
    /**
     * Distance from the scale anchor to the finger at touch-down; the divisor for ICON_SCALE
     * ratios.
     */
    private float oldDistance = 0f;
    private float oldRotation = 0f;
    /**
     * Shared scratch point: overwritten by each midpoint helper and then read as the anchor or
     * pivot for the scale and rotate gestures.
     */
    private PointF midPoint = new PointF();
    private final float[] point = new float[2];
    private final float[] tmp = new float[2];
    /**
     * Rotation kept after a rotate gesture, reduced with %, so it lies in (-360, 360) and keeps
     * the sign of getRotation().
     */
    private float lastRotation = 0f;
    /**
     * Angle at touch-down (finger around the center, or between two fingers); later angles are
     * taken relative to it.
     */
    private float downAngle;

    /**
     * While false, handleCurrentMode ignores moves, so a sticker with hidden controls can't be
     * changed by gestures.
     */
    private boolean isShowBorderAndIcon = true;

    private long lastClickTime = 0;
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;

    private ImageView copyIcon;
    private ImageView deleteIcon;
    private ImageView rotateIcon;
    private ImageView scaleIcon;
    private ImageView zoomIcon;
    private OnOperationListener operationListener;
    // 是否显示虚框和贴心
    private boolean showBorderAndIcon;
    private TouchActionCallback touchCallback;
    private AdsorptionDivideLineView adsorptionDivideLineView;
    protected Context context;
    private boolean isSelect = false;
    /**
     * One LockState object is reused for every post; only its locked flag changes.
     */
    private LockState stateEvent = new LockState(false);
    /**
     * Raw screen coordinates of the first touch, the origin for drag deltas and for click
     * detection.
     */
    private float downX, downY;
    private long downSystemTime = 0;

    private float downRawX = 0;
    private float downRawY = 0;

    /**
     * Sticker position at touch-down; a drag adds the finger's raw delta to it.
     */
    private float lastX, lastY;
    protected AppCompatEditText contentView;
    private View borderView;
    /**
     * Raw finger position at the zoom icon touch-down; not updated during the move, so each zoom
     * ratio is relative to the start.
     */
    private float lastRawX, lastRawY;
    /**
     * Two-finger start points in this view's local coordinates, set on ACTION_POINTER_DOWN.
     */
    private float lastX1;
    private float lastY1;
    private float lastX2;
    private float lastY2;
    /**
     * Size applied by the previous zoom step; the next step shifts X/Y by half the size change
     * from it to keep the center fixed.
     */
    private int lastWidth, lastHeight;
    /**
     * Size at gesture start; new sizes are derived from it times the gesture's scale factor.
     */
    private int downWidth, downHeight;
    private float downRotation;
    private int oldW, oldH;
    /**
     * Text size in px at gesture start, scaled along with the box.
     */
    private float downTextSize;
    /**
     * Whether the current touch landed on the delete or copy icon; cleared on ACTION_UP and
     * ACTION_CANCEL.
     */
    private boolean isIndelete;
    private boolean isInCopy;

    public OKStickerView(@NonNull Context context) {
        this(context, null);
    }

    public OKStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children are added border first, then the snap-line view, then the icons, so later views
     * draw above earlier ones. setLocation reads getLayoutParams() and contentView, neither of
     * which is set during construction, so it is posted to run after a 100 ms delay.
     */
    public OKStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        initBorderView();
        initDefaultIcon();

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLocation();
            }
        }, 100);
    }

    /**
     * Returns the screen position of the content's center: parent origin on screen plus this
     * view's position plus the content's offset and half size. Rotation is not applied; because
     * ICON_ROTATE sets the pivot to this same point, rotating does not move it.
     */
    private PointF calculateCenterPoint() {
        final int[] location = new int[2];
        ((FrameLayout) getParent()).getLocationOnScreen(location);
        final float[] positions = new float[]{
                location[0] + getX() + contentView.getX() + (float) contentView.getWidth() / 2,
                location[1] + getY() + contentView.getY() + (float) contentView.getHeight() / 2,
        };
        midPoint.x = positions[0];
        midPoint.y = positions[1];
        return midPoint;
    }

    private float calculateDistance(float x, float y, float x2, float y2) {
        double x1 = x - x2;
        double y1 = y - y2;
        return (float) Math.sqrt(x1 * x1 + y1 * y1);
    }

    /**
     * Returns the screen position of the sticker's bottom-center after rotating it about the
     * sticker's center by getRotation(). Example: parent at (0,0), view at (50,50) sized 200x100
     * gives center (150,100) and bottom point (150,150); at 90 degrees that point maps to
     * (100,100). ICON_SCALE measures finger distance from this anchor.
     */
    private PointF calculateMidPoint() {
        getMappedCenterPoint(midPoint, point, tmp);
        final int[] location = new int[2];
        ((FrameLayout) getParent()).getLocationOnScreen(location);
        final float[] positions = new float[]{
                location[0] + getX() + getWidth() / 2.0f,
                location[1] + getY() + getHeight() / 2.0f,
        };
        float[] positionFloats = {positions[0], location[1] + getY() + getHeight()};
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(getRotation(), positions[0], positions[1]);
        rotateMatrix.mapPoints(positionFloats);
        midPoint.x = positionFloats[0];
        midPoint.y = positionFloats[1];
        return midPoint;
    }

    /**
     * Angle in degrees, from -180 to 180 via atan2, of the vector from (x2, y2) to (x, y); y grows
     * downward, so positive angles turn clockwise on screen.
     */
    private float calculateRotation(float x, float y, float x2, float y2) {
        double dx = x - x2;
        double dy = y - y2;
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private void getCenterPoint(@NonNull PointF point) {
        point.set(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2);
    }

    /**
     * Maps the view's local center through getMatrix() into parent coordinates; point and tmp are
     * scratch arrays that get overwritten.
     */
    private void getMappedCenterPoint(@NonNull PointF centerPoint, @NonNull float[] point, @NonNull float[] tmp) {
        getCenterPoint(centerPoint);
        tmp[0] = centerPoint.x;
        tmp[1] = centerPoint.y;
        getMappedPoints(point, tmp);
        centerPoint.set(point[0], point[1]);
    }

    private void getMappedPoints(@NonNull float[] dst, @NonNull float[] src) {
        getMatrix().mapPoints(dst, src);
    }

    private void hideBorderAndIcon() {
        copyIcon.setVisibility(INVISIBLE);
        deleteIcon.setVisibility(INVISIBLE);
        scaleIcon.setVisibility(INVISIBLE);
        rotateIcon.setVisibility(INVISIBLE);
        zoomIcon.setVisibility(INVISIBLE);
        borderView.setVisibility(INVISIBLE);
    }

    /**
     * The snap-line view is added after the border and brought to front so its guide lines draw
     * over the frame.
     */
    private void initBorderView() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
        addView(borderView);
        adsorptionDivideLineView = new AdsorptionDivideLineView(context);
        addView(adsorptionDivideLineView);
        bringChildToFront(adsorptionDivideLineView);
    }

    /**
     * All five icons share one LayoutParams instance of ICON_WIDTH square; their positions come
     * later from setIconLocation, which also fixes their drawing order.
     */
    private void initDefaultIcon() {
        copyIcon = new ImageView(context);
        deleteIcon = new ImageView(context);
        zoomIcon = new ImageView(context);
        scaleIcon = new ImageView(context);
        rotateIcon = new ImageView(context);
        copyIcon.setScaleType(ImageView.ScaleType.CENTER);
        deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
        zoomIcon.setScaleType(ImageView.ScaleType.CENTER);
        scaleIcon.setScaleType(ImageView.ScaleType.CENTER);
        rotateIcon.setScaleType(ImageView.ScaleType.CENTER);
        ViewGroup.LayoutParams layoutParams = new LayoutParams(ICON_WIDTH, ICON_WIDTH);
        copyIcon.setLayoutParams(layoutParams);
        deleteIcon.setLayoutParams(layoutParams);
        zoomIcon.setLayoutParams(layoutParams);
        scaleIcon.setLayoutParams(layoutParams);
        rotateIcon.setLayoutParams(layoutParams);
        copyIcon.setImageDrawable(getResources().getDrawable(R.drawable.copy_icon));
        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.delete_icon));
        zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.zoom_icon));
        scaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.flip_icon));
        rotateIcon.setImageDrawable(getResources().getDrawable(R.drawable.rotation_icon));
        addView(copyIcon);
        addView(deleteIcon);
        addView(scaleIcon);
        addView(rotateIcon);
        addView(zoomIcon);
        invalidate();
    }

    /**
     * Hit-tests the first pointer, in this view's local coordinates, against the icon's rectangle
     * from getX/getY and its size. Android delivers touch coordinates to a child after undoing its
     * rotation, so the test holds while the sticker is rotated.
     */
    private boolean isInIcon(MotionEvent event, View icon) {
        float x1 = icon.getX();
        float x2 = icon.getX() + icon.getWidth();
        float y1 = icon.getY();
        float y2 = icon.getY() + icon.getHeight();
        return event.getX(0) >= x1 && event.getX(0) <= x2 && event.getY(0) >= y1 && event.getY(0) <= y2;
    }

    private void postViewPagerScrollEvent(boolean bShow) {
        stateEvent.locked = bShow;
        EventBus.getDefault().post(stateEvent);
    }

    /**
     * Scales only the width, keeping the horizontal center: with oldW 200 and sc 1.5 the width
     * becomes 300 and X moves 50 left of its start. The listener hears sc before the MIN_WIDTH
     * check, so it also sees rejected steps. The height is not set here; onLayout fits it to the
     * content.
     */
    private void resize(float sc) {
        if (operationListener != null) {
            operationListener.onScale(this, sc);
        }
        int newWidth = (int) (oldW * sc);
        if (newWidth >= MIN_WIDTH) {
            setX(lastX - (newWidth - oldW) / 2.0f);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.width = newWidth;
            setLayoutParams(layoutParams);
            final int[] location = new int[2];
            ((FrameLayout) getParent()).getLocationOnScreen(location);
        }

    }

    /**
     * Gives the content the sticker's width minus one icon and places it half an icon in from the
     * top-left, leaving half an icon of margin at each side. Needs this view's layout params to be
     * set.
     */
    private void setContentViewLocation() {

        if (contentView != null) {
            FrameLayout.LayoutParams contentPara = new FrameLayout.LayoutParams(getLayoutParams().width - ICON_WIDTH, LayoutParams.WRAP_CONTENT);
            setLayoutParamsIfResized(contentView, contentPara);
            contentView.setX(CONTENT_EDGE_DISTANCE);
            contentView.setY(CONTENT_EDGE_DISTANCE);
        }
    }

    private void showBorderAndIcon() {
        copyIcon.setVisibility(VISIBLE);
        deleteIcon.setVisibility(VISIBLE);
        scaleIcon.setVisibility(VISIBLE);
        rotateIcon.setVisibility(VISIBLE);
        zoomIcon.setVisibility(VISIBLE);
        borderView.setVisibility(VISIBLE);
    }

    /**
     * Positions the content before adding it; a view that already has a parent is kept in place
     * and not added again.
     */
    public void addContentView(AppCompatEditText view) {
        this.contentView = view;
        setContentViewLocation();

        if (view != null && view.getParent() == null) {
            addView(view);
        }
    }

    /**
     * Midpoint of the first two pointers in local coordinates, or (0,0) when there are fewer than
     * two.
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

    protected float calculateRotation(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        float x = event.getX(0);
        float y = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        return calculateRotation(x, y, x2, y2);
    }

    /**
     * Clears the icon images and the frame background but leaves the icon views in place, so taps
     * on their areas are still detected by isInIcon.
     */
    public void diyHideControView() {
        deleteIcon.setImageDrawable(null);
        zoomIcon.setImageDrawable(null);
        scaleIcon.setImageDrawable(null);
        rotateIcon.setImageDrawable(null);
        borderView.setBackground(null);
    }

    public float getContentH() {
        return getHeight() - ICON_WIDTH;
    }

    public AppCompatEditText getContentView() {
        return contentView;
    }

    public float getContentW() {
        return getWidth() - ICON_WIDTH;
    }

    /**
     * Top-left of the content in parent coordinates, without rotation.
     */
    public PointF getOriginalPoint() {
        return new PointF(getX() + CONTENT_EDGE_DISTANCE, getY() + CONTENT_EDGE_DISTANCE);
    }

    public float getRotationDegrees() {
        return lastRotation;
    }

    protected void handleCurrentMode(@NonNull MotionEvent event) {
        if (!isShowBorderAndIcon) {
            return;
        }
        switch (currentMode) {
            // Raw screen coordinates are used because the view moves under the finger, which would
            // shift its local coordinates.
            case ActionMode.DRAG: {
                hideBorderAndIcon();
                float newX = lastX + (event.getRawX() - downX);
                float newY = lastY + (event.getRawY() - downY);
                setX(newX);
                setY(newY);
                setLocation();
                if (operationListener != null) {
                    operationListener.onMove(this, newX, newY);
                }
                break;
            }

            // Example: oldDistance 100 and a finger now 150 px from the anchor give resize(1.5).
            case ActionMode.ICON_SCALE: {
                resize(calculateDistance(midPoint.x, midPoint.y, event.getRawX(), event.getRawY()) / oldDistance);
                setLocation();
                break;
            }
            // The scale factor is the finger's distance from the sticker center now, divided by
            // that distance at touch-down. Example: 100 px at the start and 150 px now give sc
            // 1.5. Only the content part scales, while icon margins stay fixed: with ICON_WIDTH 30
            // px and downWidth 230, the width becomes 200 * 1.5 + 30 = 330.
            case ActionMode.ICON_ZOOM: {
                int width = getWidth();
                int height = getHeight();

                final int[] location = new int[2];
                ((FrameLayout) getParent()).getLocationOnScreen(location);
                float centerX = getX() + width / 2.0f + location[0];
                float centerY = getY() + height / 2.0f + location[1];
                float newX = event.getRawX();

                float newY = event.getRawY();
                float oldDistancex = lastRawX - centerX;
                float oldDistancey = lastRawY - centerY;
                float newDistancex = newX - centerX;
                float newDistancey = newY - centerY;

                double oldDiffMax = Math.sqrt(oldDistancex * oldDistancex + oldDistancey * oldDistancey);
                double newDiffMax = Math.sqrt(newDistancex * newDistancex + newDistancey * newDistancey);
                float sc = (float) (newDiffMax / oldDiffMax);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                int tmpWidth = (int) ((downWidth - ICON_WIDTH) * sc + ICON_WIDTH);
                int tmpHeight = (int) ((downHeight - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE) * sc + CONTENT_EDGE_DISTANCE + CONTENT_BOTTOM_EDGE_DISTANCE);
                float tmpTextSize = downTextSize * sc;
                if (tmpWidth >= MIN_WIDTH && tmpHeight >= MIN_HEIGHT && tmpTextSize <= MAX_TEXT_SIZE) {
                    // TextView.setTextSize(float) takes sp, so the px size is converted first.
                    contentView.setTextSize(DisplayUtils.pxToSpRounded(tmpTextSize) - 0.5f);
                    // Moving by half the change since the last step keeps the center fixed: going
                    // from 230 to 330 wide shifts X 50 px left.
                    setX(getX() - (tmpWidth - lastWidth) / 2.0f);
                    setY(getY() - (tmpHeight - lastHeight) / 2.0f);
                    layoutParams.width = tmpWidth;
                    layoutParams.height = tmpHeight;
                    setLayoutParams(layoutParams);
                    lastWidth = tmpWidth;
                    lastHeight = tmpHeight;
                    setLocation();
                    if (operationListener != null) {
                        operationListener.onScale(this, sc);
                    }
                } else {
                    if (tmpTextSize > MAX_TEXT_SIZE) {
                        if (operationListener != null) {
                            operationListener.showPrompt("Maximum");
                        }
                    } else {
                        if (operationListener != null) {
                            operationListener.showPrompt("Minimum");
                        }
                    }
                }
                break;
            }
            // The new rotation is the rotation at touch-down plus how far the finger's angle
            // around the content center has turned since then.
            case ActionMode.ICON_ROTATE: {
                final float[] downPs = new float[2];
                downPs[0] = midPoint.x;
                downPs[1] = midPoint.y;
                final float moveAngle = GeometryUtils.angleBetweenPoints(downPs, new float[]{
                        event.getRawX(), event.getRawY()
                });
                float tempRotation = downRotation + (moveAngle - downAngle);
                // Snaps within 3 degrees of a multiple of 45 and shows the guide line. Java %
                // keeps the sign: 46 gives remainder 1 and snaps to 45; 88 gives 43 and becomes 88
                // + 45 - 43 = 90; -88 gives -43 and becomes -88 + 43 - 45 = -90.
                float remainder = tempRotation % 45.0f;
                if (Math.abs(remainder) < 3) {
                    tempRotation = tempRotation - remainder;
                    adsorptionDivideLineView.setShowLine(true, tempRotation);
                } else if (Math.abs(remainder) > 42) {
                    tempRotation = tempRotation > 0 ? tempRotation + 45 - remainder : tempRotation - remainder - 45;
                    adsorptionDivideLineView.setShowLine(true, tempRotation);
                } else {
                    adsorptionDivideLineView.setShowLine(false, 0);
                }
                // The pivot is the content center, the same point calculateCenterPoint measured at
                // touch-down, so the text turns around the point the finger's angle is measured
                // from.
                setPivotX(contentView.getX() + (float) contentView.getWidth() / 2);
                setPivotY(contentView.getY() + contentView.getHeight() / 2.0f);
                setRotation(tempRotation);
                setLocation();

                if (operationListener != null) {
                    operationListener.onRotation(this);
                }
                break;
            }
            // Both pointers are mapped through getMatrix() into parent space so the angle between
            // them excludes the sticker's own rotation; without this, each rotate step would
            // change the next measured angle.
            case ActionMode.ZOOM_WITH_TWO_FINGER: {
                float[] newPoint = new float[2];
                float[] oldPoint = new float[2];
                float newX1 = event.getX(0);
                float newY1 = event.getY(0);
                float newX2 = event.getX(1);
                float newY2 = event.getY(1);
                newPoint[0] = newX1;
                newPoint[1] = newY1;
                oldPoint[0] = newX2;
                oldPoint[1] = newY2;

                getMatrix().mapPoints(newPoint);
                getMatrix().mapPoints(oldPoint);

                final float rawAngle = GeometryUtils.angleBetweenPoints(newPoint, oldPoint);
                float tempRotation = downRotation + rawAngle - downAngle;
                float remainder = tempRotation % 45.0f;
                if (Math.abs(remainder) < 3) {
                    tempRotation = tempRotation - remainder;
                    adsorptionDivideLineView.setShowLine(true, tempRotation);
                } else if (Math.abs(remainder) > 42) {
                    tempRotation = tempRotation > 0 ? tempRotation + 45 - remainder : tempRotation - remainder - 45;
                    adsorptionDivideLineView.setShowLine(true, tempRotation);
                } else {
                    adsorptionDivideLineView.setShowLine(false, 0);
                }
                setRotation(tempRotation);
                lastRotation = tempRotation % 360;
                // The scale is the finger spread now over the spread at ACTION_POINTER_DOWN, both
                // in local coordinates, which rotation does not change.
                float distanceStart = GeometryUtils.distanceBetweenCoords(lastX1, lastY1, lastX2, lastY2);
                float distanceNow = GeometryUtils.distanceBetweenCoords(newX1, newY1, newX2, newY2);
                float sc = distanceNow / distanceStart;
                int newWidth = (int) ((downWidth - ICON_WIDTH) * sc + ICON_WIDTH);
                int newHeight = (int) ((downHeight - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE) * sc + CONTENT_EDGE_DISTANCE + CONTENT_BOTTOM_EDGE_DISTANCE);
                float textSize = downTextSize * sc;
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (newWidth >= MIN_WIDTH && newHeight >= MIN_HEIGHT && textSize <= MAX_TEXT_SIZE) {
                    // Unlike ICON_ZOOM, the size is converted to sp without rounding.
                    contentView.setTextSize(DisplayUtils.pxToSpFloat(textSize));
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    setLayoutParams(layoutParams);
                    // X/Y shift by half the size change from the previous step so the box grows
                    // around its center.
                    setX(getX() - (newWidth - lastWidth) / 2.0f);

                    setY(getY() - (newHeight - lastHeight) / 2.0f);
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                    if (operationListener != null) {
                        operationListener.onScale(this, sc);
                    }
                } else {
                    if (textSize > MAX_TEXT_SIZE) {
                        if (operationListener != null) {
                            operationListener.showPrompt("Maximum");
                        }
                    } else {
                        if (operationListener != null) {
                            operationListener.showPrompt("Minimum");
                        }
                    }
                }
                setLocation();
                break;
            }
        }
    }

    /**
     * True from an ACTION_DOWN on the copy icon until that gesture's up or cancel.
     */
    public boolean isInCopyIcon() {
        return this.isInCopy;
    }

    public boolean isIndeleteIcon() {
        return this.isIndelete;
    }

    public boolean isShowBorderAndIcon() {
        return this.isShowBorderAndIcon;
    }

    /**
     * Fits the sticker's height to the content: content height plus the top inset and the bottom
     * space, e.g. 100 + 15 + 30 = 145 px. It is skipped below MIN_HEIGHT or when already equal;
     * the equality check stops the relayout that setLayoutParams asks for from looping.
     * contentView must be set before the first layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int tmepH = contentView.getHeight() + CONTENT_EDGE_DISTANCE + CONTENT_BOTTOM_EDGE_DISTANCE;
        if (tmepH >= MIN_HEIGHT && tmepH != getLayoutParams().height) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.height = tmepH;
            setLayoutParams(layoutParams);
        }
        invalidate();
        setLocation();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the view is unselected, it declines the whole gesture, so the touches go to views
        // behind it.
        if (!isSelect) {
            return false;
        }
        // Alias for this; the cases below use it and this interchangeably.
        OKStickerView deal = this;
        switch (event.getActionMasked()) {
            // Every touch-down starts as DRAG; a hit on the scale, rotate or zoom icon replaces
            // that mode and records the start values its moves will need.
            case MotionEvent.ACTION_DOWN: {
                if (isShowBorderAndIcon) {
                    postViewPagerScrollEvent(true);
                }
                downSystemTime = System.currentTimeMillis();
                currentMode = ActionMode.DRAG;
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = getX();
                lastY = getY();
                if (isInIcon(event, scaleIcon)) {
                    deal.midPoint = deal.calculateMidPoint();
                    deal.oldDistance = deal.calculateDistance(deal.midPoint.x, deal.midPoint.y, event.getRawX(), event.getRawY());
                    deal.oldRotation = deal.calculateRotation(deal.midPoint.x, deal.midPoint.y, event.getRawX(), event.getRawY());
                    oldW = deal.getWidth();
                    oldH = deal.getHeight();
                    deal.currentMode = ActionMode.ICON_SCALE;
                } else if (isInIcon(event, rotateIcon)) {
                    // downAngle is the finger's angle around the content center, in screen
                    // coordinates, matching what ICON_ROTATE measures.
                    deal.midPoint = deal.calculateCenterPoint();
                    downRotation = getRotation();

                    final float[] downPs = new float[2];
                    downPs[0] = midPoint.x;
                    downPs[1] = midPoint.y;
                    downAngle = GeometryUtils.angleBetweenPoints(downPs, new float[]{
                            event.getRawX(), event.getRawY()
                    });
                    deal.currentMode = ActionMode.ICON_ROTATE;
                    deal.hideBorderAndIcon();
                } else if (isInIcon(event, zoomIcon)) {
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    lastWidth = getWidth();
                    lastHeight = getHeight();
                    downWidth = getWidth();
                    downHeight = getHeight();
                    // The cast requires the content to be a ShaderTextView.
                    downTextSize = ((ShaderTextView) contentView).getTextSizeInPx();
                    deal.currentMode = ActionMode.ICON_ZOOM;
                    deal.hideBorderAndIcon();
                }
                isIndelete = isInIcon(event, deleteIcon);
                isInCopy = isInIcon(event, copyIcon);
                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }
                break;
            }
            // Only a DRAG that stayed within touchSlop on both axes counts as a tap. It is then
            // routed by where it lands: delete, copy, zoom, a double click, or a single click.
            case MotionEvent.ACTION_UP:
                postViewPagerScrollEvent(false);

                long nowTime = System.currentTimeMillis();
                if (deal.currentMode == ActionMode.ICON_ROTATE) {
                    deal.lastRotation = deal.getRotation() % 360;
                }

                if (deal.currentMode == ActionMode.DRAG && Math.abs(event.getRawX() - downX) < touchSlop && Math.abs(event.getRawY() - downY) < touchSlop) {
                    deal.currentMode = ActionMode.CLICK;

                    if (isInIcon(event, deleteIcon)) {
                        isIndelete = true;
                        if (operationListener != null && isShowBorderAndIcon) {
                            operationListener.onDeleteClick(deal);
                        }
                    } else {
                        isIndelete = false;
                        if (isInIcon(event, copyIcon)) {
                            if (operationListener != null) {
                                operationListener.onStickerCropClick(deal);
                            }
                        } else if (isInIcon(event, zoomIcon)) {
                            if (operationListener != null) {
                                operationListener.onStickerExtraClick(deal);
                            }
                        } else if (nowTime - lastClickTime < minClickDelayTime) {
                            if (operationListener != null) {
                                operationListener.onStickerDoubleClick(deal);
                            }
                        } else {
                            // A single click also needs the press to last under
                            // DEFAULT_MAX_CLICK_DELAY_TIME.
                            if (operationListener != null && nowTime - downSystemTime < DEFAULT_MAX_CLICK_DELAY_TIME) {
                                operationListener.onStickerClick(deal);
                            }
                        }
                    }
                }
                String message = "onTouchEvent: " + currentMode;
                // Restores the controls hidden when the gesture began, unless they were turned off
                // with setShowBorderAndIcon.
                if ((currentMode == ActionMode.ICON_ZOOM || currentMode == ActionMode.ICON_ROTATE || currentMode == ActionMode.DRAG || currentMode == ActionMode.CLICK) && isShowBorderAndIcon) {
                    showBorderAndIcon();
                }
                deal.currentMode = ActionMode.NONE;
                lastClickTime = nowTime;
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                // onTouchUp is skipped when the release landed on the delete icon.
                if (!isIndelete && operationListener != null) {
                    operationListener.onTouchUp(deal);
                }
                adsorptionDivideLineView.setShowLine(false, 0);
                isInCopy = false;
                isIndelete = false;
                break;
            // Releases the lock and reports the end of the touch without running click detection.
            case MotionEvent.ACTION_CANCEL:
                postViewPagerScrollEvent(false);
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                if (operationListener != null) {
                    operationListener.onTouchUp(deal);
                }
                isInCopy = false;
                isIndelete = false;
                break;
            // A second finger replaces whatever one-finger mode was running. Sizes come from
            // layout params, which hold the most recently set size.
            case MotionEvent.ACTION_POINTER_DOWN: {
                deal.currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                //两指初始坐标
                lastX1 = event.getX(0);
                lastY1 = event.getY(0);
                lastX2 = event.getX(1);
                lastY2 = event.getY(1);
                lastWidth = getLayoutParams().width;
                lastHeight = getLayoutParams().height;
                downWidth = getLayoutParams().width;
                downHeight = getLayoutParams().height;

                float[] newPoint = new float[2];
                float[] oldPoint = new float[2];
                newPoint[0] = lastX1;
                newPoint[1] = lastY1;
                oldPoint[0] = lastX2;
                oldPoint[1] = lastY2;

                getMatrix().mapPoints(newPoint);
                getMatrix().mapPoints(oldPoint);

                downAngle = GeometryUtils.angleBetweenPoints(newPoint, oldPoint);
                downRotation = getRotation();
                downTextSize = ((ShaderTextView) contentView).getTextSizeInPx();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                deal.handleCurrentMode(event);
                invalidate();
                break;
            }
            // Lifting either finger ends the gesture; the remaining finger does nothing until the
            // next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: {
                deal.currentMode = ActionMode.NONE;
                if (showBorderAndIcon) {
                    showBorderAndIcon();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Stores the whole sticker's bounds, icon margins included, unlike saveLocation, which stores
     * only the content area. The content must be a HighlightShaderTextView.
     */
    public void saveHighLightLocation() {
        if (contentView == null) {
            return;
        }
        HighlightShaderTextView highlightShaderTextView = (HighlightShaderTextView) contentView;
        if (highlightShaderTextView.getTextElement().constraints == null) {
            highlightShaderTextView.getTextElement().constraints = new HighlightConstraints();
        }
        highlightShaderTextView.getTextElement().constraints.x = (int) getX();
        highlightShaderTextView.getTextElement().constraints.y = (int) getY();
        highlightShaderTextView.getTextElement().constraints.w = getWidth();
        highlightShaderTextView.getTextElement().constraints.h = getHeight();
        highlightShaderTextView.getTextElement().constraints.rotation = getRotation();
    }

    /**
     * Stores the content rectangle inside the icon margins. Example: a 330x145 sticker at
     * (100,200) with ICON_WIDTH 30 px gives x 115, y 215, w 300 and h 100, since 1.5 icons cover
     * the top inset plus the bottom space.
     */
    public void saveLocation() {

        if (contentView == null) {
            return;
        }
        ShaderTextView shaderTextView = (ShaderTextView) contentView;
        if (shaderTextView.getTextElement().constraints == null) {
            shaderTextView.getTextElement().constraints = new Constraints();
        }
        shaderTextView.getTextElement().constraints.x = (int) getX() + ICON_WIDTH / 2;
        shaderTextView.getTextElement().constraints.y = (int) getY() + ICON_WIDTH / 2;
        shaderTextView.getTextElement().constraints.w = getWidth() - ICON_WIDTH;
        shaderTextView.getTextElement().constraints.h = getHeight() - (int) (ICON_WIDTH * 1.5);

        shaderTextView.getTextElement().constraints.rotation = getRotation();

        shaderTextView.getTextElement().linesNum = shaderTextView.getLineCount();
    }

    /**
     * The frame covers the content area grown by BORDER_WIDTH on each side. The snap-line view is
     * a square with the larger sticker side, centered on the content: for a 330x145 sticker with
     * 300-wide content, d is 330 and its X is -(330 - 300) / 2 + 15 = 0.
     */
    public void setBorderviewLocation() {
        FrameLayout.LayoutParams boderPara = new FrameLayout.LayoutParams(getLayoutParams().width - ICON_WIDTH + 2 * BORDER_WIDTH, getLayoutParams().height - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE + 2 * BORDER_WIDTH);
        setLayoutParamsIfResized(borderView, boderPara);
        borderView.setX(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);
        borderView.setY(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);


        int d = Math.max(getLayoutParams().width, getLayoutParams().height);
        FrameLayout.LayoutParams adsorptionLayoutParams = new FrameLayout.LayoutParams(d, d);
        setLayoutParamsIfResized(adsorptionDivideLineView, adsorptionLayoutParams);
        adsorptionDivideLineView.setX(-(d - contentView.getWidth()) / 2.0f + CONTENT_EDGE_DISTANCE);
        adsorptionDivideLineView.setY(-(d - contentView.getHeight()) / 2.0f + CONTENT_EDGE_DISTANCE);

        bringChildToFront(adsorptionDivideLineView);
    }

    /**
     * Copy sits at the top-left and delete at the top-right; scale and zoom sit at the bottom-left
     * and bottom-right just under the content; rotate is centered on the bottom edge. The
     * bringChildToFront calls put rotate on top where icons overlap.
     */
    public void setIconLocation() {
        copyIcon.setX(0);
        copyIcon.setY(0);

        deleteIcon.setX(getLayoutParams().width - ICON_WIDTH);
        deleteIcon.setY(0);

        scaleIcon.setX(0);
        scaleIcon.setY(getLayoutParams().height - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE);

        rotateIcon.setX((float) (getLayoutParams().width - ICON_WIDTH) / 2);
        rotateIcon.setY(getLayoutParams().height - ICON_WIDTH);

        zoomIcon.setX(getLayoutParams().width - ICON_WIDTH);
        zoomIcon.setY(getLayoutParams().height - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE);

        bringChildToFront(copyIcon);
        bringChildToFront(deleteIcon);
        bringChildToFront(scaleIcon);
        bringChildToFront(zoomIcon);
        bringChildToFront(rotateIcon);
    }

    /**
     * Re-places all parts from the layout params rather than measured sizes, so it reflects a size
     * set just before, even before layout runs.
     */
    public void setLocation() {
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
    }

    /**
     * Gives the view the params only when they change its size: setLayoutParams always asks for a
     * new layout, and the stickers place their parts from onLayout.
     */
    public static void setLayoutParamsIfResized(View view, ViewGroup.LayoutParams params) {
        // A view with no params yet always gets the new ones.
        ViewGroup.LayoutParams old = view.getLayoutParams();
        if (old == null || old.width != params.width || old.height != params.height) {
            view.setLayoutParams(params);
        }
    }

    public void setOperationListener(OnOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
    }

    /**
     * The gate checked first in onTouchEvent; an unselected sticker declines every touch.
     */
    public void setSelect(boolean bSelect) {
        isSelect = bSelect;
    }

    /**
     * Sets both show flags, notifies the listener before changing visibility, and resets alpha to
     * 1 only when showing.
     */
    public void setShowBorderAndIcon(boolean isshow) {
        showBorderAndIcon = isshow;
        if (operationListener != null) {
            operationListener.onShowBorder(this, isshow);
        }
        if (isshow) {
            this.setAlpha(1.0f);
        }
        isShowBorderAndIcon = isshow;
        int visility = INVISIBLE;
        if (isshow) {
            visility = VISIBLE;
        }
        copyIcon.setVisibility(visility);
        deleteIcon.setVisibility(visility);
        scaleIcon.setVisibility(visility);
        rotateIcon.setVisibility(visility);
        zoomIcon.setVisibility(visility);
        borderView.setVisibility(visility);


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

    /**
     * initDefaultIcon already adds the zoom icon, so this only re-adds it once it has been
     * detached.
     */
    public void showExtraButton() {
        if (zoomIcon.getParent() == null) {
            addView(zoomIcon);
        }
    }

    /**
     * Source-only int constants for currentMode; no runtime type checks them.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        int NONE = 0;
        int DRAG = 1;
        int ZOOM_WITH_TWO_FINGER = 2;
        int ICON_SCALE = 3;
        int ICON_ROTATE = 4;
        int CLICK = 5;
        int ICON_ZOOM = 6;
    }

    /**
     * showPrompt receives "Maximum" or "Minimum" when a zoom step is rejected.
     */
    public interface OnOperationListener {

        void onDeleteClick(OKStickerView stickerView);

        void onMove(OKStickerView stickerView, float newX, float newY);

        void onRotation(OKStickerView stickerView);

        void onScale(OKStickerView stickerView, float sc);

        void onShowBorder(OKStickerView stickerView, boolean enable);

        void onStickerClick(OKStickerView stickerView);

        void onStickerCropClick(OKStickerView stickerView);

        void onStickerDoubleClick(OKStickerView stickerView);

        void onStickerExtraClick(OKStickerView stickerView);

        void onTouchUp(OKStickerView stickerView);

        void showPrompt(String resName);
    }

    /**
     * Gives empty bodies for the click, double-click and extra-click callbacks only; subclasses
     * still implement the rest.
     */
    public static abstract class SimpleOperationListener implements OnOperationListener {

        @Override
        public void onStickerClick(OKStickerView stickerView) {

        }

        @Override
        public void onStickerDoubleClick(OKStickerView stickerView) {

        }

        @Override
        public void onStickerExtraClick(OKStickerView stickerView) {

        }
    }

    /**
     * onTouchDown fires on every ACTION_DOWN while selected; onTouchUp fires on both ACTION_UP and
     * ACTION_CANCEL.
     */
    public interface TouchActionCallback {

        void onTouchDown();

        void onTouchUp();
    }
}
