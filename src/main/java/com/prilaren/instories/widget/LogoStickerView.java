/*
 * Provides a logo sticker that the user can drag, rotate and resize. The sticker is a frame
 * holding the logo image, a border and delete, rotation and scale handles. Dragging the container
 * moves it, a second finger rotates and scales it, the rotation handle turns it around its centre,
 * and the scale handle resizes it while keeping the logo aspect ratio measured after the first
 * layout. Each applied change is written into the LogoElement's constraints and reported through
 * onConstraintsUpdate. The handles are hidden during a gesture and shown again on lift. A
 * LogoElement must be set before any gesture, since the handlers write to it without a null check.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.template.entity.LogoElement;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;

public class LogoStickerView extends FrameLayout {
    /**
     * Pixel size of a handle icon. Width or height minus this value gives the logo area whose
     * ratio is preserved, and twice this value is the minimum size.
     */
    public static final int ICON_WIDTH = DisplayUtils.dpToPx(20.0F);
    public static final int DEFAULT_LOGO_WIDTH = DisplayUtils.dpToPx(151.0F);
    /**
     * Upper bound for both width and height while scaling: the larger of screen width and real
     * screen height.
     */
    public static final int MAX_LENGTH = Math.max(DisplayUtils.getScreenWidth(), DisplayUtils.getRealScreenHeight());
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.iv_border)
    View ivBorder;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_rotation)
    ImageView ivRotation;
    @BindView(R.id.iv_scale)
    ImageView ivScale;
    @BindView(R.id.fl_logo_container)
    FrameLayout flLogoContainer;

    /**
     * The lastX/lastY pairs hold both pointers in view-local coordinates from the last accepted
     * two-finger scale step.
     */
    private float lastX1;
    private float lastX2;
    private float lastY1;
    private float lastY2;
    /**
     * Set when a second pointer lands and cleared only on the next ACTION_DOWN, so lifting one
     * finger does not switch back to dragging.
     */
    private boolean doubleFinger;
    /**
     * Angle and rotation at the start of a rotate gesture; later rotations are computed relative
     * to these.
     */
    private float downAngle;
    private float downRotation;
    /**
     * Gates the container gestures. It is false by default, so container touches are ignored until
     * setShowBorder is called.
     */
    private boolean showBorder;
    /**
     * Width-to-height ratio of the logo area (size minus ICON_WIDTH). It stays 0 until the posted
     * measurement runs.
     */
    private float ivLogoRatio;
    /**
     * Last raw screen touch point, used by both dragging and the scale handle.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Sticker centre in screen coordinates, captured when a rotation-handle gesture starts.
     */
    private float centerRawX;
    private float centerRawY;
    /**
     * Size at the last accepted scale step, the base for the next scale factor.
     */
    private int lastWidth;
    private int lastHeight;
    private LogoElement logoElement;

    public interface Callback {
        void onDelete();

        void onConstraintsUpdate();
    }

    private Callback callback;

    public LogoStickerView(@NonNull Context context) {
        super(context);
        init();
    }

    public LogoStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void hideBorder() {
        ivBorder.setVisibility(INVISIBLE);
        ivDelete.setVisibility(INVISIBLE);
        ivRotation.setVisibility(INVISIBLE);
        ivScale.setVisibility(INVISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Inflates directly into this view, so the bound fields are its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_logo_sticker, this, true);
        ButterKnife.bind(this);

        // Posted so the ratio is taken after layout. Example: 171x100 px with a 20 px icon gives
        // 151/80 = 1.8875.
        post(() -> {
            ivLogoRatio = 1.0f * (getWidth() - ICON_WIDTH) / (getHeight() - ICON_WIDTH);
        });

        flLogoContainer.setOnTouchListener((v, event) -> transformSticker(event));

        ivRotation.setOnTouchListener((v, event) -> rotationSticker(event));

        ivScale.setOnTouchListener((v, event) -> scaleSticker(event));

        ivDelete.setOnClickListener(v -> {
            if (callback != null){
                callback.onDelete();
            }
        });
    }

    /**
     * ACTION_MOVE sets the rotation to the starting rotation plus the change in the finger's angle
     * around the centre. Example: start rotation 10 with the finger angle moving from 30 to 75
     * gives 55. It always returns true, so the handle keeps the whole gesture.
     */
    private boolean rotationSticker(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideBorder();

                downRotation = getRotation();
                int w = this.getWidth();
                int h = this.getHeight();
                int[] location = new int[2];
                ((FrameLayout) this.getParent()).getLocationOnScreen(location);
                centerRawX = getX() + w / 2.0f + location[0];
                centerRawY = getY() + h / 2.0f + location[1];
                downAngle = GeometryUtils.angleBetweenPoints(new float[]{event.getRawX(), event.getRawY()}, new float[]{centerRawX, centerRawY});
                break;
            case MotionEvent.ACTION_MOVE:
                float angle = GeometryUtils.angleBetweenPoints(new float[]{event.getRawX(), event.getRawY()}, new float[]{centerRawX, centerRawY}) - downAngle;
                setRotation(downRotation + angle);

                logoElement.constraints.rotation = downRotation + angle;
                if (callback != null){
                    callback.onConstraintsUpdate();
                }
                break;
            case MotionEvent.ACTION_UP:
                showBorder();
                break;
        }
        return true;
    }

    /**
     * The centre is recomputed on every event. The scale factor is the centre-to-finger distance
     * now divided by the distance at the last accepted step. Example: 100 px rising to 120 px
     * gives 1.2, so width 200 becomes 240, and height becomes (240-20)/ratio+20.
     */
    private boolean scaleSticker(MotionEvent event) {
        int w = this.getWidth();
        int h = this.getHeight();
        int[] location = new int[2];
        ((FrameLayout) this.getParent()).getLocationOnScreen(location);
        float centerRawX = getX() + w / 2.0f + location[0];
        float centerRawY = getY() + h / 2.0f + location[1];

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideBorder();

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                lastWidth = getWidth();
                lastHeight = getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float lX = lastRawX - centerRawX;
                float lY = lastRawY - centerRawY;
                float cX = rawX - centerRawX;
                float cY = rawY - centerRawY;

                double length1 = Math.sqrt(lX * lX + lY * lY);
                double length2 = Math.sqrt(cX * cX + cY * cY);
                float scale = (float) (length2 / length1);

                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                int newWidth = (int) (lastWidth * scale + 0.5f);
                int newHeight = (int) ((newWidth - ICON_WIDTH) / ivLogoRatio + ICON_WIDTH + 0.5f);
                // Both sides must exceed two icon widths and stay within MAX_LENGTH. Otherwise the
                // step is skipped and the previous reference is kept.
                if (newWidth > 2 * ICON_WIDTH && newHeight > 2 * ICON_WIDTH
                        && newWidth <= MAX_LENGTH && newHeight <= MAX_LENGTH) {
                    // Shifts the position by half the size change so the centre stays in place.
                    setX(getX() - (newWidth - lastWidth) / 2.0f);
                    setY(getY() - (newHeight - lastHeight) / 2.0f);
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    setLayoutParams(layoutParams);
                    // The reference is updated only on accepted steps, so each factor is relative
                    // to the previous applied size.
                    lastRawX = rawX;
                    lastRawY = rawY;
                    lastWidth = newWidth;
                    lastHeight = newHeight;

                    // lastWidth and lastHeight already hold the new size here, so the offset term
                    // is zero and x/y store the rounded current position.
                    logoElement.constraints.x = (int) (getX() - (newWidth - lastWidth) / 2.0f + 0.5f);
                    logoElement.constraints.y = (int) (getY() - (newHeight - lastHeight) / 2.0f + 0.5f);
                    logoElement.constraints.w = newWidth;
                    logoElement.constraints.h = newHeight;

                    if (callback != null){
                        callback.onConstraintsUpdate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                showBorder();
                break;
        }
        return true;
    }

    private void showBorder() {
        ivBorder.setVisibility(VISIBLE);
        ivDelete.setVisibility(VISIBLE);
        ivRotation.setVisibility(VISIBLE);
        ivScale.setVisibility(VISIBLE);
    }

    /**
     * Returns false without consuming the touch while the border is disabled. ACTION_UP arrives
     * only when the last finger lifts.
     */
    private boolean transformSticker(MotionEvent event) {
        if (!showBorder) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                doubleFinger = false;
                hideBorder();

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                doubleFinger = true;
                lastX1 = event.getX(0);
                lastY1 = event.getY(0);
                lastX2 = event.getX(1);
                lastY2 = event.getY(1);
                lastWidth = getWidth();
                lastHeight = getHeight();

                // The view matrix maps local points into parent coordinates, so the angle is
                // measured in a frame that does not turn with the sticker.
                float[] aa = new float[]{lastX1, lastY1};
                float[] bb = new float[]{lastX2, lastY2};
                getMatrix().mapPoints(aa);
                getMatrix().mapPoints(bb);
                downAngle = GeometryUtils.angleBetweenPoints(aa, bb);
                downRotation = getRotation();
                // falls through to handle the pointers right away
            case MotionEvent.ACTION_MOVE:
                // Single-finger dragging applies only if no second finger has landed during this
                // gesture.
                if (event.getPointerCount() == 1 && !doubleFinger) {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float moveX = rawX - lastRawX;
                    float moveY = rawY - lastRawY;
                    setX(getX() + moveX);
                    setY(getY() + moveY);
                    lastRawX = rawX;
                    lastRawY = rawY;

                    logoElement.constraints.x = (int) (getX() + moveX);
                    logoElement.constraints.y = (int) (getY() + moveY);
                    if (callback != null){
                        callback.onConstraintsUpdate();
                    }
                } else if (event.getPointerCount() > 1) {
                    float p1X = event.getX(0);
                    float p1Y = event.getY(0);
                    float p2X = event.getX(1);
                    float p2Y = event.getY(1);
                    float[] point1 = new float[]{p1X, p1Y};
                    float[] point2 = new float[]{p2X, p2Y};
                    getMatrix().mapPoints(point1);
                    getMatrix().mapPoints(point2);

                    float angle = GeometryUtils.angleBetweenPoints(point1, point2);
                    float newRotation = downRotation + angle - downAngle;
                    setRotation(newRotation);

                    logoElement.constraints.rotation = newRotation;

                    float distL = GeometryUtils.distanceBetweenCoords(lastX1, lastY1, lastX2, lastY2);
                    float distC = GeometryUtils.distanceBetweenCoords(p1X, p1Y, p2X, p2Y);
                    float scale = distC / distL;
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    int newWidth = (int) (lastWidth * scale + 0.5f);
                    int newHeight = (int) ((newWidth - ICON_WIDTH) / ivLogoRatio + ICON_WIDTH + 0.5f);
                    if (newWidth > 2 * ICON_WIDTH && newHeight > 2 * ICON_WIDTH
                            && newWidth <= MAX_LENGTH && newHeight <= MAX_LENGTH) {
                        setX(getX() - (newWidth - lastWidth) / 2.0f);
                        setY(getY() - (newHeight - lastHeight) / 2.0f);
                        layoutParams.width = newWidth;
                        layoutParams.height = newHeight;
                        setLayoutParams(layoutParams);
                        lastX1 = p1X;
                        lastY1 = p1Y;
                        lastX2 = p2X;
                        lastY2 = p2Y;
                        lastWidth = newWidth;
                        lastHeight = newHeight;


                        // As in scaleSticker, the offset term is zero because lastWidth and
                        // lastHeight were already updated.
                        logoElement.constraints.x = (int) (getX() - (newWidth - lastWidth) / 2.0f + 0.5f);
                        logoElement.constraints.y = (int) (getY() - (newHeight - lastHeight) / 2.0f + 0.5f);
                        logoElement.constraints.w = newWidth;
                        logoElement.constraints.h = newHeight;


                        if (callback != null){
                            callback.onConstraintsUpdate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                showBorder();
                break;
        }
        return true;
    }

    public ImageView getIvLogo() {
        return ivLogo;
    }

    /**
     * Also disables container gestures, while setShowBorder enables them. The private showBorder()
     * changes only visibility.
     */
    public void setHideBorder() {
        showBorder = false;
        hideBorder();
    }

    public void setShowBorder() {
        showBorder = true;
        showBorder();
    }

    public void setLogoElement(LogoElement logoElement) {
        this.logoElement = logoElement;
    }

    public LogoElement getLogoElement() {
        return logoElement;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }
}
