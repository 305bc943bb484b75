/*
 * Shows the in-app purchase screen for a pro tier, with three plan cards (monthly, yearly,
 * one-time), a feature carousel, a looping promo video, a restore entry and a popup about
 * commercial use. On view creation it binds views, registers on EventBus, resolves product data
 * from TemplateManager and fills prices from DataManager, with the yearly card preselected. Taps
 * on the plan cards only record `selectedPlan`. The continue button reads that value and starts
 * the matching BillingManager flow, setting `isAwaitingPurchase` first. The result comes back as a
 * KeyHolder event, which logs analytics and refreshes the VIP and non-VIP panels.
 */
package com.prilaren.instories.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.RestoreGuideActivity;
import com.prilaren.instories.acitivity.billingsactivity.VipSubscriptionActivity;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.fragment.adapter.ProShowAdapter;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.KeyHolder;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.text.span.LineSpan;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.AutoScrollRecyclerView;
import com.prilaren.instories.widget.LoadingDialog;
import com.prilaren.instories.widget.pro.CommercialUsePopView;
import com.prilaren.instories.widget.text.RubikTextView;
import com.sprylab.android.widget.TextureVideoView;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One `onClick` handles every tappable view on the screen and tells them apart by view id. The
 * EventBus subscriber methods are public so that EventBus can find them.
 */
public class ProHomeFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG = "ProHomeFragment";
    public static final String EXTRA_ENTER_FROM_INDEX = "enter_from_index";
    public static final String EXTRA_ENTER_FROM_EDIT = "enter_from_edit";
    public static final String EXTRA_ENTER_FROM_SETTING = "enter_from_setting";
    /**
     * Has the same value as PLAN_YEAR. `initPricesAndViews` preselects the yearly card by calling
     * `selectYearPlan` directly, not through this constant.
     */
    public static final int DEFAULT_PLAN = 2;

    /**
     * Codes held in `selectedPlan`. The continue branch in `onClick` compares against these exact
     * values, so a new plan needs a new branch there too.
     */
    private static final int PLAN_MONTH = 1;
    private static final int PLAN_YEAR = 2;
    private static final int PLAN_FOREVER = 3;
    /**
     * Parallel to FEATURE_TITLES: icon i is shown with title i in ProShowAdapter. Both arrays have
     * six entries and must keep the same length and order.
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
     * Created on the first `showLoading` call and reused for later calls.
     */
    private LoadingDialog loadingDialog;
    @BindView(R.id.ll_select)
    LinearLayout llSelect;
    @BindView(R.id.iv_ratio_sub_month)
    ImageView ivRatioSubMonth;
    @BindView(R.id.iv_ratio_sub_year)
    ImageView ivRatioSubYear;
    @BindView(R.id.iv_ratio_sub_forever)
    ImageView ivRatioSubForever;
    @BindView(R.id.rl_no_vip)
    RelativeLayout rlNoVip;
    @BindView(R.id.rl_vip)
    RelativeLayout rlVip;

    /**
     * Highlighted backgrounds. In each `select*Plan` method, exactly one of these is visible while
     * its `*Default` counterpart below is hidden, and the other two pairs are the reverse.
     */
    @BindView(R.id.view_sub_month_bg)
    View viewSubMonthBg;
    @BindView(R.id.view_sub_year_bg)
    View viewSubYearBg;
    @BindView(R.id.view_sub_forever_bg)
    View viewSubForeverBg;

    @BindView(R.id.view_sub_month_bg_default)
    View viewSubMonthBgDefault;
    @BindView(R.id.view_sub_year_bg_default)
    View viewSubYearBgDefault;
    @BindView(R.id.view_sub_forever_default)
    View viewSubForeverDefault;

    /**
     * Chooses the branch in `loadProductInfo`: 2 for the filter store, 3 for the texture store, 4
     * for a highlight cover, and any other value for a template group.
     */
    private int productType;
    private String currentGroupName;
    private String thumbnail;
    /**
     * Filled by `loadProductInfo` from the store or group found for `productType`. It stays null
     * when no lookup succeeds.
     */
    private String purchaseId;
    private String purchaseSource;
    /**
     * True between binding in `onCreateView` and unbinding in `onDestroy`. Posted runnables check
     * it before they touch bound views.
     */
    private boolean isViewCreated;
    private boolean isInitialized;
    /**
     * One of the PLAN_* codes. Each `select*Plan` method sets it, and the continue button reads
     * it.
     */
    private int selectedPlan;
    private int layoutStyle;
    /**
     * Set by every purchase method and cleared by `onSubscriptionSuccess`, so only purchases
     * started from this screen trigger its success logging.
     */
    private boolean isAwaitingPurchase;
    @BindView(R.id.rv_pro_show)
    AutoScrollRecyclerView rvProShow;
    @BindView(R.id.tvv_pro_show)
    TextureVideoView tvvProShow;
    @BindView(R.id.iv_video_mask)
    ImageView ivVideoMask;
    @BindView(R.id.tv_off)
    RubikTextView tvOff;
    private boolean isFirstShow = false;
    @BindView(R.id.tv_limit_time)
    RubikTextView tvLimitTime;
    /**
     * True when the purchase began from the commercial-use popup. The continue button resets it
     * for monthly and yearly, and `onSubscriptionSuccess` reads it to pick the extra popup event.
     */
    private boolean fromCommercialPopup;
    private CommercialUsePopView commercialUsePopView;
    private View commercialMask;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    /**
     * Adds a full-screen mask and a centred popup to `rlMain`. The popup's close callback removes
     * both, and its two buy callbacks mark the popup as the source before starting a subscription.
     * Returns early with no Context, for example when the fragment is detached.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showCommercialUsePopup() {
        if (getContext() == null) return;

        // Dimmed overlay that swallows touches while the popup is shown
        commercialMask = new View(getContext());
        // Returning true consumes every touch, so views under the mask cannot be tapped while the
        // popup is open.
        commercialMask.setOnTouchListener((v, event) -> true);
        commercialMask.setBackgroundColor(Color.parseColor("#80000000"));
        // The mask is added before the popup so the popup is drawn on top of it in `rlMain`.
        rlMain.addView(commercialMask);

        commercialUsePopView = new CommercialUsePopView(getContext());
        commercialUsePopView.setCallback(new CommercialUsePopView.Callback() {
            @Override
            public void onClose() {
                // Each view is removed and its field nulled, so a second `onClose` call finds
                // nulls and does nothing.
                if (commercialMask != null) {
                    rlMain.removeView(commercialMask);
                    commercialMask = null;
                }

                if (commercialUsePopView != null) {
                    rlMain.removeView(commercialUsePopView);
                    commercialUsePopView = null;
                }
            }

            @Override
            public void onMonthPro() {
                // The flag must be set before the purchase starts, because `onSubscriptionSuccess`
                // reads it when the billing result arrives.
                fromCommercialPopup = true;
                purchaseMonthly();
            }

            @Override
            public void onYearPro() {
                fromCommercialPopup = true;
                purchaseYearly();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        commercialUsePopView.setLayoutParams(lp);
        rlMain.addView(commercialUsePopView);
    }

    /**
     * Does nothing without an activity. Otherwise it reuses one dialog across calls.
     */
    private void showLoading() {
        if (getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.show();
        }
    }

    /**
     * Marks a purchase as pending and tags its source with this class's simple name. The third
     * argument is 17 when `layoutStyle` is 2 and 7 otherwise; the same rule applies in the monthly
     * and yearly methods.
     */
    private void purchaseOneTime(){
        isAwaitingPurchase = true;
        purchaseSource = ProHomeFragment.class.getSimpleName();
        if (layoutStyle == 2) {
            BillingManager.buyInApp(getActivity(), "com.garviria.instories.onetimepurchase", 17, purchaseSource);
        } else {
            BillingManager.buyInApp(getActivity(), "com.garviria.instories.onetimepurchase", 7, purchaseSource);
        }
    }

    /**
     * Same pattern as `purchaseOneTime`, but uses a subscription and logs a continue event each
     * time the flow starts.
     */
    private void purchaseMonthly(){
        isAwaitingPurchase = true;
        purchaseSource = ProHomeFragment.class.getSimpleName();
        if (layoutStyle == 2) {
            BillingManager.buySubscription(getActivity(), "com.garviria.instories.monthly", 17, purchaseSource);
        } else {
            BillingManager.buySubscription(getActivity(), "com.garviria.instories.monthly", 7, purchaseSource);
        }
        Analytics.logEvent("内购_底部内购页_月订阅_继续");
    }

    private void purchaseYearly(){
        isAwaitingPurchase = true;
        purchaseSource = ProHomeFragment.class.getSimpleName();
        if (layoutStyle == 2) {
            BillingManager.buySubscription(getActivity(), "com.garviria.instories.yearly", 17, purchaseSource);
        } else {
            BillingManager.buySubscription(getActivity(), "com.garviria.instories.yearly", 7, purchaseSource);
        }
        Analytics.logEvent("内购_底部内购页_年订阅_继续\n");
    }

    /**
     * Dismisses only while the activity is alive and not finishing, so it never dismisses a dialog
     * whose window is already gone. It does nothing if the dialog was never created or is hidden.
     */
    private void dismissLoading() {
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @BindView(R.id.tv_question_mark)
    TextView tvQuestionMark;
    @BindView(R.id.tv_sub_month)
    TextView tvSubMonth;
    @BindView(R.id.tv_sub_year)
    TextView tvSubYear;
    @BindView(R.id.tv_sub_forever)
    RubikTextView tvSubForever;
    @BindView(R.id.tv_one_time)
    RubikTextView tvOneTime;

    /**
     * Shows one panel and hides the other based on `hasPaidAccess`. INVISIBLE keeps both panels'
     * layout space, so the screen does not shift when the state changes.
     */
    private void updateVipViews() {
        if (rlVip == null && rlNoVip == null) return;

        if (DataManager.getInstance().hasPaidAccess()) {
            rlVip.setVisibility(View.VISIBLE);
            rlNoVip.setVisibility(View.INVISIBLE);
        } else {
            rlVip.setVisibility(View.INVISIBLE);
            rlNoVip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each of the three select methods sets `selectedPlan` and switches the highlight background,
     * radio icon and default background of every card, so exactly one card looks selected.
     */
    private void selectForeverPlan() {
        selectedPlan = PLAN_FOREVER;
        viewSubMonthBg.setVisibility(View.INVISIBLE);
        viewSubYearBg.setVisibility(View.INVISIBLE);
        viewSubForeverBg.setVisibility(View.VISIBLE);

        ivRatioSubMonth.setVisibility(View.INVISIBLE);
        ivRatioSubYear.setVisibility(View.INVISIBLE);
        ivRatioSubForever.setVisibility(View.VISIBLE);

        viewSubMonthBgDefault.setVisibility(View.VISIBLE);
        viewSubYearBgDefault.setVisibility(View.VISIBLE);
        viewSubForeverDefault.setVisibility(View.INVISIBLE);

        tvOff.setVisibility(View.INVISIBLE);

        tvLimitTime.setVisibility(View.INVISIBLE);
    }

    private void selectMonthPlan() {
        selectedPlan = PLAN_MONTH;

        viewSubMonthBg.setVisibility(View.VISIBLE);
        viewSubYearBg.setVisibility(View.INVISIBLE);
        viewSubForeverBg.setVisibility(View.INVISIBLE);

        ivRatioSubMonth.setVisibility(View.VISIBLE);
        ivRatioSubYear.setVisibility(View.INVISIBLE);
        ivRatioSubForever.setVisibility(View.INVISIBLE);

        viewSubMonthBgDefault.setVisibility(View.INVISIBLE);

        viewSubYearBgDefault.setVisibility(View.VISIBLE);
        viewSubForeverDefault.setVisibility(View.VISIBLE);

        tvOff.setVisibility(View.INVISIBLE);

        tvLimitTime.setVisibility(View.INVISIBLE);
    }

    /**
     * The yearly plan is the only one that shows `tvOff` and `tvLimitTime`. The other two select
     * methods hide them.
     */
    private void selectYearPlan() {
        selectedPlan = PLAN_YEAR;

        viewSubMonthBg.setVisibility(View.INVISIBLE);
        viewSubYearBg.setVisibility(View.VISIBLE);
        viewSubForeverBg.setVisibility(View.INVISIBLE);

        ivRatioSubMonth.setVisibility(View.INVISIBLE);
        ivRatioSubYear.setVisibility(View.VISIBLE);
        ivRatioSubForever.setVisibility(View.INVISIBLE);

        viewSubMonthBgDefault.setVisibility(View.VISIBLE);
        viewSubYearBgDefault.setVisibility(View.INVISIBLE);
        viewSubForeverDefault.setVisibility(View.VISIBLE);

        tvOff.setVisibility(View.VISIBLE);

        tvLimitTime.setVisibility(View.VISIBLE);
    }

    @BindView(R.id.tv_restore)
    TextView tvRestore;
    @BindView(R.id.tv_vip_conversation)
    TextView tvVipConversation;
    @BindView(R.id.tv_subscription)
    RubikTextView tvSubscription;
    @BindView(R.id.tv_details)
    RubikTextView tvDetails;
    @BindView(R.id.tv_vip_details)
    RubikTextView tvVipDetails;
    @BindView(R.id.tv_fail_restore)
    RubikTextView tvFailRestore;

    @BindView(R.id.rl_continue)
    RelativeLayout rlContinue;
    @BindView(R.id.ll_sub_month)
    RelativeLayout llSubMonth;
    @BindView(R.id.ll_sub_year)
    RelativeLayout llSubYear;
    @BindView(R.id.ll_sub_forever)
    RelativeLayout llSubForever;

    /**
     * Resolves `thumbnail` and `purchaseId`, and sometimes `currentGroupName`, from `productType`.
     * In branches 2 and 3, a missing store leaves the fields untouched.
     */
    private void loadProductInfo() {
        if (productType == 2) {

            Store filterStore = TemplateManager.getInstance().getStoreByName("Fliter");
            if (filterStore != null) {
                this.thumbnail = filterStore.thumbnail;
                this.purchaseId = filterStore.purchaseId;
            }
        } else if (productType == 3) {
            Store textureStore = TemplateManager.getInstance().getStoreByName("Texture");
            if (textureStore != null) {
                this.currentGroupName = "FontFX";
                this.thumbnail = textureStore.thumbnail;
                this.purchaseId = textureStore.purchaseId;
            }

        } else if (productType == 4) {

            String purchaseId = TemplateManager.getInstance().getHighlightPurchaseId(currentGroupName);
            // For example, with the name "Summer Cover" the thumbnail becomes
            // "banner_summer_cover.jpg". The line below then shortens the name to "Summer".
            this.thumbnail = "banner_" + currentGroupName.replace(" ", "_").toLowerCase() + ".jpg";
            this.purchaseId = purchaseId;

            // This runs after the thumbnail and purchase id are built, because both use the full
            // name that still has " Cover".
            currentGroupName = currentGroupName.replace(" Cover", "");
        } else {
            // Tries the direct group lookup first and then `findGroupByName`. If both return null,
            // the method stops with no fields changed.
            TemplateGroup group = TemplateManager.getInstance().getTemplateGroup(currentGroupName);
            if (group == null) {
                group = TemplateManager.getInstance().findGroupByName(currentGroupName);
            }
            if (group == null) {
                return;
            }

            // Groups marked `isOnlySub` give no product id, so `purchaseId` keeps its previous
            // value.
            if (!group.isOnlySub) {
                this.purchaseId = group.productIdentifier;
            }
            Store store = TemplateManager.getInstance().getStoreByName(group.groupName);
            if (store != null) {
                this.thumbnail = store.thumbnail;
            }
        }
    }

    /**
     * Passes the parallel icon and title lists to ProShowAdapter in a horizontal list, then starts
     * auto-scrolling. `onPause` and `onResume` stop and restart the scrolling.
     */
    private void initProShowList() {
        ProShowAdapter proShowAdapter = new ProShowAdapter(getActivity(), Arrays.asList(FEATURE_ICONS), Arrays.asList(FEATURE_TITLES));
        rvProShow.setAdapter(proShowAdapter);
        rvProShow.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvProShow.start();
    }

    /**
     * Plays a bundled raw video through an android.resource URI built from the package name and
     * resource id. Audio focus is not requested.
     */
    private void initVideo() {
        if (getActivity() == null) {
            return;
        }
        tvvProShow.setOpaque(false);
        tvvProShow.setShouldRequestAudioFocus(false);
        Uri uri = Uri.parse("android.resource://" + getActivity().getApplicationContext().getPackageName() + "/" + R.raw.edit_banner_video);

        tvvProShow.setVideoURI(uri);
        // When the video is prepared, the mask's height is set to match the video. This is posted
        // to the mask so it runs after layout, and it is skipped if the view has been unbound in
        // the meantime.
        tvvProShow.setOnPreparedListener(mp -> {
            if (mp != null) {
                ivVideoMask.post(() -> {
                    if (!isViewCreated) {
                        return;
                    }
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivVideoMask.getLayoutParams();
                    lp.height = tvvProShow.getHeight();
                    ivVideoMask.setLayoutParams(lp);
                });
            }
        });
        // Restarting the player on completion makes the video loop.
        tvvProShow.setOnCompletionListener(mp -> {
            if (mp != null) {
                mp.start();
            }
        });
        // Returning true reports the error as handled after playback stops, so the player does not
        // go on to its default completion handling.
        tvvProShow.setOnErrorListener((mp, what, extra) -> {
            tvvProShow.stopPlayback();
            return true;
        });
        tvvProShow.start();
    }

    /**
     * Fills the plan labels with prices, builds the one-time label, preselects the yearly plan,
     * wires all click targets to `onClick`, and starts the video, the carousel and the VIP panel
     * state. It must run after ButterKnife binding, because every step touches bound views.
     */
    private void initPricesAndViews() {
        String mPriceOfMonth = DataManager.getInstance().getPrice("com.garviria.instories.monthly", "$3.99");
        String mPriceOfYear = DataManager.getInstance().getPrice("com.garviria.instories.yearly", "$9.99");
        String mPriceOfForever = DataManager.getInstance().getPrice("com.garviria.instories.onetimepurchase", "$24.99");
        tvSubMonth.setText(String.format("1 Month: %s", mPriceOfMonth));
        tvSubYear.setText(String.format("12 Months: %s", mPriceOfYear));
        tvSubForever.setText(String.format("VIP Forever: %s", mPriceOfForever));

        // This literal is shown unless the one-time price can be parsed. If no number is found or
        // parsing throws, the label keeps it.
        String mPriceOta = "$34.99";
        if (!TextUtils.isEmpty(mPriceOfForever)) {
            // The regex takes the first number in the price, and everything before and after it is
            // kept. For example, "$24.99" gives prefix "$", number 24.99 and an empty suffix.
            // 24.99 × 1.4 = 34.986, which formats to "34.99", giving "$34.99". NumberFormat uses
            // the default locale, so separators follow the device.
            Pattern pattern = Pattern.compile("(\\d+(\\.\\d+)?)");
            Matcher matcher = pattern.matcher(mPriceOfForever);
            if (matcher.find()) {
                try {
                    String mCurrencySymbolOfForever = mPriceOfForever.substring(0, matcher.start());
                    String mPriceAfterOfForever = mPriceOfForever.substring(matcher.end());
                    String group = matcher.group(1);
                    if (group != null) {
                        double mOriginalPriceOfForever = Double.parseDouble(group);
                        double mOriginalPriceOta = mOriginalPriceOfForever * 1.4;
                        NumberFormat mNumberFormat = NumberFormat.getNumberInstance();
                        // 保留两位小数
                        mNumberFormat.setMaximumFractionDigits(2);
                        String mFormatedOriginalPriceOta = mNumberFormat.format(mOriginalPriceOta);
                        mPriceOta = mCurrencySymbolOfForever + mFormatedOriginalPriceOta + mPriceAfterOfForever;
                    }
                } catch (Exception e) {
                }
            }
        }
        String text = String.format("onetime purchase %s", mPriceOta);
        SpannableString spannableString = new SpannableString(text);
        // Offset 17 is the length of "onetime purchase " including the trailing space, so the 1dp
        // black LineSpan covers only the price. Changing the prefix text means changing this
        // offset.
        spannableString.setSpan(new LineSpan(Color.BLACK, DisplayUtils.dpToPx(1f)), 17, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvOneTime.setText(spannableString);
        selectYearPlan();

        tvQuestionMark.setOnClickListener(this);
        tvRestore.setOnClickListener(this);
        llSubMonth.setOnClickListener(this);
        llSubYear.setOnClickListener(this);
        llSubForever.setOnClickListener(this);
        rlContinue.setOnClickListener(this);
        tvDetails.setOnClickListener(this);
        tvVipDetails.setOnClickListener(this);
        tvFailRestore.setOnClickListener(this);

        tvVipConversation.setText(Html.fromHtml("You're a <font color='#6060D8'>PRO</font> member of Insta Story Now." +
                " <br>Enjoy yourself with All the resources.<br><br>If you have any suggestion, <br>welcome to tell us!"));

        initVideo();
        initProShowList();
        updateVipViews();
    }

    /**
     * Passes every result to BillingManager, then hides the system bars again, since they may have
     * reappeared while another screen was in front.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingManager.onActivityResult(requestCode, resultCode, data);
        hideSystemUi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_restore:
                Analytics.logEvent("点击事件_内购页_Restore");
                // BillingManager keeps a single static listener, and each restore tap replaces it.
                // The loading dialog is shown or dismissed only while this fragment is resumed,
                // but the VIP panels and toasts are updated in either state.
                BillingManager.listener = new BillingManager.StatusListener() {
                    @Override
                    public void onQueryStart() {
                        if (isResumed) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onQuerySuccess() {
                        if (isResumed) {
                            dismissLoading();
                        }
                        updateVipViews();
                        // The toast depends on `hasSubscription`, while the panels above depend on
                        // `hasPaidAccess`.
                        if (DataManager.getInstance().hasSubscription()) {
                            ToastUtils.showToast("Restore Successfully!");
                        } else {
                            ToastUtils.showToast("We couldn't find any subscription.");
                        }
                    }

                    @Override
                    public void onQueryFailed() {
                        if (isResumed) {
                            dismissLoading();
                        }
                        ToastUtils.showToast("There was a problem with the Play Store.");
                    }

                    @Override
                    public void onNotReady() {
                        ToastUtils.showToast("There was a problem with the Play Store.");
                    }
                };
                BillingManager.restorePurchases();
                break;
            case R.id.ll_sub_month:
                selectMonthPlan();
                break;
            case R.id.tv_details:
            case R.id.tv_vip_details:
                startActivity(new Intent(getActivity(), VipSubscriptionActivity.class));
                break;
            case R.id.tv_question_mark:
                Analytics.logEvent("内购_版权弹窗进入");
                showCommercialUsePopup();
                break;
            case R.id.ll_sub_forever:
                selectForeverPlan();
                break;
            case R.id.tv_fail_restore:
                Analytics.logEvent("点击事件_内购页_Failtorestore");
                startActivity(new Intent(getActivity(), RestoreGuideActivity.class));
                break;
            case R.id.ll_sub_year:
                selectYearPlan();
                break;
            // Only the monthly and yearly branches reset `fromCommercialPopup`. If `selectedPlan`
            // holds no PLAN_* code, nothing happens.
            case R.id.rl_continue:
                if (selectedPlan == PLAN_MONTH) {
                    fromCommercialPopup = false;
                    purchaseMonthly();
                } else if (selectedPlan == PLAN_YEAR) {
                    fromCommercialPopup = false;
                    purchaseYearly();
                } else if (selectedPlan == PLAN_FOREVER) {
                    purchaseOneTime();
                }
                break;
            default:
        }
    }

    /**
     * Applies fullscreen, hidden navigation and sticky immersive flags to the activity's decor
     * view. It does nothing without an activity.
     */
    private void hideSystemUi() {
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Hides the system bars and registers a decor-view listener that hides them again whenever the
     * system UI visibility changes, so the bars go away again each time the system brings them
     * back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideSystemUi();
                }
            });
        }
    }

    private Unbinder unbinder;
    private int pendingSlot;
    private boolean isResumed;
    private String cachedText;

    /**
     * Registers for EventBus before binding. After binding it sets `isViewCreated`, loads product
     * data, then fills the views; the fill step needs the bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_home, container, false);

        // EventBus throws when the same subscriber registers twice, so this check protects against
        // the view being created again on the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
            isViewCreated = true;
            loadProductInfo();
            initPricesAndViews();
        }

        return view;
    }

    /**
     * Stops the video, unbinds the views and unregisters from EventBus. Registration happens in
     * `onCreateView`, but unregistering waits until the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        if (tvvProShow != null) {
            tvvProShow.stopPlayback();
        }
        if (unbinder != null) {
            // The flag is cleared before unbinding, so a posted mask-resize runnable that runs
            // afterwards returns early and does not touch unbound views.
            isViewCreated = false;
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears `isResumed` first so that restore callbacks arriving while paused skip the loading
     * dialog. It also pauses the video and stops the carousel, which `onResume` restarts.
     */
    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
        if (tvvProShow != null) {
            tvvProShow.pause();
        }

        if (rvProShow != null) {
            rvProShow.stop();
        }

    }

    /**
     * Refreshes the VIP and non-VIP panels on the main thread when a NameHolder event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder nameHolder) {
        updateVipViews();
    }

    /**
     * `isResumed` is set last, after the video and carousel restart, and `onPause` clears it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tvvProShow != null) {
            tvvProShow.start();
        }

        if (rvProShow != null) {
            rvProShow.start();
        }

        isResumed = true;
    }

    /**
     * Acts only when `isAwaitingPurchase` is set, meaning a purchase started here. It logs the
     * monthly or yearly success events by product key, with an extra event when the purchase came
     * from the popup, and refreshes the panels. Other keys skip the logging but still clear the
     * flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionSuccess(KeyHolder holder) {
        if (isAwaitingPurchase) {
            if ("com.garviria.instories.monthly".equals(holder.key)) {
                if (fromCommercialPopup) {
                    Analytics.logEvent("内购_版权弹窗进入_月订阅_成功");
                }
                Analytics.logEvent("内购_底部内购页_月订阅_成功");
            } else if ("com.garviria.instories.yearly".equals(holder.key)) {
                if (fromCommercialPopup) {
                    Analytics.logEvent("内购_版权弹窗进入_年订阅_成功");
                }
                Analytics.logEvent("内购_底部内购页_年订阅_成功");
            }
            // Clearing the flag makes a repeated KeyHolder event for the same purchase do nothing.
            isAwaitingPurchase = false;

            updateVipViews();

            // Stops here unless DataManager now reports a subscription.
            if (!DataManager.getInstance().hasSubscription()) {
                return;
            }

            if (getActivity() != null) {
                if ("com.garviria.instories.monthly".equals(holder.key)) {
                } else if ("com.garviria.instories.yearly".equals(holder.key)) {
                }
            }
        }
    }

}
