/*
 * Shows a full-screen five-star rating prompt and sends the user on based on the chosen score.
 * Callers use showIfNeeded, which counts saves and prompts only at certain counts, or showFrom
 * with a given source; both build the dialog, whose constructor binds views and places the hint,
 * then show it with a fade. Tapping a star calls setRating, which stores the score and rewrites
 * the title, image and button. Submitting logs an event keyed by source and score, then opens
 * feedback for scores up to four or the store page for five, and reports either outcome to an
 * optional OnRateActionListener.
 */
package com.prilaren.instories.dialog.rateus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.utils.AppContextHolder;

import java.util.List;

public class RateUsDialog extends Dialog {

    public static final String SOURCE_PRO_YEAR = "FROM_PRO_YEAR";
    public static final String SOURCE_PRO_MONTH = "FROM_PRO_MONTH";

    public static final String SOURCE_THIRD_SAVE = "FROM_THIRD_SAVE";
    public static final String SOURCE_SIXTH_SAVE = "FROM_SIXTH_SAVE";
    public static final String SOURCE_NINTH_SAVE = "FROM_NINTH_SAVE";

    public static final String SOURCE_SETTING = "FROM_SETTING";

    /**
     * Entry tag that onClickSubmit compares against the SOURCE_ constants to pick the analytics
     * event; a null or unknown value logs nothing but still lets the user submit.
     */
    private String source;

    @BindView(R.id.main_view)
    View mainView;

    @BindView(R.id.content_view)
    View contentView;

    @BindView(R.id.ll_stars)
    LinearLayout llStars;

    @BindView(R.id.top_image_view)
    ImageView ivTop;

    @BindView(R.id.fl_container_1)
    FrameLayout container1;

    @BindView(R.id.fl_container_2)
    FrameLayout container2;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.btn_submit)
    Button btnSubmit;

    @BindView(R.id.rl_rate_us)
    RelativeLayout rlRateUs;

    @BindView(R.id.tv_best_for_us)
    TextView tvBestForUs;

    @BindView(R.id.iv_point_to_five)
    ImageView ivPointToFive;

    @BindViews({R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5})
    List<ImageView> ivStars;

    /**
     * Chosen star count, 1 to 5 after a star tap; it stays 0 until then, and onClickSubmit treats
     * 0 like any score of four or less.
     */
    private int rating;

    /**
     * Optional; openFeedback and openGooglePlay skip it when null.
     */
    private OnRateActionListener listener;

    /**
     * setContentView must run before ButterKnife.bind, since binding looks up the annotated ids in
     * the content just set and fails on any missing one.
     */
    public RateUsDialog(@NonNull Context context, String source) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_rate_us);
        ButterKnife.bind(this);

        // align the hint arrow and text with the fifth star once laid out
        contentView.post(() -> {
            // Example: content 1000 px, star row 600 px and fifth star 80 px give (1000-600)/2 +
            // 40 = 240, the space beside a centered row plus half the last star.
            int gap = (int) ((contentView.getWidth() - llStars.getWidth()) / 2f + ivStars.get(4).getWidth() / 2f);
            FrameLayout.LayoutParams ptLlp = (FrameLayout.LayoutParams) ivPointToFive.getLayoutParams();
            ptLlp.rightMargin = gap;
            ivPointToFive.setLayoutParams(ptLlp);

            FrameLayout.LayoutParams tvLlp = (FrameLayout.LayoutParams) tvBestForUs.getLayoutParams();
            // The text sits a further 45 dp in from the arrow's margin.
            tvLlp.rightMargin = gap + DisplayUtils.dpToPx(45f);
            tvBestForUs.setLayoutParams(tvLlp);
        });

        Glide.with(AppContextHolder.context).load("file:///android_asset/webp/rateus/icon_pop_evaluation_default.png")
                .into(ivTop);

        this.source = source;
    }

    /**
     * Shows the tappable rating area and hides the submit button; showSubmitButton does the
     * reverse, so only one of the two is visible.
     */
    private void showRateStars() {
        btnSubmit.setVisibility(View.INVISIBLE);
        rlRateUs.setVisibility(View.VISIBLE);
    }

    private void showSubmitButton() {
        btnSubmit.setVisibility(View.VISIBLE);
        rlRateUs.setVisibility(View.INVISIBLE);
    }

    // 由保存次数决定是否显示弹窗
    public static void showIfNeeded(Context activity) {
        // The count is incremented and saved on every call, before any check, so each save
        // advances it whether or not a prompt appears.
        int dynamicSaveCount = DataManager.getInstance().getDynamicSaveCount() + 1;
        DataManager.getInstance().setDynamicSaveCount(dynamicSaveCount);
        // Only the exact counts 2, 4 and 6 qualify; later counts never match, so at most three
        // prompts come from this path.
        if (dynamicSaveCount == 2 || dynamicSaveCount == 4 || dynamicSaveCount == 6) {
            // Once either listener callback sets this flag, the remaining thresholds are skipped;
            // closing the dialog leaves it unset.
            if(!DataManager.getInstance().isDynamicRateUsLike()) {
                RateUsDialog dialog;
                switch (dynamicSaveCount) {
                    case 2:
                        Analytics.logEditPageEvent("评星_第二次保存_弹出");
                        dialog = new RateUsDialog(activity, SOURCE_THIRD_SAVE);
                        break;
                    case 4:
                        Analytics.logEditPageEvent("评星_第四次保存_弹出");
                        dialog = new RateUsDialog(activity, SOURCE_SIXTH_SAVE);
                        break;
                    case 6:
                        Analytics.logEditPageEvent("评星_第六次保存_弹出");
                        dialog = new RateUsDialog(activity, SOURCE_NINTH_SAVE);
                        break;
                    default:
                        dialog = new RateUsDialog(activity, null);
                        break;
                }
                // Both outcomes, feedback or store, mark the user as handled so showIfNeeded stops
                // prompting.
                dialog.setListener(new OnRateActionListener() {
                    @Override
                    public void onGooglePlayRate() {
                        DataManager.getInstance().setDynamicRateUsLike(true);
                    }

                    @Override
                    public void onFeedbackOpen() {
                        DataManager.getInstance().setDynamicRateUsLike(true);
                    }
                });
                dialog.show();
            }
        }
    }

    public static void showFrom(Context context, String source) {
        // Only the two subscription sources log a show event here; other sources, including
        // SOURCE_SETTING, are shown without one.
        if (SOURCE_PRO_MONTH.equals(source)) {
            Analytics.logEditPageEvent("评星_月订阅_弹出");
        } else if (SOURCE_PRO_YEAR.equals(source)) {
            Analytics.logEditPageEvent("评星_年订阅_弹出");
        }
        new RateUsDialog(context, source).show();
    }

    public void setListener(OnRateActionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    public void setRating(int rating) {
        this.rating = rating;

        for (int i = 0; i < ivStars.size(); i++) {
            // Star i (0-based) is selected when i < rating, e.g. rating 3 selects stars 0, 1 and 2
            // and clears stars 3 and 4.
            ivStars.get(i).setSelected(i <= rating - 1);
        }

        // After a pick, the star row moves to a 95 dp top margin and the fifth-star arrow and text
        // are hidden.
        FrameLayout.LayoutParams llp = ((FrameLayout.LayoutParams) llStars.getLayoutParams());
        llp.topMargin = DisplayUtils.dpToPx(95f);
        llStars.setLayoutParams(llp);
        ivPointToFive.setVisibility(View.INVISIBLE);
        tvBestForUs.setVisibility(View.INVISIBLE);

        // The threshold matches onClickSubmit: a five shows the store wording, and anything lower
        // shows the feedback wording.
        if (rating >= 5) {
            Glide.with(AppContextHolder.context).load("file:///android_asset/webp/rateus/icon_pop_evaluation_5.png").into(ivTop);
            tvTitle.setText("Thank you!  We will keep\nimproving! Could you help\nrate us on Google Play?");
            btnSubmit.setText("Rate On Google Play");
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            Glide.with(AppContextHolder.context).load("file:///android_asset/webp/rateus/icon_pop_evaluation_less_5.png").into(ivTop);
            tvTitle.setText("What can you suggest us to\nimprove?  Your feedback means\na lot for us! Thank You!");
            btnSubmit.setText("Give Us Feedback");
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    public void openFeedback() {
        Intent i = new Intent(getContext(), FeedbackActivity.class);
        // NEW_TASK lets startActivity work when the dialog's context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(i);

        if (listener != null) {
            listener.onFeedbackOpen();
        }
    }

    public void openGooglePlay() {
        try {
            String packageName = getContext().getPackageName();
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Limits the market intent to the Play Store app; if that app is absent, startActivity
            // throws ActivityNotFoundException and the web details page is opened instead.
            goToMarket.setPackage("com.android.vending");

            try {
                getContext().startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(goToMarket);
            }
        } catch (Exception e) {
        }

        // The listener fires even if neither intent could be started, because other exceptions are
        // caught and dropped above.
        if (listener != null) {
            listener.onGooglePlayRate();
        }
    }

    @OnClick({R.id.btn_close, R.id.btn_no})
    void onClickCloseBtn() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onClickFeedbackBtn(View btnCancel) {
        openFeedback();
        dismiss();
    }

    @OnClick({R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5})
    void onClickStar(ImageView iv) {
        setRating(ivStars.indexOf(iv) + 1); // ivStars的index = rating -1
    }

    @OnClick({R.id.btn_submit, R.id.rl_rate_us})
    void onClickSubmit() {
        // Logs one event per source with the score in its name; a null or unmatched source logs
        // nothing.
        if (SOURCE_SETTING.equals(source)) {
            Analytics.logEditPageEvent("评星_设置页_" + rating + "星_Submit");
        } else if (SOURCE_THIRD_SAVE.equals(source)) {
            Analytics.logEditPageEvent("评星_第二次保存_" + rating + "星_Submit");
        } else if (SOURCE_SIXTH_SAVE.equals(source)) {
            Analytics.logEditPageEvent("评星_第四次保存_" + rating + "星_Submit");
        } else if (SOURCE_NINTH_SAVE.equals(source)) {
            Analytics.logEditPageEvent("评星_第七次保存_" + rating + "星_Submit");
        } else if (SOURCE_PRO_MONTH.equals(source)) {
            Analytics.logEditPageEvent("评星_月订阅_" + rating + "星_Submit");
        } else if (SOURCE_PRO_YEAR.equals(source)) {
            Analytics.logEditPageEvent("评星_年订阅_" + rating + "星_Submit");
        }
        // Scores 0 to 4 go to feedback and 5 goes to the store, e.g. rating 4 opens
        // FeedbackActivity.
        if (rating <= 4) {
            openFeedback();
            dismiss();
        } else {
            openGooglePlay();
            dismiss();
        }
    }

    @Override
    public void show() {
        // super.show attaches the window first; the 250 ms fade from transparent to opaque is then
        // set on mainView to run when it draws.
        super.show();
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(250);
        mainView.setAnimation(alpha);
    }

    /**
     * Callbacks fired after the dialog launches the store or the feedback screen.
     */
    public interface OnRateActionListener {
        void onGooglePlayRate();

        void onFeedbackOpen();
    }
}
