/*
 * Builds one editable page of a story template: a centered canvas frame sized from the editor's
 * canvas dimensions. The frame holds the page config's elements as media slots, widget images or
 * clones of cached views, a background image at the bottom, and a drag preview on top. One touch
 * listener on the canvas records the raw press point, and the click and long-click listeners
 * hit-test the slots against it, topmost first. Long-pressing a slot starts a shrinking, fading
 * preview that follows the finger. Releasing it over another slot swaps their media; otherwise it
 * glides back. Background color or image changes also recolor widgets flagged to follow the
 * background.
 */
package com.garviria.animatedstory.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garviria.animatedstory.activity.EditActivity;
import com.garviria.animatedstory.animation.entity.AnimationPagerConfig;
import com.garviria.animatedstory.bean.element.BaseElement;
import com.garviria.animatedstory.bean.element.Constraints;
import com.garviria.animatedstory.bean.element.MediaElement;
import com.garviria.animatedstory.bean.element.WidgetElement;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.EncryptShaderUtil;

import app.cache.ViewCache;
import app.cache.ResourceDownloader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AnimationPagerView extends FrameLayout {

    private static final String TAG = "AnimationPagerView";

    public static int currentItem;

    private ImageEditView.ImageEditListener imageEditListener;
    /**
     * Page description whose elements list initView turns into child views, in list order.
     */
    private AnimationPagerConfig pager;
    /**
     * Inner canvas holding every element view; the drag preview is positioned in its coordinates,
     * while hit tests use screen coordinates.
     */
    public FrameLayout fl;
    /**
     * Media slots in the order they were added, so the reverse loops check the slot drawn on top
     * first.
     */
    public List<ImageEditView> editViewList;
    /**
     * Parallel to widgetElements: entry i of one belongs to entry i of the other, which both
     * background setters rely on.
     */
    public List<ImageView> widgets;
    public List<WidgetElement> widgetElements;
    private Activity activity;
    public String templateId;

    public AnimationPagerView(@NonNull Activity context, AnimationPagerConfig pager, ImageEditView.ImageEditListener imageEditListener, String templateId) {
        super(context);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.pager = pager;
        this.imageEditListener = imageEditListener;
        this.editViewList = new ArrayList<>();
        this.widgets = new ArrayList<>();
        this.widgetElements = new ArrayList<>();
        this.activity = context;
        this.templateId = templateId;
        // Runs last because initView reads pager and fills the lists assigned above.
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        fl = new FrameLayout(context);
        // Canvas size comes from EditActivity's static fields, so they must be set before a page
        // is constructed.
        LayoutParams params = new LayoutParams((int) EditActivity.canvasWidth, (int) EditActivity.canvasHeight);
        params.gravity = Gravity.CENTER;
        // From API 21 the canvas gets elevation and an outline matching the exact canvas
        // rectangle, so the shadow follows the canvas bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fl.setTranslationZ(10);
            fl.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outline.setRect(0, 0, (int) EditActivity.canvasWidth, (int) EditActivity.canvasHeight);
                    }
                }
            });
        }
        addView(fl, params);
        // Elements are added in config order, so later elements stack above earlier ones.
        for (BaseElement ele : pager.elements) {
            if (ele instanceof MediaElement) {
                MediaElement mediaElement = (MediaElement) ele;
                Constraints constraints = ele.constraints;
                createMediaElement(constraints.x, constraints.y, constraints.width, constraints.height, mediaElement);
            }else if (ele instanceof WidgetElement){
                createWidgetElement((WidgetElement) ele);
            }
            else if (ViewCache.getInstance().views.containsKey(ele.elementId)){
                View view = ViewCache.getInstance().views.get(ele.elementId);
                if (view instanceof CloneImageView){
                    fl.addView(((CloneImageView) view).clone(context));
                }
            }
        }
        // The preview is added after all elements and brought to front so it draws above them.
        dragImageView = new ImageView(context);
        dragImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fl.addView(dragImageView);
        fl.bringChildToFront(dragImageView);

        // All three listeners sit on the canvas, not on the slots; the touch listener stores the
        // point that the click and long-click listeners read afterwards.
        fl.setOnLongClickListener(editViewLongClickListener);
        fl.setOnClickListener(editViewClickListener);
        fl.setOnTouchListener(editviewTouchListener);


        bgView = new ImageView(context);
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams bgViewLayFrame = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inserted at index 0 so the background lies beneath every element and the preview while
        // filling the canvas.
        fl.addView(bgView,0,bgViewLayFrame);
    }

    private void createWidgetElement(WidgetElement widgetElement) {
        CloneImageView iamgeView = new CloneImageView(activity);
        iamgeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iamgeView.setEnabled(false);
        if (widgetElement.name != null){
            Bitmap image;
            try {
                // Opening and closing the stream only probes whether the asset is bundled; any
                // exception, including a missing asset, switches to the downloaded file instead.
                InputStream open = MyApplication.appContext.getAssets().open("dynamic_assets/airbnb_loader/" + widgetElement.name);
                open.close();
                image = EncryptShaderUtil.instance.getImageFromAsset("dynamic_assets/airbnb_loader/" + widgetElement.name);
            } catch (Exception e) {
                image = EncryptShaderUtil.instance.getImageFromFullPath(ResourceDownloader.getInstance().getAirbnbFile(widgetElement.name).getPath());
            }
            iamgeView.setImageBitmap(image);
        }
        if (widgetElement.constraints != null){
            Constraints constraints = widgetElement.constraints;
            // Constraints are in template units and are scaled to pixels, then truncated by the
            // int cast; e.g. width 200 and x 40 with scaleFactor 1.5 give a 300 px width and a 60
            // px left margin.
            LayoutParams params = new LayoutParams((int) (constraints.width * EditActivity.scaleFactor), (int) (constraints.height * EditActivity.scaleFactor));
            params.leftMargin = (int) (widgetElement.constraints.x * EditActivity.scaleFactor);
            params.topMargin = (int) (widgetElement.constraints.y * EditActivity.scaleFactor);
            iamgeView.setLayoutParams(params);
            iamgeView.setRotation(widgetElement.constraints.rotation);
        }else {
            // Without constraints the widget covers the whole canvas.
            iamgeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        String tintColor = widgetElement.tintColor;
        if (tintColor != null){
            // Color.parseColor throws IllegalArgumentException for a string it does not recognize.
            iamgeView.setColorFilter(Color.parseColor(tintColor));
        }
        fl.addView(iamgeView);
        // Both lists are appended together to keep their indexes paired.
        widgets.add(iamgeView);
        widgetElements.add(widgetElement);
        // Only the first view for an elementId is cached; later ones never replace it, so clones
        // on other pages copy that first view.
        if (!ViewCache.getInstance().views.containsKey(widgetElement.elementId)){
            ViewCache.getInstance().views.put(widgetElement.elementId, iamgeView);
        }

    }

    private void createMediaElement(float x, float y, float width, float height, MediaElement mediaElement) {
        ImageEditView imageEditView = new ImageEditView(activity);

        // The mask is optional and is loaded the same way as a widget image; a null bitmap leaves
        // the slot without a source.
        if (!TextUtils.isEmpty(mediaElement.maskName)) {
            Bitmap bitmap;
            //assets里的maskBitmap
            try {
                InputStream open = MyApplication.appContext.getAssets().open("dynamic_assets/airbnb_loader/" + mediaElement.maskName);
                open.close();
                bitmap = EncryptShaderUtil.instance.getImageFromAsset("dynamic_assets/airbnb_loader/" + mediaElement.maskName);
            } catch (Exception e) {
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResourceDownloader.getInstance().getAirbnbFile(mediaElement.maskName).getPath());
            }
            if (bitmap != null) imageEditView.setSrc(bitmap);
        }
        imageEditView.setEditListener(imageEditListener);
        // The slot receives the same scaled size used for its layout params below.
        imageEditView.setMediaElement((int) (width * EditActivity.scaleFactor), (int) (height * EditActivity.scaleFactor), mediaElement);
        LayoutParams params = new LayoutParams((int) (width * EditActivity.scaleFactor), (int) (height * EditActivity.scaleFactor));
        params.leftMargin = (int) (x * EditActivity.scaleFactor);
        params.topMargin = (int) (y * EditActivity.scaleFactor);
        fl.addView(imageEditView, params);

        initIcon(activity, imageEditView);
        // Appended after being added to the canvas, so list order matches stacking order among
        // slots.
        editViewList.add(imageEditView);
    }

    private void initIcon(Context context, ImageEditView view) {
    }

    /**
     * Called when a tap lands on no slot.
     */
    private OnClickBackgroundListener onClickBackgroundListener;

    public void setOnClickBackgroundListener(OnClickBackgroundListener onClickBackgroundListener) {
        this.onClickBackgroundListener = onClickBackgroundListener;
    }

    public interface OnClickBackgroundListener {
        void onClick();
    }



    /**
     * Slot being dragged; set by a long press and cleared on every release or cancel.
     */
    private ImageEditView dragEditView;
    /**
     * Raw screen coordinates of the last press, shared by the click and long-click listeners.
     */
    private PointF point = new PointF();
    private Vibrator mVibrator;
    private ImageView bgView, dragImageView;
    /**
     * Shrink animation for the preview, created lazily on the first long press and reused
     * afterwards.
     */
    private ValueAnimator valueAnimator;


    /**
     * A tap on a slot reports a click, but a second tap within 200 ms toggles center and
     * center-crop instead; e.g. last tap at 1000 and now 1150 toggles, while now 1300 reports a
     * click.
     */
    private View.OnClickListener editViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean flag = false;
            //找到当前点击到的 editView
            for (int i = editViewList.size() - 1; i >= 0; i--) {
                ImageEditView imageEditView = editViewList.get(i);
                if (isTouchView(imageEditView, point.x, point.y)) {
                    flag = true;
                    if (System.currentTimeMillis() - imageEditView.getLastClickTime() > 200) {
                        imageEditView.getEditListener().onClick(imageEditView);
                    }else {
                        if (imageEditView.isCenter()){
                            imageEditView.setImageCenterCrop();
                        }else {
                            imageEditView.setImageCenter();
                        }
                    }
                    // Updated in both branches, so every later tap is timed against this one.
                    imageEditView.setLastClickTime(System.currentTimeMillis());
                    break;
                }
            }

            // A tap outside every slot goes to the background listener, if one is set.
            if (!flag){
                if (onClickBackgroundListener != null) {
                    onClickBackgroundListener.onClick();
                }
            }

        }
    };

    private View.OnTouchListener editviewTouchListener = new View.OnTouchListener() {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are stored because isTouchView compares them with screen
                    // locations.
                    point.x = event.getRawX();
                    point.y = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While the preview is visible, the parent is asked not to intercept so a
                    // swipe cannot steal the drag. event.getX is relative to the canvas, and the
                    // preview is centered under the finger.
                    if (dragImageView != null && dragImageView.getVisibility() == VISIBLE) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        dragImageView.setX(event.getX() - dragImageView.getWidth() / 2.0f);
                        dragImageView.setY(event.getY() - dragImageView.getHeight() / 2.0f);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Cancels the shrink animation so its update listener stops repositioning the
                    // preview.
                    if (valueAnimator != null) {
                        valueAnimator.cancel();
                    }

                    boolean needAnimation = true;
                    ImageEditView newTouchView = findTouchEditView(event.getRawX(), event.getRawY());
                    // Releasing over a different slot swaps the two slots' media and hides the
                    // preview at once, with no return animation.
                    if (newTouchView != null && dragEditView != null && newTouchView != dragEditView) {
                        dragImageView.setAlpha(1.f);
                        dragImageView.setVisibility(INVISIBLE);
                        dragEditView.swapMediaContent(newTouchView);
                        needAnimation = false;
                    }
                    // With no drag in progress there is nothing to animate back.
                    if (dragEditView == null || dragImageView == null) {
                        needAnimation = false;
                    }
                    if (needAnimation) {
                        // Glides the preview over 100 ms to the center of its source slot; e.g. a
                        // slot at x 100 that is 300 wide and a preview 150 wide give a target of
                        // 100 + 75 = 175.
                        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(dragImageView, "translationX",
                                dragImageView.getX(), dragEditView.getX() + (dragEditView.getWidth() - dragImageView.getWidth()) / 2.f);
                        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(dragImageView, "translationY",
                                dragImageView.getY(), dragEditView.getY() + (dragEditView.getHeight() - dragImageView.getHeight()) / 2.f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(100);
                        animatorSet.play(translationXAnimator).with(translationYAnimator);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dragImageView.setAlpha(1.f);
                                dragImageView.setVisibility(INVISIBLE);
                            }
                        });
                        animatorSet.start();
                    }
                    // Runs on every release or cancel, including plain taps, so the callback fires
                    // after each gesture.
                    dragEditView = null;
                    if (callback != null) {
                        callback.onSwapImageEditView();
                    }
                    break;


            }
            // Returning false lets the canvas's own click and long-click handling still run.
            return false;
        }
    };

    public interface Callback {
        void onSwapImageEditView();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns the topmost slot containing the raw point, or null; where slots overlap, the one
     * added later wins.
     */
    private ImageEditView findTouchEditView(float rawX, float rawY) {
        ImageEditView touchView = null;
        for (int i = editViewList.size() - 1; i >= 0; i--) {
            ImageEditView imageEditView = editViewList.get(i);
            if (isTouchView(imageEditView, rawX, rawY)) {
                touchView = imageEditView;
                break;
            }
        }
        return touchView;
    }

    private View.OnLongClickListener editViewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // With one slot or none there is nothing to swap with, so the long press is consumed
            // without starting a drag.
            if (editViewList.size() <= 1) {
                return true;
            }
            dragEditView = findTouchEditView(point.x, point.y);
            if (dragEditView != null) {
                int[] location = new int[2];
                // The canvas's screen location converts the raw press point into canvas
                // coordinates for the preview.
                fl.getLocationOnScreen(location);
                mVibrator.vibrate(100l);
                int viewWidth = dragEditView.getWidth();
                int viewHeight = dragEditView.getHeight();
                // The preview starts at the source slot's full size, centered on the finger.
                LayoutParams layoutParams = (FrameLayout.LayoutParams) dragImageView.getLayoutParams();
                layoutParams.width = dragEditView.getWidth();
                layoutParams.height = dragEditView.getHeight();
                dragImageView.setLayoutParams(layoutParams);
                dragImageView.setX(point.x - viewWidth / 2.0f - location[0]);
                dragImageView.setY(point.y - viewHeight / 2.0f - location[1]);
                Glide.with(dragImageView).load(dragEditView.getImageSrcPath()).into(dragImageView);

                // Built once and animated from 0 to 100 over 200 ms.
                if (valueAnimator == null) {

                    valueAnimator = ValueAnimator.ofFloat(0, 100);
                    valueAnimator.setDuration(200);
                }
                // Each frame shrinks the preview linearly from full size to half and fades it from
                // 1 to 0.5, re-centered on the press point; e.g. a 400 px slot at ratio 50 gives
                // 400 - 50*200/100 = 300 px and alpha 0.75.
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float ratio = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                        LayoutParams layoutParams = (LayoutParams) dragImageView.getLayoutParams();
                        layoutParams.width = (int) (viewWidth - ratio * (viewWidth / 2.0f) / 100);
                        layoutParams.height = (int) (viewHeight - ratio * (viewHeight / 2.0f) / 100);
                        dragImageView.setLayoutParams(layoutParams);
                        dragImageView.setX(point.x - layoutParams.width / 2.0f - location[0]);
                        dragImageView.setY(point.y - layoutParams.height / 2.0f - location[1]);
                        dragImageView.setAlpha(1 - 0.5f * ratio / 100);
                    }
                });
                fl.bringChildToFront(dragImageView);
                dragImageView.setVisibility(VISIBLE);
                valueAnimator.start();
            }
            // Returning true consumes the long press so no click follows on release.
            return true;
        }
    };

    @Override
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        if (bgView != null) {
            // Clears any image Glide loaded into the background so the color shows through.
            Glide.with(getContext()).clear(bgView);
        }
        fl.setBackgroundColor(backgroundColor);
        for (int i = 0; i < widgetElements.size(); i++) {
            WidgetElement widgetElement = widgetElements.get(i);
            // Only widgets flagged syncBgColor take the new color as their tint.
            if (widgetElement.syncBgColor) {
                widgets.get(i).setColorFilter(backgroundColor);
            }
        }
    }

    public void setBackgroundPath(String bgPath) {
        // The outer view and the canvas are made transparent so the image loaded into bgView
        // shows.
        super.setBackgroundColor(Color.TRANSPARENT);
        Glide.with(getContext())
                .load(bgPath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(bgView);
        fl.setBackgroundColor(Color.TRANSPARENT);

        for (int i = 0; i < widgetElements.size(); i++) {
            WidgetElement widgetElement = widgetElements.get(i);
            if (widgetElement.syncBgColor) {
                widgets.get(i).setColorFilter(Color.TRANSPARENT);
            }
        }
    }


    /**
     * Rotates the raw point around the view's screen top-left by the view's rotation, then checks
     * it lies within the view's width and height from that corner. With rotation 0 the matrix is
     * identity; e.g. a 300x400 view at (100,200) contains the point (250,500).
     */
    private boolean isTouchView(View imageEditView, float rawX, float rawY) {
        int[] location = new int[2];
        imageEditView.getLocationOnScreen(location);
        Matrix matrix = new Matrix();
        matrix.setRotate(imageEditView.getRotation(), location[0], location[1]);
        float[] floatPoint = {rawX, rawY};
        matrix.mapPoints(floatPoint);
        return floatPoint[0] >= location[0] && floatPoint[0] <= location[0] + imageEditView.getWidth()
                && floatPoint[1] >= location[1] && floatPoint[1] <= location[1] + imageEditView.getHeight();
    }


}
