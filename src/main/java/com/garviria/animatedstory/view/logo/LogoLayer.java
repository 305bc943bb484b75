/*
 * Holds the logo views and one CtrlView frame, and turns touches into selecting, dragging,
 * two-finger scale and rotate, corner-button resize and rotate, and delete. onTouchEvent is a
 * small state machine on action: the down event picks the touched logo and any button, move events
 * transform the selected logo, and the up event decides whether it was a tap. needsUpdated
 * re-seeds the last points, width and ratio after a pointer change, and updateCtrlView runs after
 * every event so the frame follows the selection.
 */
package com.garviria.animatedstory.view.logo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.animatedstory.bean.element.Constraints;

import app.common.lib.utils.BitmapLoader;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class LogoLayer extends FrameLayout {
    private final static String TAG = "LogoLayer";
    /**
     * Pixels a finger may travel and still count as a tap; compared with both view and raw screen
     * distances.
     */
    private static final int MIN_DISTANCE_MOVE_FOR_CLICK = 5;

    /**
     * Kept in the order logos were added, which is also their drawing order; hit tests walk it
     * from the end so the topmost logo wins.
     */
    private ArrayList<LogoView> logoViews = new ArrayList<>();
    private LogoView selectedLogoView;
    private CtrlView ctrlView;
    private Action action = Action.NONE;

    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    private PointF lastPoint2 = new PointF();
    /**
     * Receives the local coordinates of the last successful hit test and is shared by every test,
     * so it must be read right after the test that filled it.
     */
    private PointF outLocalPoint = new PointF();
    private LogoView touchingView;

    private long downSystemTime = 0;
    /**
     * Running width kept as a float so repeated small scale steps are not lost to int rounding of
     * the layout size.
     */
    private float lastWidth;
    private float downX;
    private float downY;
    private float ratio;

    /**
     * Set when a finger goes down or up; the next event then re-seeds the last points, width and
     * ratio from its own positions.
     */
    private boolean needsUpdated;

    private Matrix mTempMatrix;
    private float[] mTempPoint;

    private Callback callback;

    public enum Action {
        NONE,
        DOWN,
        MOVE,
        CTRL_ROTATE,
        CTRL_RESIZE,
        CTRL_DELETE
    }

    public interface Callback {
        void onSelectedLogo(LogoView logoView);

        void onDeleteLogo(LogoView logoView);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public LogoLayer(@NonNull Context context) {
        super(context);
        ctrlView = new CtrlView(getContext());
        ctrlView.setVisibility(INVISIBLE);
        addView(ctrlView);
    }

    public LogoLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ctrlView = new CtrlView(getContext());
        ctrlView.setVisibility(INVISIBLE);
        addView(ctrlView);
    }

    private Matrix getTempMatrix() {
        if (mTempMatrix == null) {
            mTempMatrix = new Matrix();
        }
        return mTempMatrix;
    }

    private float[] getTempPoint() {
        if (mTempPoint == null) {
            mTempPoint = new float[2];
        }
        return mTempPoint;
    }

    private void transformPointToViewLocal_2(float[] point, View v) {
        // Converts a point from this layer's coordinates into v's local space: add scroll,
        // subtract the layout offset, then apply the inverse of v's matrix, which undoes the
        // translation from setX/setY and the rotation. For an unrotated view laid out at 0 and
        // moved to x 100, a touch at 150 maps to 50.
        point[0] += getScrollX() - v.getLeft();
        point[1] += getScrollY() - v.getTop();
        Matrix tempMatrix = null;
        Matrix viewMatrix = v.getMatrix();
        if (!viewMatrix.isIdentity()) {
            tempMatrix = getTempMatrix();
            if (tempMatrix != null && viewMatrix.invert(tempMatrix)) {
                tempMatrix.mapPoints(point);
            }
        }
    }

    protected boolean isTransformedTouchPointInView(float x, float y, View child,
                                                    PointF outLocalPoint) {
        final float[] localXY = getTempPoint();
        localXY[0] = x;
        localXY[1] = y;
        transformPointToViewLocal_2(localXY, child);
        final boolean isInView = pointInView(child, localXY[0], localXY[1]);
        if (isInView && outLocalPoint != null) {
            outLocalPoint.set(localXY[0], localXY[1]);
        }
        return isInView;
    }

    private boolean pointInView(View view, float x, float y) {
        return x > 0 && y > 0 && x < view.getRight() - view.getLeft() && y < view.getBottom() - view.getTop();
    }

    private void updateCtrlView(){
        if (selectedLogoView != null){
            if (indexOfChild(ctrlView) < getChildCount() - 1){
                bringChildToFront(ctrlView);
            }
            LayoutParams layoutParams = (LayoutParams) ctrlView.getLayoutParams();
            // The frame is the logo's size plus one button size, placed half a button up and left,
            // so both share a centre. Both rotate about their default centre pivots, so the same
            // rotation keeps them aligned: a 200x100 logo at x 100 with CTRL_SIZE 40 gives a
            // 240x140 frame at x 80.
            layoutParams.width = selectedLogoView.getWidth() + CtrlView.CTRL_SIZE;
            layoutParams.height = selectedLogoView.getHeight() + CtrlView.CTRL_SIZE;
            ctrlView.setLayoutParams(layoutParams);

            ctrlView.setRotation(selectedLogoView.getRotation());
            ctrlView.setX(selectedLogoView.getX() - CtrlView.CTRL_SIZE/2.f);
            ctrlView.setY(selectedLogoView.getY() - CtrlView.CTRL_SIZE/2.f);
            if (ctrlView.getVisibility() != VISIBLE){
                ctrlView.setVisibility(VISIBLE);
            }
        }else {
            ctrlView.setVisibility(INVISIBLE);
        }
    }

    public LogoView getSelectedLogoView() {
        return selectedLogoView;
    }

    @Nullable
    private LogoView getHitLogoView(float x, float y) {
        // Scans from the last-added logo so an overlapping newer logo is found first; a hit also
        // overwrites outLocalPoint.
        for (int i = logoViews.size()-1; i >= 0; i--) {
            LogoView view = logoViews.get(i);
            if (isTransformedTouchPointInView(x, y, view, outLocalPoint)) {
                return view;
            }
        }
        return null;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    private float angle(float x1, float y1, float x0, float y0) {
        // Angle in radians of the line from (x0, y0) to (x1, y1), from atan2, so between minus pi
        // and pi.
        return (float) Math.atan2(y1 - y0, x1 - x0);
    }

    private void move(View view, float offsetX, float offsetY) {
        view.setX(view.getX() + offsetX);
        view.setY(view.getY() + offsetY);
    }

    private void rotate(View view, float ang) {
        float angle = (float) (ang / Math.PI * 180);
        view.setRotation(view.getRotation() + angle);
    }

    private void scale(View view, float ratio) {
        // Scales the running width, not the int layout width, and never lets it fall below
        // dpToPx(20); height then follows from the ratio field.
        lastWidth *= ratio;
        lastWidth = Math.max(lastWidth, DisplayUtils.dpToPx(20.0F));
        int logoWidth = (int) lastWidth;
        int logoHeight = (int) (lastWidth / this.ratio);
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        // Shifts the view by half the size change so its centre stays put: with ratio 2 and a
        // width of 200 scaled by 1.5, the size becomes 300x150 and x and y move by -50 and -25.
        view.setX(view.getX() - (logoWidth - layoutParams.width) / 2f);
        view.setY(view.getY() - (logoHeight - layoutParams.height) / 2f);
        layoutParams.width = logoWidth;
        layoutParams.height = logoHeight;
        view.setLayoutParams(layoutParams);
    }

    private void delete(LogoView view) {
        if (view != null) {
            // The bitmap is recycled before removal, so the callback receives a view whose bitmap
            // is gone; a null view does nothing.
            view.recycle();
            removeView(view);
            logoViews.remove(view);
            if (selectedLogoView == view) {
                selectedLogoView = null;
            }
            updateCtrlView();
            if (callback != null) {
                callback.onDeleteLogo(view);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        //重置坐标记录
        if (needsUpdated) {
            // DOWN sets needsUpdated after this block, so the re-seed happens on the next event
            // using that event's positions; that move sees zero delta and the logo does not jump.
            needsUpdated = false;
            lastPoint.set(x, y);
            if (event.getPointerCount() >= 2) {
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                lastPoint2.set(x2, y2);
            }

            if (selectedLogoView != null) {
                // Width and ratio are taken from the selection here, ready for scale in the move
                // events that follow.
                lastWidth = selectedLogoView.getWidth();
                LogoInfo logoInfo = selectedLogoView.logoInfo;
                ratio = (float) logoInfo.width / logoInfo.height;
            }
        }

        // If the down event hit neither a logo nor a button, action stays NONE; returning false
        // for that down means the rest of the gesture is not delivered here.
        if (action == Action.NONE && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下的位置
                downPoint.set(x, y);
                needsUpdated = true;
                downSystemTime = System.currentTimeMillis();
                downX = event.getRawX();
                downY = event.getRawY();

                touchingView = null;
                //优先选中的贴纸
                if (selectedLogoView != null) {
                    if (isTransformedTouchPointInView(x, y, selectedLogoView, outLocalPoint)) {
                        touchingView = selectedLogoView;
                    }
                }
                if (touchingView == null) {
                    touchingView = getHitLogoView(x, y);
                }

                if (touchingView != null) {
                    action = Action.DOWN;
                }

                //判断有没有选中控制按钮
                if (ctrlView.getVisibility() == VISIBLE) {
                    boolean isInBoundView = isTransformedTouchPointInView(x, y, ctrlView, outLocalPoint);
                    if (isInBoundView && ctrlView.hitTestRotateBtn(outLocalPoint.x, outLocalPoint.y)) {
                        action = Action.CTRL_ROTATE;
                    } else if (isInBoundView && ctrlView.hitTestScaleBtn(outLocalPoint.x, outLocalPoint.y)) {
                        action = Action.CTRL_RESIZE;
                    } else if (isInBoundView && ctrlView.hitTestDeleteBtn(outLocalPoint.x, outLocalPoint.y)) {
                        action = Action.CTRL_DELETE;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 多点按下
                needsUpdated = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the selected logo is transformed; a press on another logo can become MOVE
                // but moves nothing, and its up event is then no tap.
                if (selectedLogoView != null) {
                    if (action == Action.CTRL_RESIZE) {
                        //按的是缩放按钮
                        float oX = selectedLogoView.getX() + selectedLogoView.getWidth() / 2f;
                        float oY = selectedLogoView.getY() + selectedLogoView.getHeight() / 2f;
                        float oldDis = distance(lastPoint.x, lastPoint.y, oX, oY);
                        float newDis = distance(x, y, oX, oY);
                        // Scale by how much farther from the centre the finger now is: going from
                        // 100 to 120 pixels gives 1.2; a zero old distance leaves it at 1.
                        float ratio = 1;
                        if (oldDis > 0) {
                            ratio = newDis / oldDis;
                        }
                        scale(selectedLogoView, ratio);
                        lastPoint.set(x, y);
                    } else if (action == Action.CTRL_ROTATE) {
                        //按的是旋转按钮
                        float oX = selectedLogoView.getX() + selectedLogoView.getWidth() / 2f;
                        float oY = selectedLogoView.getY() + selectedLogoView.getHeight() / 2f;
                        float oldAngle = angle(lastPoint.x, lastPoint.y, oX, oY);
                        float newAngle = angle(x, y, oX, oY);
                        rotate(selectedLogoView, newAngle - oldAngle);
                        lastPoint.set(x, y);
                    } else if (!((action == Action.DOWN || action == Action.CTRL_DELETE) && distance(x, y, downPoint.x, downPoint.y) <= MIN_DISTANCE_MOVE_FOR_CLICK)) {
                        action = Action.MOVE;
                        //移动选中的
                        if (touchingView != null && touchingView == selectedLogoView) {
                            if (event.getPointerCount() == 1) {
                                move(selectedLogoView, x - lastPoint.x, y - lastPoint.y);
                                lastPoint.set(x, y);
                            } else {
                                float x2 = event.getX(1);
                                float y2 = event.getY(1);
                                float oldDis = distance(lastPoint.x, lastPoint.y, lastPoint2.x, lastPoint2.y);
                                float newDis = distance(x, y, x2, y2);
                                float ratio = 1;
                                if (oldDis > 0) {
                                    ratio = newDis / oldDis;
                                }
                                scale(selectedLogoView, ratio);

                                float oldAngle = angle(lastPoint.x, lastPoint.y, lastPoint2.x, lastPoint2.y);
                                float newAngle = angle(x, y, x2, y2);
                                rotate(selectedLogoView, newAngle - oldAngle);

                                lastPoint.set(x, y);
                                lastPoint2.set(x2, y2);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                needsUpdated = true;
                break;
            case MotionEvent.ACTION_UP:
                // A tap is under 200 ms and under MIN_DISTANCE_MOVE_FOR_CLICK raw screen pixels on
                // each axis.
                long upSystemTime = System.currentTimeMillis();
                float absoluteUpX = event.getRawX();
                float absoluteUpY = event.getRawY();
                float distanceX = Math.abs(absoluteUpX - downX);
                float distanceY = Math.abs(absoluteUpY - downY);
                if (upSystemTime - downSystemTime < 200 && distanceX < MIN_DISTANCE_MOVE_FOR_CLICK && distanceY < MIN_DISTANCE_MOVE_FOR_CLICK) {
                    if (action == Action.CTRL_DELETE) {
                        delete(selectedLogoView);
                    }
                }

                //点击选中
                if (action == Action.DOWN &&
                    upSystemTime - downSystemTime < 200 && distanceX < MIN_DISTANCE_MOVE_FOR_CLICK && distanceY < MIN_DISTANCE_MOVE_FOR_CLICK) {
                    LogoView touchingView = getHitLogoView(x, y);
                    if (touchingView != null) {
                        setSelectedLogoView(touchingView != getSelectedLogoView() ? touchingView : null);
                        if (callback != null) {
                            callback.onSelectedLogo(selectedLogoView);
                        }
                    }
                }
                action = Action.NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                action = Action.NONE;
                break;
            default:
                action = Action.NONE;
                break;
        }
        // Runs after every event so the frame follows size, rotation and position changes.
        updateCtrlView();
        // Returning true keeps the rest of this gesture coming to this layer.
        return action != Action.NONE;
    }

    public void setCurrentTime(long currentTime) {
        for (LogoView logoView : logoViews) {
            // A logo is shown only while currentTime lies within its begin and end times, both
            // inclusive; visibility is only set when it changes.
            int visibility = logoView.logoInfo.getBeginTime() <= currentTime && currentTime <= logoView.logoInfo.getEndTime() ? VISIBLE : INVISIBLE;
            if (logoView.getVisibility() != visibility) {
                logoView.setVisibility(visibility);
            }
        }
    }

    public void setSelectedLogoView(LogoView selectedLogoView) {
        this.selectedLogoView = selectedLogoView;
        updateCtrlView();
    }

    public void showAllLogoViews() {
        for (LogoView logoView : logoViews) {
            logoView.setVisibility(VISIBLE);
        }
    }

    public LogoView addLogo(String filePath) {
        LogoInfo logoInfo = new LogoInfo();
        logoInfo.fileName = filePath;
        LogoView logoView = addLogo(logoInfo);
        LogoView finalLogoView = logoView;
        // Selection is posted, so it runs after this call returns; if loading failed,
        // finalLogoView is null and the post clears the selection.
        post(() -> {
            setSelectedLogoView(finalLogoView);
            if (callback != null) {
                callback.onSelectedLogo(selectedLogoView);
            }
        });
        return logoView;
    }

    public LogoView addLogo(LogoInfo logoInfo) {
        // A null bitmap stops here, so no view is added and the caller gets null.
        Bitmap bitmap = BitmapLoader.loadBitmap(logoInfo.fileName, 720, 720);
        if (bitmap == null) {
            return null;
        }
        // Overwrites any stored size with the loaded bitmap's, so the aspect ratio used by scale
        // matches what is shown.
        logoInfo.width = bitmap.getWidth();
        logoInfo.height = bitmap.getHeight();

        LogoView logoView = new LogoView(getContext());
        logoView.logoInfo = logoInfo;
        logoView.setBitmap(bitmap);

        if (logoInfo.constraints != null) {
            Constraints constraints = logoInfo.constraints;
            int width = (int) constraints.width;
            int height = (int) constraints.height;
            addView(logoView, new LayoutParams(width, height));
            logoView.setX(logoInfo.constraints.x);
            logoView.setY(logoInfo.constraints.y);
            logoView.setRotation(logoInfo.constraints.rotation);
        } else {
            // Without constraints the logo is 80% of the layer's width, with height kept to the
            // bitmap's aspect, and centred: in a 1000x1600 layer a 400x200 bitmap becomes 800x400
            // at (100, 600).
            int vWidth = (int) (getWidth() * 0.8);
            int vHeight = (int) (getWidth() * 0.8 / logoInfo.width * logoInfo.height);
            addView(logoView, new LayoutParams(vWidth, vHeight));
            logoView.setX((getWidth() - vWidth) / 2f);
            logoView.setY((getHeight() - vHeight) / 2f);
        }
        this.logoViews.add(logoView);

        return logoView;
    }

    public List<LogoView> getLogoViews() {
        // Returns a copy so callers cannot change the internal list.
        return new ArrayList<>(logoViews);
    }

    public CtrlView getCtrlView() {
        updateCtrlView();
        return ctrlView;
    }
}
