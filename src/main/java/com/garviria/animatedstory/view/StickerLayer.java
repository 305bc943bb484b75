/*
 * Manages animated text stickers on a story canvas: each is an OKStickerView holding a
 * TextStickView inside its own FrameLayout, tracked in SparseArrays keyed by the attachment id
 * together with an optional TextBgView and its ViewAnimators. Touches are routed by hand to the
 * first sticker on the current page that accepts them, searching from the highest id down. The
 * sticker views' gesture callbacks keep each background aligned with its text and snap text to the
 * canvas centre. Playback calls setCurrentTime, which shows or hides each sticker by its time
 * range and seeks its animators, while pages come from AnimationPagerConfig start times.
 * setAnimationAssist must come before page, touch or duplicate operations.
 */
package com.garviria.animatedstory.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garviria.animatedstory.activity.EditActivity;
import com.garviria.animatedstory.animation.entity.AnimationPagerConfig;
import com.garviria.animatedstory.animation.entity.ParamDic;
import com.garviria.animatedstory.animation.viewAnimator.BgColorTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.OpacityAnimator;
import com.garviria.animatedstory.animation.viewAnimator.PositionAnimator;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimatorFactory;
import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.AttachmentType;
import com.garviria.animatedstory.attachment.entity.StickerAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.utils.EncryptShaderUtil;

import app.cache.ResourceDownloader;
import app.util.AnimationAssist;
import app.work.WorkManager;
import com.prilaren.instories.util.GuideHelper;

import java.io.InputStream;
import java.util.List;

/**
 * Acts as the OnOperationListener of every sticker it creates, so each gesture callback below
 * receives the OKStickerView that raised it.
 */
public class StickerLayer extends FrameLayout implements OKStickerView.OnOperationListener {

    /**
     * Sticker currently selected for editing, or null; set by a click, a double click and the
     * double click addDefaultSticker posts, and cleared by a second click on it and by
     * hideTextSticker.
     */
    private OKStickerView curTextView;
    /**
     * Attachment per sticker id. Every map in this class uses the same key, TextSticker.id, and
     * the add methods fill stickers, stickerViews and editFrameLayouts together; setCurrentTime
     * and the page methods walk this map and look the others up by key.
     */
    private SparseArray<Attachment> stickers;
    private SparseArray<OKStickerView> stickerViews;

    /**
     * Background view per sticker id, present only when the sticker's textAnimation has a
     * paramDic; it is a sibling of the sticker inside the same frame, so every reader checks it
     * for null.
     */
    private SparseArray<TextBgView> borderViews;

    // 贴纸的动画
    private SparseArray<ViewAnimator[]> animators;
    // 记录一下贴纸编辑界面的FrameLayout，删除的时候会用
    private SparseArray<FrameLayout> editFrameLayouts;
    // 贴纸动画用
    private AnimationAssist animationAssist;

    // 记录当前要更新到的时间轴时间
    private long currentTime = -100000;

    /**
     * Receives selection, double click and delete notifications; onStickerDoubleClick is the one
     * caller that uses it without a null check.
     */
    private StickerLayerCallback callback;
    /**
     * Flag read and set by the host through the accessors; each selection path in this class
     * resets it to false.
     */
    private boolean showVideoAdjustPanel = false;
    /**
     * Image editors whose control overlays are hidden when a sticker is selected by a single
     * click.
     */
    private List<ImageEditView> imageEditViews;

    private Context context;

    public StickerLayer(Context context) {
        this(context, null);
    }

    public StickerLayer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    /**
     * Full-size guide overlay shown while a moved sticker's text is snapped to the canvas centre;
     * it is added first in init, so every sticker frame added later draws above it.
     */
    private HelperView helperView;
    /**
     * Creates the guide and the empty maps; child clipping is turned off so sticker frames and
     * their handles can draw past this layout's bounds.
     */
    private void init() {
        helperView = new HelperView(getContext());
        helperView.setVisibility(INVISIBLE);
        addView(helperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        stickers = new SparseArray<>();
        stickerViews = new SparseArray<>();
        borderViews = new SparseArray<>();
        animators = new SparseArray<>();
        editFrameLayouts = new SparseArray<>();
        setClipChildren(false);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Prompt view created on the first showPrompt call and reused by later calls.
     */
    private TextView topToastView;
    /**
     * The view is built once; its padding and rounded background depend on its measured height,
     * which is known only after the first layout, hence the post. Each call then resets alpha to 1
     * and fades it out over 1000 ms after a 500 ms hold.
     */
    private void showTopToast(String tip) {
        if (topToastView == null) {
            topToastView = new TextView(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = DisplayUtils.dpToPx(10f);
            topToastView.setLayoutParams(layoutParams);
            topToastView.setTextSize(15);
            topToastView.setTextColor(Color.BLACK);
            topToastView.setBackgroundColor(Color.WHITE);
            addView(topToastView);
            topToastView.post(()->{
                topToastView.setPadding((int) (topToastView.getHeight() / 2f), 0, (int) (topToastView.getHeight() / 2f), 0);

                // A radius of half the height makes both ends fully round, e.g. a 60 px tall
                // prompt gets a 30 px radius and 30 px side padding.
                int radius = (int) (topToastView.getHeight() / 2f);
                RoundRectShape shape = new RoundRectShape(
                        new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
                ShapeDrawable drawable = new ShapeDrawable(shape);
                drawable.getPaint().setColor(Color.WHITE);
                drawable.getPaint().setStyle(Paint.Style.FILL);
                topToastView.setBackground(drawable);
            });
        }
        topToastView.setText(tip);
        topToastView.setAlpha(1f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(topToastView, "alpha", 1f, 0f);
        animator.setDuration(1000);
        animator.setStartDelay(500);
        animator.start();
    }

    /**
     * 添加文字贴纸自定义背景
     * @param stickerView
     */
    private void addTextBgParam(OKStickerView stickerView, TextSticker textSticker, FrameLayout fl) {
        // Builds the background that sits behind a text sticker when its textAnimation has a
        // paramDic; without one nothing is added and borderViews keeps no entry. The view type is
        // picked in order: a type of circle, then uparrow, then a non-empty imageName, then a
        // bordered or plain rectangle depending on borderWidth. The view is inserted into the
        // sticker's frame at once, but sized and placed one layout pass later, when the text view
        // has real dimensions.
        if (textSticker.textAnimation.paramDic != null) {
            stickerView.getLayoutParams();
            ParamDic paramDic = textSticker.textAnimation.paramDic;
            TextBgView bgView = null;
            if ("circle".equals(paramDic.type)) {
                bgView = new TextCircleView(context);
            } else if ("uparrow".equals(paramDic.type)) {
                bgView = new TextUpArrowView(context);
                ((TextUpArrowView)bgView).setBorderWidth(paramDic.borderWidth * EditActivity.scaleFactor);
            } else if (!TextUtils.isEmpty(paramDic.imageName)) {
                bgView = new TextImageBgView(context);
                Bitmap image = null;
                // The bundled asset is tried first, and opening it only checks that it exists. Any
                // exception, including a missing asset, falls back to the file ResourceDownloader
                // holds under the same name.
                try {
                    InputStream is = MyApplication.appContext.getAssets().open("dynamic_assets/airbnb_loader/" + paramDic.imageName);
                    is.close();
                    image = EncryptShaderUtil.instance.getImageFromAsset("dynamic_assets/airbnb_loader/" + paramDic.imageName);
                } catch (Exception e) {
                    image = EncryptShaderUtil.instance.getImageFromFullPath(ResourceDownloader.getInstance().getAirbnbFile(paramDic.imageName).getPath());
                }
                ((TextImageBgView)bgView).setBitmap(image);
                ((TextImageBgView)bgView).setNinePatchBounds(paramDic.ninePatch);
            } else {
                if (paramDic.borderWidth > 0) {
                    bgView = new BorderView(context);
                    ((BorderView) bgView).setBorderWidth(paramDic.borderWidth * EditActivity.scaleFactor);
                } else {
                    bgView = new RectangleView(context);
                }
            }
            final TextBgView finalBgView = bgView;
            TextStickView stickerTextView = stickerView.getContentView();
            stickerTextView.setTextBgView(finalBgView);
            borderViews.put(textSticker.id, finalBgView);
            // Starts at a placeholder 10 by 10 size because the text view is not measured yet; the
            // posted block below replaces it.
            LayoutParams lp1 = new LayoutParams(10, 10);
            // Inserting at the sticker's own index places the background just below the sticker in
            // drawing order, so the text paints over it; if the sticker is not a child of this
            // frame the background is appended instead.
            int index = fl.indexOfChild(stickerView);
            if (index >= 0) {
                fl.addView(bgView, index, lp1);
            } else {
                fl.addView(bgView, lp1);
            }
            stickerView.post(() -> {
                // Size is a fraction of the text view plus a fixed amount scaled to the canvas,
                // e.g. a 300 px wide text with percentage 1.0, constant 20 and scaleFactor 1.5
                // gives 300 + 30 = 330 px.
                int bgViewWidth = (int) (stickerTextView.getWidth() * paramDic.bgConstraints.width.percentage + paramDic.bgConstraints.width.constant * EditActivity.scaleFactor);
                int bgViewHeight = (int) (stickerTextView.getHeight() * paramDic.bgConstraints.height.percentage + paramDic.bgConstraints.height.constant * EditActivity.scaleFactor);
                // A circle needs equal sides, so the smaller side is raised to the larger, e.g.
                // 330 by 120 becomes 330 by 330.
                if ("circle".equals(paramDic.type)) {
                    if (bgViewWidth > bgViewHeight) {
                        bgViewHeight = bgViewWidth;
                    } else {
                        bgViewWidth = bgViewHeight;
                    }
                }
                LayoutParams bglp = (LayoutParams) finalBgView.getLayoutParams();
                bglp.width = bgViewWidth;
                bglp.height = bgViewHeight;
                finalBgView.setLayoutParams(bglp);
                // Coordinates are in the frame's space: the sticker offset plus the text view's
                // offset inside it gives the text's left edge, the constraint adds a centre point,
                // and half the background size is subtracted so that point becomes the
                // background's centre. E.g. sticker x 400, text x 60, text width 300, percentage
                // 0.5, constant 0 and background width 330 give 400 + 60 + 150 − 165 = 445.
                float boxX = stickerView.getX() + stickerTextView.getX() + paramDic.bgConstraints.centerX.percentage * stickerTextView.getWidth() + paramDic.bgConstraints.centerX.constant * EditActivity.scaleFactor - bgViewWidth / 2f;
                float boxY = stickerView.getY() + stickerTextView.getY() + paramDic.bgConstraints.centerY.percentage * stickerTextView.getHeight() + paramDic.bgConstraints.centerY.constant * EditActivity.scaleFactor - bgViewHeight / 2f;
                finalBgView.setX(boxX);
                finalBgView.setY(boxY);
                // The radius follows the shorter side, e.g. 330 by 120 with percentage 0.5 and
                // constant 0 gives 60.
                if (paramDic.cornerRadius != null) {
                    float minWHf = bgViewWidth > bgViewHeight ? bgViewHeight : bgViewWidth;
                    finalBgView.setCornerRadius(minWHf * paramDic.cornerRadius.percentage + paramDic.cornerRadius.constant * EditActivity.scaleFactor);
                }
                // Colour is applied only for bgType 1, and the sticker's own textBgColor wins over
                // the paramDic's imageColor. Color.parseColor needs a leading '#', so one is
                // prepended when the string has none, e.g. "FF0000" becomes "#FF0000".
                if (textSticker.textAnimation.bgType == 1) {
                    // 模板
                    if (!TextUtils.isEmpty(textSticker.textBgColor)) {
                        if (textSticker.textBgColor.contains("#")) {
                            finalBgView.setColor(Color.parseColor(textSticker.textBgColor));
                        } else {
                            finalBgView.setColor(Color.parseColor("#" + textSticker.textBgColor));
                        }
                    } else if (!TextUtils.isEmpty(paramDic.imageColor)) {
                        if (paramDic.imageColor.contains("#")) {
                            finalBgView.setColor(Color.parseColor(paramDic.imageColor));
                        } else {
                            finalBgView.setColor(Color.parseColor("#" + paramDic.imageColor));
                        }
                    }
                }
            });
        }
    }

    /**
     * Reused buffer for the inverse of a child's transform, so touch dispatch does not allocate a
     * matrix per event.
     */
    private Matrix invertMatrix = new Matrix();
    /**
     * Delivers an event given in this layout's coordinates to a child in the child's own
     * coordinates, as ViewGroup does for its children: add this layout's scroll, subtract the
     * child's position, then undo any translation, rotation or scale set on the child.
     */
    private boolean dispatchEventOnChild(MotionEvent event, View view) {
        boolean res = true;
        // With no transform the event itself is shifted and shifted back after dispatch, so the
        // caller still sees its original coordinates and no copy is made.
        if (view.getMatrix().isIdentity()) {
            // matrix is identity, we can calc directly
            float offsetX = getScrollX() - view.getLeft();
            float offsetY = getScrollY() - view.getTop();
            event.offsetLocation(offsetX, offsetY);
            res = view.dispatchTouchEvent(event);
            event.offsetLocation(-offsetX, -offsetY);
        } else {
            // A transformed child gets a copy so the caller's event stays untouched; the copy is
            // recycled once the child has handled it. Frames moved with setX or setY take this
            // branch, since translation makes a view's matrix non-identity.
            MotionEvent transformedEvent = MotionEvent.obtain(event);
            transformedEvent.offsetLocation(getScrollX() - view.getLeft(), getScrollY() - view.getTop());
            view.getMatrix().invert(invertMatrix);
            transformedEvent.transform(invertMatrix);
            res = view.dispatchTouchEvent(transformedEvent);
            transformedEvent.recycle();
        }
        return res;
    }

    /**
     * Frame that accepted the current gesture; later events of the gesture go straight to it until
     * the next ACTION_DOWN clears it.
     */
    private View touchingTarget;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean res = true;
        PointF p = new PointF();
        // A new gesture forgets the previous target, so the sticker hit test runs again.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchingTarget = null;
        }
        if (touchingTarget == null) {
            boolean hasView = false;
            // Walks the stickers from the highest key down, skips those not on the current page,
            // and hit tests against the sticker view after GuideHelper maps the point into its
            // coordinates. The event goes to the sticker's parent frame, whose own child dispatch
            // then reaches the sticker with its transform applied.
            for (int i = stickerViews.size() - 1; i >= 0; i--) {
                OKStickerView stickerView = stickerViews.valueAt(i);
                if (!isStickerBelongCurrentPager(stickerView)) {
                    continue;
                }
                FrameLayout editFl = (FrameLayout) stickerView.getParent();
                p.set(event.getX(), event.getY());
                GuideHelper.mapPoint(p, this, stickerView);
                if (GuideHelper.isPointInView(stickerView, p.x, p.y)) {
                    hasView = dispatchEventOnChild(event, editFl);
                    // The first frame that consumes the event becomes the gesture target; a
                    // sticker that is hit but declines lets the search go on to lower keys.
                    if (hasView) {
                        touchingTarget = editFl;
                        break;
                    }
                }
            }
            res = hasView;
        } else {
            res = dispatchEventOnChild(event, touchingTarget);
        }
        // When no sticker took the event, ordinary FrameLayout dispatch runs and can reach the
        // other children.
        if (!res) {
            res = super.dispatchTouchEvent(event);
        }
        return res;
    }

    @Override
    public void onDeleteClick(final OKStickerView view) {
        // The sticker is resolved through its content view's element; deleteSticker then removes
        // it from every map, from this layout and from the project.
        Attachment textAttachment = view.getContentView().getTextElement();

        deleteSticker((StickerAttachment) textAttachment);

    }

    @Override
    public void onStickerClick(final OKStickerView stickerView) {
        // Clicking the selected sticker again deselects it and reports null, so a single click
        // toggles selection.
        if (curTextView == stickerView) {
            stickerView.setShowBorderAndIcon(false);
            curTextView = null;
            if (callback != null) {
                callback.onSelectedTextView(null);
            }
        } else {
            // Selecting one sticker hides the border and icons of every other sticker and disables
            // their text views, so only the chosen one shows handles.
            stickerView.setShowBorderAndIcon(true);
            curTextView = stickerView;
            showVideoAdjustPanel = false;

            if (stickerViews != null && stickerViews.size() > 0) {
                for (int i = 0; i < stickerViews.size(); i++) {
                    OKStickerView okStickerView = stickerViews.valueAt(i);
                    if (okStickerView != stickerView) {
                        okStickerView.setShowBorderAndIcon(false);
                        okStickerView.getContentView().setEnabled(false);
                    }
                }
            }

            // Image editor controls are hidden too, so a text sticker and an image do not show
            // controls at the same time.
            if (imageEditViews != null) {
                if (imageEditViews.size() > 0) {
                    for (int i = 0; i < imageEditViews.size(); i++) {
                        ImageEditView imageEditView = imageEditViews.get(i);
                        imageEditView.showControView(false);
                    }
                }
            }
            if (callback != null) {
                callback.onSelectedTextView(stickerView);
            }
        }
    }


    @Override
    public void onStickerDoubleClick(OKStickerView stickerView) {
        showVideoAdjustPanel = false;
        curTextView = stickerView;

        stickerView.setShowBorderAndIcon(true);
        callback.onDoubleClickSticker(stickerView);

        if (stickerViews != null && stickerViews.size() > 0) {
            for (int i = 0; i < stickerViews.size(); i++) {
                OKStickerView okStickerView = stickerViews.valueAt(i);
                if (okStickerView != stickerView) {
                    okStickerView.setShowBorderAndIcon(false);
                    okStickerView.getContentView().setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onRotation(OKStickerView stickerView, float rotation) {
    }

    @Override
    public void onScale(OKStickerView stickerView, int handle, float scale) {
        // 处理背景图跟着文字缩放变化
        TextStickView stickerTextView = stickerView.getContentView();
        TextSticker textSticker = stickerTextView.getTextElement();
        // Recomputes size, position and corner radius with the same constraint formulas
        // addTextBgParam uses, so the background keeps its proportion to the text's new size;
        // stickers without a background view or paramDic are skipped.
        TextBgView textBgView = borderViews.get(textSticker.id);
        if (textBgView != null) {
            ParamDic paramDic = textSticker.textAnimation.paramDic;
            if (paramDic != null) {
                int bgViewWidth = (int) (stickerTextView.getWidth() * paramDic.bgConstraints.width.percentage + paramDic.bgConstraints.width.constant * EditActivity.scaleFactor);
                int bgViewHeight = (int) (stickerTextView.getHeight() * paramDic.bgConstraints.height.percentage + paramDic.bgConstraints.height.constant * EditActivity.scaleFactor);

                if ("circle".equals(paramDic.type)) {
                    // 由于横竖放不一样，我们需要宽高一样
                    if (bgViewWidth > bgViewHeight) {
                        bgViewHeight = bgViewWidth;
                    } else {
                        bgViewWidth = bgViewHeight;
                    }
                }

                LayoutParams bglp = (LayoutParams) textBgView.getLayoutParams();
                bglp.width = bgViewWidth;
                bglp.height = bgViewHeight;

                float boxX = stickerView.getX() + stickerTextView.getX() + paramDic.bgConstraints.centerX.percentage * stickerTextView.getWidth() + paramDic.bgConstraints.centerX.constant * EditActivity.scaleFactor - bgViewWidth / 2f;
                float boxY = stickerView.getY() + stickerTextView.getY() + paramDic.bgConstraints.centerY.percentage * stickerTextView.getHeight() + paramDic.bgConstraints.centerY.constant * EditActivity.scaleFactor - bgViewHeight / 2f;
                textBgView.setX(boxX);
                textBgView.setY(boxY);
                // The size is applied after setX and setY, and takes effect at the next layout
                // pass.
                textBgView.setLayoutParams(bglp);
                if (paramDic.cornerRadius != null) {
                    textBgView.setCornerRadius(Math.min(bgViewWidth, bgViewHeight) * paramDic.cornerRadius.percentage + paramDic.cornerRadius.constant * EditActivity.scaleFactor);
                }
            }
        }
    }


    @Override
    public void onScale(OKStickerView stickerView, int handle, float dx, float dy, float newTextSize) {
        TextView tv = stickerView.getContentView();
        // TextView.setTextSize(float) reads its value as scaled pixels, so newTextSize is taken in
        // sp.
        tv.setTextSize(newTextSize);
    }

    @Override
    public void onMove(OKStickerView stickerView, float deltaX, float deltaY) {
        String tips = "onMove: " + deltaX + "  " + deltaY;

        // A text center within 20 px of the canvas center on an axis snaps the parent frame to
        // center it and shows the guide. The guide stays visible if either axis snaps and is
        // hidden again in onTouchUp. From here on, deltaX and deltaY hold the parent frame
        // position.
        TextStickView wtv = stickerView.getContentView();
        // Distance on each axis between the text's centre after this move and the canvas centre.
        // E.g. canvas width 1080, sticker x 400, deltaX −5, text x 60 and text width 200 give |400
        // − 5 + 60 + 100 − 540| = 15, which is below 20 and snaps.
        int dx = (int) Math.abs(stickerView.getX() + deltaX + wtv.getX() + wtv.getWidth() / 2f - EditActivity.canvasWidth / 2f);
        int dy = (int) Math.abs(stickerView.getY() + deltaY + wtv.getY() + wtv.getHeight() / 2f - EditActivity.canvasHeight / 2f);

        if (dx < 20) {
            helperView.setVisibility(VISIBLE);
            // Frame x that puts the text centre on the canvas centre under the same sum; with the
            // numbers above, (1080 − 200) / 2 − 400 − 60 = −20, and −20 + 400 + 60 + 100 = 540.
            deltaX = (EditActivity.canvasWidth - wtv.getWidth()) / 2f - stickerView.getX() - wtv.getX();
            ((ViewGroup) stickerView.getParent()).setX(deltaX);
        } else {
            helperView.setVisibility(INVISIBLE);
        }

        // The vertical check leaves the guide as the horizontal check set it unless it snaps as
        // well, so the guide shows when either axis snaps.
        if (dy < 20) {
            helperView.setVisibility(VISIBLE);
            deltaY = (EditActivity.canvasHeight - wtv.getHeight()) / 2f - stickerView.getY() - wtv.getY();
            ((ViewGroup) stickerView.getParent()).setY(deltaY);
        }

        // 处理背景图跟着文字移动变化
        TextSticker textSticker = wtv.getTextElement();
        // Moving keeps the background's current size and only repositions it with the centre
        // formula from addTextBgParam; resizing is left to onScale.
        View view = borderViews.get(textSticker.id);
        if (view != null) {
            ParamDic paramDic = textSticker.textAnimation.paramDic;
            if (paramDic != null) {
                int bgViewWidth = view.getWidth();
                int bgViewHeight = view.getHeight();
                float boxX = stickerView.getX() + wtv.getX() + paramDic.bgConstraints.centerX.percentage * wtv.getWidth() + paramDic.bgConstraints.centerX.constant * EditActivity.scaleFactor - bgViewWidth / 2f;
                float boxY = stickerView.getY() + wtv.getY() + paramDic.bgConstraints.centerY.percentage * wtv.getHeight() + paramDic.bgConstraints.centerY.constant * EditActivity.scaleFactor - bgViewHeight / 2f;
                view.setX(boxX);
                view.setY(boxY);
            }
        }



    }

    @Override
    public void onTouchUp(OKStickerView stickerView) {
        helperView.setVisibility(INVISIBLE);
    }

    @Override
    public void onShowBorder(OKStickerView stickerView, boolean isShow) {
    }

    @Override
    public void showPrompt(String tip) {
        showTopToast(tip);
    }

    @Override
    public void showAdsorptionDivideLine(OKStickerView okStickerView, boolean isShow, float line) {

    }

    @Override
    public void onStickerCropClick(OKStickerView okStickerView) {

        // Setting the selected sticker's text to a plain String copy of itself fires textWatcher,
        // which re-runs setLocation on that sticker 50 ms later.
        if (curTextView != null) {
            curTextView.getContentView().setText(curTextView.getContentView().getText().toString());
        }

        // 复制
        StickerAttachment stickerAttachment = okStickerView.getContentView().getTextElement().copy();
        addSticker((TextSticker) stickerAttachment, okStickerView);
        updateStickerShowOnPager(stickerAttachment, animationAssist.getAnimationConfig().pages);
        WorkManager.getInstance().getCurrentProject().replaceAttachment(stickerAttachment);
    }

    public void setCallback(StickerLayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Host hooks: onSelectedTextView gets the selected sticker or null on deselection,
     * onDoubleClickSticker gets a sticker to edit, and onDeleteSticker follows a removal.
     */
    public interface StickerLayerCallback {

        void onSelectedTextView(OKStickerView textView);

        void onDoubleClickSticker(OKStickerView textView);

        void onDeleteSticker();

    }

    public boolean getShowVideoAdjustPanel() {
        return showVideoAdjustPanel;
    }

    public void setShowVideoAdjustPanel(boolean showVideoAdjustPanel) {
        this.showVideoAdjustPanel = showVideoAdjustPanel;
    }

    /**
     * Lookups by attachment id; each returns null for an id the layer does not hold.
     */
    public Attachment getSticker(Integer id) {
        return stickers.get(id);
    }

    public OKStickerView getStickerView(Integer id) {
        return stickerViews.get(id);
    }

    public TextBgView getBorderView(Integer id) {
        return borderViews.get(id);
    }

    /**
     * Rebuilds a sticker's background and animators after its textAnimation changed. The old
     * background leaves the frame, the text view stops playing and drops its custom drawing, and
     * each old animator returns the view to its initial state before releasing it, so new
     * animators start from an untouched view. When textAnimation is set, background and animators
     * are then created again. The id must be registered, since the sticker view and frame are used
     * without null checks.
     */
    public void updateStickerAniamtion(TextSticker textSticker) {
        TextBgView textBgView = borderViews.get(textSticker.id);
        FrameLayout editFl = editFrameLayouts.get(textSticker.id);
        if (textBgView != null) {
            editFl.removeView(textBgView);
        }
        borderViews.remove(textSticker.id);

        OKStickerView stickerView = stickerViews.get(textSticker.id);
        TextStickView textStickView = stickerView.getContentView();
        if (textStickView != null) {
            textStickView.setPlayState(false);
            textStickView.setCustomeTextDraw(null);
            textStickView.invalidate();

            ViewAnimator[] lastAnimators = animators.get(textSticker.id);
            if (lastAnimators != null && lastAnimators.length > 0) {
                for (int i = 0; i < lastAnimators.length; i++) {
                    if (lastAnimators[i] != null) {
                        lastAnimators[i].resetInitial();
                        lastAnimators[i].releaseView();
                        lastAnimators[i] = null;
                    }
                }
            }
            animators.remove(textSticker.id);
        }

        if (textSticker.textAnimation != null) {
            addTextBgParam(stickerView, textSticker, editFl);
            tryAddAnimators(stickerView, textSticker);
        }
    }

    /**
     * Stops playback: text views leave play state and every animator returns to its initial state,
     * then visibility is resynced with the current page. Entries of the stored animator arrays are
     * used here without null checks.
     */
    public void resetStickerViewAnimation() {
        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                Integer id = stickers.keyAt(i);
                OKStickerView stickerView = stickerViews.get(id);
                if (stickerView != null) {
                    stickerView.getContentView().setPlayState(false);
                }
                ViewAnimator[] texAnimators = animators.get(id);
                if (texAnimators != null && texAnimators.length > 0) {
                    for (int j = 0; j < texAnimators.length; j++) {
                        texAnimators[j].resetInitial();
                    }
                }

            }
        }

        updateStickerShowOnPager();
    }

    /**
     * Counterpart used for playback: text views enter play state and animators are put back with
     * reset() rather than resetInitial(), then page visibility is resynced.
     */
    public void resetAnimationWithView() {
        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                Integer id = stickers.keyAt(i);
                OKStickerView stickerView = stickerViews.get(id);
                if (stickerView != null) {
                    stickerView.getContentView().setPlayState(true);
                }
                ViewAnimator[] texAnimators = animators.get(id);
                if (texAnimators != null && texAnimators.length > 0) {
                    for (int j = 0; j < texAnimators.length; j++) {
                        texAnimators[j].reset();
                    }
                }
            }
        }

        updateStickerShowOnPager();
    }


    public ViewAnimator[] getViewAnimators(Integer id) {
        return animators.get(id);
    }

    /**
     * Adds a fresh sticker at the canvas centre and opens it for editing. Its frame is twice the
     * canvas in each direction and centred in this layer, so the canvas area starts at (W/2, H/2)
     * inside the frame. The sticker gets a new id and is selected by a posted double click once
     * layout has run.
     */
    public OKStickerView addDefaultSticker(TextSticker textSticker) {
        FrameLayout fl = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(((int) EditActivity.canvasWidth) * 2, ((int) EditActivity.canvasHeight) * 2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(fl, layoutParams);

        // A 230 by 48 dp default box plus 120 px, the same 60 px margin per side that the template
        // methods subtract.
        layoutParams = new LayoutParams(DisplayUtils.dpToPx(230.0F) + 120, DisplayUtils.dpToPx(48.0F) + 120);
        OKStickerView okStickerView = new OKStickerView(getContext(), (int) EditActivity.canvasWidth, (int) EditActivity.canvasHeight);
        okStickerView.setLayoutParams(layoutParams);
        fl.addView(okStickerView);
        // Centres the sticker in the frame: x = W/2 + (W − w)/2. With W 1080 and a density of 3, w
        // = 690 + 120 = 810 and x = 540 + 135 = 675, whose centre 675 + 405 = 1080 is the frame
        // centre.
        okStickerView.setX(EditActivity.canvasWidth * 0.5f + (EditActivity.canvasWidth - layoutParams.width) / 2f);
        okStickerView.setY(EditActivity.canvasHeight * 0.5f + (EditActivity.canvasHeight - layoutParams.height) / 2f);
        okStickerView.setOperationListener(this);
        okStickerView.setSelect(true);

        TextStickView stickerTv = new TextStickView(getContext());
        stickerTv.setTextElement(textSticker, true);  // 设置文字
        stickerTv.setEnabled(false);
        stickerTv.addTextChangedListener(textWatcher);
        // The id is set before the maps are filled and before addTextBgParam and tryAddAnimators
        // run, so borderViews and animators are keyed by the same id.
        Integer newId = Attachment.nextId();
        textSticker.id = newId;
        stickers.put(newId, textSticker);

        okStickerView.addContentView(stickerTv);
        stickerViews.put(newId, okStickerView);

        editFrameLayouts.put(newId, fl);

        // 设置文字背景
        if (textSticker.textAnimation != null) {
            if (textSticker.textAnimation.paramDic != null && textSticker.textAnimation.bgType == 0 && !TextUtils.isEmpty(textSticker.textBgColor)) {
                // 如果是添加的模板文字，模板矩形框配置，初始状态没有背景色，选择背景色后，这里自动为矩形框
                textSticker.textAnimation.bgType = 1;
            }
            addTextBgParam(okStickerView, textSticker, fl);
            tryAddAnimators(okStickerView, textSticker);
        }
        // Posting the double click lets the sticker be laid out before the callback receives it.
        post(() -> {
            onStickerDoubleClick(okStickerView);
        });
        return okStickerView;
    }


    /**
     * Creates a copy of original from the given element: same sticker size and position inside its
     * own frame, the frame offset 20 px right and down from the original's frame, and the
     * original's rotation copied after layout. The new sticker is selected through onStickerClick;
     * since it is never the current selection, that call selects rather than toggles.
     */
    public OKStickerView addSticker(TextSticker textSticker, OKStickerView original) {
        Integer newId = Attachment.nextId();
        textSticker.id = newId;

        FrameLayout fl = new FrameLayout(context);
        // This frame has no gravity, so it starts at the layer's top left and relies on the setX
        // and setY below to follow the original's frame.
        LayoutParams layoutParams = new LayoutParams(((int) EditActivity.canvasWidth) * 2, ((int) EditActivity.canvasHeight) * 2);
        addView(fl, layoutParams);

        OKStickerView okStickerView = new OKStickerView(getContext(), (int) EditActivity.canvasWidth, (int) EditActivity.canvasHeight);
        // original must already be laid out, since its measured width and height size the copy.
        okStickerView.setLayoutParams(new LayoutParams(original.getWidth(), original.getHeight()));
        fl.addView(okStickerView);
        float flx = ((ViewGroup) original.getParent()).getX();
        float fly = ((ViewGroup) original.getParent()).getY();
        okStickerView.setX(original.getX());
        okStickerView.setY(original.getY());
        fl.setX(flx + 20);
        fl.setY(fly + 20);
        okStickerView.setShowBorderAndIcon(false);
        okStickerView.setOperationListener(this);
        okStickerView.setSelect(true);

        TextStickView stickerTv = new TextStickView(getContext());
        stickerTv.setEnabled(false);
        stickerTv.setTextElement(textSticker, false);  // 设置文字
        stickerTv.addTextChangedListener(textWatcher);
        stickers.put(newId, textSticker);
        okStickerView.addContentView(stickerTv);
        stickerViews.put(newId, okStickerView);

        editFrameLayouts.put(newId, fl);

        // 设置文字背景
        if (textSticker.textAnimation != null) {
            addTextBgParam(okStickerView, textSticker, fl);
            tryAddAnimators(okStickerView, textSticker);
        }

        fl.post(() -> {
            okStickerView.setRotation(original.getRotation());
        });
        onStickerClick(okStickerView);
        return okStickerView;
    }


    /**
     * Places a template text sticker from its constraints: they are scaled by scaleFactor, the box
     * grows by 120 px, and the position moves back 60 px on each axis so that margin is split
     * evenly; adding W/2 and H/2 moves it into the canvas area in the middle of the double-size
     * frame.
     */
    public OKStickerView addTemplateSticker(TextSticker textSticker) {
        FrameLayout fl = new FrameLayout(context);
        fl.setClipChildren(false);
        LayoutParams layoutParams = new LayoutParams(((int)EditActivity.canvasWidth) * 2, ((int)EditActivity.canvasHeight) * 2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        addView(fl, layoutParams);

        OKStickerView okStickerView = new OKStickerView(getContext(), (int) EditActivity.canvasWidth, (int) EditActivity.canvasHeight);
        okStickerView.setLayoutParams(new LayoutParams((int)(textSticker.getConstraints().width * EditActivity.scaleFactor) + 120, (int)(textSticker.getConstraints().height * EditActivity.scaleFactor) + 120));
        fl.addView(okStickerView);
        // E.g. constraint x 100, scaleFactor 1.5 and canvas width 1080 give 150 − 60 + 540 = 630.
        okStickerView.setX(textSticker.getConstraints().x * EditActivity.scaleFactor - 60f + EditActivity.canvasWidth * 0.5f);
        okStickerView.setY(textSticker.getConstraints().y * EditActivity.scaleFactor - 60f + EditActivity.canvasHeight * 0.5f);
        okStickerView.setRotation(textSticker.getConstraints().rotation);
        okStickerView.setShowBorderAndIcon(false);
        okStickerView.setOperationListener(this);
        okStickerView.setSelect(true);

        TextStickView stickerTv = new TextStickView(getContext());
        stickerTv.setEnabled(false);
        stickerTv.setTextElement(textSticker, false);  // 设置文字
        stickerTv.addTextChangedListener(textWatcher);
        Integer newId = Attachment.nextId();
        textSticker.id = newId;
        stickers.put(newId, textSticker);

        okStickerView.addContentView(stickerTv);
        stickerViews.put(newId, okStickerView);
        editFrameLayouts.put(textSticker.id, fl);

        // 文字布局完成后，按实际高度重新调整纵向位置
        stickerTv.post(new Runnable() {

            @Override
            public void run() {
                // After layout, y is rewritten so the sticker's centre lies on the centre of the
                // constraint box: y + h/2 = cy·s − 40 + (h1 + 80 − h)/2 + h/2 = cy·s + h1/2. While
                // the height is still h1 + 120 this equals the first placement, cy·s − 60; if the
                // sticker grew to h1 + 200, y moves 40 px up.
                stickerTv.height = okStickerView.getLayoutParams().height;
                stickerTv.height1 = textSticker.getConstraints().height * EditActivity.scaleFactor;
                float y = (textSticker.getConstraints().y * EditActivity.scaleFactor - 40f) + (stickerTv.height1 + 80f - stickerTv.height) / 2f;
                okStickerView.setY(y + EditActivity.canvasHeight * 0.5f);

                // 设置文字背景
                if (textSticker.textAnimation != null) {
                    if (textSticker.textAnimation.paramDic != null && textSticker.textAnimation.bgType == 0 && !TextUtils.isEmpty(textSticker.textBgColor)) {
                        // 如果是添加的模板文字，模板矩形框配置，初始状态没有背景色，选择背景色后，这里自动为矩形框
                        textSticker.textAnimation.bgType = 1;
                    }
                    // In this overload the background and animators are built after the y
                    // adjustment, inside the same posted block.
                    addTextBgParam(okStickerView, textSticker, fl);
                    tryAddAnimators(okStickerView, textSticker);
                }
            }
        });


        return okStickerView;
    }

    /**
     * Same placement as the previous overload, but the frame is inserted at index among this
     * layer's children, which sets its drawing order, and the background and animators are built
     * at once rather than after the y adjustment. Child clipping is left on for this frame.
     */
    public OKStickerView addTemplateSticker(TextSticker textSticker, int index) {
        FrameLayout fl = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(((int)EditActivity.canvasWidth) * 2, ((int)EditActivity.canvasHeight) * 2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        addView(fl, index, layoutParams);

        OKStickerView okStickerView = new OKStickerView(getContext(), (int) EditActivity.canvasWidth, (int) EditActivity.canvasHeight);
        okStickerView.setLayoutParams(new LayoutParams((int)(textSticker.getConstraints().width * EditActivity.scaleFactor) + 120, (int)(textSticker.getConstraints().height * EditActivity.scaleFactor) + 120));
        fl.addView(okStickerView);
        okStickerView.setX(textSticker.getConstraints().x * EditActivity.scaleFactor - 60f + EditActivity.canvasWidth * 0.5f);
        okStickerView.setY(textSticker.getConstraints().y * EditActivity.scaleFactor - 60f + EditActivity.canvasHeight * 0.5f);
        okStickerView.setRotation(textSticker.getConstraints().rotation);
        okStickerView.setShowBorderAndIcon(false);
        okStickerView.setOperationListener(this);
        okStickerView.setSelect(true);

        TextStickView stickerTv = new TextStickView(getContext());
        stickerTv.setEnabled(false);
        stickerTv.setTextElement(textSticker, false);  // 设置文字
        stickerTv.addTextChangedListener(textWatcher);
        Integer newId = Attachment.nextId();
        textSticker.id = newId;
        stickers.put(newId, textSticker);

        okStickerView.addContentView(stickerTv);
        stickerViews.put(newId, okStickerView);
        editFrameLayouts.put(textSticker.id, fl);

        // 文字布局完成后，按实际高度重新调整纵向位置
        stickerTv.post(new Runnable() {

            @Override
            public void run() {
                stickerTv.height = okStickerView.getLayoutParams().height;
                stickerTv.height1 = textSticker.getConstraints().height * EditActivity.scaleFactor;
                float y = (textSticker.getConstraints().y * EditActivity.scaleFactor - 40f) + (stickerTv.height1 + 80f - stickerTv.height) / 2f;
                okStickerView.setY(y + EditActivity.canvasHeight * 0.5f);
            }
        });

        // 设置文字背景
        if (textSticker.textAnimation != null) {
            if (textSticker.textAnimation.paramDic != null && textSticker.textAnimation.bgType == 0 && !TextUtils.isEmpty(textSticker.textBgColor)) {
                // 如果是添加的模板文字，模板矩形框配置，初始状态没有背景色，选择背景色后，这里自动为矩形框
                textSticker.textAnimation.bgType = 1;
            }
            addTextBgParam(okStickerView, textSticker, fl);
            tryAddAnimators(okStickerView, textSticker);
        }


        return okStickerView;
    }

    /**
     * Restores a saved sticker: its constraints hold the unscaled frame-local size and position
     * and its parent constraints the frame position, so nothing is scaled or offset. The element
     * keeps its existing id, so an id already in the maps would have its entries replaced by put.
     */
    public OKStickerView addWorkSticker(TextSticker textSticker) {
        FrameLayout fl = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(((int) EditActivity.canvasWidth) * 2, ((int) EditActivity.canvasHeight) * 2);
        addView(fl, layoutParams);

        OKStickerView okStickerView = new OKStickerView(getContext(), (int) EditActivity.canvasWidth, (int) EditActivity.canvasHeight);
        okStickerView.setLayoutParams(new LayoutParams((int)textSticker.getConstraints().width, (int)textSticker.getConstraints().height));
        fl.addView(okStickerView);

        okStickerView.setX(textSticker.getConstraints().x);
        okStickerView.setY(textSticker.getConstraints().y);
        fl.setX(textSticker.getParentConstraints().x);
        fl.setY(textSticker.getParentConstraints().y);

        okStickerView.setShowBorderAndIcon(false);
        okStickerView.setOperationListener(this);
        okStickerView.setSelect(true);

        TextStickView stickerTv = new TextStickView(getContext());
        stickerTv.setEnabled(false);
        stickerTv.setTextElement(textSticker, false);  // 设置文字
        stickerTv.addTextChangedListener(textWatcher);

        okStickerView.addContentView(stickerTv);
        stickers.put(textSticker.id, textSticker);
        stickerViews.put(textSticker.id, okStickerView);
        editFrameLayouts.put(textSticker.id, fl);

        if (textSticker.textAnimation != null) {
            addTextBgParam(okStickerView, textSticker, fl);
            tryAddAnimators(okStickerView, textSticker);
        }

        fl.post(() -> {
            okStickerView.setRotation(textSticker.getConstraints().rotation);
        });

        return okStickerView;
    }

    /**
     * 字预制动画和模板中会有多个，这里的模板文字也是存储在一起的，所以数组
     *
     * @param textSticker
     */
    private void tryAddAnimators(OKStickerView stickerView, TextSticker textSticker) {
        // Builds the animator array for a sticker: one entry per animationGroup item in order,
        // then the animationClass animator in the last slot when a class name is set; e.g. two
        // group entries plus a class give length 3 with the class at index 2. textAnimation must
        // be non-null. A sticker with no animation stores null under its id.
        int animCount = 0;
        if (!TextUtils.isEmpty(textSticker.textAnimation.animationClass)) {
            animCount++;
        }
        if (textSticker.textAnimation.animationGroup != null) {
            animCount += textSticker.textAnimation.animationGroup.size();
        }
        ViewAnimator[] lastAnimators = new ViewAnimator[animCount];
        if (textSticker.textAnimation.animationGroup != null && textSticker.textAnimation.animationGroup.size() > 0) {
            for (int j = 0; j < textSticker.textAnimation.animationGroup.size(); j++) {
                ViewAnimator tempAnims = ViewAnimatorFactory.createAnimator(stickerView, textSticker.textAnimation.animationGroup.get(j), textSticker.getDuration(), EditActivity.scaleFactor);
                lastAnimators[j] = tempAnims;
            }
        }

        if (!TextUtils.isEmpty(textSticker.textAnimation.animationClass)) {
            // 设置文字背景色动画
            ViewAnimator lastAnimator = ViewAnimatorFactory.createAnimator(stickerView, textSticker.textAnimation.animationClass, textSticker.getDuration(), EditActivity.scaleFactor);
            // A BgColorTextAnimation gets its own separately created set of the group animators,
            // in addition to those already in the array.
            if (lastAnimator instanceof BgColorTextAnimation) {
                if (textSticker.textAnimation.animationGroup != null && textSticker.textAnimation.animationGroup.size() > 0) {
                    ViewAnimator[] bgAnimators = new ViewAnimator[textSticker.textAnimation.animationGroup.size()];
                    for (int j = 0; j < textSticker.textAnimation.animationGroup.size(); j++) {
                        ViewAnimator tempAnims = ViewAnimatorFactory.createAnimator(stickerView, textSticker.textAnimation.animationGroup.get(j), textSticker.getDuration(), EditActivity.scaleFactor);
                        bgAnimators[j] = tempAnims;
                    }
                    ((BgColorTextAnimation)lastAnimator).setViewAnimators(bgAnimators);
                }
            }
            // 如果用户修改了背景色，这里把背景色改掉
            if (textSticker.textAnimation.bgType == 2 && !TextUtils.isEmpty(textSticker.textBgColor)) {
                // bgType 2 with a textBgColor overrides the animator's colour, with '#' prepended
                // as in addTextBgParam.
                if (textSticker.textBgColor.contains("#")) {
                    lastAnimator.setColor(Color.parseColor(textSticker.textBgColor));
                } else {
                    lastAnimator.setColor(Color.parseColor("#" + textSticker.textBgColor));
                }
            }

            // When the factory returns null the last slot stays null.
            if (lastAnimator != null) {
                lastAnimators[animCount - 1] = lastAnimator;
            }
        }

        if (animCount > 0) {
            animators.put(textSticker.id, lastAnimators);
        } else {
            animators.put(textSticker.id, null);
        }
    }

    /**
     * 删除贴纸
     *
     * @param stickerAttachment
     */
    public void deleteSticker(StickerAttachment stickerAttachment) {
        // Deselects every sticker first, so curTextView cannot still point at the removed view.
        hideTextSticker();

        Integer id = stickerAttachment.id;
        stickers.remove(id);
        stickerViews.remove(id);
        borderViews.remove(id);

        // Removing the frame takes out the sticker and its background together, since both are its
        // children.
        FrameLayout fl = editFrameLayouts.get(stickerAttachment.id);
        editFrameLayouts.remove(id);
        if (fl != null && fl.getParent() != null) {
            removeView(fl);
        }
        WorkManager.getInstance().getCurrentProject().deleteAttachment(stickerAttachment);
        if (callback != null) {
            callback.onDeleteSticker();
        }
    }

    /**
     * Applies a timeline position to every sticker. Positions within 10000 of the last applied one
     * are ignored, e.g. after 50000 a call with 55000 is skipped and one with 60000 is applied;
     * the initial −100000 lets a first call at 0 through.
     */
    public void setCurrentTime(long currentTime) {
        //当播放到一定的进度时再进行刷新
        if (Math.abs(currentTime - this.currentTime) < 10000){
            return;
        }
        this.currentTime = currentTime;

        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                Integer id = stickers.keyAt(i);
                Attachment sticker = stickers.get(id);
                if (sticker.attachmentType == AttachmentType.ATTACHMENT_STICKER) {
                    updateStickerVisibility((StickerAttachment) sticker);
                }
            }
        }
    }

    /**
     * Recomputes the page of every sticker from the current page configuration and syncs its
     * visibility.
     */
    public void updateAllStickerShowOnPager() {
        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                Integer id = stickers.keyAt(i);
                Attachment sticker = stickers.get(id);

                if (sticker.attachmentType == AttachmentType.ATTACHMENT_STICKER) {
                    updateStickerShowOnPager((StickerAttachment) sticker, animationAssist.getAnimationConfig().pages);
                }
            }
        }
    }

    /**
     * Uses each sticker's stored belongPager without recomputing it; visibility is written only
     * when it differs, and the background follows the sticker. Every registered sticker must have
     * a view.
     */
    public void updateStickerShowOnPager() {
        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                Integer id = stickers.keyAt(i);
                Attachment sticker = stickers.get(id);
                if (sticker.attachmentType == AttachmentType.ATTACHMENT_STICKER) {
                    OKStickerView okStickerView = stickerViews.get(sticker.id);

                    if (((StickerAttachment) sticker).belongPager == animationAssist.getCurrentPager()) {
                        // 当前pager
                        if (okStickerView.getVisibility() != View.VISIBLE) {
                            okStickerView.setVisibility(VISIBLE);
                            if (borderViews.get(sticker.id) != null) {
                                borderViews.get(sticker.id).setVisibility(VISIBLE);
                            }
                        }
                    } else {
                        if (okStickerView.getVisibility() != View.INVISIBLE) {
                            okStickerView.setVisibility(INVISIBLE);
                            if (borderViews.get(sticker.id) != null) {
                                borderViews.get(sticker.id).setVisibility(INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 只计算贴纸所属的pager，不更新显示状态
     */
    public void cacuteStickerShowOnPager(StickerAttachment sticker, List<AnimationPagerConfig> apcList) {
        // Page j spans from its own start up to the next page's start, and the last page is
        // open-ended; with fewer than two pages the sticker goes on page 0. A sticker that begins
        // before the first page's start matches no page and keeps its previous belongPager.
        if (apcList != null && apcList.size() > 1) {
            for (int j = 0; j < apcList.size(); j++) {
                AnimationPagerConfig apc = apcList.get(j);
                // A page start is apc.start × 1000000 plus the animated part of the duration
                // (total minus extra) times sDelay, truncated to long. E.g. starts 0 and 2 with
                // sDelay 0 give page 0 as [0, 2000000) and page 1 from 2000000, so a begin time of
                // 2500000 lands on page 1.
                long startTime = Float.valueOf(apc.start * 1000000 + (animationAssist.getDuration() - animationAssist.getExtraDuration()) * apc.sDelay).longValue();
                long endTime = Long.MAX_VALUE;
                if (j < apcList.size() - 1) {
                    AnimationPagerConfig nextPageConfig = apcList.get(j + 1);
                    endTime = Float.valueOf(nextPageConfig.start * 1000000 + (animationAssist.getDuration() - animationAssist.getExtraDuration()) * nextPageConfig.sDelay).longValue();
                }
                if (sticker.getBeginTime() >= startTime && sticker.getBeginTime() < endTime) {
                    sticker.belongPager = j;
                    return;
                }
            }
        } else {
            sticker.belongPager = 0;
        }
    }

    /**
     * Same page calculation as cacuteStickerShowOnPager, after which the matching sticker's view
     * and background are shown or hidden to match the current page; the loop stops at the first
     * match.
     */
    public void updateStickerShowOnPager(final StickerAttachment sticker, final List<AnimationPagerConfig> apcList) {
        if (apcList != null && apcList.size() > 1) {
            for (int j = 0; j < apcList.size(); j++) {
                AnimationPagerConfig apc = apcList.get(j);
                long startTime = Float.valueOf(apc.start * 1000000 + (animationAssist.getDuration() - animationAssist.getExtraDuration()) * apc.sDelay).longValue();
                long endTime = Long.MAX_VALUE;
                if (j < apcList.size() - 1) {
                    AnimationPagerConfig nextPageConfig = apcList.get(j + 1);
                    endTime = Float.valueOf(nextPageConfig.start * 1000000 + (animationAssist.getDuration() - animationAssist.getExtraDuration()) * nextPageConfig.sDelay).longValue();
                }
                if (sticker.getBeginTime() >= startTime && sticker.getBeginTime() < endTime) {
                    sticker.belongPager = j;

                    OKStickerView stickerView = stickerViews.get(sticker.id);
                    synchronized (stickerView) {
                        if (stickerView != null) {
                            if (sticker.belongPager == animationAssist.getCurrentPager()) {
                                // 当前pager
                                if (stickerView.getVisibility() != View.VISIBLE) {
                                    stickerView.setVisibility(VISIBLE);
                                    if (borderViews.get(sticker.id) != null) {
                                        borderViews.get(sticker.id).setVisibility(VISIBLE);
                                    }
                                }
                            } else {
                                if (stickerView.getVisibility() != View.INVISIBLE) {
                                    stickerView.setVisibility(INVISIBLE);
                                    if (borderViews.get(sticker.id) != null) {
                                        borderViews.get(sticker.id).setVisibility(INVISIBLE);
                                    }
                                }
                            }
                        }

                    }
                    break;
                }
            }
        } else {
            sticker.belongPager = 0;
        }
    }

    /**
     * 判断指定贴纸是否属于当前页
     *
     * @return
     */
    public boolean isStickerBelongCurrentPager(OKStickerView okStickerView) {
        // Touch dispatch uses this to ignore stickers of other pages; a view whose id is not
        // registered, or is not a sticker attachment, counts as off the page.
        int id = okStickerView.getContentView().getTextElement().id;
        Attachment attachment = stickers.get(id);
        if (attachment == null || attachment.attachmentType != AttachmentType.ATTACHMENT_STICKER) {
            return false;
        }
        if (((StickerAttachment) attachment).belongPager != animationAssist.getCurrentPager()) {
            return false;
        }
        return true;
    }

    /**
     * Shows a sticker while currentTime lies in its inclusive begin to end range and it has not
     * hidden itself, then seeks its animators to the time elapsed since its begin. Out of range,
     * the sticker is hidden only while its text view is in play state, so stickers outside their
     * time stay visible while editing.
     */
    public void updateStickerVisibility(final StickerAttachment sticker) {

        OKStickerView okStickerView = stickerViews.get(sticker.id);
        if (okStickerView == null) {
            return;
        }
        // 移动到当前时间不可见的地方了
        if (!(currentTime >= sticker.getBeginTime() && currentTime <= sticker.getEndTime()) || okStickerView.hideSelf) {
            if (okStickerView.getVisibility() != View.INVISIBLE && okStickerView.getContentView().getPlayState()) {
                okStickerView.setVisibility(INVISIBLE);
                String msg = "updateStickerShowOnPager456: "+currentTime+"  "+sticker.getBeginTime() + "   "+  sticker.getEndTime() + "  " + okStickerView.hideSelf;
                if (borderViews.get(sticker.id) != null) {
                    borderViews.get(sticker.id).setVisibility(INVISIBLE);
                }
            }
            return;
        }

        if (okStickerView.getVisibility() != View.VISIBLE) {
            okStickerView.setVisibility(VISIBLE);
            if (borderViews.get(sticker.id) != null) {
                borderViews.get(sticker.id).setVisibility(VISIBLE);
            }
        }

        ViewAnimator[] viewAnimators = animators.get(sticker.id);
        // 统计透明度动画和位移动画的数量
        int opacityNum = 0;
        int moveNum = 0;
        // Counts opacity and position animators first, because the seek rule below depends on
        // whether a type occurs more than once.
        if (viewAnimators != null && viewAnimators.length > 0) {
            for (int i = 0; i < viewAnimators.length; i++) {
                ViewAnimator viewAnimator = viewAnimators[i];
                if (viewAnimator instanceof OpacityAnimator) {
                    opacityNum += 1;
                } else if (viewAnimator instanceof PositionAnimator) {
                    moveNum += 1;
                }
            }
        }
        if (viewAnimators != null && viewAnimators.length > 0) {
            for (int i = 0; i < viewAnimators.length; i++) {
                ViewAnimator viewAnimator = viewAnimators[i];
                // Duration is refreshed from the sticker on each pass, so a changed sticker
                // duration takes effect without rebuilding the animators.
                viewAnimator.setDuration(sticker.getDuration());
                // With several animators of one type, each seeks only inside its own startTime to
                // endTime window, so one outside its window does not overwrite what the active one
                // set. E.g. opacity animators over 0–500 and 1500–2000 at elapsed 1000: neither
                // seeks, and the view keeps the value from the last seek. Animators whose type
                // occurs once seek on every pass.
                if (viewAnimator instanceof OpacityAnimator && opacityNum > 1) {
                    // 同类动画有多个时，只在各自的时间段内seek
                    float timeCurrent = currentTime - sticker.getBeginTime();
                    if (timeCurrent >= viewAnimator.startTime && timeCurrent <= viewAnimator.endTime) {
                        viewAnimator.seekTo(currentTime - sticker.getBeginTime());
                    }
                } else if (viewAnimator instanceof PositionAnimator && moveNum > 1) {
                    float timeCurrent = currentTime - sticker.getBeginTime();
                    if (timeCurrent >= viewAnimator.startTime && timeCurrent <= viewAnimator.endTime) {
                        viewAnimator.seekTo(currentTime - sticker.getBeginTime());
                    }
                } else {
                    viewAnimator.seekTo(currentTime - sticker.getBeginTime());
                }
            }
        }
    }


    /**
     * Clears the selection: no sticker shows handles or accepts text input, and curTextView
     * becomes null.
     */
    public void hideTextSticker() {
        if (stickerViews != null && stickerViews.size() > 0) {
            for (int i = 0; i < stickerViews.size(); i++) {
                OKStickerView okStickerView = stickerViews.valueAt(i);
                okStickerView.setShowBorderAndIcon(false);
                okStickerView.getContentView().setEnabled(false);
            }
        }
        curTextView = null;
        showVideoAdjustPanel = false;
    }

    public boolean containSticker() {
        return stickers.size() > 0;
    }

    /**
     * Returns the layer's own maps, so changes made by a caller change the layer's state.
     */
    public SparseArray<Attachment> getStickers() {
        return stickers;
    }

    public SparseArray<OKStickerView> getStickerViews() {
        return stickerViews;
    }

    public OKStickerView getCurrentTextView() {
        return curTextView;
    }

    /**
     * Supplies the current page, page configurations and durations; touch dispatch, the page
     * methods and duplication read it without null checks.
     */
    public void setAnimationAssist(AnimationAssist animationAssist) {
        this.animationAssist = animationAssist;
    }

    /**
     * Switches focusability of every registered sticker view on or off together.
     */
    public void setStickerViewAble(boolean able) {
        if (stickerViews != null && stickerViews.size() > 0) {
            for (int i = 0; i < stickerViews.size(); i++) {
                OKStickerView okStickerView = stickerViews.valueAt(i);
                okStickerView.setFocusableInTouchMode(able);
                okStickerView.setFocusable(able);
            }
        }
    }

    /**
     * One watcher shared by every sticker's text view.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // After a text change while a sticker is selected, its location is refreshed 50 ms
            // later; the selection is checked again when the delay ends because it may have been
            // cleared meanwhile.
            if (curTextView != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 文字变化后延迟刷新贴纸位置
                        if (curTextView != null) {
                            curTextView.setLocation();
                        }
                    }
                }, 50);
            }
        }
    };

    /**
     * The list is kept by reference, so later changes to it are seen by onStickerClick.
     */
    public void setImageEditViews(List<ImageEditView> imageEditViews) {
        this.imageEditViews = imageEditViews;
    }
}
