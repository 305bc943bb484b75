/*
 * Shows a full-screen dimmed overlay that highlights a circular spot and explains it with a title,
 * an icon, body text and a button, and chains such overlays into a walkthrough. showInView builds
 * one overlay, lets an InitCallback fill it, adds it over the parent and logs a show event. Close
 * removes the overlay; Next removes it and then runs the next step. showInHome nests three
 * showInView calls through these Runnables, so each guide appears only after the previous one's
 * Next, while showInTemplatePicker shows a single guide. Analytics events are chosen by the title
 * text, so the titles also serve as keys.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.util.DisplayUtils;
import com.welmerel.hgy.view.CircleDrawable;
import com.welmerel.hgy.view.MaskDrawable;

public class GuideView extends FrameLayout {

    @BindView(R.id.fl_content)
    FrameLayout contentView;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    @BindView(R.id.tv_content)
    TextView tvContent;

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.tv_next)
    TextView tvNext;

    /**
     * Assigned by showInView only after the overlay is attached; until then, Close and Next clicks
     * do nothing.
     */
    private Callback callback;

    public GuideView(@NonNull Context context) {
        this(context, null);
    }

    public GuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds a clockwise circle path at the given point and wraps the current background in a
     * MaskDrawable, with that path as its source. Nothing happens if there is no background,
     * though init sets a colour background.
     */
    private void focus(PointF pointF, float radius) {
        Path focusPath = new Path();
        focusPath.addCircle(pointF.x, pointF.y, radius, Path.Direction.CW);

        if (getBackground() != null) {
            MaskDrawable maskDrawable = new MaskDrawable(getBackground());
            maskDrawable.setSrcPath(focusPath);
            setBackground(maskDrawable);
        }
    }

    /**
     * Maps the guide title to a close event name. A title outside the five cases logs nothing, and
     * a null title would throw, because a String switch calls hashCode.
     */
    private static void gaClose(String title) {
        switch (title) {
            case "Quick Edit":
                Analytics.logEditPageEvent("首页_功能引导_1_关闭");
                break;
            case "Story Templates":
                Analytics.logEditPageEvent("首页_功能引导_2_关闭");
                break;
            case "Highlight Cover":
                Analytics.logEditPageEvent("首页_功能引导_3_关闭");
                break;
            case "Feedback":
                Analytics.logEditPageEvent("首页_功能引导_4_关闭");
                break;
            case "Pallette":
                Analytics.logEditPageEvent("模板选择页_功能引导_关闭");
                break;
        }
    }

    /**
     * Same mapping for the Next button; the Feedback and Pallette titles log a Gotit event name
     * instead of Next.
     */
    private static void gaNext(String title) {
        switch (title) {
            case "Quick Edit":
                Analytics.logEditPageEvent("首页_功能引导_1_Next");
                break;
            case "Story Templates":
                Analytics.logEditPageEvent("首页_功能引导_2_Next");
                break;
            case "Highlight Cover":
                Analytics.logEditPageEvent("首页_功能引导_3_Next");
                break;
            case "Feedback":
                Analytics.logEditPageEvent("首页_功能引导_4_Gotit");
                break;
            case "Pallette":
                Analytics.logEditPageEvent("模板选择页_功能引导_Gotit");
                break;
        }
    }

    /**
     * Same mapping for when an overlay appears; showInView calls it once per overlay.
     */
    private static void gaShow(String title) {
        switch (title) {
            case "Quick Edit":
                Analytics.logEditPageEvent("首页_功能引导_1_弹出");
                break;
            case "Story Templates":
                Analytics.logEditPageEvent("首页_功能引导_2_弹出");
                break;
            case "Highlight Cover":
                Analytics.logEditPageEvent("首页_功能引导_3_弹出");
                break;
            case "Feedback":
                Analytics.logEditPageEvent("首页_功能引导_4_弹出");
                break;
            case "Pallette":
                Analytics.logEditPageEvent("模板选择页_功能引导_弹出");
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Inflates into this view and binds the annotated fields and click methods; those fields
        // are null until this runs.
        LayoutInflater.from(getContext()).inflate(R.layout.home_guide_view, this);
        ButterKnife.bind(this);
        // consume the touch events
        setOnTouchListener((view, motionEvent) -> true);
        // Translucent black fill; this is also the background that focus masks.
        setBackgroundColor(Color.parseColor("#99000000"));
    }

    /**
     * Fills the card; the title set here is what the analytics helpers later switch on.
     */
    private void set(String title, Drawable icon, String content, String next) {
        tvTitle.setText(title);
        ivIcon.setImageDrawable(icon);
        tvContent.setText(content);
        tvNext.setText(next);
    }

    /**
     * Three-step home walkthrough: Quick Edit, then Story Templates, then Highlight Cover. Points
     * and radii are in the parent's coordinates.
     */
    public static void showInHome(ViewGroup view, PointF quickEditPointF, float qieRadius, PointF storyTemplatePointF, float stRadius, PointF highlightPointF, float hRadius, PointF mojiPointF, float moRadius) {
        Context context = view.getContext();
        showInView(view, (root) -> {
            root.set(
                    "Quick Edit",
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_emoji_guide_1, null),
                    "Welcome!!! Now You Can Choose the Pictures You Want to Use and Suitable Templates Will be Recommended for You." ,
                    "NEXT");
            root.focus(quickEditPointF, qieRadius);
            LayoutParams contentParams = (LayoutParams) root.contentView.getLayoutParams();
            contentParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Anchors the card from the bottom so that it ends 20 px above the circle's top edge.
            // For example, parent height 1000, y 800 and radius 50 give 1000 - 800 + 50 + 20 =
            // 270.
            contentParams.bottomMargin = (int) (view.getHeight() - quickEditPointF.y + qieRadius + 20);
            root.contentView.setLayoutParams(contentParams);
        }, () -> showInView(view, (root) -> {
            root.set(
                    "Story Templates",
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_emoji_guide_2, null),
                    "Swiple Left to Browse More StoryTemplates.",
                    "NEXT");
            // This step has no focus cutout. The card goes 20 px below the circle, and a white
            // round gesture icon is placed over the circle instead.
            LayoutParams contentParams = (LayoutParams) root.contentView.getLayoutParams();
            contentParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            contentParams.topMargin = (int) (storyTemplatePointF.y + stRadius + 20);
            root.contentView.setLayoutParams(contentParams);
            // gesture icon
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_guide_gestures, null));
            iv.setBackground(new CircleDrawable(new ColorDrawable(Color.WHITE)));
            iv.setScaleType(ImageView.ScaleType.CENTER);
            // Sized to the circle's diameter and placed at its top-left corner; e.g. centre (300,
            // 500) with radius 60 gives a 120 px square at (240, 440).
            LayoutParams gestureParams = new LayoutParams((int) (2 * stRadius), (int) (2 * stRadius));
            gestureParams.leftMargin = (int) (storyTemplatePointF.x - stRadius);
            gestureParams.topMargin = (int) (storyTemplatePointF.y - stRadius);
            root.addView(iv, gestureParams);
        }, () -> showInView(view, (root) -> {
            root.set(
                    "Highlight Cover",
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_emoji_guide_3, null),
                    "Highlight Cover Templates are Here.\nYou Can  Click Anyone and Create Your Own Style",
                    "GOT IT");
            root.focus(highlightPointF, hRadius);
            LayoutParams contentParams = (LayoutParams) root.contentView.getLayoutParams();
            contentParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            contentParams.topMargin = (int) (highlightPointF.y + hRadius + 20);
            root.contentView.setLayoutParams(contentParams);
        }, null)));
    }

    /**
     * Single guide for the palette icon, with the card 20 px below the highlighted circle.
     */
    public static void showInTemplatePicker(ViewGroup view, PointF paletteIconPointF, float hRadius) {
        Context context = view.getContext();
        showInView(view, (root) -> {
            root.set(
                    "Pallette",
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_emoji_guide_5, null),
                    "Choose Different Color Palletes for the Same Template.",
                    "GOT IT");
            root.focus(paletteIconPointF, hRadius);
            LayoutParams contentParams = (LayoutParams) root.contentView.getLayoutParams();
            contentParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            contentParams.topMargin = (int) (paletteIconPointF.y + hRadius + 20);
            root.contentView.setLayoutParams(contentParams);
        }, null);
    }

    /**
     *  show a GuideView in given view
     * @param view parent view
     * @param callback init callback
     */
    public static void showInView(ViewGroup view, InitCallback callback, Runnable next) {
        Context context = view.getContext();
        GuideView root = new GuideView(context);
        // Caps the body text width at the smaller of 80% of the parent width minus 68 dp, and 350
        // dp. For a 1080 px parent where dpToPx gives 204 and 1050, that is min(864 - 204, 1050) =
        // 660. The cast needs tvContent's params to be FrameLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) root.tvContent.getLayoutParams();
        lp.width = (int) Math.min((view.getWidth() * 0.8) - DisplayUtils.dpToPx(68), DisplayUtils.dpToPx(350));
        root.tvContent.setLayoutParams(lp);

        // Init runs before the overlay is attached, so its layout and focus changes apply on the
        // first layout pass. It must also set the title, because gaShow reads it right after.
        if (callback != null) {
            callback.onInit(root);
        }
        // Full size, so the dimmed background covers the whole parent and the touch listener
        // blocks everything under it.
        view.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gaShow(root.tvTitle.getText().toString());
        // Each overlay gets its own Callback, which holds the parent and the next step. Both paths
        // detach this overlay before anything else, so the next guide is added only after the
        // current one is gone.
        root.callback = new Callback() {
            @Override
            public void onClose() {
                gaClose(root.tvTitle.getText().toString());
                view.removeView(root);
            }

            @Override
            public void onNext() {
                gaNext(root.tvTitle.getText().toString());
                view.removeView(root);

                if (next != null) {
                    next.run();
                }
            }
        };
    }

    @OnClick(R.id.iv_close)
    void onClose() {
        if (callback != null) {
            callback.onClose();
        }
    }

    @OnClick(R.id.tv_next)
    void onNext() {
        if (callback != null) {
            callback.onNext();
        }
    }

    public interface Callback {
        void onClose();

        void onNext();
    }

    public interface InitCallback {
        void onInit(GuideView view);
    }
}
