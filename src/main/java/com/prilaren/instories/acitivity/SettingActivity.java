/*
 * Runs the settings screen: a list of rows that open other screens, feedback, rating, sharing,
 * Instagram, another app or the privacy page. onCreate binds the views and wires one click
 * listener, and some rows are hidden based on layout and trial flags. Each onResume re-reads the
 * feedback and invite flags from DataManager to show or hide their red dots, and reapplies
 * immersive mode. onClick dispatches on the view id, and the invite row picks its destination from
 * the number of invited phone numbers.
 */
package com.prilaren.instories.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.feedback.FeedbackManager;
import com.prilaren.instories.R;
import com.prilaren.instories.dialog.rateus.RateUsDialog;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.util.LayoutUtils;
import com.prilaren.instories.util.UriLauncher;
import app.ads.share.AppShareHelper;

public class SettingActivity extends Activity implements View.OnClickListener {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.store)
    RelativeLayout store;
    @BindView(R.id.best_moment)
    RelativeLayout bestMoment;
    @BindView(R.id.highlight_app)
    RelativeLayout highlightApp;
    @BindView(R.id.ins)
    RelativeLayout ins;
    @BindView(R.id.highlight_use)
    RelativeLayout highlightUseBtn;
    @BindView(R.id.feedback)
    RelativeLayout feedback;
    @BindView(R.id.rateus)
    RelativeLayout rateUs;
    @BindView(R.id.share)
    RelativeLayout share;
    @BindView(R.id.invite_friends)
    RelativeLayout inviteBtn;
    @BindView(R.id.invite_red_point)
    ImageView inviteRedPoint;
    @BindView(R.id.feedback_red_point)
    ImageView feedbackRedPoint;
    @BindView(R.id.privacy_policy)
    TextView privacyPolicy;
    @BindView(R.id.store_line)
    View storeLine;

    /**
     * Package name passed to AppUtil.openApp by the highlight app row.
     */
    public static final String APP_PACKAGE = "com.ryzenrise.storyhighlightmaker";


    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        unbinder = ButterKnife.bind(this);
        bindClickListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }


    @Override
    protected void onResume() {
        // The dots are refreshed on every resume, so changes made on other screens show up when
        // the user returns.
        super.onResume();
        // 更新反馈信息
        if (DataManager.getInstance().isNewFeedbackMessage()) {
            feedbackRedPoint.setVisibility(View.VISIBLE);
        } else {
            feedbackRedPoint.setVisibility(View.INVISIBLE);
        }

        // 更新invite信息
        if (!DataManager.getInstance().isUserEnterInviteFriend()) {
            inviteRedPoint.setVisibility(View.VISIBLE);
        } else {
            inviteRedPoint.setVisibility(View.INVISIBLE);
        }
        applyImmersiveMode();
    }


    private void applyImmersiveMode() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (currentApiVersion >= 19){
            // On API 19 and above, hides the status and navigation bars with sticky immersive
            // mode, so a swipe shows them only for a moment. Calling this from onResume puts the
            // mode back after returning from other screens.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    private void bindClickListeners() {
        backBtn.setOnClickListener(this);
        feedback.setOnClickListener(this);
        rateUs.setOnClickListener(this);
        share.setOnClickListener(this);
        store.setOnClickListener(this);
        ins.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        highlightUseBtn.setOnClickListener(this);
        bestMoment.setOnClickListener(this);
        highlightApp.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);

        // 隐藏BEST MOMENT
        if (LayoutUtils.shouldHideBestMoment()) {
            // Hidden only when LayoutUtils says so; the click listener is still set either way.
            bestMoment.setVisibility(View.GONE);
        }

        // Users not eligible for the free trial see neither the invite row nor the line paired
        // with the store row.
        if (!DataManager.getInstance().isEligibleForFreeTrial()) {
            inviteBtn.setVisibility(View.GONE);
            storeLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.best_moment:
                startActivity(new Intent(this,OperatingActivity.class));
                break;
            case R.id.feedback:
                // Opening feedback clears the new-message flag and hides the dot at once, without
                // waiting for the next onResume.
                FeedbackManager.getInstance().startFeedback(this);
                // 清除红点
                DataManager.getInstance().setNewFeedbackMessage(false);
                feedbackRedPoint.setVisibility(View.INVISIBLE);
                break;
            case R.id.rateus:
                new RateUsDialog(this, "FROM_SETTING").show();
                break;
            case R.id.share:
                new AppShareHelper(this).shareApp();
                break;
            case R.id.store:
                startActivity(new Intent(this, StoreActivity.class));
                break;
            case R.id.ins:
                AppUtil.openInstagram(this);
                break;
            case R.id.highlight_use:
                startActivity(new Intent(this, HighlightGuideActivity.class));
                break;
            case R.id.highlight_app:
                AppUtil.openApp(this, APP_PACKAGE);
                break;
            case R.id.invite_friends:
                // 邀请活动_页面操作_点击
                Analytics.logEvent("邀请活动_页面操作_点击");
                // Five or more invited numbers open the award page; fewer, such as 4, log the info
                // event and open the info page.
                if (DataManager.getInstance().getInvitedPhoneNumbers().size() >= 5) {
                    // 进入奖励页面
                    Intent intent = new Intent(this, InviteFriendAwardActivity.class);
                    startActivity(intent);
                } else {
                    // 邀请活动_页面操作_说明页弹出
                    Analytics.logEvent("邀请活动_页面操作_说明页弹出");
                    Intent intent = new Intent(SettingActivity.this, InviteFriendInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.privacy_policy:
                // Opens the privacy policy page through UriLauncher.
                UriLauncher.launchUri(
                        this,
                        Uri.parse("http://www.app-site.example/privacy.html"));
                break;
        }
    }
}
