/*
 * Shows one photo slot of a story template, bound to a MediaElement that holds the image paths,
 * the decoded bitmap and the saved layout. While the slot is empty an add icon is shown; once an
 * image loads, a matrix-scaled image view covers the slot and the user can drag, pinch and
 * double-tap it. Two matrices are kept in step: tempMatrix is the full transform drawn on screen,
 * while moveMatrix holds only the gesture moves made since the last layout reset. Both are written
 * back into the element after every touch event. setMediaElement must run first, because the other
 * methods read the slot size and the element it stores.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.animatedstory.bean.element.MediaElement;
import com.garviria.instories.R;
import com.prilaren.instories.util.BitmapUtils;

import app.util.FileUtil;
import app.util.FitUtils;
import app.util.ThreadUtil;
import com.prilaren.instories.util.ToastUtils;

public class ImageEditView extends FrameLayout {
    public ImageView addFlag;
    private boolean isPreview;
    private StickerImageView imageView;
    private View borderView;
    private boolean hasContent;
    private ImageEditListener editListener;
    public boolean isClickable = true;
    private boolean isVideo;

    /**
     * Handed to the image view only when initImageView creates it, so setSrc has an effect only if
     * called before that.
     */
    private Bitmap mSrc;

    private Context context;

    /**
     * Slot size in pixels, set by setMediaElement and used for child layout params, for centering
     * the add icon and for normalizing getPoint.
     */
    private int width;
    private int height;

    public FitUtils.FitRect exportRect;

    // 当前配置的 MediaElement
    private MediaElement mediaElement;

    /**
     * Set once a move sees two pointers; it stops the tap and double-tap handling on the ACTION_UP
     * that ends that gesture.
     */
    private boolean isTwoFinger;
    /**
     * Becomes true once the first pointer strays more than FLIP_DISTANCE from its down point on
     * either axis, which turns the gesture into a drag rather than a tap.
     */
    private boolean isMove;
    private float startX;
    private float startY;
    /**
     * Pointer positions from the previous touch event, used to compute per-event deltas.
     */
    private float prevX1;
    private float prevY1;
    private float prevX2;
    private float prevY2;
    /**
     * Id of the first pointer in the previous event, stored as a float; a one-finger pan runs only
     * while it still matches, so prevX1/prevY1 belong to the same finger.
     */
    private float touch1Id;
    /**
     * Time of the last ACTION_UP; two ups within 200 ms count as a double tap.
     */
    private long lastClickTime;
    private long playedTime;
    /**
     * True after setImageCenter and false after setImageCenterCrop; a double tap switches to the
     * other layout.
     */
    private boolean isCenter = true;

    /**
     * Size of the decoded bitmap after any EXIF rotation, so a 90 degree rotation swaps the values
     * used by the layout math.
     */
    private int imageWidth;
    private int imageHeight;
    private static final float FLIP_DISTANCE = 30;
    private Matrix tempMatrix = new Matrix();
    private Matrix moveMatrix = new Matrix();

    public float[] point = new float[2];
    private Point addPos;
    public ImageEditView(@NonNull Context context) {
        // null resolves to the Point overload, the only two-argument constructor, so addPos stays
        // null and the add icon is centered.
        this(context, null);
    }

    public ImageEditView(@NonNull Context context, Point p) {
        this(context, null, 0);
        // Assigned after the chained constructors return, which is still before setMediaElement
        // can call initEmptyView and read it.
        addPos = p;
    }

    public ImageEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The 40 by 40 add icon goes at addPos if given, otherwise centered with integer division; a
     * 300 by 200 slot puts it at (130, 80).
     */
    private void initEmptyView() {
        addFlag = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(40, 40);
        addFlag.setLayoutParams(layoutParams);
        if (addPos != null) {
            addFlag.setX(addPos.x) ;
            addFlag.setY(addPos.y);
        } else {
            addFlag.setX(width / 2 - 20);
            addFlag.setY(height / 2 - 20);
        }
        addFlag.setImageDrawable(getResources().getDrawable(R.drawable.template_icon_add));
        addView(addFlag);
    }

    /**
     * MATRIX scale type makes the bitmap follow whatever matrix is set later; the view fills the
     * whole slot and routes touches to the gesture listener.
     */
    private void initImageView() {
        imageView = new StickerImageView(context);
        imageView.setBitmap(mSrc);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setViewWidth(width);
        imageView.setViewHeight(height);
        LayoutParams layoutParams = new LayoutParams(width, height);
        imageView.setLayoutParams(layoutParams);
        imageView.setClickable(true);
        imageView.setOnTouchListener(imageViewTouchListener);
        addView(imageView);
    }

    /**
     * Tries useImage first and falls back to srcImage when the load returns null or runs out of
     * memory. Returns false if neither path loads or the image view is missing; in the second case
     * the element has already been updated. hasContent is set only when the bitmap reaches the
     * view.
     */
    private boolean setImage(String srcImage, String useImage) {
        Bitmap result = null;
        boolean isSrcOrigin = false;
        try {
            result = BitmapUtils.loadScaledBitmap(useImage);
        } catch (OutOfMemoryError error) { // 可能遇到 OOM
            error.printStackTrace();
        }
        if (result == null) {
            // 使用图加载失败时回退到原图
            try {
                result = BitmapUtils.loadScaledBitmap(srcImage);
                isSrcOrigin = true;
            } catch (OutOfMemoryError error) { // 可能遇到 OOM
                error.printStackTrace();
            }
        }

        if (result == null) {
            return false;
        }

        // EXIF rotation is applied only when the bitmap came from srcImage, either because both
        // paths are the same or through the fallback.
        if (!TextUtils.isEmpty(srcImage) && (srcImage.equals(useImage) || isSrcOrigin)) {
            // 只有原图或使用原图时处理旋转角度
            int rotate = BitmapUtils.getExifRotation(srcImage);
            if (rotate != 0) {
                result = BitmapUtils.rotateBitmap(rotate, result);
            }
        }

        setBackground(null);
        if (addFlag != null) {
            addFlag.setVisibility(GONE);
        }
        mediaElement.srcImage = srcImage;
        mediaElement.useImage = useImage;
        mediaElement.resultBm = result;
        imageWidth = result.getWidth();
        imageHeight = result.getHeight();
        if (imageView == null) {
            return false;
        }
        imageView.isDrawable = true;
        imageView.setImageBitmap(result);
        hasContent = true;
        return true;
    }

    /**
     * Hides the bitmap without removing the image view, so a later setContent reuses it, then
     * clears the element and puts the add icon in front. editListener must be set before this
     * runs.
     */
    public void deleteAction() {
        hasContent = false;
        if (imageView != null) {
            imageView.isDrawable = false;
            imageView.invalidate();
        }
        mediaElement.deleteReset();
        if (addFlag == null) {
            initEmptyView();
        }
        addFlag.setVisibility(VISIBLE);
        bringChildToFront(addFlag);

        editListener.onDelete(this);

        //初始化坐标信息
        moveMatrix.reset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the slot has content and its border is hidden, touches are reported unhandled and
        // never reach the children, which leaves them to the parent.
        if (isDragEditView) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Created on first use as a full-size hidden overlay; its visibility is what isBorderShow
     * reports and what gates drag and pinch moves.
     */
    public View getBorderView() {
        if (borderView == null) {
            borderView = new View(getContext());
            borderView.setBackgroundResource(R.drawable.background_border_rectangle);
            borderView.setVisibility(INVISIBLE);
            addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return borderView;
    }

    public ImageEditListener getEditListener() {
        return editListener;
    }

    public String getImageSrcPath() {
        return mediaElement.srcImage;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public MediaElement getMediaElement() {
        return mediaElement;
    }

    /**
     * Maps the slot center through the gesture-only matrix and divides by the slot size. For a 200
     * by 100 slot moved 50 pixels right, (100, 50) maps to (150, 50), which returns (0.75, 0.5).
     * The same array is returned on each call and overwritten.
     */
    public float[] getPoint() {
        point[0] = width / 2;
        point[1] = height / 2;
        moveMatrix.mapPoints(point);
        point[0] /= width;
        point[1] /= height;
        return point;
    }

    public boolean isBorderShow() {
        return getBorderView().getVisibility() == VISIBLE;
    }

    public boolean isCenter() {
        return isCenter;
    }

    public boolean isHasContent() {
        return hasContent;
    }

    private boolean isDragEditView;

    /**
     * Always applies the crop layout after loading, which also clears any earlier gesture offset;
     * the load result is not checked.
     */
    public void setContent(String srcImage, String useImage) {
        if (imageView == null) {
            initImageView();
        }
        imageView.setVisibility(VISIBLE);
        setImage(srcImage, useImage);
        setImageCenterCrop();
    }

    /**
     * With noCrop true the image view keeps the matrix it already had.
     */
    public void setContent(String srcImage, String useImage, boolean noCrop) {
        if (imageView == null) {
            initImageView();
        }
        imageView.setVisibility(VISIBLE);
        setImage(srcImage, useImage);
        if (!noCrop) {
            setImageCenterCrop();
        }
    }

    public void setEditListener(ImageEditListener editListener) {
        this.editListener = editListener;
    }

    public interface ImageEditListener {
        void onSelect(ImageEditView imageEditView);

        void onClick(ImageEditView imageEditView);

        void onDelete(ImageEditView imageEditView);

        void onReEdit(ImageEditView imageEditView);
    }

    /**
     * Both scale factors come from the rect FitUtils.fitRect gives for the slot size and image
     * aspect ratio, then the rect's offset is applied. The new matrix is saved as imagePos, and
     * moveImagePos is saved as identity because a fresh layout clears the gesture history.
     */
    public void setImageCenter() {
        isCenter = true;
        // rescale is assigned here as in the crop variant, since the matrix is rebuilt from
        // scratch.
        FitUtils.FitRect dst = FitUtils.fitRect(width, height, (float) imageWidth / imageHeight);
        tempMatrix.reset();
        float scale = dst.width / imageWidth;
        tempMatrix.postScale(dst.width / imageWidth, dst.height / imageHeight);
        tempMatrix.postTranslate(dst.x, dst.y);
        imageView.setImageMatrix(tempMatrix);
        imageView.invalidate();
        tempMatrix.getValues(mediaElement.imagePos);
        moveMatrix.reset();
        moveMatrix.getValues(mediaElement.moveImagePos);
        mediaElement.rescale = scale;
    }

    /**
     * Same construction as setImageCenter but using FitUtils.fillRect. The null check lets this
     * run after a failed load has removed the image view; the element still gets its layout
     * values.
     */
    public void setImageCenterCrop() {
        isCenter = false;
        FitUtils.FitRect dst = FitUtils.fillRect(width, height, (float) imageWidth / imageHeight);
        tempMatrix.reset();
        tempMatrix.postScale(dst.width / imageWidth, dst.height / imageHeight);
        float scale = dst.width / imageWidth;
        mediaElement.rescale = scale;
        tempMatrix.postTranslate(dst.x, dst.y);
        if (imageView != null) {
            imageView.setImageMatrix(tempMatrix);
            imageView.invalidate();
        }
        tempMatrix.getValues(mediaElement.imagePos);
        moveMatrix.reset();
        moveMatrix.getValues(mediaElement.moveImagePos);
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    /**
     * Binds the slot: stores its size and element, builds the add icon and image view, and hides
     * the border. When the element names a use image that can still be found, the image is loaded
     * and the saved layout restored, otherwise the crop layout is built. Taps on the frame itself
     * select an empty slot or report a click on a filled one.
     */
    public void setMediaElement(int width, int height, MediaElement mediaElement) {
        this.mediaElement = mediaElement;
        this.width = width;
        this.height = height;
        setBackground(null);
        initEmptyView();
        if (imageView == null) {
            // 初始化 imageView
            initImageView();
        }
        showControView(false);
        bringChildToFront(addFlag);

        if (mediaElement != null && !TextUtils.isEmpty(mediaElement.useImage)) {
            if (!FileUtil.exists(mediaElement.srcImage) &&
                    !FileUtil.exists(mediaElement.useImage)) { // 原图都不存在了
                ToastUtils.showToast("The original picture has been lost");
            } else {
                imageView.setVisibility(VISIBLE);
                if (!setImage(mediaElement.srcImage, mediaElement.useImage)) {
                    // 设置失败
                    if(imageView != null) {
                        // Removing the view and nulling the field makes a later setContent build a
                        // new one, and makes setScale return early.
                        removeView(imageView);
                        imageView = null;
                    }
                }

                //是否有数据
                boolean noData = true;
                // A saved imagePos that is null or all zeros counts as no saved layout, so the
                // crop layout is computed instead.
                float[] imagePos = mediaElement.imagePos;
                if (imagePos != null) {
                    for (float v : imagePos) {
                        if (v != 0) {
                            noData = false;
                            break;
                        }
                    }
                }

                if (!noData) {
                    setScale(mediaElement.imagePos);
                } else {
                    setImageCenterCrop();
                }
            }
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasContent && editListener != null) {
                    editListener.onSelect(ImageEditView.this);
                } else if (editListener != null) {
                    editListener.onClick(ImageEditView.this);
                }
            }
        });
    }

    /**
     * Restores both matrices, taking moveMatrix from the element's moveImagePos, so both arrays
     * should come from the same save for getPoint to match. isCenter is left unchanged.
     */
    public void setScale(float[] pos) {
        if (imageView == null) return;
        tempMatrix.reset();
        tempMatrix.setValues(pos);
        moveMatrix.reset();
        moveMatrix.setValues(mediaElement.moveImagePos);
        imageView.setImageMatrix(tempMatrix);
        imageView.invalidate();
    }

    public void setSrc(Bitmap bitmap) {
        this.mSrc = bitmap;
    }

    public void showControView(boolean isShow) {
        if (isShow) {
            bringChildToFront(getBorderView());
        }
        // The border is brought to front only when shown, so it draws above the image; hasContent
        // is read as it is at call time.
        getBorderView().setVisibility(isShow ? VISIBLE : INVISIBLE);
        isDragEditView = !isShow && hasContent;
    }

    /**
     * 交换两个视图的图片内容
     * */
    public void swapMediaContent(ImageEditView newView) {
        // If both slots hold content, their elements are swapped and each view reloads the other's
        // paths after 300 ms on the main thread. If the other slot is empty, this view's paths
        // move there at once and this view is cleared with deleteAction. Paths are read up front,
        // so the reload uses the values from call time.
        if (newView == null) return;
        MediaElement thisMe = mediaElement;
        if (thisMe == null) return;
        String finalThisUsePath = thisMe.useImage;
        String finalThisSrcPath = thisMe.srcImage;
        String finalNewUsePath;
        String finalNewSrcPath;
        MediaElement newMe;
        if (newView.hasContent) {
            newMe = newView.getMediaElement();
            if (newMe == null) return;
            finalNewUsePath = newMe.useImage;
            finalNewSrcPath = newMe.srcImage;
            final MediaElement me = newMe;
            final String useP = finalNewUsePath;
            final String srcP = finalNewSrcPath;
            ThreadUtil.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    thisMe.swapElement(me);
                    setContent(srcP, useP);
                    newView.setContent(finalThisSrcPath, finalThisUsePath);
                    showControView(false);
                    newView.showControView(false);
                }
            }, 300);
        } else {
            newMe = newView.getMediaElement();
            newMe.swapElement(thisMe);
            newView.setContent(finalThisSrcPath, finalThisUsePath);
            deleteAction();
        }
        // Controls are hidden on both views right away, and hidden again in the delayed task after
        // the reload.
        showControView(false);
        newView.showControView(false);
    }

    private View.OnTouchListener imageViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With isClickable false the listener consumes nothing, so no matrices or saved values
            // change.
            if (!isClickable) {
                return false;
            }

            float x = event.getX();
            float y = event.getY();

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
                isMove = false;
                isTwoFinger = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                prevX2 = event.getX(1);
                prevY2 = event.getY(1);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Moves do nothing unless the border is showing, so a slot must be selected before
                // it can be dragged or pinched.
                if (!isBorderShow()) return false;
                if (event.getPointerCount() > 1) {
                    isTwoFinger = true;
                    float secondX = event.getX(1);
                    float secondY = event.getY(1);

                    // The image is panned by the change in the two fingers' midpoint, then scaled
                    // about the new midpoint by the change in their distance. Fingers going from
                    // 100 to 120 pixels apart give 1.2, which turns a rescale of 0.5 into 0.6.
                    // Both matrices get the same steps.
                    float midPrevX = (prevX1 + prevX2) / 2;
                    float midPrevY = (prevY1 + prevY2) / 2;

                    float midCurrentX = (x + secondX) / 2;
                    float midCurrentY = (y + secondY) / 2;

                    float prevDistance = distance(prevX1, prevY1, prevX2, prevY2);
                    float currentDistance = distance(x, y, secondX, secondY);
                    //平移
                    moveMatrix.postTranslate(midCurrentX - midPrevX, midCurrentY - midPrevY);
                    tempMatrix.postTranslate(midCurrentX - midPrevX, midCurrentY - midPrevY);
                    float scale = currentDistance / prevDistance;
                    mediaElement.rescale *= scale;
                    //缩放
                    tempMatrix.postScale(scale, scale, midCurrentX, midCurrentY);
                    moveMatrix.postScale(scale, scale, midCurrentX, midCurrentY);

                    imageView.setImageMatrix(tempMatrix);
                    imageView.invalidate();
                    prevX2 = secondX;
                    prevY2 = secondY;
                } else if (event.getPointerId(0) == touch1Id) {
                    if (Math.abs(x - startX) > FLIP_DISTANCE
                            || Math.abs(y - startY) > FLIP_DISTANCE) {
                        isMove = true;
                    }
                    if (!isBorderShow() && isMove) {
                        showControView(true);
                    }
                    tempMatrix.postTranslate(x - prevX1, y - prevY1);
                    moveMatrix.postTranslate(x - prevX1, y - prevY1);
                    imageView.setImageMatrix(tempMatrix);
                    imageView.invalidate();
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !isTwoFinger) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 200) {
                    if (!isMove && hasContent && editListener != null) {
                        editListener.onClick(ImageEditView.this);
                    } else if (!isMove && !hasContent && editListener != null) {
                        editListener.onSelect(ImageEditView.this);
                    }
                } else {
                    if (isCenter) {
                        setImageCenterCrop();
                    } else {
                        setImageCenter();
                    }
                    showControView(true);
                }
                lastClickTime = clickTime;
            }
            // Recorded on every action, including down and pointer-down, so the next move measures
            // its delta from this event.
            prevX1 = x;
            prevY1 = y;
            touch1Id = event.getPointerId(0);

            // The layout is saved after each event, reading the matrix back from the view, so the
            // element always matches the screen.
            imageView.getImageMatrix().getValues(mediaElement.imagePos);
            moveMatrix.getValues(mediaElement.moveImagePos);
            return true;
        }
    };
}
