/*
 * Shows a full-screen crop editor for one media element: a rotated crop frame that holds the
 * element's image, a blended mask overlay and a border with resize handles, all placed from the
 * element's outer and inner geometry. Touches are routed by hand: a press is hit-tested against
 * the bottom bar, then the border (with an enlarged margin), then the image, and later events of
 * the same gesture go to whichever target took the press. Border callbacks resize the frame around
 * the corner captured on press, while image callbacks pan and zoom the photo inside it, always
 * keeping the photo covering the frame. After each change the blend overlay and border are
 * re-synced to the image and frame, and confirm reports both rectangles through the Callback.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilaren.instories.R;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;

import com.prilaren.instories.util.GuideHelper;

/**
 * Built only in code with its element, bitmaps and edit offsets; without the standard view
 * constructors it cannot be inflated from XML, which this lint suppression accepts.
 */
@SuppressLint("ViewConstructor")
public class ImageEditCropView extends FrameLayout {

    /**
     * Scratch matrix reused for every forwarded event, so each touch inverts view matrices into it
     * instead of allocating a new Matrix.
     */
    private Matrix invertMatrix = new Matrix();

    /**
     * Which child took the current gesture's press: 0 means none, otherwise one of the two
     * constants below; set on ACTION_DOWN and read for every later event.
     */
    private int dispatchToChild = 0;
    private static final int DISPATCH_TO_BORDER = 1;
    private static final int DISPATCH_TO_ALPHA_IMAGE = 2;

    /**
     * Smallest frame side a resize may shrink to; 10 dp converted to pixels once, when the class
     * loads.
     */
    private static final int MIN_LENGTH = DisplayUtils.dpToPx(10.0F);

    /**
     * Offset of the edit view inside this editor; added to the element's outer position on
     * placement and subtracted again when reporting the crop.
     */
    private Context mContext;
    private Bitmap bitmap;
    private Bitmap maskBitmap;
    private float editViewX;
    private float editViewY;
    private MediaElement element;

    private FrameLayout flContent;
    /**
     * The crop frame: a rotated container sized to the element's outer box, holding the image,
     * blend overlay and border in that z-order.
     */
    private FrameLayout parent;
    private ImageEditCropImageView alphaImageView;
    private ImageEditCropBlendImageView blendImageView;
    private ImageEditCropBorderView borderView;
    private FrameLayout flBottom;

    private ImageView ivCancel;
    private ImageView ivConfirm;
    private TextView tvCrop;
    private TextView tvReset;

    private Callback callback;

    /**
     * Width of the image after the last accepted zoom step; each zoom multiplies this, not the
     * width at press time.
     */
    private int lastWidth;

    // 刚按下时 元素的宽高
    private int downWidth;
    private int downHeight;

    // 刚按下时 元素四个角的真实位置
    private float[] downRealLeftTop = new float[2];
    /**
     * Corners of the frame as rotated on screen, captured on press; resize handles use the corner
     * opposite the dragged edge as a fixed anchor.
     */
    private float[] downRealRightBottom = new float[2];
    private float[] downRealLeftBottom = new float[2];
    private float[] downRealRightTop = new float[2];

    /**
     * Takes the element whose outer and inner boxes place the frame and photo, the photo bitmap,
     * the mask bitmap for the blend overlay, and the edit view's offset; everything is built right
     * away in init.
     */
    public ImageEditCropView(@NonNull Context mContext, MediaElement element, Bitmap bitmap, Bitmap maskBitmap, float editViewX, float editViewY) {
        super(mContext);
        this.mContext = mContext;
        this.element = element;
        this.bitmap = bitmap;
        this.maskBitmap = maskBitmap;
        this.editViewX = editViewX;
        this.editViewY = editViewY;

        init();
    }

    /**
     * Inflates the layout, then builds the frame and its three children from the element's
     * geometry and wires their callbacks; the order of addView calls sets the z-order, with the
     * border topmost.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_image_edit_crop, this);

        flContent = rootView.findViewById(R.id.fl_content);
        flBottom = rootView.findViewById(R.id.fl_bottom);

        ivCancel = rootView.findViewById(R.id.iv_cancel);
        ivConfirm = rootView.findViewById(R.id.iv_confirm);
        tvCrop = rootView.findViewById(R.id.tv_crop);
        tvReset = rootView.findViewById(R.id.tv_reset);

        // Starts with the crop label shown and the reset label hidden; any later edit swaps them
        // through showReset.
        showCopy();
        tvReset.setOnClickListener(v -> {
            reset();
        });

        // Both areas consume every touch handed to them, so touches the manual routing does not
        // claim end here instead of reaching views under this editor.
        flContent.setOnTouchListener((v, event) -> true);

        flBottom.setOnTouchListener((v, event) -> true);

        parent = new FrameLayout(mContext);
        parent.setLayoutParams(new FrameLayout.LayoutParams((int) element.outerWidth, (int) element.outerHeight));
        parent.setRotation(element.outerRotation);
        // The element's outer position is relative to the edit view, so the edit view's offset is
        // added to place the frame inside flContent.
        parent.setX(element.outerX + editViewX);
        parent.setY(element.outerY + editViewY);
        flContent.addView(parent);

        alphaImageView = new ImageEditCropImageView(mContext);
        alphaImageView.setLayoutParams(new FrameLayout.LayoutParams((int) element.innerWidth, (int) element.innerHeight));
        alphaImageView.setRotation(element.innerRotation);
        // Inner position is relative to the frame, since the image is the frame's child.
        alphaImageView.setX(element.innerX);
        alphaImageView.setY(element.innerY);
        alphaImageView.setImageBitmap(bitmap);
        alphaImageView.setCallback(new ImageEditCropImageView.Callback() {
            // Records the frame's on-screen corners at press time: each corner is rotated about
            // the frame's centre by the frame's rotation, giving the anchors that the moveHandle
            // methods read during a resize.
            @Override
            public void onDown() {
                float[] wh = new float[]{
                        parent.getX() + parent.getWidth() / 2f,
                        parent.getY() + parent.getHeight() / 2f
                };

                downRealLeftTop = GeometryUtils.rotatePointAroundPivot(new float[]{
                        parent.getX(),
                        parent.getY()
                }, wh, parent.getRotation());

                downRealRightBottom = GeometryUtils.rotatePointAroundPivot(new float[]{
                        parent.getX() + parent.getWidth(),
                        parent.getY() + parent.getHeight()
                }, wh, parent.getRotation());

                downRealLeftBottom = GeometryUtils.rotatePointAroundPivot(new float[]{
                        parent.getX(),
                        parent.getY() + parent.getHeight()
                }, wh, parent.getRotation());

                downRealRightTop = GeometryUtils.rotatePointAroundPivot(new float[]{
                        parent.getX() + parent.getWidth(),
                        parent.getY()
                }, wh, parent.getRotation());
            }

            // Pans the photo while keeping it covering the frame: x must stay within [frame width
            // - image width, 0]. With a 300 px frame and 400 px image, x stays in [-100, 0]. A
            // step that would leave the range is dropped for that axis, not clamped, so the other
            // axis can still move.
            @Override
            public void onDrag(float offsetX, float offsetY) {
                if (alphaImageView.getX() + offsetX <= 0
                        && alphaImageView.getX() + offsetX >= parent.getWidth() - alphaImageView.getWidth()) {
                    alphaImageView.setX(alphaImageView.getX() + offsetX);
                }

                if (alphaImageView.getY() + offsetY <= 0
                        && alphaImageView.getY() + offsetY >= parent.getHeight() - alphaImageView.getHeight()) {
                    alphaImageView.setY(alphaImageView.getY() + offsetY);
                }

                updateBlendViewLocation();

                showReset();
            }

            @Override
            public void onDoubleClick() {
                onConfirm();
            }

            // Scales from the width of the previous accepted step and derives the height from the
            // aspect ratio taken at zoom start, so rounding cannot drift the ratio. Example:
            // lastWidth 400, scale 1.1, down size 400x300 gives w 440 and h 330.
            @Override
            public void onZoom(float scale) {
                int w = (int) (lastWidth * scale);
                int h = (int) (w * ((float) downHeight / downWidth));

                // Zoom is refused whenever the result would no longer cover the frame in both
                // directions.
                if (w >= parent.getWidth() && h >= parent.getHeight()) {
                    ViewGroup.LayoutParams layoutParams = alphaImageView.getLayoutParams();
                    // The old height is read before the params are overwritten; it is needed to
                    // re-centre vertically.
                    int lastHeight = layoutParams.height;
                    layoutParams.width = w;
                    layoutParams.height = h;
                    alphaImageView.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams layoutParams2 = blendImageView.getLayoutParams();
                    layoutParams2.width = w;
                    layoutParams2.height = h;
                    blendImageView.setLayoutParams(layoutParams2);

                    // Keeps the zoom centred by moving the origin back by half the growth, clamped
                    // to [frame size - new size, 0]. Example: x -50, width 400 to 440 moves x to
                    // -70; if that falls below frame width - 440 it is pinned there.
                    if (alphaImageView.getX() - ((float) (w - lastWidth) / 2) > 0) {
                        alphaImageView.setX(0);
                    } else if (alphaImageView.getX() - ((float) (w - lastWidth) / 2) < parent.getWidth() - w) {
                        alphaImageView.setX(parent.getWidth() - w);
                    } else {
                        alphaImageView.setX(alphaImageView.getX() - ((float) (w - lastWidth) / 2));
                    }

                    if (alphaImageView.getY() - ((float) (h - lastHeight) / 2) > 0) {
                        alphaImageView.setY(0);
                    } else if (alphaImageView.getY() - ((float) (h - lastHeight) / 2) < parent.getHeight() - h) {
                        alphaImageView.setY(parent.getHeight() - h);
                    } else {
                        alphaImageView.setY(alphaImageView.getY() - ((float) (h - lastHeight) / 2));
                    }

                    // The overlay follows the image directly here, since its size was already set
                    // above.
                    blendImageView.setX(alphaImageView.getX());
                    blendImageView.setY(alphaImageView.getY());

                    // Next step scales from this width; nothing changes it when a step is refused.
                    lastWidth = w;

                    showReset();
                }
            }

            // Marks the start of a pinch: the current width becomes the base for the first scale
            // and the current size fixes the aspect ratio for the whole gesture.
            @Override
            public void onZoomDown() {
                lastWidth = alphaImageView.getWidth();

                downWidth = alphaImageView.getWidth();
                downHeight = alphaImageView.getHeight();
            }
        });
        parent.addView(alphaImageView);

        // Overlay with the same geometry as the photo, drawing the photo with the mask bitmap and
        // given the frame; it is kept in step by updateBlendViewLocation after every change.
        blendImageView = new ImageEditCropBlendImageView(mContext);
        blendImageView.setLayoutParams(new FrameLayout.LayoutParams((int) element.innerWidth, (int) element.innerHeight));
        blendImageView.setRotation(element.innerRotation);
        blendImageView.setX(element.innerX);
        blendImageView.setY(element.innerY);
        blendImageView.setImageBitmap(bitmap);
        blendImageView.setSrcBitmap(maskBitmap);
        blendImageView.setFrameLayout(parent);
        parent.addView(blendImageView);

        // The border extends CORNER_MARGIN beyond each side of the frame so its handles can sit
        // outside the frame edges; hence the negative offset.
        int cornerMargin = ImageEditCropBorderView.CORNER_MARGIN;

        borderView = new ImageEditCropBorderView(mContext);
        borderView.setLayoutParams(new FrameLayout.LayoutParams(
                (int)element.outerWidth + cornerMargin * 2, (int)element.outerHeight + cornerMargin * 2));
        borderView.setX(-cornerMargin);
        borderView.setY(-cornerMargin);
        borderView.setCallback(new ImageEditCropBorderView.Callback() {
            // Every handle callback follows the same order: resize the frame, re-sync the overlay
            // to the photo, resize the border to the frame, then show the reset label.
            @Override
            public void onTop(float offsetX, float offsetY) {
                moveHandleTop(offsetX, offsetY);

                updateBlendViewLocation();

                updateBorderLocation();

                showReset();
            }

            @Override
            public void onRightTop(float offsetX, float offsetY) {
                moveHandleRightTop(offsetX, offsetY);

                updateBlendViewLocation();

                updateBorderLocation();

                showReset();
            }

            @Override
            public void onRight(float offsetX, float offsetY) {
                moveHandleRight(offsetX, offsetY);

                updateBlendViewLocation();

                updateBorderLocation();

                showReset();
            }

            // A corner handle applies the width change first and then the height change, each with
            // its own checks, so one can succeed while the other is refused.
            @Override
            public void onRightBottom(float offsetX, float offsetY) {
                moveHandleRight(offsetX, offsetY);
                moveHandleBottom(offsetX, offsetY);

                updateBlendViewLocation();

                updateBorderLocation();

                showReset();
            }

            @Override
            public void onBottom(float offsetX, float offsetY) {
                moveHandleBottom(offsetX, offsetY);

                updateBlendViewLocation();

                updateBorderLocation();

                showReset();
            }

            @Override
            public void onLeftBottom(float offsetX, float offsetY) {
                moveHandleLeftBottom(offsetX, offsetY);

                updateBlendViewLocation();

                updateBorderLocation();

                showReset();
            }

            @Override
            public void onLeft(float offsetX, float offsetY) {
                moveHandleLeft(offsetX, offsetY);

                updateBlendViewLocation();

                updateBorderLocation();

                showReset();
            }

            @Override
            public void onLeftTop(float offsetX, float offsetY) {
                moveHandleLeft(offsetX, offsetY);
                moveHandleTop(offsetX, offsetY);

                updateBlendViewLocation();

                updateBorderLocation();

                showReset();
            }

            // Lets the border read the frame's rotation and the photo's position, size and
            // rotation.
            @Override
            public float getParentRotation() {
                return parent.getRotation();
            }

            @Override
            public float[] getImageCoordinate() {
                return new float[]{
                        alphaImageView.getX(),
                        alphaImageView.getY(),
                        alphaImageView.getWidth(),
                        alphaImageView.getHeight(),
                        alphaImageView.getRotation()
                };
            }

            // Same corner capture as the photo's press handler, so a press on the border also
            // records fresh anchors before any resize.
            @Override
            public void onDown() {
                float[] wh = new float[]{
                        parent.getX() + parent.getWidth() / 2f,
                        parent.getY() + parent.getHeight() / 2f
                };

                downRealLeftTop = GeometryUtils.rotatePointAroundPivot(new float[]{
                        parent.getX(),
                        parent.getY()
                }, wh, parent.getRotation());

                downRealRightBottom = GeometryUtils.rotatePointAroundPivot(new float[]{
                        parent.getX() + parent.getWidth(),
                        parent.getY() + parent.getHeight()
                }, wh, parent.getRotation());

                downRealLeftBottom = GeometryUtils.rotatePointAroundPivot(new float[]{
                        parent.getX(),
                        parent.getY() + parent.getHeight()
                }, wh, parent.getRotation());

                downRealRightTop = GeometryUtils.rotatePointAroundPivot(new float[]{
                        parent.getX() + parent.getWidth(),
                        parent.getY()
                }, wh, parent.getRotation());
            }

            // Pans the photo with the same keep-covering rule as the photo's own drag handler.
            @Override
            public void onDrag(float offsetX, float offsetY) {
                if (alphaImageView.getX() + offsetX <= 0
                        && alphaImageView.getX() + offsetX >= parent.getWidth() - alphaImageView.getWidth()) {
                    alphaImageView.setX(alphaImageView.getX() + offsetX);
                }

                if (alphaImageView.getY() + offsetY <= 0
                        && alphaImageView.getY() + offsetY >= parent.getHeight() - alphaImageView.getHeight()) {
                    alphaImageView.setY(alphaImageView.getY() + offsetY);
                }

                updateBlendViewLocation();
            }

            @Override
            public void onDoubleClick() {
                onConfirm();
            }

            // Same zoom as the photo's handler, except the overlay is positioned inside each clamp
            // branch.
            @Override
            public void onZoom(float scale) {
                int w = (int) (lastWidth * scale);
                int h = (int) (w * ((float) downHeight / downWidth));

                if (w >= parent.getWidth() && h >= parent.getHeight()) {
                    ViewGroup.LayoutParams layoutParams = alphaImageView.getLayoutParams();
                    int lastHeight = layoutParams.height;
                    layoutParams.width = w;
                    layoutParams.height = h;
                    alphaImageView.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams layoutParams2 = blendImageView.getLayoutParams();
                    layoutParams2.width = w;
                    layoutParams2.height = h;
                    blendImageView.setLayoutParams(layoutParams2);

                    if (alphaImageView.getX() - ((float) (w - lastWidth) / 2) > 0) {
                        alphaImageView.setX(0);
                        blendImageView.setX(0);
                    } else if (alphaImageView.getX() - ((float) (w - lastWidth) / 2) < parent.getWidth() - alphaImageView.getWidth()) {
                        alphaImageView.setX(parent.getWidth() - alphaImageView.getWidth());
                        blendImageView.setX(parent.getWidth() - alphaImageView.getWidth());
                    } else {
                        alphaImageView.setX(alphaImageView.getX() - ((float) (w - lastWidth) / 2));
                        blendImageView.setX(alphaImageView.getX());
                    }

                    if (alphaImageView.getY() - ((float) (h - lastHeight) / 2) > 0) {
                        alphaImageView.setY(0);
                        blendImageView.setY(0);
                    } else if (alphaImageView.getY() - ((float) (h - lastHeight) / 2) < parent.getHeight() - alphaImageView.getHeight()) {
                        alphaImageView.setY(parent.getHeight() - alphaImageView.getHeight());
                        blendImageView.setY(parent.getHeight() - alphaImageView.getHeight());
                    } else {
                        alphaImageView.setY(alphaImageView.getY() - ((float) (h - lastHeight) / 2));
                        blendImageView.setY(alphaImageView.getY());
                    }

                    lastWidth = w;
                }
            }

            @Override
            public void onZoomDown() {
                lastWidth = alphaImageView.getWidth();

                downWidth = alphaImageView.getWidth();
                downHeight = alphaImageView.getHeight();
            }
        });
        parent.addView(borderView);

        // Cancel only notifies the callback; nothing here restores or removes views.
        ivCancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
        ivConfirm.setOnClickListener(v -> onConfirm());
    }

    /**
     * Drags the top edge: a negative offsetY grows the frame. The image must still cover the new
     * top edge: since the frame grows upward, the image's y is shifted by the height change, and
     * the change is refused when that shift would push y above 0. Example: height 300, y -50,
     * offsetY -20 gives height 320 and y -30.
     */
    private void moveHandleTop(float offsetX, float offsetY) {
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        int lastHeight = layoutParams.height;
        int newHeight = (int) (layoutParams.height - offsetY);
        // Shrinking below MIN_LENGTH is refused; a change that doesn't shrink passes even when the
        // size is already under the minimum.
        if (newHeight >= MIN_LENGTH || newHeight >= layoutParams.height) {

            if (alphaImageView.getY() + (newHeight - layoutParams.height) > 0) {
                return;
            }

            layoutParams.height = newHeight;
            parent.setLayoutParams(layoutParams);

            int w = layoutParams.width;
            int h = layoutParams.height;

            // Repositions the frame from the bottom-right corner recorded on press, using the new
            // size and rotation; subtracting w and h turns that point into the frame's new
            // top-left.
            float[] resultParent = GeometryUtils.rotatePointAboutCenterNegated(w, h, downRealRightBottom, parent.getRotation());
            parent.setX(resultParent[0] - w);
            parent.setY(resultParent[1] - h);

            // Moving the image down by the growth keeps it fixed on screen while the frame's top
            // edge moves up.
            alphaImageView.setY(alphaImageView.getY() + (layoutParams.height - lastHeight));
        }
    }

    /**
     * Drags the top-right corner: width changes by +offsetX, refused when the frame's right edge
     * would pass the image's right edge. The frame is placed from the left-bottom corner recorded
     * on press. Height then changes by +offsetY with a top-edge check; if that check fails, the
     * width change already made stays.
     */
    private void moveHandleRightTop(float offsetX, float offsetY) {
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        int newWidth = (int) (layoutParams.width + offsetX);
        if (newWidth >= MIN_LENGTH || newWidth >= layoutParams.width) {

            // Right edge of the new frame, measured in image coordinates, must stay within the
            // image width.
            if (newWidth - alphaImageView.getX() > alphaImageView.getWidth()) {
                return;
            }

            layoutParams.width = newWidth;
            parent.setLayoutParams(layoutParams);

            int w = layoutParams.width;
            int h = layoutParams.height;

            float[] resultParent = GeometryUtils.rotatePointAboutCenter(w, h, downRealLeftBottom, parent.getRotation());
            parent.setX(resultParent[0]);
            parent.setY(resultParent[1] - h);

            // Height before this second change; the image y is shifted by the difference so it
            // stays in place as the frame's top moves.
            int lastHeight = layoutParams.height;
            int newHeight = (int) (layoutParams.height + offsetY);
            if (newHeight >= MIN_LENGTH || newHeight >= layoutParams.height) {

                if (alphaImageView.getY() + (newHeight - lastHeight) > 0) {
                    return;
                }

                layoutParams.height = newHeight;
                parent.setLayoutParams(layoutParams);

                w = layoutParams.width;
                h = layoutParams.height;

                resultParent = GeometryUtils.rotatePointAboutCenter(w, h, downRealLeftBottom, parent.getRotation());
                parent.setX(resultParent[0]);
                parent.setY(resultParent[1] - h);

                alphaImageView.setY(alphaImageView.getY() + (layoutParams.height - lastHeight));
            }
        }
    }

    /**
     * Drags the right edge: width changes by +offsetX, the left side stays put. The refusal rule
     * keeps the frame's right edge inside the image, and the frame is placed from the left-top
     * corner recorded on press.
     */
    private void moveHandleRight(float offsetX, float offsetY) {
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        int newWidth = (int) (layoutParams.width + offsetX);
        if (newWidth >= MIN_LENGTH || newWidth >= layoutParams.width) {

            if (newWidth - alphaImageView.getX() > alphaImageView.getWidth()) {
                return;
            }

            layoutParams.width = newWidth;
            parent.setLayoutParams(layoutParams);

            int w = layoutParams.width;
            int h = layoutParams.height;

            float[] resultParent = GeometryUtils.rotatePointAboutCenterReverse(w, h, downRealLeftTop, parent.getRotation());
            parent.setX(resultParent[0]);
            parent.setY(resultParent[1]);
        }
    }

    /**
     * Drags the bottom edge: height changes by +offsetY and is refused when the bottom edge would
     * pass the image's bottom; the frame is placed from the left-top corner recorded on press, so
     * no image shift is needed.
     */
    private void moveHandleBottom(float offsetX, float offsetY) {
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        int newHeight = (int) (layoutParams.height + offsetY);
        if (newHeight >= MIN_LENGTH || newHeight >= layoutParams.height) {

            if (newHeight - alphaImageView.getY() > alphaImageView.getHeight()) {
                return;
            }

            layoutParams.height = newHeight;
            parent.setLayoutParams(layoutParams);

            int w = layoutParams.width;
            int h = layoutParams.height;

            float[] resultParent = GeometryUtils.rotatePointAboutCenterReverse(w, h, downRealLeftTop, parent.getRotation());
            parent.setX(resultParent[0]);
            parent.setY(resultParent[1]);
        }
    }

    /**
     * Drags the bottom-left corner: width changes by +offsetX, placed from the right-top corner
     * recorded on press, and the image x is shifted by the width change so it keeps its screen
     * position. The height step that follows only checks the bottom edge against the image.
     */
    private void moveHandleLeftBottom(float offsetX, float offsetY) {
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        int lastWidth = layoutParams.width;
        int newWidth = (int) (layoutParams.width + offsetX);
        if (newWidth >= MIN_LENGTH || newWidth >= layoutParams.width) {

            // Refused when the image's left edge would move inside the frame after the shift.
            if (alphaImageView.getX() + (newWidth - lastWidth) > 0) {
                return;
            }

            layoutParams.width = newWidth;
            parent.setLayoutParams(layoutParams);

            int w = layoutParams.width;
            int h = layoutParams.height;

            float[] resultParent = GeometryUtils.rotatePointAboutCenterInverse(w, h, downRealRightTop, parent.getRotation());
            parent.setX(resultParent[0] - w);
            parent.setY(resultParent[1]);

            alphaImageView.setX(alphaImageView.getX() + (layoutParams.width - lastWidth));

            int newHeight = (int) (layoutParams.height + offsetY);
            if (newHeight >= MIN_LENGTH || newHeight >= layoutParams.height) {

                if (newHeight - alphaImageView.getY() > alphaImageView.getHeight()) {
                    return;
                }

                layoutParams.height = newHeight;
                parent.setLayoutParams(layoutParams);

                w = layoutParams.width;
                h = layoutParams.height;

                resultParent = GeometryUtils.rotatePointAboutCenterInverse(w, h, downRealRightTop, parent.getRotation());
                parent.setX(resultParent[0] - w);
                parent.setY(resultParent[1]);
            }
        }
    }

    /**
     * Drags the left edge: a negative offsetX grows the frame leftward. It is placed from the
     * bottom-right corner recorded on press, and the image x is shifted by the growth so it stays
     * put on screen; a step that would leave the image's left edge inside the frame is refused.
     */
    private void moveHandleLeft(float offsetX, float offsetY) {
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        int lastWidth = layoutParams.width;
        int newWidth = (int) (layoutParams.width - offsetX);
        if (newWidth >= MIN_LENGTH || newWidth >= layoutParams.width) {

            if (alphaImageView.getX() + (newWidth - lastWidth) > 0) {
                return;
            }
            
            layoutParams.width = newWidth;
            parent.setLayoutParams(layoutParams);

            int w = layoutParams.width;
            int h = layoutParams.height;

            float[] resultParent = GeometryUtils.rotatePointAboutCenterNegated(w, h, downRealRightBottom, parent.getRotation());
            parent.setX(resultParent[0] - w);
            parent.setY(resultParent[1] - h);

            alphaImageView.setX(alphaImageView.getX() + (layoutParams.width - lastWidth));
        }
    }

    /**
     * Reports two boxes of x, y, width and height: the frame relative to the edit view, and the
     * photo relative to the frame. Sizes come from the layout params because a just-set size may
     * not be measured yet.
     */
    private void onConfirm() {
        if (callback != null) {
            float[] cropCoordinate = new float[]{
                    parent.getX() - editViewX,
                    parent.getY() - editViewY,
                    parent.getLayoutParams().width,
                    parent.getLayoutParams().height
            };

            float[] photoCoordinate = new float[]{
                    alphaImageView.getX(),
                    alphaImageView.getY(),
                    alphaImageView.getLayoutParams().width,
                    alphaImageView.getLayoutParams().height
            };

            callback.onConfirm(cropCoordinate, photoCoordinate);
        }
    }

    /**
     * Puts the frame and photo back to the element's geometry, re-syncs border and overlay, and
     * restores the crop label; the null checks let it run before the views exist.
     */
    private void reset() {
        if (parent != null) {
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.width = (int) element.outerWidth;
            layoutParams.height = (int) element.outerHeight;
            parent.setLayoutParams(layoutParams);
            parent.setRotation(element.outerRotation);
            parent.setX(element.outerX + editViewX);
            parent.setY(element.outerY + editViewY);
        }

        if (alphaImageView != null) {
            ViewGroup.LayoutParams layoutParams2 = alphaImageView.getLayoutParams();
            layoutParams2.width = (int) element.innerWidth;
            layoutParams2.height = (int) element.innerHeight;
            alphaImageView.setLayoutParams(layoutParams2);
            alphaImageView.setRotation(element.innerRotation);
            alphaImageView.setX(element.innerX);
            alphaImageView.setY(element.innerY);
        }

        updateBorderLocation();
        updateBlendViewLocation();

        showCopy();
    }

    /**
     * Shows the crop label and hides reset, touching visibility only when either is not already in
     * that state.
     */
    private void showCopy() {
        if (tvCrop.getVisibility() != VISIBLE || tvReset.getVisibility() != INVISIBLE) {
            tvCrop.setVisibility(VISIBLE);
            tvReset.setVisibility(INVISIBLE);
        }
    }

    /**
     * Opposite of showCopy; called after every edit, so the guard keeps repeated calls to a check.
     */
    private void showReset() {
        if (tvCrop.getVisibility() != INVISIBLE || tvReset.getVisibility() != VISIBLE) {
            tvCrop.setVisibility(INVISIBLE);
            tvReset.setVisibility(VISIBLE);
        }
    }

    /**
     * Copies the image's pending size, rotation and position onto the overlay, then invalidates so
     * it redraws at the new placement.
     */
    private void updateBlendViewLocation() {
        ViewGroup.LayoutParams layoutParams2 = blendImageView.getLayoutParams();
        layoutParams2.width = alphaImageView.getLayoutParams().width;
        layoutParams2.height = alphaImageView.getLayoutParams().height;
        blendImageView.setLayoutParams(layoutParams2);
        blendImageView.setRotation(alphaImageView.getRotation());
        blendImageView.setX(alphaImageView.getX());
        blendImageView.setY(alphaImageView.getY());
        blendImageView.invalidate();
    }

    /**
     * Keeps the border CORNER_MARGIN larger than the frame on each side; its offset was set once
     * in init and still holds because it is positioned inside the frame.
     */
    private void updateBorderLocation() {
        int cornerMargin = ImageEditCropBorderView.CORNER_MARGIN;

        ViewGroup.LayoutParams layoutParams3 = borderView.getLayoutParams();
        layoutParams3.width = parent.getLayoutParams().width + cornerMargin * 2;
        layoutParams3.height = parent.getLayoutParams().height + cornerMargin * 2;
        borderView.setLayoutParams(layoutParams3);
    }

    /**
     * Routes touches by hand because the children are rotated and sized outside normal layout. On
     * a press, the bottom bar wins, then the border, then the image; the target is stored and
     * later events go to it without a new hit test. Each forwarded event is a copy shifted and
     * mapped through the inverse matrices of flContent, the frame and the child, then recycled.
     * Everything else goes to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // touch point converted in place into the coordinates of the crop frame
        PointF pointParent = new PointF();
        pointParent.set(event.getX(), event.getY());
        GuideHelper.convertPoint(pointParent, this, flContent);
        GuideHelper.convertPoint(pointParent, flContent, parent);

        PointF pointResult = new PointF();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PointF pointBottom = new PointF();
            pointBottom.set(event.getX(), event.getY());
            GuideHelper.convertPoint(pointBottom, this, flBottom);
            // Presses on the bottom bar skip the crop routing, so its buttons get the normal click
            // handling.
            boolean containInBottomFrame = GuideHelper.isPointInView(flBottom, pointBottom.x, pointBottom.y);
            if (containInBottomFrame) {
                dispatchToChild = 0;
                return super.dispatchTouchEvent(event);
            }

            if (borderView != null) {
                pointResult.set(pointParent.x, pointParent.y);
                GuideHelper.convertPoint(pointResult, parent, borderView);
                // The border's hit area extends MARGIN_AREA_LENGTH beyond its bounds on every
                // side, making the outer handles easier to grab.
                int marginArea = ImageEditCropBorderView.MARGIN_AREA_LENGTH;
                boolean containInMarginArea = pointResult.x > -marginArea
                        && pointResult.y > -marginArea
                        && pointResult.x < borderView.getRight() - borderView.getLeft() + marginArea
                        && pointResult.y < borderView.getBottom() - borderView.getTop() + marginArea;

                if (containInMarginArea) {
                    MotionEvent eventChild = MotionEvent.obtain(event);
                    eventChild.offsetLocation(parent.getScrollX() - borderView.getLeft(), parent.getScrollY() - borderView.getTop());
                    flContent.getMatrix().invert(invertMatrix);
                    eventChild.transform(invertMatrix);
                    parent.getMatrix().invert(invertMatrix);
                    eventChild.transform(invertMatrix);
                    borderView.getMatrix().invert(invertMatrix);
                    eventChild.transform(invertMatrix);
                    boolean result = borderView.dispatchTouchEvent(eventChild);
                    eventChild.recycle();

                    // Only a consumed press claims the gesture; otherwise the image gets its turn.
                    if (result) {
                        dispatchToChild = DISPATCH_TO_BORDER;
                        return true;
                    }
                }
            }

            if (alphaImageView != null) {
                pointResult.set(pointParent.x, pointParent.y);
                GuideHelper.convertPoint(pointResult, parent, alphaImageView);
                boolean containInImage = GuideHelper.isPointInView(alphaImageView, pointResult.x, pointResult.y);
                if (containInImage) {
                    MotionEvent eventChild = MotionEvent.obtain(event);
                    eventChild.offsetLocation(parent.getScrollX() - alphaImageView.getLeft(), parent.getScrollY() - alphaImageView.getTop());
                    flContent.getMatrix().invert(invertMatrix);
                    eventChild.transform(invertMatrix);
                    parent.getMatrix().invert(invertMatrix);
                    eventChild.transform(invertMatrix);
                    alphaImageView.getMatrix().invert(invertMatrix);
                    eventChild.transform(invertMatrix);
                    boolean result = alphaImageView.dispatchTouchEvent(eventChild);
                    eventChild.recycle();

                    if (result) {
                        dispatchToChild = DISPATCH_TO_ALPHA_IMAGE;
                        return true;
                    }
                }
            }

            // No child took the press, so later events of this gesture go only through normal
            // dispatch.
            dispatchToChild = 0;
        } else {
            // Move, up and cancel events follow the press target even when they leave its bounds,
            // so a drag continues past the edges.
            if (dispatchToChild == DISPATCH_TO_BORDER) {
                pointResult.set(pointParent.x, pointParent.y);
                GuideHelper.convertPoint(pointResult, parent, borderView);
                MotionEvent eventChild = MotionEvent.obtain(event);
                eventChild.offsetLocation(parent.getScrollX() - borderView.getLeft(), parent.getScrollY() - borderView.getTop());
                flContent.getMatrix().invert(invertMatrix);
                eventChild.transform(invertMatrix);
                parent.getMatrix().invert(invertMatrix);
                eventChild.transform(invertMatrix);
                borderView.getMatrix().invert(invertMatrix);
                eventChild.transform(invertMatrix);
                borderView.dispatchTouchEvent(eventChild);
                eventChild.recycle();
            } else if (dispatchToChild == DISPATCH_TO_ALPHA_IMAGE) {
                pointResult.set(pointParent.x, pointParent.y);
                GuideHelper.convertPoint(pointResult, parent, alphaImageView);
                MotionEvent eventChild = MotionEvent.obtain(event);
                eventChild.offsetLocation(parent.getScrollX() - alphaImageView.getLeft(), parent.getScrollY() - alphaImageView.getTop());
                flContent.getMatrix().invert(invertMatrix);
                eventChild.transform(invertMatrix);
                parent.getMatrix().invert(invertMatrix);
                eventChild.transform(invertMatrix);
                alphaImageView.getMatrix().invert(invertMatrix);
                eventChild.transform(invertMatrix);
                alphaImageView.dispatchTouchEvent(eventChild);
                eventChild.recycle();
            }
        }

        // Runs for every event not claimed on press, including moves already forwarded above; the
        // content and bottom listeners consume what reaches them.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Receives cancel and confirm; with none set, both buttons and the double-tap do nothing.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * onConfirm passes the crop box relative to the edit view and the photo box relative to the
     * crop box, each as x, y, width, height.
     */
    public interface Callback {
        void onCancel();

        void onConfirm(float[] cropCoordinate, float[] photoCoordinate);
    }
}
