/*
 * Lists three plans with prices from DataManager and keeps the chosen one in selectedPlan.
 * Continue hands the matching product to BillingManager, as a subscription for month and year or
 * as a one-time purchase otherwise. Restore installs a status listener on BillingManager, requests
 * the owned purchases and reports the outcome in a toast. Restore results and NameHolder events
 * from EventBus both refresh the member and non-member panels through updateVipViews.
 * onActivityResult passes purchase results back to BillingManager.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.RestoreGuideActivity;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.fragment.adapter.ProShowAdapter;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.AutoScrollRecyclerView;
import com.prilaren.instories.widget.text.RubikTextView;
import com.sprylab.android.widget.TextureVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The VIP page as its own screen: one of three plans (month, year, forever) is selected, and
 * continue buys it through BillingManager. Restore asks BillingManager for the owned purchases.
 * Members see the VIP panel instead of the plans. Extras: "billingtype" and "templateName" tell
 * what opened the page, "enterType" 2 uses request code 17 (else 7), "enterFrom" the entry for
 * the analytics event.
 */
public class BllV4Activity extends Activity implements View.OnClickListener {

    /**
     * These codes are only compared in selectPlan and purchaseSelectedPlan. Any value other than
     * month or year buys the one-time product.
     */
    private static final int PLAN_MONTH = 1;
    private static final int PLAN_YEAR = 2;
    private static final int PLAN_FOREVER = 3;

    /**
     * Index i of FEATURE_ICONS pairs with index i of FEATURE_TITLES in ProShowAdapter, so both
     * arrays must keep the same length and order.
     */
    private static final Integer[] FEATURE_ICONS = new Integer[]{
            R.drawable.icon_200_templates,
            R.drawable.icon_100_animated_story,
            R.drawable.icon_highlight_covers,
            R.drawable.icon_200_filters,
            R.drawable.icon_add_your_logo,
            R.drawable.icon_add_your_fonts,
    };
    private static final String[] FEATURE_TITLES = new String[]{
            "200+ Templates",
            "100+ Animated Stories",
            "100+ Highlight Covers",
            "200+ Filters",
            "Add your Logo",
            "Add your Fonts"
    };

    /**
     * onCreate reads these right after ButterKnife.bind, so that call must have set each of them
     * before any setText or setOnClickListener below.
     */
    RelativeLayout rlMain;
    TextureVideoView tvvProShow;
    ImageView ivVideoMask;
    AutoScrollRecyclerView rvProShow;
    ImageView ivBack;
    TextView tvQuestionMark;
    ImageView ivRatioSubMonth;
    RelativeLayout llSubMonth;
    ImageView ivRatioSubYear;
    TextView tvSubYear;
    RelativeLayout llSubYear;
    RelativeLayout rlContinue;
    TextView tvSubMonth;
    View viewSubMonthBg;
    View viewSubYearBg;
    RubikTextView tvDetails;
    RubikTextView tvSubscription;
    LinearLayout llSelect;
    View viewSubYearBgDefault;
    View viewSubMonthBgDefault;
    RubikTextView tvOff;
    TextView tvRestore;
    RelativeLayout rlNoVip;
    TextView tvVipConversation;
    RelativeLayout rlVip;
    RubikTextView tvVipDetails;
    RubikTextView tvFailRestore;
    RubikTextView tvLimitTime;
    View viewSubForeverBg;
    View viewSubForeverDefault;
    ImageView ivRatioSubForever;
    RubikTextView tvSubForever;
    RelativeLayout llSubForever;
    RubikTextView tvOneTime;

    /**
     * Kept so onDestroy can release the bindings.
     */
    private Unbinder unbinder;
    /**
     * Holds one of the PLAN_ codes and is written only by selectPlan. It starts as PLAN_YEAR in
     * onCreate.
     */
    private int selectedPlan;
    /**
     * Passed to every purchase call. It is 17 or 7.
     */
    private int requestCode;
    private String enterFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bll_v4);
        unbinder = ButterKnife.bind(this);
        // Only enterType 2 gives 17. A missing extra reads as 0 and gives 7.
        requestCode = getIntent().getIntExtra("enterType", 0) == 2 ? 17 : 7;
        enterFrom = getIntent().getStringExtra("enterFrom");

        // The product ids here are the same strings purchaseSelectedPlan buys, so a renamed
        // product has to change in both places.
        tvSubMonth.setText(String.format("1 Month: %s", DataManager.getInstance().getPrice("com.garviria.instories.monthly", "$3.99")));
        tvSubYear.setText(String.format("12 Months: %s", DataManager.getInstance().getPrice("com.garviria.instories.yearly", "$9.99")));
        tvSubForever.setText(String.format("VIP Forever: %s", DataManager.getInstance().getPrice("com.garviria.instories.onetimepurchase", "$24.99")));
        // Html.fromHtml turns the font color tag and the br tag into styled text across two lines.
        tvVipConversation.setText(Html.fromHtml("You're a <font color='#6060D8'>PRO</font> member.<br>Enjoy all the resources."));

        rvProShow.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvProShow.setAdapter(new ProShowAdapter(this, Arrays.asList(FEATURE_ICONS), Arrays.asList(FEATURE_TITLES)));

        // Every listener is this activity. onClick tells the views apart by id.
        ivBack.setOnClickListener(this);
        tvRestore.setOnClickListener(this);
        llSubMonth.setOnClickListener(this);
        llSubYear.setOnClickListener(this);
        llSubForever.setOnClickListener(this);
        rlContinue.setOnClickListener(this);
        tvDetails.setOnClickListener(this);
        tvVipDetails.setOnClickListener(this);
        tvFailRestore.setOnClickListener(this);

        // Runs after bind because selectPlan changes the visibility of bound views. The yearly
        // plan is preselected.
        selectPlan(PLAN_YEAR);
        updateVipViews();
        // Registered here and unregistered in onDestroy. NameHolder events posted before this
        // point are not delivered to this activity.
        EventBus.getDefault().register(this);
        // A missing enterFrom extra is logged as an empty string, not null.
        Analytics.logEventWithParam("内购_内购页_进入", enterFrom == null ? "" : enterFrom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before unbind, so no NameHolder event can reach updateVipViews once the view
        // fields are nulled.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, and leaves the matching to
        // BillingManager.
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Members see the VIP panel, everybody else the plans. */
    private void updateVipViews() {
        // INVISIBLE keeps both panels' layout space, so swapping them does not move the rest of
        // the page.
        boolean vip = DataManager.getInstance().hasPaidAccess();
        rlVip.setVisibility(vip ? View.VISIBLE : View.INVISIBLE);
        rlNoVip.setVisibility(vip ? View.INVISIBLE : View.VISIBLE);
    }

    /** Exactly one plan looks selected; the discount labels belong to the yearly plan. */
    private void selectPlan(int plan) {
        selectedPlan = plan;
        // Each plan has a highlight, a radio icon and a default background, and the default is
        // shown exactly when the other two are hidden.
        viewSubMonthBg.setVisibility(plan == PLAN_MONTH ? View.VISIBLE : View.INVISIBLE);
        viewSubYearBg.setVisibility(plan == PLAN_YEAR ? View.VISIBLE : View.INVISIBLE);
        viewSubForeverBg.setVisibility(plan == PLAN_FOREVER ? View.VISIBLE : View.INVISIBLE);
        ivRatioSubMonth.setVisibility(plan == PLAN_MONTH ? View.VISIBLE : View.INVISIBLE);
        ivRatioSubYear.setVisibility(plan == PLAN_YEAR ? View.VISIBLE : View.INVISIBLE);
        ivRatioSubForever.setVisibility(plan == PLAN_FOREVER ? View.VISIBLE : View.INVISIBLE);
        viewSubMonthBgDefault.setVisibility(plan == PLAN_MONTH ? View.INVISIBLE : View.VISIBLE);
        viewSubYearBgDefault.setVisibility(plan == PLAN_YEAR ? View.INVISIBLE : View.VISIBLE);
        viewSubForeverDefault.setVisibility(plan == PLAN_FOREVER ? View.INVISIBLE : View.VISIBLE);
        // The discount and limited-time labels belong to the yearly row, so they show only while
        // that plan is selected.
        tvOff.setVisibility(plan == PLAN_YEAR ? View.VISIBLE : View.INVISIBLE);
        tvLimitTime.setVisibility(plan == PLAN_YEAR ? View.VISIBLE : View.INVISIBLE);
    }

    private void purchaseSelectedPlan() {
        // The tag is "BllV4Activity", the same for all three purchase calls.
        String tag = BllV4Activity.class.getSimpleName();
        if (selectedPlan == PLAN_MONTH) {
            BillingManager.buySubscription(this, "com.garviria.instories.monthly", requestCode, tag);
        } else if (selectedPlan == PLAN_YEAR) {
            BillingManager.buySubscription(this, "com.garviria.instories.yearly", requestCode, tag);
        } else {
            BillingManager.buyInApp(this, "com.garviria.instories.onetimepurchase", requestCode, tag);
        }
    }

    private void restore() {
        // Replaces whatever listener BillingManager held before this tap.
        BillingManager.listener = new BillingManager.StatusListener() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public void onQuerySuccess() {
                // The panels are refreshed first, and the toast then uses the same hasPaidAccess
                // check, so the message matches the panel shown.
                updateVipViews();
                if (DataManager.getInstance().hasPaidAccess()) {
                    ToastUtils.showToast("Restore Successfully!");
                } else {
                    ToastUtils.showToast("We couldn't find any subscription.");
                }
            }

            @Override
            public void onQueryFailed() {
                // A failed query and an unready billing client show the same message.
                ToastUtils.showToast("There was a problem with the Play Store.");
            }

            @Override
            public void onNotReady() {
                ToastUtils.showToast("There was a problem with the Play Store.");
            }
        };
        BillingManager.restorePurchases();
    }

    /**
     * Delivered on the main thread because it changes view visibility. The NameHolder content is
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder nameHolder) {
        updateVipViews();
    }

    @Override
    public void onClick(View v) {
        // An id not listed below does nothing.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_sub_month) {
            selectPlan(PLAN_MONTH);
        } else if (id == R.id.ll_sub_year) {
            selectPlan(PLAN_YEAR);
        } else if (id == R.id.ll_sub_forever) {
            selectPlan(PLAN_FOREVER);
        } else if (id == R.id.rl_continue) {
            purchaseSelectedPlan();
        } else if (id == R.id.tv_restore) {
            restore();
        } else if (id == R.id.tv_details || id == R.id.tv_vip_details) {
            startActivity(new Intent(this, VipSubscriptionActivity.class));
        } else if (id == R.id.tv_fail_restore) {
            startActivity(new Intent(this, RestoreGuideActivity.class));
        }
    }
}
