/*
 * A draggable frame that wraps one content view and draws a border, a guide-line view and up to
 * five corner icons around it. All of these children are placed from this frame's own
 * LayoutParams. The constructor adds the border and icons and posts the first setLocation;
 * addContentView then supplies the content and its aspect ratio. On each gesture, onTouchEvent
 * records its starting values and chooses an ActionMode from the icon that was hit. handleMove
 * applies drag, scale, rotation or font zoom on every move, and ACTION_UP restores the icons and
 * reports taps to OnOperationListener. saveLocation writes the final geometry back into the
 * content's element.
 */
package com.prilaren.instories.widget;

import android.content.Context;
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

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.template.entity.Constraints;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Children are positioned with setX/setY in frame-local pixels. Touch points are passed through
 * getMatrix(), which maps them into the parent's space so that the frame's rotation and
 * translation are included.
 */
public class HighlightOKStickerView extends FrameLayout {

    /**
     * TEXT has the same value as ROTATION, so a frame built with mode TEXT also takes every
     * ROTATION branch; saveLocation uses TEXT and STICKER to choose the content cast.
     */
    public static final int TEXT = 2;
    public static final int STICKER = 1;

    /**
     * Each icon is a square of this size. The content is inset by half of it
     * (CONTENT_EDGE_DISTANCE) so that icons placed at the frame corners sit centred on the content
     * corners.
     */
    public static final int ICON_WIDTH = DisplayUtils.dpToPx(30.0F);
    public static final int CONTENT_EDGE_DISTANCE = ICON_WIDTH / 2;
    /**
     * In the ROTATION layout the bottom inset is a full icon width rather than half, which leaves
     * a strip under the content for the rotation handle.
     */
    private static final int CONTENT_BOTTOM_EDGE_DISTANCE = DisplayUtils.dpToPx(30.0F);

    /**
     * Plain pixels, not converted; the border view is grown by this amount on every side of the
     * content area.
     */
    private static final int BORDER_WIDTH = 5;
    private static final int MIN_TEXT_SIZE = 12;

    /**
     * Lower limits for the font-zoom gestures: frame width at least one icon and height at least
     * two icons, for example 30 and 60 px when ICON_WIDTH is 30.
     */
    final private static int MIN_WIDTH = (int) (1.0F * ICON_WIDTH);
    final private static int MIN_HEIGHT = (int) (2.0F * ICON_WIDTH);

    /**
     * Upper limit in pixels, compared with downTextSize multiplied by the current zoom factor.
     */
    private static final int MAX_TEXT_SIZE = DisplayUtils.spToPx(320.0F);

    /**
     * Set once in the constructor; it picks the icon set, the layout of the children and which
     * gesture branches run.
     */
    public int mode;
    final public static int ROTATION = 2;

    /**
     * Gesture state held in currentMode. It is set on ACTION_DOWN or ACTION_POINTER_DOWN and reset
     * to NONE on ACTION_UP or ACTION_POINTER_UP; handleMove does nothing for NONE and CLICK.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        int NONE = 0;
        int DRAG = 1;
        int ZOOM_WITH_TWO_FINGER = 2;
        int ICON = 3;
        int CLICK = 4;
        int LEFT_BOTTOM_ICON = 5;
        int ZOOM = 6;
    }

    /**
     * Time of the latest ACTION_DOWN; a still press shorter than minClickDelayTime counts as a
     * single click.
     */
    private long donwClickTime;
    private float downX;
    private float downY;

    private int currentMode = ActionMode.NONE;
    private float oldDistance = 0f;
    private float oldRotation = 0f;
    /**
     * Shared PointF that calculateMidPoint, calculateCenterPoint and the event overload all
     * overwrite and return, so a value read from one call is replaced by the next.
     */
    private PointF midPoint = new PointF();
    private float lastX;
    private float lastY;
    private float downAngle;
    private float downRotation;
    /**
     * Scratch arrays for getMappedCenterPoint, reused to avoid allocating on every call.
     */
    private final float[] point = new float[2];
    private final float[] tmp = new float[2];
    /**
     * Rotation accumulated by the non-ROTATION gestures. It is seeded from getRotation() on each
     * ACTION_DOWN and grows by each event's angle delta.
     */
    private float lastRotation = 0F;
    /**
     * Finger positions at ACTION_POINTER_DOWN in unmapped view coordinates; the two-finger zoom
     * ratio is measured against their distance.
     */
    private float lastX1;
    private float lastX2;
    private float lastY1;
    private float lastY2;
    protected Context context;
    private OnOperationListener operationListener;
    /**
     * Raw screen position of the finger when the zoom icon was pressed; the ZOOM ratio is measured
     * from it for the whole gesture.
     */
    private float lastRawX;
    private float lastRawY;

    /**
     * When false, icon hits are ignored on ACTION_DOWN and move events are rejected, so the frame
     * can neither be transformed nor dragged.
     */
    private boolean isShowBorderAndIcon = true;
    private float startX;
    private float startY;
    private View borderView;
    private ImageView copyIcon;
    private ImageView deleteIcon;
    private ImageView scaleIcon;
    private ImageView flipIcon;
    private ImageView zoomIcon;
    protected View contentView;
    private AdsorptionDivideLineView adsorptionDivideLineView;

    /**
     * Time of the previous ACTION_UP; a new still tap within minClickDelayTime (200 ms) of it is
     * reported as a double click.
     */
    private long lastClickTime = 0;
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;

    private TouchActionCallback touchCallback;

    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;

    /**
     * Content width divided by content height, without the icon margin; scale() and
     * resetLocationWidthContentViewSize derive the frame height from it.
     */
    private float aspect;
    private final int touchSlop;
    /**
     * Frame size at the moment the scale or flip icon was pressed; resize multiplies oldW by the
     * gesture ratio.
     */
    private int oldW;
    private int oldH;

    /**
     * Font size and frame size at the start of a zoom or pinch. Each move multiplies these start
     * values, not the running size, so successive moves do not compound.
     */
    private float downTextSize;
    private int downHeight;
    private int downWidth;





    /**
     * Size after the last accepted zoom step; the next step moves X/Y by half the growth since
     * this size, so the frame grows around its centre.
     */
    private int lastWidth;
    private int lastHeight;


    /**
     * When false, onTouchEvent returns false at once and the touch is left to other views.
     */
    private boolean selected = true;

    /**
     * Centre the frame is scaled around, in parent coordinates: the mapped frame centre from
     * setViewCenter, or the midpoint of two mapped fingers.
     */
    private float[] center = new float[2];
    /**
     * Current and previous touch points mapped into parent space, plus the previous distance and
     * angle. The non-ROTATION gestures apply each step as the change from these values.
     */
    private float[] curTouch1 = new float[2];
    private float[] curTouch2 = new float[2];
    private float[] prevTouch1 = new float[2];
    private float prevDistance = 0F;
    private float prevRotation = 0F;

    public HighlightOKStickerView(@NonNull Context context, int mode) {
        this(context, null,mode);
    }

    public HighlightOKStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int mode) {
        this(context, attrs, 0,mode);
    }

    /**
     * The border and guide line are added before the icons, so the icons draw above them.
     * setLocation needs getLayoutParams() and, in setBorderviewLocation, a non-null contentView;
     * neither exists inside the constructor, so the first placement is posted 100 ms later.
     */
    public HighlightOKStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr);


        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();



        this.context = context;

        this.mode = mode;
        initBorderView();
        initDefaultIcon();
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLocation();
            }
        }, 100L);
    }


    /**
     * Screen position of this frame's centre: the parent's screen location plus getX/getY plus
     * half the size. This matches getRawX/getRawY, which the ROTATION rotate-handle gesture
     * measures against.
     */
    private PointF calculateCenterPoint() {
        int[] parentLocation = new int[2];

        ((FrameLayout) getParent()).getLocationOnScreen(parentLocation);

        // 计算子视图在屏幕中的中心坐标
        float centerX = parentLocation[0] + getX() + getWidth() / 2f;
        float centerY = parentLocation[1] + getY() + getHeight() / 2f;

        final float[] centerPoint = new float[]{centerX, centerY};
        midPoint.x =  centerPoint[0];
        midPoint.y = centerPoint[1];
        return midPoint;
    }


    /**
     * Combines only the horizontal difference with a constant 100 under the root, so the result is
     * never below 10 and dividing by oldDistance cannot hit zero. For example, a 30 px difference
     * gives sqrt(900 + 100), about 31.6.
     */
    private float calculateDistance(float result, float y, float rawX, float rawY) {
        //只用到x方向的差值
        double x = result - rawX;
        return (float) Math.sqrt(x * x + 100.0);
    }


    /**
     * Takes the frame centre through the view matrix into parent coordinates and leaves it in the
     * shared midPoint.
     */
    private PointF calculateMidPoint() {
        getMappedCenterPoint(midPoint, point, tmp);
        return midPoint;
    }


    /**
     * Angle in degrees from the raw point to (result, y), in the range -180 to 180 given by atan2.
     */
    private float calculateRotation(float result, float y, float rawX, float rawY) {
        final double radians = Math.atan2(y - rawY, result - rawX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Straight-line distance between two points that must already be in the same space, here both
     * mapped to parent coordinates.
     */
    private float calculateDistance(float[] point1, float[] point2) {
        double x = point1[0] - point2[0];
        double y = point1[1] - point2[1];

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Direction of point1 as seen from point2, in degrees from -180 to 180. The non-ROTATION
     * gestures add the change of this angle between events to lastRotation.
     */
    private float calculateRotation(float[] point1, float[] point2) {
        final double x = point1[0] - point2[0];
        final double y = point1[1] - point2[1];

        final double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }


    /**
     * Centre in local, untransformed coordinates; getMappedCenterPoint turns it into parent
     * coordinates.
     */
    private void getCenterPoint(@NonNull PointF result) {
        result.set(getWidth() * 1.0F / 2.0F, getHeight() * 1.0F / 2.0F);
    }

    private void getMappedCenterPoint(@NonNull PointF result, @NonNull float[] point, @NonNull float[] tmp) {
        getCenterPoint(result);
        tmp[0] = result.x;
        tmp[1] = result.y;
        getMappedPoints(point, tmp);
        result.set(point[0], point[1]);
    }


    private void getMappedPoints(@NonNull float[] dst, @NonNull float[] src) {
        getMatrix().mapPoints(dst, src);
    }


    /**
     * 隐藏选中框以及各个图标
     */
    private void hideBorderAndIcon() {
        // INVISIBLE keeps each icon's size and position, so isInIcon hit tests still work while
        // the icons are hidden during a drag or zoom.
        copyIcon.setVisibility(INVISIBLE);
        deleteIcon.setVisibility(INVISIBLE);
        scaleIcon.setVisibility(INVISIBLE);
        flipIcon.setVisibility(INVISIBLE);
        zoomIcon.setVisibility(INVISIBLE);

        borderView.setVisibility(INVISIBLE);
    }

    private void showBorderAndIcon() {
        copyIcon.setVisibility(VISIBLE);
        deleteIcon.setVisibility(VISIBLE);
        scaleIcon.setVisibility(VISIBLE);
        flipIcon.setVisibility(VISIBLE);
        zoomIcon.setVisibility(VISIBLE);

        borderView.setVisibility(VISIBLE);
    }

    private void initBorderView() {
        // The border is added first so that the content and icons added later draw on top of it.
        // The guide-line view is then brought to the front above the border.
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
        addView(borderView);


        //吸附辅助线
        adsorptionDivideLineView = new AdsorptionDivideLineView(context);
        addView(adsorptionDivideLineView);
        bringChildToFront(adsorptionDivideLineView);
    }

    /**
     * getLayoutParams() must already be set before this call. aspect comes from the frame size
     * minus the icon margin; for example, a 230 x 130 frame with a 30 px icon gives 200 / 100 = 2.
     */
    public void addContentView(View contentView) {

        this.contentView = contentView;


        //内容区域的宽高比
        aspect = (float) (getLayoutParams().width - ICON_WIDTH) / (float) (getLayoutParams().height - ICON_WIDTH);

        // The content's LayoutParams are sized before it is added, so it is attached with its
        // final size. It is only added when it has no parent yet.
        setContentViewLocation();

        if (contentView != null) {
            if (contentView.getParent() == null) {
                addView(contentView);
            }
        }

        //测试数据
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == ROTATION) {
                    String message = "addContentView: contentView " + getHeight();
                }
            }
        }, 500);


    }


    /**
     * Midpoint of the first two pointers in view-local coordinates; with fewer than two pointers,
     * or no event, it returns (0, 0).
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

    /**
     * All five icons share one LayoutParams of ICON_WIDTH square. Outside ROTATION only delete and
     * scale are added; ROTATION also adds flip, copy and zoom, and gives scaleIcon the rotation
     * drawable, making it the rotate handle.
     */
    private void initDefaultIcon() {
        copyIcon = new ImageView(context);
        deleteIcon = new ImageView(context);
        flipIcon = new ImageView(context);
        scaleIcon = new ImageView(context);
        zoomIcon = new ImageView(context);

        copyIcon.setScaleType(ImageView.ScaleType.CENTER);
        deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
        flipIcon.setScaleType(ImageView.ScaleType.CENTER);
        scaleIcon.setScaleType(ImageView.ScaleType.CENTER);
        zoomIcon.setScaleType(ImageView.ScaleType.CENTER);

        final LayoutParams lp = new LayoutParams(ICON_WIDTH, ICON_WIDTH);

        copyIcon.setLayoutParams(lp);
        deleteIcon.setLayoutParams(lp);
        flipIcon.setLayoutParams(lp);
        scaleIcon.setLayoutParams(lp);
        zoomIcon.setLayoutParams(lp);

        copyIcon.setImageDrawable(getResources().getDrawable(R.drawable.copy_icon));
        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.delete_icon));
        scaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.zoom_icon));

        if (mode == ROTATION) {
            flipIcon.setImageDrawable(getResources().getDrawable(R.drawable.flip_icon));
            scaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.rotation_icon));
            zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.zoom_icon));

            addView(flipIcon);
            addView(copyIcon);
            addView(zoomIcon);
        }

        addView(deleteIcon);
        addView(scaleIcon);
        invalidate();
    }


    /**
     * The first pointer's view-local coordinates are tested against the icon's bounds from its
     * getX/getY, edges included; both are in the frame's own space.
     */
    private boolean isInIcon(MotionEvent event, View copyIcon) {

        float left = copyIcon.getX();
        float right = copyIcon.getX() + copyIcon.getWidth();
        float top = copyIcon.getY();
        float bottom = copyIcon.getY() + copyIcon.getHeight();
        if (event.getX(0) >= left && event.getX(0) <= right && event.getY(0) >= top && event.getY(0) <= bottom) {
            return true;
        }
        return false;
    }

    /**
     * Changes only the width, scaled from oldW, and moves X so the frame widens evenly around its
     * position at the start of the gesture. For example, oldW 200 and a ratio of 1.2 give 240 and
     * X = lastX - 20. A result below MIN_WIDTH is ignored.
     */
    private void resize(float lastLenght) {
        final LayoutParams lp = (LayoutParams) getLayoutParams();
        final int newWidth = (int) (oldW * lastLenght);
        //宽度不能小于最小值
        if (newWidth < MIN_WIDTH) {
            return;
        }
        int dx = (newWidth - oldW) / 2;
        setX(lastX - dx);


        lp.width = newWidth;
        setLayoutParams(lp);

    }


    private void scale(float scale) {
        // The listener hears the requested factor before the size limits below are checked, so it
        // is told even about steps that are then rejected.
        if (operationListener != null) {
            operationListener.onScale(this, scale);
        }

        final LayoutParams lp = (LayoutParams) getLayoutParams();

        // The content part of the width is scaled and the icon margin is added back; the height
        // comes from aspect, so the content keeps its ratio.
        int newWidth = (int) ((lp.width - ICON_WIDTH) * scale) + ICON_WIDTH;
        int newHeight = (int) ((lp.width - ICON_WIDTH) / aspect + ICON_WIDTH);

        // Shrinking stops when the width or new height falls under 1.5 icons, but scale > 1 still
        // passes, so a frame at the limit can still grow.
        if (lp.width < (int) (1.5F * ICON_WIDTH) || newHeight < (int) (1.5F * ICON_WIDTH)) {
            //第二个条件可以防止Y方向,缩小得太离谱
            if (scale <= 1) {
                return;
            }
        }

        lp.width = newWidth;
        lp.height = newHeight;
        // Re-centres the resized frame on center[], which the caller sets first (the pinch
        // midpoint or the mapped frame centre).
        setX(center[0] - newWidth / 2f);
        setY(center[1] - lp.height / 2f);


        setLayoutParams(lp);

    }

    /**
     * Returns the accumulated gesture value; it can differ from getRotation() after an angle has
     * been snapped.
     */
    public float getRotationDegrees() {
        return lastRotation;
    }


    /**
     * 设置边框
     */
    private void setBorderviewLocation() {

        // The border covers the content area plus BORDER_WIDTH on each side. In ROTATION the
        // height leaves out the half-icon top inset and the full-icon bottom strip. For example, a
        // 230 px wide frame with a 30 px icon gives 200 + 10 = 210.
        LayoutParams lp ;
        if (mode == ROTATION) {
            lp = new LayoutParams(getLayoutParams().width -ICON_WIDTH + BORDER_WIDTH * 2, getLayoutParams().height - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE + BORDER_WIDTH * 2);

        } else {
            lp = new LayoutParams(getLayoutParams().width -ICON_WIDTH + BORDER_WIDTH * 2, getLayoutParams().height - ICON_WIDTH + BORDER_WIDTH * 2);

        }
        OKStickerView.setLayoutParamsIfResized(borderView, lp);

        //从里面的图片,左上角位置算起算起
        borderView.setX(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);
        borderView.setY(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);


        //每次也要纠正, adsorptionDivideLineView 中心点的偏移,以保证辅助线可以旋转中心点
        int lineWidthHeight = Math.max(getLayoutParams().width ,getLayoutParams().height );
        LayoutParams lp2 = new LayoutParams(lineWidthHeight, lineWidthHeight );
        OKStickerView.setLayoutParamsIfResized(adsorptionDivideLineView, lp2);
        // Centres the square on the content: for example, a 230 px side and 200 px wide content
        // give X = -15 + 15 = 0.
        adsorptionDivideLineView.setX(-(lineWidthHeight - contentView.getWidth()) / 2f + CONTENT_EDGE_DISTANCE);
        adsorptionDivideLineView.setY(-(lineWidthHeight - contentView.getHeight()) / 2f + CONTENT_EDGE_DISTANCE);


        bringChildToFront(adsorptionDivideLineView);
    }

    /**
     * 设置内容组件的位置
     */
    private void setContentViewLocation() {

        if (contentView != null) {
            // The content's own FrameLayout params are reused when it has them; other types are
            // converted, and missing params start at 0 x 0.
            final ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            LayoutParams lp2 = (lp != null) ? ((lp instanceof LayoutParams) ? (LayoutParams) contentView.getLayoutParams() : new LayoutParams(lp)) : new LayoutParams(0, 0);
            int oldWidth = lp2.width, oldHeight = lp2.height;
            // The content fills the frame minus one icon width in each dimension. In ROTATION the
            // height is WRAP_CONTENT, so the text decides it and onLayout then fits the frame
            // height to it.
            lp2.width = getLayoutParams().width - ICON_WIDTH;
            lp2.height = getLayoutParams().height - ICON_WIDTH;

            if (mode == ROTATION) {
                lp2.height = LayoutParams.WRAP_CONTENT;
            }
            // setLayoutParams requests a new layout, so it runs only when the params object is new
            // or the size actually changed.
            if (lp2 != lp || lp2.width != oldWidth || lp2.height != oldHeight) contentView.setLayoutParams(lp2);

            contentView.setX(ICON_WIDTH / 2);
            contentView.setY(ICON_WIDTH / 2);
        }
    }


    /**
     * 设置图标位置
     */
    private void setIconLocation() {
        copyIcon.setX(0);
        copyIcon.setY(0);

        if (mode == ROTATION) {

            deleteIcon.setX(getLayoutParams().width - ICON_WIDTH);
            deleteIcon.setY(0);
            scaleIcon.setX((getLayoutParams().width - ICON_WIDTH) / 2f);
            scaleIcon.setY(getLayoutParams().height - CONTENT_BOTTOM_EDGE_DISTANCE);
            flipIcon.setX(0);
            flipIcon.setY(getLayoutParams().height - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE);

            zoomIcon.setX(getLayoutParams().width - ICON_WIDTH);
            zoomIcon.setY(getLayoutParams().height - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE);

        } else {
            deleteIcon.setX(0);
            deleteIcon.setY(0);
            scaleIcon.setX(getLayoutParams().width - ICON_WIDTH);
            scaleIcon.setY(getLayoutParams().height - ICON_WIDTH);
            flipIcon.setX(0);
            flipIcon.setY(getLayoutParams().height - ICON_WIDTH);
        }


        // Brought to the front in this order, so zoomIcon ends up frontmost; the hit order in
        // onTouchEvent does not depend on this.
        bringChildToFront(copyIcon);
        bringChildToFront(deleteIcon);
        bringChildToFront(scaleIcon);
        bringChildToFront(flipIcon);
        bringChildToFront(zoomIcon);
    }

    protected void handleMove(MotionEvent event) {


        switch (currentMode) {
            case ActionMode.ZOOM_WITH_TWO_FINGER:
                // ROTATION pinch: the angle between the two mapped fingers, minus the angle at
                // ACTION_POINTER_DOWN, is added to the rotation the frame had then.
                if (mode == ROTATION) {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);

                    float[] array1 = new float[]{x1, y1};
                    float[] array2 = new float[]{x2, y2};
                    getMatrix().mapPoints(array1);
                    getMatrix().mapPoints(array2);
                    float mrotatation = GeometryUtils.angleBetweenPoints(array1, array2);

                    float rott = downRotation + mrotatation - downAngle;
                    // Java's % keeps the sign, so angles near a multiple of 45 on either side snap
                    // and show the guide. For example, 46 gives 45; 88 has remainder 43, giving 88
                    // + 45 - 43 = 90; -88 gives -88 + 43 - 45 = -90.
                    float remainder = rott % 45f;
                    if (Math.abs(remainder) < 3) {
                        rott = rott - remainder;
                        adsorptionDivideLineView.setShowLine(true, rott);
                    } else if (Math.abs(remainder) > 42) {
                        if (rott > 0) {
                            rott = rott + 45f - remainder;
                        } else {
                            rott = rott - remainder - 45f;
                        }
                        adsorptionDivideLineView.setShowLine(true, rott);
                    } else {
                        adsorptionDivideLineView.setShowLine(false, 0f);
                    }

                    setRotation(rott);

                    // The ratio of the current finger distance to the distance at
                    // ACTION_POINTER_DOWN (both unmapped) scales the start size and font. For
                    // example, fingers going from 100 to 150 px apart turn a 230 px frame with a
                    // 30 px icon into 330 px.
                    float cuurentDistance = GeometryUtils.distanceBetweenCoords(lastX1, lastY1, lastX2, lastY2);
                    //当前距离
                    float newDistance = GeometryUtils.distanceBetweenCoords(x1, y1, x2, y2);

                    float zoomValue = newDistance / cuurentDistance;
                    float fontSize = downTextSize * zoomValue;
                    ViewGroup.LayoutParams lp = getLayoutParams();

                    int newWidth = (int) ((downWidth - ICON_WIDTH) * zoomValue + ICON_WIDTH)  ;
                    int newHeight = (int) ((downHeight - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE) * zoomValue + CONTENT_EDGE_DISTANCE  + CONTENT_BOTTOM_EDGE_DISTANCE)  ;
                    // A step outside the limits leaves size and font unchanged and only sends a
                    // prompt; "Maximum" wins when the font limit is also exceeded.
                    if (newWidth < MIN_WIDTH || newHeight < MIN_HEIGHT || fontSize > MAX_TEXT_SIZE) {
                        if (fontSize > MAX_TEXT_SIZE ) {
                            if (operationListener != null) {
                                operationListener.showPrompt("Maximum");
                            }
                        }else{
                            if (operationListener != null) {
                                operationListener.showPrompt("Minimum");
                            }
                        }
                    } else {
                        // In this mode the content must be a NewHighlightShaderTextView; the font
                        // is set from the scaled pixel size through DisplayUtils.
                        NewHighlightShaderTextView shaderTextView = (NewHighlightShaderTextView) contentView;
                        shaderTextView.setTextSize(DisplayUtils.pxToSpRounded(fontSize) - 0.5f);

                        // Moving by half the growth since the last accepted step keeps the centre
                        // fixed; for example, width 230 to 330 moves X left by 50.
                        setX(getX() - (newWidth - lastWidth) / 2f);
                        setY(getY() - (newHeight - lastHeight) / 2f);

                        lp.width = newWidth;
                        lp.height = newHeight;
                        setLayoutParams(lp);

                        lastWidth = newWidth;
                        lastHeight = newHeight;
                    }

                    setLocation();
                } else {
                    float distance = calculateDistance(curTouch1, curTouch2);
                    float rotate = calculateRotation(curTouch1, curTouch2);

                    // The pinch midpoint in parent space becomes the centre that scale()
                    // re-centres on, so the frame follows the fingers.
                    center[0] = curTouch1[0] / 2 + curTouch2[0] / 2;
                    center[1] = curTouch1[1] / 2 + curTouch2[1] / 2;

                    lastRotation += (rotate - prevRotation);
                    //纠正角度
                    if (Math.abs(lastRotation) <= 2 || (Math.abs(lastRotation) >= 358 && Math.abs(lastRotation) <= 360f)) {
                        setRotation(0f);
                    } else if ((lastRotation >= 88 && lastRotation <= 92f) || (lastRotation >= -272 && lastRotation <= -268f)) {
                        setRotation(90f);
                    } else if ((lastRotation >= 178 && lastRotation <= 182f) || (lastRotation >= -182 && lastRotation <= -178f)) {
                        setRotation(180f);
                    } else if ((lastRotation >= 268 && lastRotation <= 272f) || (lastRotation >= -92 && lastRotation <= -88f)) {
                        setRotation(270f);
                    } else {
                        setRotation(lastRotation);
                    }
                    setRotation(lastRotation);


                    // A step-to-step ratio: distance is compared with the previous event's
                    // distance, not with the distance at the start.
                    float scale = distance / prevDistance;
                    final LayoutParams lp = (LayoutParams) getLayoutParams();
                    //防止文字缩小到最小的时候
                    float minScale = DisplayUtils.dpToPx(40.0F);
                    float minADeltaHeight = DisplayUtils.dpToPx(20.0F);

                    // The content is kept at least dpToPx(40) wide and dpToPx(20) high. A step
                    // that would cross a limit is cut to land exactly on it, and distance is
                    // rewritten so the next ratio starts from the clamped size.
                    if ((lp.width - ICON_WIDTH) * scale < minScale) {
                        scale = minScale / (lp.width - ICON_WIDTH);
                        distance = prevDistance * scale;
                    } else if ((lp.height - ICON_WIDTH) * scale < minADeltaHeight) {
                        scale = minADeltaHeight / (lp.height - ICON_WIDTH);
                        distance = prevDistance * scale;
                    }

                    scale(scale);
                    resetLocation();
                    //复位数值
                    prevRotation = rotate;
                    prevDistance = distance;
                }

                break;

            case ActionMode.ICON:
                // Refreshes center[] to the mapped frame centre; both branches measure the finger
                // against it.
                setViewCenter();
                if (mode == ROTATION) {
                    float[] array2 = new float[2];
                    // midPoint holds the screen-space centre from calculateCenterPoint at
                    // ACTION_DOWN, so it is comparable to the raw finger position. The same
                    // 45-degree snapping as the pinch gesture follows.
                    array2[0] = midPoint.x;
                    array2[1] = midPoint.y;


                    float mrotatation = GeometryUtils.angleBetweenPoints(array2,
                            new float[]{event.getRawX(), event.getRawY()});

                    float rotatation = downRotation + (mrotatation - downAngle);
                    //接近45度的倍数时吸附,并显示辅助线
                    float rotationDivide = rotatation % 45f;
                    if (Math.abs(rotationDivide) < 3) {
                        rotatation = rotatation - rotationDivide;
                        adsorptionDivideLineView.setShowLine(true, rotatation);
                    } else if (Math.abs(rotationDivide) > 42) {
                        if (rotatation > 0) {
                            rotatation = rotatation + 45f - rotationDivide;
                        } else {
                            rotatation = rotatation - rotationDivide - 45f;
                        }
                        adsorptionDivideLineView.setShowLine(true, rotatation);

                    } else {
                        adsorptionDivideLineView.setShowLine(false, 0f);
                    }

                    setRotation(rotatation);
                    setLocation();
                } else {
                    // Non-ROTATION handle: the change in angle around the centre rotates the
                    // frame, and the distance ratio scales it. Within 2 degrees of a right angle
                    // the displayed rotation snaps, while lastRotation keeps the unsnapped total.
                    float distance = calculateDistance(center, curTouch1);
                    float rotate = calculateRotation(center, curTouch1);
                    lastRotation += (rotate - prevRotation);
                    //纠正角度
                    if (Math.abs(lastRotation) <= 2 || (Math.abs(lastRotation) >= 358 && Math.abs(lastRotation) <= 360f)) {
                        setRotation(0f);
                    } else if ((lastRotation >= 88 && lastRotation <= 92f) || (lastRotation >= -272 && lastRotation <= -268f)) {
                        setRotation(90f);
                    } else if ((lastRotation >= 178 && lastRotation <= 182f) || (lastRotation >= -182 && lastRotation <= -178f)) {
                        setRotation(180f);
                    } else if ((lastRotation >= 268 && lastRotation <= 272f) || (lastRotation >= -92 && lastRotation <= -88f)) {
                        setRotation(270f);
                    } else {
                        setRotation(lastRotation);
                    }

                    scale(distance / prevDistance);
                    resetLocation();
                    //复位数值
                    prevRotation = rotate;
                    prevDistance = distance;
                }

                break;

            case ActionMode.DRAG:
                // The icons stay hidden while dragging; ACTION_UP shows them again.
                hideBorderAndIcon();
                // Moves by the finger's change in parent space since the previous event, so
                // dragging follows the finger even when the frame is rotated.
                float leftMargin = getX() + curTouch1[0] - prevTouch1[0];
                float topMargin = getY() + curTouch1[1] - prevTouch1[1];
                setX(leftMargin);
                setY(topMargin);

                resetLocation();

                if (operationListener != null) {
                    // Reports the start position plus the total raw displacement since
                    // ACTION_DOWN; for example, X 100 and a 40 px drag to the right give 140.
                    float newX = lastX+  event.getRawX() - downX;
                    float newY = lastY + event.getRawY() - downY;
                    operationListener.onMove(this, newX, newY);
                }
                break;

            case ActionMode.LEFT_BOTTOM_ICON://左下角图标
                if (mode == ROTATION) {
                    // Flip-icon drag in ROTATION: the current horizontal distance divided by the
                    // distance at ACTION_DOWN is passed to resize. For example, 150 against about
                    // 100.5 gives about 1.49.
                    float distance3 = calculateDistance(midPoint.x, midPoint.y, event.getRawX(), event.getRawY());
                    float scale = distance3 / oldDistance;
                    String string = "handleMove: " + scale;
                    resize(scale);
                    setLocation();
                }
                break;
            case ActionMode.ZOOM://缩放按钮
                // The frame's screen centre is recomputed each move from the current getX/getY;
                // the zoom steps shift these to keep the centre in place.
                int oldWidth = getWidth();
                int oldHeight = getHeight();

                int[] parentLocation = new int[2];
                ((FrameLayout) getParent()).getLocationOnScreen(parentLocation);

                // 计算子视图在屏幕中的中心坐标
                float centerX = getX() + oldWidth / 2f + parentLocation[0];
                float centerY = getY() + oldHeight / 2f + parentLocation[1];

                float moveX = event.getRawX();
                float moveY = event.getRawY();

                float lastDx = lastRawX - centerX;
                float lastDy = lastRawY - centerY;
                float moveDx = moveX - centerX;
                float moveDy = moveY - centerY;

                double distance1 = Math.sqrt(lastDx * lastDx + lastDy * lastDy);

                double distance2 = Math.sqrt(moveDx * moveDx + moveDy * moveDy);


                //放大的倍数
                float zoomValue = (float) (distance2 / distance1);

                int newWidth = (int) ((downWidth - ICON_WIDTH) * zoomValue + ICON_WIDTH);
                int newHeight = (int) ((downHeight - CONTENT_EDGE_DISTANCE - CONTENT_BOTTOM_EDGE_DISTANCE) * zoomValue +CONTENT_EDGE_DISTANCE + CONTENT_BOTTOM_EDGE_DISTANCE)  ;
                float fontSize = downTextSize * zoomValue;


                ViewGroup.LayoutParams lp3 = getLayoutParams();

                if (newWidth < MIN_WIDTH || newHeight < MIN_HEIGHT || fontSize > MAX_TEXT_SIZE) {
                    if (fontSize > MAX_TEXT_SIZE) {
                        if (operationListener != null) {
                            operationListener.showPrompt("Maximum");
                        }
                    }else{
                        if (operationListener != null) {
                            operationListener.showPrompt("Minimum");
                        }
                    }
                } else {

                    //改变字号有小数点,所以缩放可能有误差
                    NewHighlightShaderTextView shaderTextView = (NewHighlightShaderTextView) contentView;

                    shaderTextView.setTextSize(DisplayUtils.pxToSpRounded(fontSize) - 0.5f);

                    setX(getX() - (newWidth - lastWidth) / 2f);
                    setY(getY() - (newHeight - lastHeight) / 2f);
                    lp3.width = newWidth;
                    lp3.height = newHeight;

                    setLayoutParams(lp3);



                    lastWidth = newWidth;
                    lastHeight = newHeight;

                    setLocation();
                }

            default:
                break;
        }
    }

    private void setViewCenter() {
        // Centre from the layout-params size, mapped through the view matrix into parent
        // coordinates.
        center[0] = getLayoutParams().width   / 2f;
        center[1] = getLayoutParams().height  / 2f;

        getMatrix().mapPoints(center);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!selected) {
            return false;
        }

        // The first pointer is mapped to parent space on every event. The second is updated only
        // while two or more pointers are down; otherwise it keeps its last value.
        curTouch1[0] = event.getX();
        curTouch1[1] = event.getY();
        getMatrix().mapPoints(curTouch1);

        if (event.getPointerCount() >= 2) {
            curTouch2[0] = event.getX(1);
            curTouch2[1] = event.getY(1);
            getMatrix().mapPoints(curTouch2);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:

                // Every gesture starts from the current rotation, position and raw touch point;
                // later steps are measured from these.
                lastRotation = getRotation();
                donwClickTime = System.currentTimeMillis();
                startX = event.getRawX();
                startY = event.getRawY();
                lastX = getX();
                lastY = getY();
                downX = startX;
                downY = startY;


                // Icons are tested in the order scale, flip, zoom, and only while the icons are
                // shown. A press anywhere else, including on delete or copy, starts a DRAG;
                // ACTION_UP later resolves it as a tap.
                if (isInIcon(event, scaleIcon) && isShowBorderAndIcon) {
                    currentMode = ActionMode.ICON;
                    setViewCenter();

                    // Start distance and angle for the non-ROTATION handle, measured from the
                    // mapped centre in parent space.
                    prevDistance = calculateDistance(center, curTouch1);
                    prevRotation = calculateRotation(center, curTouch1);
                    // midPoint first holds the parent-space centre used for oldDistance. It is
                    // then replaced by the screen-space centre, which downAngle is measured from
                    // so the angle matches raw finger positions.
                    midPoint = calculateMidPoint();


                    oldDistance = calculateDistance(midPoint.x, midPoint.y, event.getRawX(), event.getRawY());

                    oldRotation = calculateRotation(midPoint.x, midPoint.y, event.getRawX(), event.getRawY());
                    this.oldW = getWidth();
                    this.oldH = getHeight();

                    midPoint = calculateCenterPoint();
                    downRotation = getRotation();
                    float[] array = new float[2];
                    array[0] = midPoint.x;
                    array[1] = midPoint.y;
                    downAngle = GeometryUtils.angleBetweenPoints(array, new float[]{event.getRawX(), event.getRawY()});

                    hideBorderAndIcon();

                } else if (isInIcon(event, flipIcon) && isShowBorderAndIcon) {
                    currentMode = ActionMode.LEFT_BOTTOM_ICON;


                    setViewCenter();

                    prevDistance = calculateDistance(center, curTouch1);
                    prevRotation = calculateRotation(center, curTouch1);
                    midPoint = calculateMidPoint();


                    oldDistance = calculateDistance(midPoint.x, midPoint.y, event.getRawX(), event.getRawY());

                    oldRotation = calculateRotation(midPoint.x, midPoint.y, event.getRawX(), event.getRawY());
                    this.oldW = getWidth();
                    this.oldH = getHeight();

                } else if (isInIcon(event, zoomIcon) && isShowBorderAndIcon) {
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    lastWidth = getWidth();
                    lastHeight = getHeight();
                    downWidth = getWidth();
                    downHeight = getHeight();
                    // The zoom icon is only added in ROTATION, where the content must be a
                    // NewHighlightShaderTextView to read its font size.
                    downTextSize = ((NewHighlightShaderTextView) contentView).getTextSizeInPx();


                    currentMode = ActionMode.ZOOM;

                    hideBorderAndIcon();
                }else {
                    currentMode = ActionMode.DRAG;
                }

                if (touchCallback != null) {

                    touchCallback.onTouchDown();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While the icons are hidden, moves are not handled and false is returned.
                if (!isShowBorderAndIcon) {
                    return false;
                }
                handleMove(event);

                invalidate();
                break;

            case MotionEvent.ACTION_UP://判断有没点击操作
                long currentTime = System.currentTimeMillis();

                //拖动或拖动图标结束后,重新显示边框和图标
                if (currentMode == ActionMode.ZOOM || currentMode == ActionMode.ICON || currentMode == ActionMode.DRAG) {
                    if (isShowBorderAndIcon) {
                        showBorderAndIcon();
                    }
                }
                if (currentMode == ActionMode.DRAG) {
                    // A DRAG whose raw movement stayed under touchSlop on both axes is treated as
                    // a tap, and the icon under the finger decides what it means.
                    if (Math.abs(event.getRawX() - startX) < touchSlop && Math.abs(event.getRawY() - startY) < touchSlop) {
                        currentMode = ActionMode.CLICK;

                        if (isInIcon(event, deleteIcon)) {
                            if (operationListener != null) {
                                if (isShowBorderAndIcon) {
                                    operationListener.onDeleteClick(this);
                                }
                            }
                        } else if (isInIcon(event, copyIcon)) {
                            if (operationListener != null) {
                                operationListener.onStickerCropClick(this);
                            }
                        } else if (isInIcon(event, flipIcon) || isInIcon(event, scaleIcon)) {
                            //点在这两个图标上时不触发点击
                        } else if (currentTime - lastClickTime < minClickDelayTime) {
                            if (operationListener != null) {
                                operationListener.onStickerDoubleClick(this);
                            }
                        } else if (currentTime - donwClickTime < minClickDelayTime) {
                            if (operationListener != null) {
                                operationListener.onStickerClick(this);
                            }
                        }
                    }
                }
                // The guide line is hidden at the end of every gesture. lastClickTime is updated
                // after drags too, not only after taps.
                adsorptionDivideLineView.setShowLine(false, 0f);
                currentMode = ActionMode.NONE;
                lastClickTime = currentTime;

                if (operationListener != null) {
                    operationListener.onTouchUp();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Only touchCallback is told; currentMode and icon visibility are left unchanged.
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; the remaining moves fall to NONE
                // and do nothing until the next ACTION_DOWN.
                currentMode = ActionMode.NONE;
                if (isShowBorderAndIcon) {
                    showBorderAndIcon();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                if (mode == ROTATION) {
                    currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                    // The ROTATION pinch measures distance from unmapped positions and its
                    // starting angle from mapped positions, and also stores the size and font it
                    // will scale.
                    lastX1 = event.getX(0);
                    lastY1 = event.getY(0);
                    lastX2 = event.getX(1);
                    lastY2 = event.getY(1);

                    //双指缩放要记录这些数值
                    lastWidth = getWidth();
                    lastHeight = getHeight();
                    downWidth = getWidth();
                    downHeight = getHeight();

                    final float[] array1 = new float[]{lastX1, lastY1};
                    final float[] array2 = new float[]{lastX2, lastY2};

                    getMatrix().mapPoints(array1);
                    getMatrix().mapPoints(array2);
                    downAngle = GeometryUtils.angleBetweenPoints(array1, array2);
                    downRotation = getRotation();

                    NewHighlightShaderTextView shaderTextView = (NewHighlightShaderTextView) contentView;
                    downTextSize = shaderTextView.getTextSizeInPx();


                } else {

                    currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                    // Non-ROTATION pinch: start distance and angle between the two mapped fingers.
                    prevDistance = calculateDistance(curTouch1, curTouch2);
                    prevRotation = calculateRotation(curTouch1, curTouch2);
                }


                break;
            default:
                break;
        }


        // Stored after the event is handled, so the next DRAG step moves only by the change since
        // this event.
        prevTouch1[0] = curTouch1[0];
        prevTouch1[1] = curTouch1[1];

        return true;
    }



    /**
     * Runs the same three steps as setLocation in a different order. The icons and border read the
     * frame params, and the border also reads the content's laid-out size.
     */
    public void resetLocation() {
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
    }


    public void resetLocationWidthCenterContentViewSize(int contentOKsEditViewW, int contentOKsEditViewH) {
        // Only the width follows the content; the height is kept. Here aspect is the full frame
        // ratio including margins. The frame is then re-centred on the centre mapped by
        // setViewCenter.
        getLayoutParams().width = ICON_WIDTH + contentOKsEditViewW;
        aspect = getLayoutParams().width * 1.0f / getLayoutParams().height;
        resetLocation();
        setViewCenter();
        setX(center[0] - getLayoutParams().width / 2f);
        setY(center[1] - getLayoutParams().height / 2f);

    }

    public void resetLocationWidthContentViewSize(float aspect) {
        this.aspect = aspect;

        final ViewGroup.LayoutParams lp = getLayoutParams();
        // Height follows from the width and the given ratio; for example, width 230, a 30 px icon
        // and aspect 2 give 100 + 30 = 130.
        lp.height = (int) ((lp.width - ICON_WIDTH) / this.aspect + ICON_WIDTH);

        resetLocation();
    }

    /**
     * resetLocationWidthContentViewSize加的重载
     *
     * @param contentWidth
     */
    public void resetLocationWidthContentViewSize(int contentWidth, int contentHeight) {
        // Frame size is the content size plus the icon margin; for example, content 200 x 100 with
        // a 30 px icon gives 230 x 130 and aspect 2.
        getLayoutParams().width = ICON_WIDTH + contentWidth;
        getLayoutParams().height = ICON_WIDTH + contentHeight;
        aspect = contentWidth * 1.0f / contentHeight;
        resetLocation();
    }

    public void saveLocation() {
        if (contentView != null) {
            // Stores the frame's position (cut to int), full size including icon margins, and
            // rotation into the content's element. Constraints is created when absent. Modes other
            // than TEXT and STICKER write nothing.
            if (mode == TEXT) {
                final NewHighlightShaderTextView view = (NewHighlightShaderTextView) contentView;

                if (view.getTextElement().constraints == null) {
                    view.getTextElement().constraints = new Constraints();
                }
                view.getTextElement().constraints.x = (int) getX();
                view.getTextElement().constraints.y = (int) getY();
                view.getTextElement().constraints.w = getWidth();
                view.getTextElement().constraints.h = getHeight();
                view.getTextElement().roration = getRotation();

            } else if (mode == STICKER) {
                final HighlightStickerImageView view = (HighlightStickerImageView) contentView;
                if (view.stickerElement.constraints == null) {
                    view.stickerElement.constraints = new Constraints();
                }
                view.stickerElement.constraints.x = (int) getX();
                view.stickerElement.constraints.y = (int) getY();
                view.stickerElement.constraints.w = getWidth();
                view.stickerElement.constraints.h = getHeight();
                view.stickerElement.roration = getRotation();
            }
        }
    }


    public View getContentView() {
        return contentView;
    }

    public void setLocation() {
        setContentViewLocation();

        setIconLocation();

        setBorderviewLocation();
    }


    public void setOperationListener(OnOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * showPrompt receives "Maximum" or "Minimum" when a zoom step is rejected. onScale is called
     * before scale() checks its limits.
     */
    public interface OnOperationListener {
        void onDeleteClick(HighlightOKStickerView stickerView);

        void onStickerClick(HighlightOKStickerView stickerView);

        void onStickerDoubleClick(HighlightOKStickerView stickerView);

        void onStickerCropClick(HighlightOKStickerView stickerView);

        void onStickerExtraClick(HighlightOKStickerView stickerView);

        void onTouchUp();

        void onMove(HighlightOKStickerView stickerView, float moveX, float moveY);

        void onScale(HighlightOKStickerView stickerView, float newScale);

        void showPrompt(String text);
    }

    public void setShowBorderAndIcon(boolean isShowBorderAndIcon) {
        // Turning the icons on also resets the alpha to 1; turning them off leaves the alpha as it
        // is.
        if (isShowBorderAndIcon) {
            setAlpha(1f);
        }
        this.isShowBorderAndIcon = isShowBorderAndIcon;
        final int visibility = (isShowBorderAndIcon ? VISIBLE : INVISIBLE);
        copyIcon.setVisibility(visibility);
        deleteIcon.setVisibility(visibility);
        scaleIcon.setVisibility(visibility);
        flipIcon.setVisibility(visibility);
        zoomIcon.setVisibility(visibility);
        borderView.setVisibility(visibility);
    }

    public boolean isShowBorderAndIcon() {
        return isShowBorderAndIcon;
    }

    public void showExtraButton() {
        // Adds flipIcon only if it is not already a child; outside ROTATION this is the only way
        // it gets added, at the bottom-left place from setIconLocation.
        if (flipIcon.getParent() == null) {
            addView(flipIcon);
        }
    }

    public void setTouchCallback(@Nullable TouchActionCallback callback) {
        touchCallback = callback;
    }

    /**
     * onTouchDown fires on every ACTION_DOWN but onTouchUp only on ACTION_CANCEL; a normal release
     * goes to OnOperationListener.onTouchUp instead.
     */
    public interface TouchActionCallback {
        void onTouchDown();
        void onTouchUp();
    }

    public float getContentW() {
        // Content size as the frame minus one icon width, matching the layout used outside
        // ROTATION.
        return getWidth() - ICON_WIDTH;
    }

    public float getContentH() {
        return getHeight() - ICON_WIDTH;

    }

    public PointF getOriginalPoint() {
        // Top-left of the content in parent coordinates, without the frame's rotation.
        return new PointF(getX() + CONTENT_EDGE_DISTANCE, getY() + CONTENT_EDGE_DISTANCE);
    }


    public void setSelect(boolean isSelect) {
        selected = isSelect;
    }



    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }


    @Override
    public void setRotation(float rotationDegrees) {
        super.setRotation(rotationDegrees);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // In ROTATION the frame height follows the wrapped content height plus the top and bottom
        // insets; for example, 100 px of text with a 30 px icon gives 100 + 15 + 30 = 145.
        if (mode == ROTATION) {
            LayoutParams lp = (LayoutParams) getLayoutParams();
            int oldHeight = lp.height;

            lp.height = mode == ROTATION ? contentView.getHeight() + CONTENT_EDGE_DISTANCE + CONTENT_BOTTOM_EDGE_DISTANCE : contentView.getHeight() + ICON_WIDTH;
            // setLayoutParams runs only when the height changed, so a layout pass does not set off
            // another one with the same size.
            if (lp.height != oldHeight) {
                setLayoutParams(lp);
            }
            invalidate();



            //重置图标等的位置
            setLocation();
        }

    }
}
