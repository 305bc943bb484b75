/*
 * Shows one template group as a two-column grid under a banner, and sends each tap to an editor, a
 * purchase screen or a rating prompt depending on the group's lock state. onCreate reads a
 * BusinessModel from the intent, resolves its TemplateGroup, decides needsPurchase and builds a
 * TrendListAdapter; updatePriceView then reads that same state. The fields templateGroup and
 * needsPurchase are shared by the click, result and event handlers. EventBus delivers download
 * results, which redraw single covers, and purchase notices, which unlock the whole list and clear
 * needsPurchase.
 */
package com.prilaren.instories.business.todaytrend;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.DiyActivity;
import com.prilaren.instories.acitivity.EditActivity;
import com.prilaren.instories.acitivity.NewRateGuideActivity;
import com.prilaren.instories.acitivity.PreviewActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllOnlyProActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.BusinessModel;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.fragment.adapter.OnItemClickListener;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 趋势页面(模板列表)
 */
public class TodayTrendActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    private Unbinder unbinder;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.detail_preview)
    ImageView preview;
    @BindView(R.id.detail_title)
    TextView detailTitle;
    @BindView(R.id.content_list)
    RecyclerView detailListView;
    @BindView(R.id.shadow_view)
    ImageView shadowView;
    @BindView(R.id.bottom_view)
    LinearLayout bottomView;
    @BindView(R.id.price_text_view)
    TextView priceTv;
    @BindView(R.id.free_trial_btn)
    TextView freeTrialBtn;

    /**
     * Read from the launching intent; when it is null, setupList builds no list and the price bar
     * stays hidden.
     */
    private BusinessModel businessModel;
    /**
     * True only when the group has a non-empty product id that DataManager does not report as a
     * VIP product; onReloadFilm sets it back to false after a matching purchase.
     */
    private boolean needsPurchase;
    /**
     * Stays null when neither TemplateManager lookup finds the group, and every handler that uses
     * it checks for null first.
     */
    private TemplateGroup templateGroup;
    private TrendListAdapter adapter;


    /**
     * Request code for PreviewActivity; onActivityResult uses it to find the preview result.
     */
    public static final int REQUEST_CODE_PREVIEW = 1082;

    //================================= life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_trend);
        // Must run before bindClickListeners, because the view fields stay null until they are
        // bound.
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        // Sets the class loader so the app's own BusinessModel parcelable can be read from the
        // extras.
        intent.setExtrasClassLoader(BusinessModel.class.getClassLoader());
        this.businessModel = intent.getParcelableExtra("businessModel");

        bindClickListeners();
        // setupList fills templateGroup and needsPurchase, and updatePriceView reads both, so this
        // order must stay.
        setupList();
        updatePriceView();

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBus.getDefault().register(this);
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
        // Applied again on every resume so the system bars are hidden each time the screen returns
        // to the front.
        setFullScreen();
    }

    //================================================ click callback
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.detail_preview:
                Intent i = new Intent(this, PreviewActivity.class);
                i.putExtra("groupName", businessModel.groupName);
                i.putExtra("type", 1);
                startActivityForResult(i, REQUEST_CODE_PREVIEW);
                break;
            case R.id.price_text_view:
                if (templateGroup != null && needsPurchase) {
                    // 如果需要购买此项模板
                    BillingManager.buyInApp(this,
                            templateGroup.productIdentifier,
                            7,
                            "");
                }
                break;
            case R.id.free_trial_btn:

                // Logs the tap before the subscription screen opens.
                Analytics.logEvent("Today_Trend_订阅_ink");

                Intent purchaseIntent = new Intent(this, BllV3Activity.class);
                purchaseIntent.putExtra("templateName", businessModel.groupName);
                // The billing type is 4 for highlight groups and 1 for other groups; no type is
                // sent when the group is unknown.
                if (templateGroup != null) {
                    if (templateGroup.isHighlight) {
                        purchaseIntent.putExtra("billingtype", 4);
                    } else {
                        purchaseIntent.putExtra("billingtype", 1);
                    }
                }
                startActivity(purchaseIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 goes to BillingManager before the RESULT_OK check, so billing results
        // reach it whatever their result code.
        if (requestCode == 1000) {
            BillingManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {

            case REQUEST_CODE_PREVIEW:
                if (templateGroup != null) {
                    // A locked highlight group opens nothing after preview; every other case opens
                    // the template at "selectPos", or at 0 when that extra is absent.
                    if (!templateGroup.isHighlight || !needsPurchase) {
                        // 模板跳转
                        openTemplate(data.getIntExtra("selectPos", 0), needsPurchase);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter has already removed the banner offset, so position is an index into
        // templateIds.
        openTemplate(position, needsPurchase);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        // Ignores events that reach the main thread after the activity has been torn down.
        if (this.isDestroyed()) return;

        // Only successful downloads from the "listcover_instories/" folder count, which is the
        // folder TrendListAdapter uses for its covers.
        if (((String) event.extra).equals("listcover_instories/") && event.state == DownloadState.SUCCESS) {
            refreshCoverItem((CoverItem) event.target);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(NameHolder event) {
        if (this.isDestroyed()) return;

        // Looks the group up again in the same way as setupList, with findGroupByName as the
        // fallback.
        TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(businessModel.groupName);
        if (templateGroup == null) {
            templateGroup = TemplateManager.getInstance().findGroupByName(businessModel.groupName);
        }
        // The list unlocks when the group's product counts as a VIP product, or when the event's
        // name equals the group's product id.
        if (!DataManager.getInstance().isVipProduct(templateGroup.productIdentifier)) {
            // 不是专业版产品
            if (templateGroup.productIdentifier == null || !templateGroup.productIdentifier.equals(event.name)) {
                // 不是该模板的内购项
                return;
            }
        }
        /*
         * 内购成功之后
         * 需要更新showLock标志
         * */
        if (adapter != null) {
            adapter.setShowLock(false);
            adapter.notifyDataSetChanged();
        }
        needsPurchase = false;
    }

    //========================================================
    private void setFullScreen() {
        // From KitKat on, the navigation and status bars are hidden in sticky immersive mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void updatePriceView() {
        // The price bar shows only for a loaded group that can be bought outright rather than only
        // by subscription and that still needs purchase; in every other case the bar and its
        // shadow are hidden.
        if (templateGroup != null && !templateGroup.isOnlySub && needsPurchase) {
            String productId = DataManager.getInstance().getPrice(templateGroup.productIdentifier, "$1.99");
            this.priceTv.setText(productId);
        } else {
            this.bottomView.setVisibility(View.GONE);
            this.shadowView.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        if (businessModel == null) {
            return;
        }
        // Tries getTemplateGroup first and then findGroupByName; if both return null, no adapter
        // is created.
        templateGroup = TemplateManager.getInstance().getTemplateGroup(businessModel.groupName);
        if (templateGroup == null)
            templateGroup = TemplateManager.getInstance().findGroupByName(businessModel.groupName);
        if (templateGroup == null)
            return;

        List<Integer> templateIds = templateGroup.templateIds;
        String productId = templateGroup.productIdentifier;
        needsPurchase = false;
        if (productId != null && !productId.equals("")) {
            if (!DataManager.getInstance().isVipProduct(productId)) {
                needsPurchase = true;
            }
        }
        this.adapter = new TrendListAdapter(this, businessModel, templateIds, needsPurchase, templateGroup.isHighlight);
        adapter.setListener(this);
        // Two columns; the adapter widens the banner to span both of them.
        detailListView.setLayoutManager(new GridLayoutManager(this, 2));
        detailListView.setAdapter(adapter);
    }


    // 编辑模板
    private void openTemplate(int position, boolean isLock) {
        if (templateGroup != null) {
            if (templateGroup.isHighlight) {
                if (isLock) {
                    // A locked highlight group goes to the subscription-only screen when the group
                    // is isOnlySub; otherwise it shows the rating guide when DataManager says one
                    // is due, and the billing screen with type 4 when not.
                    if (templateGroup != null && templateGroup.isOnlySub) {
                        Intent intent = new Intent(this, BllOnlyProActivity.class);
                        intent.putExtra("templatename", templateGroup.groupName);
                        startActivity(intent);
                    } else {
                        if (DataManager.getInstance().isRateUsDue()) {
                            Intent i = new Intent(this, NewRateGuideActivity.class);
                            startActivity(i);
                        } else {
                            Intent purchaseIntent = new Intent(this, BllV3Activity.class);
                            purchaseIntent.putExtra("templateName", templateGroup.groupName);
                            purchaseIntent.putExtra("billingtype", 4);
                            startActivity(purchaseIntent);
                        }
                    }

                } else
                    {
                    // 已拥有权限则进入DIY编辑页面
                    Intent intent = new Intent(this, DiyActivity.class);
                    // position indexes templateIds directly, so position 0 is the first template.
                    intent.putExtra("templateId", templateGroup.templateIds.get(position));
                    intent.putExtra("groupName", templateGroup.groupName);
                    intent.putExtra("workType", 0);
                    intent.putExtra("templateType", 200);
                    intent.putExtra("isLock", isLock);
                    startActivity(intent);
                }
            } else {
                // Non-highlight groups always open EditActivity, even when locked; the lock state
                // goes along in the "isLock" extra.
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("templateId", templateGroup.templateIds.get(position));
                intent.putExtra("groupName", templateGroup.groupName);
                intent.putExtra("type", 0);
                intent.putExtra("isLock", isLock);
                intent.putExtra("isMaskWhite", templateGroup.isMaskWhite);
                startActivity(intent);
            }
        }
    }

    private void bindClickListeners() {
        this.backBtn.setOnClickListener(this);
        this.preview.setOnClickListener(this);
        this.priceTv.setOnClickListener(this);
        this.freeTrialBtn.setOnClickListener(this);
    }

    public void refreshCoverItem(CoverItem coverItem) {
        List<CoverItem> coverItems = adapter.getCovers();
        // indexOf relies on CoverItem equality; for example, a match at cover index 3 refreshes
        // adapter row 4.
        int index = coverItems.indexOf(coverItem);
        if (index != -1) {
            // the list shows the banner at position 0, covers start at 1
            adapter.notifyItemChanged(index + 1);
        }
    }
}
