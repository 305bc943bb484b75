/*
 * Wraps one TextStickView in a FrameLayout with a border, a snap-guide view and five control
 * icons, and turns touches into dragging, rotating and resizing of the sticker. Dragging and
 * rotation are applied to the parent container, not to this view. Resizing changes this view's
 * layout params and the content's text size; onLayout and setLocation then re-place the border,
 * icons and content from the current params. Each gesture picks a currentMode on ACTION_DOWN or
 * ACTION_POINTER_DOWN, handleCurrentMode applies it on every ACTION_MOVE, and ACTION_UP decides
 * click, double click, copy or delete and restores the icons. Results go out through
 * OnOperationListener and TouchActionCallback, and the casts require the parent and grandparent to
 * be FrameLayouts.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;

import com.garviria.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;
import com.prilaren.instories.widget.AdsorptionDivideLineView;
import static com.prilaren.instories.widget.OKStickerView.setLayoutParamsIfResized;

import app.util.ThreadUtil;
import com.prilaren.instories.util.GuideHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OKStickerView extends FrameLayout {
    /**
     * Side in pixels of each square control icon; setIconLocation subtracts it to inset icons from
     * the right and bottom edges.
     */
    public static final int ICON_WIDTH = 80;
    /**
     * Gap between this view's left, right and top edges and the border; onLayout adds it twice,
     * plus the bottom distance, around the content height.
     */
    private static final int CONTENT_EDGE_DISTANCE = 40;
    private static final int CONTENT_BOTTOM_EDGE_DISTANCE = 80;
    private static final int BORDER_WIDTH = 5;
    private static final String TAG = "OKStickerView";
    public boolean hideSelf = false;
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;
    /**
     * Platform touch slop in pixels; an ACTION_UP still in DRAG mode counts as a tap only if the
     * finger moved less than this on both raw axes since down.
     */
    private final int touchSlop;
    protected TextStickView contentView;
    protected Context context;
    /**
     * Holds one ActionMode value: chosen on down or pointer-down, read on every move, and reset to
     * NONE on up and on pointer-up.
     */
    private int currentMode = ActionMode.NONE;
    private OnOperationListener operationListener;
    private View borderView;
    private ImageView zoomIcon;
    private ImageView deleteIcon;
    private ImageView copyIcon;
    private ImageView scaleIcon;
    private ImageView rotateIcon;
    private float oldDistance = 0f;
    private float oldRotation = 0f;
    /**
     * Scratch point shared by calculateCenterPoint, setViewCenter and both calculateMidPoint
     * methods, so each call overwrites the last; ICON_ROTATE reads it during moves after it was
     * set on down.
     */
    private PointF midPoint = new PointF();
    private final float[] point = new float[2];
    private final float[] tmp = new float[2];
    private float[] curTouch1 = new float[2];
    private float[] curTouch2 = new float[2];
    /**
     * Sticker centre mapped through this view's matrix. It is filled by setViewCenter on a
     * scale-icon down and used by scale() to place X around it.
     */
    private float[] center = new float[2];
    private float[] prevTouch1 = new float[2];
    private float prevDistance = 0.0f;
    private float prevRotation = 0f;

    /**
     * Upper bound on width in resize and scale. Only the three-argument constructor sets it, to
     * twice the given text view width.
     */
    private int maxWidth;
    private int maxHeight;
    private float aspect;
    private float lastRotation = 0;
    /**
     * Editing flag, changed only by setShowBorderAndIcon. hideBorderAndIcon and showBorderAndIcon
     * change icon visibility during a gesture without touching it; while false, moves are ignored
     * and icons are not restored on up.
     */
    private boolean isShowBorderAndIcon = true;

    private long downTime = 0;
    private long lastClickTime = 0;
    /**
     * A second ACTION_UP within this many milliseconds of the previous one counts as a double
     * click.
     */
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;
    private boolean isSelect = true;
    /**
     * Written only on a tap: true when the finger lifted on the delete icon, which then suppresses
     * onTouchUp. A gesture that is not a tap keeps the earlier value.
     */
    private boolean isIndelete;


    public OKStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The border and guide view are added before the icons, so the icons come later in child
     * order. setLocation reads getLayoutParams() and contentView, which are set only after
     * construction by the caller, so it runs 100 ms later on the main thread.
     */
    public OKStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        initBorderView();
        initDefaultIcon();
        //在主线程设置原始位置
        ThreadUtil.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                setLocation();
            }
        }, 100);
    }

    //绑定contentView
    public void addContentView(TextStickView view) {
        // The field is assigned first because setContentViewLocation reads it. The view is added
        // only when it has no parent, so a view that is already attached is just stored.
        contentView = view;
        setContentViewLocation();
        if (view != null && view.getParent() == null) {
            addView(contentView);
        }
    }

    public float getContentW() {
        // Width minus the 40 px gap on each side; e.g. 400 wide gives 320.
        return getWidth() - CONTENT_EDGE_DISTANCE * 2;
    }

    public float getContentH() {
        // Height minus only the 80 px bottom gap; the top gap is not subtracted.
        return getHeight() - CONTENT_BOTTOM_EDGE_DISTANCE;
    }

    public TextStickView getContentView() {
        return contentView;
    }

    public boolean isShowBorderAndIcon() {
        return isShowBorderAndIcon;
    }

    public float getRotationDegrees() {
        return lastRotation;
    }

    //旋转作用在父布局上
    @Override
    public float getRotation() {
        // Rotation is set on the parent container (see setRotation), so reading the parent keeps
        // getRotation and setRotation consistent. DOWN and POINTER_DOWN store this value as
        // downRotation.
        return ((ViewGroup) getParent()).getRotation();
    }

    /**
     * Refits this view's height to the content after each layout, then re-places the children via
     * setLocation.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //宽高受编辑框位置影响
        if (contentView != null) {
            FrameLayout.LayoutParams params1 = (LayoutParams) getLayoutParams();
            // Content height plus 40 top, 80 bottom and another 40, i.e. plus 160; e.g. content
            // 100 tall gives 260.
            float h = contentView.getHeight() + CONTENT_EDGE_DISTANCE + CONTENT_BOTTOM_EDGE_DISTANCE + CONTENT_EDGE_DISTANCE;
            if (currentMode == ActionMode.ZOOM_WITH_TWO_FINGER && textSize != 0) {
                //有文字
                float newY = getY() - (h - getHeight()) / 2f;
                setY(newY);
                if (operationListener != null) {
                    operationListener.onScale(this, params1.width, getX(), newY, textSize);
                }
            }
            // setLayoutParams requests another layout, so calling it only when the height differs
            // stops onLayout from triggering itself again and again.
            if (params1.height != (int) h) {
                params1.height = (int) h;
                setLayoutParams(params1);
            }
            // The three-argument onScale fires on every layout that has content, changed or not.
            if (operationListener != null) {
                operationListener.onScale(this, params1.width, getX());
            }
        }
        invalidate();
        setLocation();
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
     * The listener hears the new state before anything changes. Showing also forces full alpha,
     * while hiding leaves alpha as it is. The stored flag, not icon visibility, is what
     * dispatchTouchEvent, handleCurrentMode and ACTION_UP check.
     */
    public void setShowBorderAndIcon(boolean showBorderAndIcon) {
        if (operationListener != null) {
            operationListener.onShowBorder(this, showBorderAndIcon);
        }
        if (showBorderAndIcon) {
            setAlpha(1f);
        }
        isShowBorderAndIcon = showBorderAndIcon;
        int visibility = showBorderAndIcon ? View.VISIBLE : View.INVISIBLE;
        deleteIcon.setVisibility(visibility);
        scaleIcon.setVisibility(visibility);
        rotateIcon.setVisibility(visibility);
        copyIcon.setVisibility(visibility);
        zoomIcon.setVisibility(visibility);
        borderView.setVisibility(visibility);
    }


    // 画边框
    private void initBorderView() {
        // Border drawn by the sticker_rect drawable; its size and position come later from
        // setBorderviewLocation.
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
        addView(borderView);

        // The guide view is raised above the border; rotation handling turns its line on and off
        // through setShowLine.
        adsorptionDivideLineView = new AdsorptionDivideLineView(context);
        addView(adsorptionDivideLineView);
        bringChildToFront(adsorptionDivideLineView);
    }

    /**
     * Guide shown while rotation snaps to a multiple of 45 degrees; setBorderviewLocation sizes it
     * and centres it on the content.
     */
    private AdsorptionDivideLineView adsorptionDivideLineView;

    //初始化边框图标
    private void initDefaultIcon() {
        // All five icons share one ICON_WIDTH-square LayoutParams instance and show their drawable
        // centred, unscaled. Positions come from setIconLocation, not from these params.
        deleteIcon = new ImageView(context);
        copyIcon = new ImageView(context);
        scaleIcon = new ImageView(context);
        rotateIcon = new ImageView(context);
        zoomIcon = new ImageView(context);

        deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
        copyIcon.setScaleType(ImageView.ScaleType.CENTER);
        zoomIcon.setScaleType(ImageView.ScaleType.CENTER);
        scaleIcon.setScaleType(ImageView.ScaleType.CENTER);
        rotateIcon.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams lp = new LayoutParams(ICON_WIDTH, ICON_WIDTH);
        deleteIcon.setLayoutParams(lp);
        copyIcon.setLayoutParams(lp);
        scaleIcon.setLayoutParams(lp);
        rotateIcon.setLayoutParams(lp);
        zoomIcon.setLayoutParams(lp);


        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.delete_icon));
        copyIcon.setImageDrawable(getResources().getDrawable(R.drawable.copy_icon));
        scaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.flip_icon));
        rotateIcon.setImageDrawable(getResources().getDrawable(R.drawable.rotation_icon));
        zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.zoom_icon));

        addView(deleteIcon);
        addView(scaleIcon);
        addView(rotateIcon);
        addView(copyIcon);
        addView(zoomIcon);
        invalidate();
    }

    /**
     * Tests only the first pointer, in this view's local coordinates, against the icon's X/Y box;
     * points on the edge count as inside.
     */
    private boolean isInIcon(MotionEvent event, View view) {
        float l = view.getX();
        float r = view.getX() + view.getWidth();
        float t = view.getY();
        float b = view.getY() + view.getHeight();

        //判断是否在图标的位置内
        return event.getX(0) >= l && event.getX(0) <= r && event.getY(0) >= t && event.getY(0) <= b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While deselected through setSelect(false), returning false on down means this view gets
        // no more events from that gesture.
        if (!isSelect) {
            return false;
        }
        int action = MotionEventCompat.getActionMasked(event);

        // Positions are mapped in place through this view's and the parent's matrices into the
        // grandparent's space; the second pointer is mapped only when two fingers are down.
        curTouch1[0] = event.getX();
        curTouch1[1] = event.getY();
        mapPoints(curTouch1);

        if (event.getPointerCount() >= 2) { // 双指处理
            curTouch2[0] = event.getX(1);
            curTouch2[1] = event.getY(1);
            mapPoints(curTouch2);
        }


        switch (action) {
            // DRAG is the default, and an icon hit below replaces it. Raw screen coordinates and
            // the parent's and own positions at down are the baselines that drag and tap detection
            // measure against.
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                currentMode = ActionMode.DRAG;
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = ((ViewGroup) getParent()).getX();
                lastY = ((ViewGroup) getParent()).getY();
                lastOX = getX();
                lastOY = getY();

                //在图标内
                if (isInIcon(event, scaleIcon)) {
                    setViewCenter(); // 计算View中心

                    //计算旋转缩放
                    oldDistance = calculateDistance(getWidth() / 2f, 0, event.getX(), 0);
                    oldW = getWidth();
                    oldH = getHeight();


                    currentMode = ActionMode.ICON_SCALE;
                } else if (isInIcon(event, rotateIcon)) {
                    //旋转
                    midPoint = calculateCenterPoint();
                    //记录下旋转
                    downRotation = getRotation();
                    downAngle = GeometryUtils.angleBetweenPoints(new float[]{midPoint.x, midPoint.y}, new float[]{event.getRawX(), event.getRawY()});
                    hideBorderAndIcon();

                    currentMode = ActionMode.ICON_ROTATE;
                } else if (isInIcon(event, zoomIcon)) {
                    //缩放
                    lastWidth = getWidth();
                    lastHeight = getHeight();
                    lastTextSize = contentView.getTextSize();
                    hideBorderAndIcon();
                    oldDistance = calculateDistance(getWidth() / 2f, getHeight() / 2f, event.getX(), event.getY());

                    currentMode = ActionMode.ICON_ZOOM;
                }


                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }
                //隐藏操作
                if (!isInIcon(event, deleteIcon) && !isInIcon(event, copyIcon) && !isInIcon(event, scaleIcon)) {
                    hideBorderAndIcon();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger overrides whatever mode the first chose. Raw local positions
                // feed the span ratio, while the angle uses them mapped through the parent's
                // matrix, a frame that does not turn with the sticker.
                currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                lastX1 = event.getX(0);
                lastY1 = event.getY(0);
                lastX2 = event.getX(1);
                lastY2 = event.getY(1);
                lastWidth = getWidth();
                lastHeight = getHeight();
                downWidth = getWidth();
                downHeight = getHeight();

                float p0[] = new float[]{lastX1, lastY1};
                float p1[] = new float[]{lastX2, lastY2};

                ((ViewGroup) getParent()).getMatrix().mapPoints(p0);

                ((ViewGroup) getParent()).getMatrix().mapPoints(p1);
                downAngle = GeometryUtils.angleBetweenPoints(p0, p1);
                //记录一下downRotation
                downRotation = getRotation();
                //记录TextSize
                downTextSize = contentView.getTextSize();
                hideBorderAndIcon();
                break;
            case MotionEvent.ACTION_MOVE:
                // All per-mode work, including NONE and CLICK doing nothing, happens in
                // handleCurrentMode.
                handleCurrentMode(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:

                long clickTime = System.currentTimeMillis();
                //点击模式  //双击模式 delete
                if (currentMode == ActionMode.DRAG && Math.abs(event.getRawX() - downX) < touchSlop
                        && Math.abs(event.getRawY() - downY) < touchSlop) {
                    currentMode = ActionMode.CLICK;
                    if (!isInIcon(event, deleteIcon)) {
                        //不是在删除按钮上抬起来
                        isIndelete = false;
                        if (isInIcon(event, copyIcon)) {
                            //复制按钮上抬起
                            if (operationListener != null && isShowBorderAndIcon) {
                                operationListener.onStickerCropClick(this);
                            }
                        } else {
                            //双击
                            if (clickTime - lastClickTime < minClickDelayTime) {
                                if (operationListener != null) {
                                    operationListener.onStickerDoubleClick(this);
                                }
                            } else {
                                //单击
                                long currentDownDuration = System.currentTimeMillis();
                                if (operationListener != null) {
                                    // A single click also needs down-to-up under 200 ms; e.g. a
                                    // 250 ms press with no earlier up nearby fires neither click.
                                    if (currentDownDuration - downTime < 200) {
                                        operationListener.onStickerClick(this);
                                    }
                                }
                            }
                        }
                    } else {
                        //删除按钮上抬起
                        isIndelete = true;
                        if (operationListener != null && isShowBorderAndIcon) {
                            operationListener.onDeleteClick(this);
                        }
                    }
                }

                //显示图标
                if ((currentMode == ActionMode.ICON_ROTATE || currentMode == ActionMode.ICON_ZOOM || currentMode == ActionMode.DRAG || currentMode == ActionMode.CLICK)
                        && isShowBorderAndIcon) {
                    showBorderAndIcon();
                }


                //清除模式
                currentMode = ActionMode.NONE;
                lastClickTime = clickTime;

                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                // onTouchUp is skipped while isIndelete is true.
                if (!isIndelete) {
                    if (operationListener != null) {
                        operationListener.onTouchUp(this);
                    }
                }
                // The snap guide always hides when the gesture ends.
                adsorptionDivideLineView.setShowLine(false, 0f);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                if (operationListener != null) {
                    operationListener.onTouchUp(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture. The remaining finger's moves then
                // do nothing until a new ACTION_DOWN, because NONE has no handling.
                currentMode = ActionMode.NONE;
                if (isShowBorderAndIcon)
                    showBorderAndIcon();
                break;
            default:
                break;
        }
        return true;
    }

    protected void handleCurrentMode(@NonNull MotionEvent event) {
        // Every mode is disabled while editing is off.
        if (!isShowBorderAndIcon) return;
        //不同模式下对事件的处理
        switch (currentMode) {
            case ActionMode.DRAG:    //拖动
                float x = event.getRawX();
                float y = event.getRawY();

                // Moves the parent by the raw offset since down, added to the parent's position at
                // down. Raw coordinates do not shift as the view moves; e.g. parent at (100,50)
                // and a finger moved (+30,-10) gives (130,40).
                float newLeft = lastX + (x - downX);
                float newTop = lastY + (y - downY);
                FrameLayout p = (FrameLayout) getParent();
                p.setX(newLeft);
                p.setY(newTop);
                setLocation();

                if (operationListener != null) {
                    operationListener.onMove(this, newLeft, newTop);
                }

                hideBorderAndIcon();
                break;
            case ActionMode.ICON_SCALE:   // 缩放,旋转
                // Ratio of the current horizontal centre-to-finger distance to the one at down;
                // e.g. 200 at down and 250 now gives 1.25 times oldW.
                resize(calculateDistance(getWidth() / 2f, 0, event.getX(), 0) / oldDistance);
                //同步ContentView位置
                setLocation();
                break;
            case ActionMode.ICON_ROTATE:  // 旋转,缩放
                float angle;
                angle = GeometryUtils.angleBetweenPoints(new float[]{midPoint.x, midPoint.y}, new float[]{event.getRawX(), event.getRawY()});
                // The down rotation plus the angle swept around the centre since down.
                float rotation = downRotation + (angle - downAngle);
                // Snaps within 3 degrees of a multiple of 45. 46.5 has remainder 1.5 and becomes
                // 45. 88 has remainder 43 (>42) and becomes 88+45-43=90. -88 has remainder -43 and
                // becomes -88+43-45=-90. 20 is left alone and the guide is hidden.
                float diff = rotation % 45;
                if (Math.abs(diff) < 3) {
                    //向下取 45 的整数倍
                    rotation = rotation - diff;
                    adsorptionDivideLineView.setShowLine(true, rotation);
                } else if (Math.abs(diff) > 42) {
                    //放到上一个整数
                    if (rotation > 0) {
                        rotation = rotation + 45 - diff;
                    } else {
                        rotation = rotation - diff - 45;
                    }
                    adsorptionDivideLineView.setShowLine(true, rotation);
                } else {
                    adsorptionDivideLineView.setShowLine(false, 0f);
                }

                setRotation(rotation);
                setLocation();
                if (operationListener != null) {
                    operationListener.onRotation(this, rotation);
                }
                break;
            case ActionMode.ZOOM_WITH_TWO_FINGER:  //双指连续处理，旋转，缩放，不能够只考虑两点的式子
                float fx1 = event.getX(0);
                float fy1 = event.getY(0);
                float fx2 = event.getX(1);
                float fy2 = event.getY(1);

                float[] mp0 = new float[]{fx1, fy1};
                float[] mp1 = new float[]{fx2, fy2};

                ((ViewGroup) getParent()).getMatrix().mapPoints(mp0);

                ((ViewGroup) getParent()).getMatrix().mapPoints(mp1);
                //处理旋转
                float tempAngle = GeometryUtils.angleBetweenPoints(mp0, mp1);
                // Same formula as ICON_ROTATE, but the angle is between the two fingers, and the
                // snapping below repeats the same rules.
                rotation = downRotation + tempAngle - downAngle;


                diff = rotation % 45;
                if (Math.abs(diff) < 3) {
                    //向下取 45 的整数倍
                    rotation = rotation - diff;
                    adsorptionDivideLineView.setShowLine(true, rotation);
                } else if (Math.abs(diff) > 42) {
                    //放到上一个整数
                    if (rotation > 0) {
                        rotation = rotation + 45 - diff;
                    } else {
                        rotation = rotation - diff - 45;
                    }
                    adsorptionDivideLineView.setShowLine(true, rotation);
                } else {
                    adsorptionDivideLineView.setShowLine(false, 0f);
                }
                setRotation(rotation);


                //处理缩放
                float lastLength = GeometryUtils.distanceBetweenCoords(lastX1, lastY1, lastX2, lastY2);
                float currentLength = GeometryUtils.distanceBetweenCoords(fx1, fy1, fx2, fy2);
                float scale = currentLength / lastLength;
                float targetTextSize = downTextSize * scale;
                ViewGroup.LayoutParams zoomParams = getLayoutParams();

                // Only the part beyond the fixed 120 (or 160) plus twice the padding scales,
                // rounded with +0.5. E.g. if that part is 200 px and scale is 1.5, it becomes 300
                // and the fixed part is added back.
                int targetWidth = (int) ((downWidth - 120 - 2 * TextStickView.LEFT_RIGHT_PADDING) * scale + 120 + 2 * TextStickView.LEFT_RIGHT_PADDING + 0.5f);
                int targetHeight = (int) ((downHeight - 160 - 2 * TextStickView.TOP_BOTTOM_PADDING) * scale + 160 + 2 * TextStickView.TOP_BOTTOM_PADDING + 0.5f);

                // Any broken bound rejects the whole step. Text over MAX_TEXT_SIZE prompts
                // Maximum; otherwise width or height under 240 prompts Minimum. Nothing is resized
                // either way.
                if (targetWidth < MIN_WIDTH || targetHeight < MIN_HEIGHT || targetTextSize > MAX_TEXT_SIZE) {
                    if (targetTextSize > MAX_TEXT_SIZE) {
                        //文字最大
                        if (operationListener != null) {
                            operationListener.showPrompt("Maximum");
                        }
                    } else {
                        //文字最小
                        if (operationListener != null) {
                            operationListener.showPrompt("Minimum");
                        }
                    }
                } else {
                    // The pixel size is converted to rounded sp and then lowered by 0.5 sp.
                    contentView.setTextSize(DisplayUtils.pxToSpRounded(targetTextSize) - 0.5f);
                    //文字在马上要改变的时候与contentView的大小是一致的，因此都可以调用getHeight()
                    zoomParams.width = targetWidth;
                    zoomParams.height = targetHeight;
                    setLayoutParams(zoomParams);
                    //保持中点不动
                    setX(getX() - (targetWidth - lastWidth) / 2f);
                    setY(getY() - (targetHeight - lastHeight) / 2f);
                    setLocation();
                    lastWidth = targetWidth;
                    lastHeight = targetHeight;
                }

                break;
            case ActionMode.ICON_ZOOM:   //缩放，内容不缩放
                // Unlike two-finger zoom, this is incremental: each accepted step replaces
                // lastWidth, lastHeight and lastTextSize, so the next move scales that result. A
                // zero baseline would divide by zero, so such moves are skipped.
                if (oldDistance == 0f) {
                    return;
                }
                scale = calculateDistance(getWidth() / 2f, getHeight() / 2f, event.getX(), event.getY()) / oldDistance;
                // Replaced even when the step is rejected below, so the next ratio starts from the
                // current finger position.
                oldDistance = calculateDistance(getWidth() / 2f, getHeight() / 2f, event.getX(), event.getY());
                ViewGroup.LayoutParams params = getLayoutParams();

                targetWidth = (int) ((lastWidth - 120 - 2 * TextStickView.LEFT_RIGHT_PADDING) * scale + 120 + 2 * TextStickView.LEFT_RIGHT_PADDING + 0.5f);
                targetHeight = (int) ((lastHeight - 160 - 2 * TextStickView.TOP_BOTTOM_PADDING) * scale + 160 + 2 * TextStickView.TOP_BOTTOM_PADDING + 0.5f);

                targetTextSize = lastTextSize * scale;

                if (targetWidth < MIN_WIDTH || targetHeight < MIN_HEIGHT || targetTextSize > MAX_TEXT_SIZE) {
                    //最小
                    if (targetTextSize > MAX_TEXT_SIZE) {
                        //文字最大
                        if (operationListener != null) {
                            operationListener.showPrompt("Maximum");
                        }
                    } else {
                        //文字最小
                        if (operationListener != null) {
                            operationListener.showPrompt("Minimum");
                        }
                    }
                } else {
                    contentView.setTextSize(DisplayUtils.pxToSpRounded(targetTextSize) - 0.5f);
                    //缩放ContentView
                    //同步ContentView位置
                    setX(getX() - (targetWidth - lastWidth) / 2f);
                    setY(getY() - (targetHeight - lastHeight) / 2f);//保持中点不动
                    params.width = targetWidth;
                    params.height = targetHeight;
                    setLayoutParams(params);

                    setLocation();
                    lastWidth = targetWidth;
                    lastHeight = targetHeight;
                    lastTextSize = targetTextSize;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps in place, first through this view's matrix and then through the parent's, giving
     * grandparent coordinates.
     */
    private void mapPoints(float[] dst) {
        ViewGroup parent = (ViewGroup) getParent();
        getMatrix().mapPoints(dst);
        parent.getMatrix().mapPoints(dst);
    }

    /**
     * Screen position of the grandparent plus the parent's and this view's offsets plus half this
     * view's size. Only translations are summed, and the result is written into the shared
     * midPoint.
     */
    private PointF calculateCenterPoint() {
        //计算中点
        int[] location = new int[2];
        ((FrameLayout) ((FrameLayout) getParent()).getParent()).getLocationOnScreen(location);
        float[] values = new float[2];
        values[0] = location[0] + ((FrameLayout) getParent()).getX() + getX() + getWidth() / 2f;
        values[1] = location[1] + ((FrameLayout) getParent()).getY() + getY() + getHeight() / 2f;

        midPoint.x = values[0];
        midPoint.y = values[1];
        return midPoint;
    }

    /**
     * Euclidean distance; the order of y1 and y2 does not affect the result because the difference
     * is squared.
     */
    private float calculateDistance(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y2 - y1; // 注意Y轴向下增长

        return (float) Math.sqrt(x * x + y * y);
    }

    private float calculateDistance(float[] val1, float[] val2) {
        double x = val1[0] - val2[0];
        double y = val1[1] - val2[1];
        return (float) Math.sqrt(x * x + y * y);
    }

    protected float calculateRotation(@Nullable MotionEvent event) {
        // Returns 0 with fewer than two pointers; otherwise the angle from pointer 1 to pointer 0,
        // in degrees from atan2 (-180 to 180).
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateRotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private float calculateRotation(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;

        double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }

    private float calculateRotation(float[] val1, float[] val2) {

        float x = val1[0] - val2[0];
        float y = val1[1] - val2[1];
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        return angle;
    }

    private void getCenterPoint(@NonNull final PointF result) {
        // Centre in this view's own coordinates, from the laid-out size.
        final float width = 1.0f * getWidth();
        final float height = 1.0f * getHeight();
        result.set(width / 2, height / 2);
    }

    private void getMappedCenterPoint(@NonNull final PointF result, @NonNull final float[] mappedPoint, @NonNull final float[] tmp) {
        // Maps the local centre into grandparent space; tmp serves as the source and is
        // overwritten, and result receives the mapped point.
        getCenterPoint(result);
        tmp[0] = result.x;
        tmp[1] = result.y;
        getMappedPoints(mappedPoint, tmp);
        result.set(mappedPoint[0], mappedPoint[1]);
    }

    private void getMappedPoints(@NonNull final float[] dst, @NonNull final float[] src) {
        // src is changed in place by this view's matrix, then mapped through the parent's matrix
        // into dst.
        final ViewGroup v = (ViewGroup) getParent();
        getMatrix().mapPoints(src);
        v.getMatrix().mapPoints(dst, src);
    }

    //隐藏所有控制部件
    private void hideBorderAndIcon() {
        // Visibility only; isShowBorderAndIcon is left untouched so the editing state survives the
        // gesture.
        deleteIcon.setVisibility(View.INVISIBLE);
        scaleIcon.setVisibility(View.INVISIBLE);
        rotateIcon.setVisibility(View.INVISIBLE);
        copyIcon.setVisibility(View.INVISIBLE);
        zoomIcon.setVisibility(View.INVISIBLE);
        borderView.setVisibility(View.INVISIBLE);
    }

    private void showBorderAndIcon() {
        deleteIcon.setVisibility(View.VISIBLE);
        scaleIcon.setVisibility(View.VISIBLE);
        rotateIcon.setVisibility(View.VISIBLE);
        copyIcon.setVisibility(View.VISIBLE);
        zoomIcon.setVisibility(View.VISIBLE);
        borderView.setVisibility(View.VISIBLE);
    }


    private PointF calculateMidPoint() {
        // Uses the shared point and tmp arrays and overwrites midPoint.
        getMappedCenterPoint(midPoint, point, tmp);
        return midPoint;
    }

    //计算原始点
    public PointF getOriginalPoint() {
        // Offsets position by 40 on both axes, the same value as CONTENT_EDGE_DISTANCE.
        float originalX = getX() + 40;
        float originalY = getY() + 40;
        return new PointF(originalX, originalY);
    }

    private void resize(float scale) {
        // Width is oldW times scale, clamped first to maxWidth and then to at least 200. X is
        // moved from the down position by half the change so the centre holds; e.g. oldW 400 at
        // scale 1.25 gives 500 and X = lastOX - 50 (integer division).
        int w = (int) (oldW * scale);
        if (w > maxWidth) w = maxWidth;
        else if (w < 200.f) w = 200;
        //保持中点不动
        float tempX = lastOX - (w - oldW) / 2;
        setX(tempX);
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = w;
        setLayoutParams(params);
        if (operationListener != null) {
            operationListener.onScale(this, w, tempX);
        }
    }

    //缩放贴图
    private float textSize;

    private void scale(float scale) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // The part beyond 120 px scales and is then clamped. curScale is the ratio actually
        // applied; e.g. width 420 at scale 2 gives 720 and curScale 600/300 = 2, but with maxWidth
        // 600 it gives 480/300 = 1.6.
        int w = (int) ((params.width - 120f) * scale + 120f);
        if (w > maxWidth) w = maxWidth;
        else if (w < 200.f) w = 200;
        float curScale = (w - 120f) * 1.0f / (params.width - 120f);
        params.width = w;
        setX(center[0] - w / 2.f);
        // The text element's fontSize is the base unless it is 0, in which case the view's current
        // text size is used.
        if (getContentView().getTextElement().fontSize == 0) {
            textSize = getContentView().getTextSize() * curScale;
        } else {
            textSize = getContentView().getTextElement().fontSize * curScale;
        }
    }

    /**
     * Gesture baselines recorded on down or pointer-down and read during moves.
     */
    private float lastOX, lastOY;
    private float lastRawX, lastRawY;
    private float downRotation, downAngle;
    private float downX, downY;
    private float downTextSize;
    private float lastX, lastY;
    private float lastX1, lastY1;
    private float lastX2, lastY2;
    //双指处理缩放和旋转
    private int downWidth, downHeight;
    private int lastWidth, lastHeight;
    private float lastTextSize;
    /**
     * Static, so it is shared by every instance; pointInChild overwrites it on each call.
     */
    private static PointF tempPoint = new PointF();
    /**
     * Size floors for both zoom modes; breaking either triggers the Minimum prompt.
     */
    private static final int MIN_WIDTH = 240;
    private static final int MIN_HEIGHT = 240;//拖拽拉伸高限制
    /**
     * Text size ceilings in pixels, converted from sp once at class load.
     */
    private static final int MAX_TEXT_SIZE = DisplayUtils.spToPx(320.f);
    private static final int MIN_TEXT_SIZE = DisplayUtils.spToPx(12.f);
    /**
     * Size at scale-icon down; resize multiplies oldW by the ratio.
     */
    private int oldW, oldH;

    //调整contentViewLocation
    private void setContentViewLocation() {
        // The content is 120 px narrower than this view and placed at (60,60), leaving 60 px on
        // each side; its height wraps the text.
        if (contentView != null) {
            LayoutParams contentParams = new LayoutParams(getLayoutParams().width - 120, LayoutParams.WRAP_CONTENT);
            setLayoutParamsIfResized(contentView, contentParams);
            contentView.setX(60);
            contentView.setY(60);
        }
    }

    //调整borderView位置
    public void setBorderviewLocation() {
        // Border is width - 80 + 10 by height - 120 + 10, placed at (35,35), so it reaches 5 px
        // past the gap on each side; e.g. 400x260 gives 330x150.
        LayoutParams borderParams = new LayoutParams(getLayoutParams().width - CONTENT_EDGE_DISTANCE * 2 + BORDER_WIDTH * 2, getLayoutParams().height - CONTENT_EDGE_DISTANCE - CONTENT_EDGE_DISTANCE - CONTENT_EDGE_DISTANCE + BORDER_WIDTH * 2);
        setLayoutParamsIfResized(borderView, borderParams);
        borderView.setX(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);
        borderView.setY(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);


        // Square guide with a side equal to the larger dimension, centred on the content centre
        // (60 plus half the content size), and raised above the border.
        int len = Math.max(getLayoutParams().width, getLayoutParams().height);
        LayoutParams lineParams = new LayoutParams(len, len);
        setLayoutParamsIfResized(adsorptionDivideLineView, lineParams);
        adsorptionDivideLineView.setX(-(len - contentView.getWidth()) / 2f + 60);
        adsorptionDivideLineView.setY(-(len - contentView.getHeight()) / 2f + 60);
        bringChildToFront(adsorptionDivideLineView);
    }

    //调整控制按钮位置
    public void setIconLocation() {
        // E.g. 400x260: delete at (320,0), copy at (0,0), scale at (0,140), rotate at (160,180),
        // zoom at (320,140).
        deleteIcon.setX(getLayoutParams().width - ICON_WIDTH);
        deleteIcon.setY(0);
        copyIcon.setX(0);
        copyIcon.setY(0);
        scaleIcon.setX(0);
        scaleIcon.setY(getLayoutParams().height - CONTENT_EDGE_DISTANCE - ICON_WIDTH);
        rotateIcon.setX((getLayoutParams().width - ICON_WIDTH) / 2f);
        rotateIcon.setY(getLayoutParams().height - ICON_WIDTH);
        zoomIcon.setX(getLayoutParams().width - ICON_WIDTH);
        zoomIcon.setY(getLayoutParams().height - CONTENT_EDGE_DISTANCE - ICON_WIDTH);

        //显示icon在最前面
        bringChildToFront(deleteIcon);
        bringChildToFront(scaleIcon);
        bringChildToFront(copyIcon);
        bringChildToFront(rotateIcon);
    }

    //调整控件位置
    public void setLocation() {
        // All three read the current layout params, so these must be set before any call.
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
    }

    //设置视图中点
    private void setViewCenter() {
        // Centre from the layout params, mapped through this view's matrix into center and then
        // through the parent's matrix into midPoint.
        center[0] = getLayoutParams().width / 2.f;
        center[1] = getLayoutParams().height / 2.f;
        getMatrix().mapPoints(center);
        tmp[0] = center[0];
        tmp[1] = center[1];
        ((ViewGroup) getParent()).getMatrix().mapPoints(tmp);
        midPoint.x = tmp[0];
        midPoint.y = tmp[1];
    }

    @Override
    public void setRotation(float rotation) {
        float px, py;
        if (contentView != null) {
            //旋转中心
            px = getX() + contentView.getX() + contentView.getWidth() / 2.f;
            py = getY() + contentView.getY() + contentView.getHeight() / 2.f;
        } else {
            //旋转中心
            px = getX() + getWidth() / 2.f;
            py = getY() + getHeight() / 2.f;
        }

        ((ViewGroup) getParent()).setPivotX(px);
        ((ViewGroup) getParent()).setPivotY(py);
        ((ViewGroup) getParent()).setRotation(rotation);
    }

    /**
     * New height is h + 160 while the width is kept, and the aspect ratio w/h is stored. Only
     * centre alignment shifts Y up by half the growth; e.g. from 220 to 260 tall moves Y 20 up,
     * while left and right keep the top fixed.
     */
    public void resetLocationWidthContentViewSize(int w, int h) {
        int oldWidth = getWidth();
        int oldHeight = getHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        //高为变化值，宽不变
        int targetHeight = h + CONTENT_EDGE_DISTANCE + CONTENT_BOTTOM_EDGE_DISTANCE + CONTENT_EDGE_DISTANCE;
        params.height = targetHeight;
        aspect = w * 1.0f / h;
        if ("left".equals(contentView.getTextElement().textAlignmentStr)) {
            //居左
        } else if ("right".equals(contentView.getTextElement().textAlignmentStr)) {
            //居右
        } else if ("center".equals(contentView.getTextElement().textAlignmentStr)) {
            //居中
            setY(getY() - (targetHeight - oldHeight) / 2f);
        }
        setLocation();
    }

    public void setOperationListener(OnOperationListener operationListener) {
        this.operationListener = operationListener;
    }


    /**
     * Receives every user-visible result: clicks, delete and copy taps, moves, rotation, size
     * changes and limit prompts. The three-argument onScale comes from layout and icon resizing;
     * the five-argument one reports a two-finger zoom that also moved Y.
     */
    public interface OnOperationListener {
        void onDeleteClick(OKStickerView view);

        void onScale(OKStickerView view, int width, float x);

        void onScale(OKStickerView view, int width, float x, float y, float textSize);

        void onMove(OKStickerView view, float x, float y);

        void onRotation(OKStickerView view, float rotation);

        void showPrompt(String string);

        void onTouchUp(OKStickerView stickerView);

        void onStickerClick(OKStickerView stickerView);

        void onStickerDoubleClick(OKStickerView stickerView);

        void showAdsorptionDivideLine(OKStickerView stickerView, boolean showDivideLine, float rotation);

        void onShowBorder(OKStickerView stickerView, boolean showBorder);

        void onStickerCropClick(OKStickerView stickerView);
    }

    //onTouch 回调
    private TouchActionCallback touchCallback;

    /**
     * While false, onTouchEvent refuses all events.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTouchCallback(TouchActionCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Gives empty click, copy and double-click handlers, so a subclass must implement only the
     * rest.
     */
    public static abstract class SimpleOperationListener implements OnOperationListener {
        @Override
        public void onStickerClick(OKStickerView stickerView) {
        }

        @Override
        public void onStickerCropClick(OKStickerView stickerView) {

        }

        @Override
        public void onStickerDoubleClick(OKStickerView stickerView) {
        }
    }

    /**
     * onTouchDown fires on every ACTION_DOWN this view handles, and onTouchUp on both up and
     * cancel.
     */
    public interface TouchActionCallback {
        void onTouchDown();

        void onTouchUp();
    }

    /**
     * Tests all five icons whatever their visibility; dispatchTouchEvent adds the
     * isShowBorderAndIcon condition itself.
     */
    public boolean pointInCtrlView(float x, float y) {
        //控制按钮
        return pointInChild(x, y, deleteIcon) | pointInChild(x, y, copyIcon) | pointInChild(x, y, rotateIcon)
                | pointInChild(x, y, scaleIcon) | pointInChild(x, y, zoomIcon);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //contentView控制
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean isEventInView = pointInChild(ev.getX(), ev.getY(), borderView);
            if (isEventInView || (isShowBorderAndIcon && pointInCtrlView(ev.getX(), ev.getY()))) {
                return super.dispatchTouchEvent(ev);
            } else {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean pointInBorderViewExceptCtrlViews(float x, float y) {
        // True inside the border but on none of the five icons.
        return pointInChild(x, y, borderView) && !pointInCtrlView(x, y);
    }

    public boolean pointInChild(float x, float y, View child) {
        // Converts the point into the child's coordinates before the bounds test.
        tempPoint.set(x, y);
        GuideHelper.transformPointToChild(tempPoint, this, child);
        return GuideHelper.isPointInView(child, tempPoint.x, tempPoint.y);
    }

    protected PointF calculateMidPoint(@Nullable MotionEvent event) {
        // Average of the first two pointers, written into the shared midPoint; (0,0) when fewer
        // than two are down.
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(x, y);
        return midPoint;
    }

    /**
     * Int constants for currentMode, checked by lint only (source retention).
     */
    @IntDef(value = {
            ActionMode.NONE, ActionMode.DRAG, ActionMode.ZOOM_WITH_TWO_FINGER, ActionMode.ICON_SCALE, ActionMode.ICON_ROTATE, ActionMode.CLICK, ActionMode.ICON_ZOOM
    })
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        //无
        int NONE = 0;
        //拖拽
        int DRAG = 1;
        //双指缩放和旋转
        int ZOOM_WITH_TWO_FINGER = 2;
        //icon 缩放
        int ICON_SCALE = 3;
        //旋转
        int ICON_ROTATE = 4;
        //单击模式
        int CLICK = 5;
        //放大icon
        int ICON_ZOOM = 6;
    }

    private static final int DEFAULT_MAX_CLICK_TIME = 500;

    /**
     * Sets the width cap used by resize and scale, and a height cap.
     */
    public OKStickerView(@NonNull Context context, int textViewWidth, int textViewHeight) {
        this(context, null);
        //设置最大宽高
        this.maxWidth = textViewWidth * 2;
        this.maxHeight = textViewHeight;
    }

}
