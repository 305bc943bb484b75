/*
 * Gates a subscription screen that is opened with an encoded entry code, and reports membership
 * back to the caller through setResult. onCreate reads the "mostoryCode" and "subType" extras. It
 * finishes at once unless the decoded code matches a fixed string; otherwise it either shows the
 * pro dialog to an existing member or, when BillingManager has its inventory loaded, shows a
 * loading overlay and restores purchases. The restore outcome comes back as a VisibilityState
 * event on the main thread, and reloadVipQueryResult uses it to show a dialog or to start a
 * monthly or yearly purchase chosen by subType.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.util.StringCodec;
import com.prilaren.instories.R;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.dialog.CannotUseDialog;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.QueryGooglePlayFailedDialog;
import com.prilaren.instories.dialog.UseStoryTipDialog;
import com.prilaren.instories.event.VisibilityState;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BllAddMostoryActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.banner_image)
    ImageView bannerImage;

    /**
     * Holds the bindings from ButterKnife.bind so onDestroy can release them.
     */
    private Unbinder unbinder;
    @BindView(R.id.sub_month_btn)
    RelativeLayout subMonthBtn;
    @BindView(R.id.sub_year_btn)
    RelativeLayout subYearBtn;
    @BindView(R.id.sub_month_price)
    TextView subMonthPrice;
    @BindView(R.id.sub_year_price)
    TextView subYearPrice;
    @BindView(R.id.old_price)
    TextView oldPrice;
    @BindView(R.id.feedback_text)
    TextView feedbackBtn;
    @BindView(R.id.loading_group)
    RelativeLayout loadingGroup;
    @BindView(R.id.loading_view)
    LottieAnimationView loadingView;

    /**
     * Set only when handleEntryCode starts a purchase restore. While it is false,
     * reloadVipQueryResult ignores every VisibilityState event, so events that arrive before a
     * restore has started here change nothing.
     */
    private boolean isAwaitingVipQuery;
    /**
     * Raw extra from the launching intent; handleEntryCode replaces it with its decoded form.
     */
    private String mostoryCode;
    /**
     * Requested plan from the launching intent. When a restore finds no membership, "month" or
     * "year" (any case) starts that purchase, any other non-empty value starts nothing, and null
     * or empty leads to the verification-failure dialog.
     */
    private String subType;

    /**
     * Packs the membership end time, the re-encoded entry string and the stored subscription type
     * into a RESULT_OK intent. Callers invoke it before finish() so the launching activity
     * receives these extras.
     */
    private void returnVipResult() {
        Intent intent = new Intent();
        intent.setClassName("com.prilaren.artstory.acitivity.billingsactivity.BllAddMostoryActivity", "com.garviria.animatedstory.activity.StoryArtSubActivity");
        intent.putExtra("vipEndTime", DataManager.getInstance().getMembershipEndTime());
        intent.putExtra("mostoryCode", StringCodec.encode("wow,so` great.`.`"));
        intent.putExtra("subType", DataManager.getInstance().getSubscriptionType());
        setResult(RESULT_OK, intent);
    }

    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // Sticky immersive mode with both system bars hidden. It is reapplied in onResume and
            // from dialog callbacks so the bars are hidden again after other windows have been
            // shown.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Hide navigation bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // Hide status bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void handleEntryCode() {
        // No code in the intent means the activity closes without showing anything.
        if (TextUtils.isEmpty(mostoryCode)) {
            finish();
            return;
        } else {
            // The code must decode to the fixed string, compared ignoring case; a decode that
            // yields empty or any other text also finishes the activity.
            mostoryCode = StringCodec.decode(mostoryCode);
            if (TextUtils.isEmpty(mostoryCode) || !mostoryCode.equalsIgnoreCase("wow,so` great.`.`")) {
                finish();
                return;
            }
        }
        // Membership means any of an active subscription, isRateTimeWithinWeek, or a one-time
        // purchase; the same three-way test is repeated in onActivityResult and
        // reloadVipQueryResult.
        if (DataManager.getInstance().hasSubscription() || DataManager.getInstance().isRateTimeWithinWeek() || DataManager.getInstance().hasOneTimePurchase()) { // is vip
            showProDialog();
        } else { // not vip
            // With inventory loaded, purchases are restored and the overlay stays up until
            // reloadVipQueryResult hides it; without inventory, only the query-failed dialog is
            // shown.
            if (BillingManager.inventoryLoaded) {
                isAwaitingVipQuery = true;
                loadingGroup.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.playAnimation();
                // The outcome is not returned here; it arrives later as a VisibilityState event
                // handled by reloadVipQueryResult.
                BillingManager.restorePurchases();
            } else {
                showSubscribeDialog();
            }
        }
    }

    private void setClickListeners() {
        backBtn.setOnClickListener(this);
        subYearBtn.setOnClickListener(this);
        subMonthBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        // onClick has no case for the overlay's id, so its taps do nothing. Having a listener
        // makes it clickable, though, so while visible it absorbs taps meant for the buttons
        // beneath it.
        loadingGroup.setOnClickListener(this);

        // setFlags replaces the paint's flags with strike-through to mark the old price.
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Each price is looked up by product id, with "$2.99" and "$9.99" passed as the default
        // arguments; the period suffix is appended here.
        String monthPrice = DataManager.getInstance().getPrice("com.garviria.instories.monthly", "$2.99");
        subMonthPrice.setText(monthPrice + "/Month");
        String yearPrice = DataManager.getInstance().getPrice("com.garviria.instories.yearly", "$9.99");
        subYearPrice.setText(yearPrice + "/Year");

        // Sizes the banner to full screen width at a 750:480 ratio by editing its layout params
        // object in place. For a 1080-pixel-wide screen, 1080 * 480 / 750f = 691.2, which is
        // truncated to 691.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        lp.width = DisplayUtils.getScreenWidth();
        lp.height = (int) (DisplayUtils.getScreenWidth() * 480 / 750f);
    }

    /**
     * Logs the failure event and shows the cannot-use dialog, scheduled through ThreadUtils with
     * 300 as the second argument. isDestroyed is checked inside the runnable because the activity
     * may be gone by the time it runs, and a dialog cannot be shown on a destroyed activity.
     */
    private void showVerifyFailDialog() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    Analytics.logEvent("动态模板联动_订阅页1_验证失败");

                    CannotUseDialog cannotUseDialog = new CannotUseDialog(BllAddMostoryActivity.this);
                    cannotUseDialog.show();
                }
            }
        }, 300);
    }

    /**
     * Confirming the pro dialog reapplies immersive mode, sets the membership result and closes
     * the activity. The result is set only here and by the back button.
     */
    private void showProDialog() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    Analytics.logEvent("动态模板联动_storyart_pro弹窗_弹出");

                    UseStoryTipDialog useStoryTipDialog = new UseStoryTipDialog(BllAddMostoryActivity.this, new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            Analytics.logEvent("动态模板联动_storyart_pro弹窗_ok");
                            setImmersiveMode();
                            returnVipResult();
                            finish();
                        }
                    });
                    useStoryTipDialog.show();
                }
            }
        }, 300);
    }

    /**
     * Shown when inventory is not loaded or the restore event is not visible; confirming only
     * reapplies immersive mode and leaves the activity open.
     */
    private void showSubscribeDialog() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    QueryGooglePlayFailedDialog queryPlayFailedDialog = new QueryGooglePlayFailedDialog(BllAddMostoryActivity.this, new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            setImmersiveMode();
                        }
                    });
                    queryPlayFailedDialog.show();
                }
            }
        }, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed to BillingManager before the membership check below. If that check
        // passes, the pro dialog appears; otherwise nothing further happens.
        BillingManager.onActivityResult(requestCode, resultCode, data);

        if (DataManager.getInstance().hasSubscription() || DataManager.getInstance().isRateTimeWithinWeek() || DataManager.getInstance().hasOneTimePurchase()) { // is vip
            showProDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Back always sets RESULT_OK with the current membership data, whether or not the
                // user is a member.
                returnVipResult();
                finish();
                break;
            case R.id.sub_year_btn:
                // Both plans make the same call with 11 and an empty string, differing only in
                // product id.
                BillingManager.buySubscription(this, "com.garviria.instories.yearly", 11, "");
                break;
            case R.id.sub_month_btn:
                BillingManager.buySubscription(this, "com.garviria.instories.monthly", 11, "");
                break;
            case R.id.feedback_text:
                // Opening feedback also clears the new-feedback-message flag.
                FeedbackManager.getInstance().startFeedback(this);
                DataManager.getInstance().setNewFeedbackMessage(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bll_add_mostory);
        unbinder = ButterKnife.bind(this);
        // Both extras must be read before handleEntryCode, which depends on them.
        mostoryCode = getIntent().getStringExtra("mostoryCode");
        subType = getIntent().getStringExtra("subType");

        setClickListeners();
        // handleEntryCode may call finish(), but onCreate still continues to register with
        // EventBus; onDestroy balances that registration by unregistering.
        handleEntryCode();
        EventBus.getDefault().register(this);
        Analytics.logEvent("动态模板联动_订阅页1_弹出");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bars are hidden again after returning from the purchase
        // flow or another activity.
        setImmersiveMode();
    }

    /**
     * Delivered on the main thread, so the overlay and dialogs can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadVipQueryResult(VisibilityState state) {
        // Events that arrive after destruction are ignored.
        if (isDestroyed()) {
            return;
        }
        if (isAwaitingVipQuery) {
            loadingGroup.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.cancelAnimation();

            // When state.visible is set, membership is rechecked; otherwise the query-failed
            // dialog is shown.
            if (state.visible) {
                if (DataManager.getInstance().hasSubscription() || DataManager.getInstance().isRateTimeWithinWeek() || DataManager.getInstance().hasOneTimePurchase()) { // is vip
                    showProDialog();
                } else { // not vip
                    // A non-member is sent straight into a purchase by passing the matching button
                    // to onClick, for example subType "Year" → yearly.
                    if (!TextUtils.isEmpty(subType)) {
                        if (subType.equalsIgnoreCase("month")) {
                            onClick(subMonthBtn);
                        } else if (subType.equalsIgnoreCase("year")) {
                            onClick(subYearBtn);
                        }
                    } else {
                        // verify fail
                        showVerifyFailDialog();
                    }
                }
            } else {
                showSubscribeDialog();
            }
        }
    }
}
