/*
 * Lists the templates of the limited-free group named by the BusinessModel it receives, refreshes
 * the list's countdowns every second, and routes taps to editing, billing or a rate prompt.
 * onCreate binds views, reads the model, builds the grid through setupList, starts the refresh
 * timer and registers with EventBus; onDestroy undoes the binding, the timer and the registration.
 * setupList sets isLocked and templateGroup, which openTemplate, onActivityResult and onBuyClick
 * then read. The EventBus handlers redraw a single cover after its download and clear the lock
 * once the product is owned.
 */
package com.prilaren.instories.business.limitfree;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.AppUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LimitFreeActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener, LimitFreeListAdapter.BuyClickListener {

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
    @BindView(R.id.follow_tip)
    TextView followTip;

    private Unbinder unbinder;

    /**
     * True when the group has a product id that the user does not own as VIP; onReloadFilm clears
     * it after a purchase.
     */
    private boolean isLocked;
    private TemplateGroup templateGroup;
    private BusinessModel businessModel;
    private LimitFreeListAdapter adapter;
    /**
     * Kept so onDestroy can cancel the endless countdown refresh.
     */
    private CountDownTimer refreshTimer;

    /**
     * Request code for PreviewActivity; billing results arrive under 1000 and are routed
     * separately in onActivityResult.
     */
    public static final int PREVIEW_REQUEST_CODE = 1092;
    /**
     * The highlight branch tests the isLocked field, while the isLock argument is only forwarded;
     * both callers pass isLocked, so the two agree. Highlight groups go to billing when locked and
     * to DiyActivity when not; other groups always open EditActivity with the lock flag attached.
     */
    private void openTemplate(int templatePosition, boolean isLock) {
        // With no group (setupList found none), a tap does nothing.
        if (templateGroup != null) {
            if (templateGroup.isHighlight) {
                if (isLocked) {
                    if (templateGroup != null && templateGroup.isOnlySub) {
                        Intent intent = new Intent(this, BllOnlyProActivity.class);
                        intent.putExtra("templatename", this.templateGroup.groupName);
                        startActivity(intent);

                    } else {
                        // When a rate prompt is due, it replaces the purchase screen for this tap,
                        // and return skips the billing launch.
                        if (DataManager.getInstance().isRateUsDue()) {
                            Intent intent = new Intent(this, NewRateGuideActivity.class);
                            startActivity(intent);
                            return;
                        }

                        Intent intent = new Intent(this, BllV3Activity.class);
                        intent.putExtra("templateName", templateGroup.groupName);
                        intent.putExtra("billingtype", 4);
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(this, DiyActivity.class);
                    // templatePosition indexes templateIds directly, so it must lie inside the
                    // group's list.
                    intent.putExtra("templateId", templateGroup.templateIds.get(templatePosition));
                    intent.putExtra("groupName", templateGroup.groupName);
                    intent.putExtra("workType", 0);
                    intent.putExtra("templateType", 200);

                    intent.putExtra("isLock", isLock);
                    startActivity(intent);
                }

            } else {
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("templateId", templateGroup.templateIds.get(templatePosition));
                intent.putExtra("groupName", templateGroup.groupName);
                intent.putExtra("type", 0);

                intent.putExtra("isLock", isLock);

                intent.putExtra("isMaskWhite", templateGroup.isMaskWhite);
                startActivity(intent);
            }
        }
    }

    /**
     * Called from onResume so the flags are applied again each time the activity returns to the
     * foreground.
     */
    private void updateSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive full screen with hidden navigation bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void setupList() {
        if (businessModel == null) {
            return;
        }

        // Looks up the group the same way as the banner: direct lookup first, then by name.
        templateGroup = TemplateManager.getInstance().getTemplateGroup(businessModel.groupName);

        if (templateGroup == null) {
            templateGroup = TemplateManager.getInstance().findGroupByName(businessModel.groupName);
        }

        // Without a group, adapter stays null; refreshItem, the timer and onReloadFilm all check
        // for that.
        if (templateGroup == null) {
            return;
        }

        List<Integer> tpls = templateGroup.templateIds;

        String productId = templateGroup.productIdentifier;
        // A null or empty product id means the group is free and stays unlocked; otherwise it is
        // locked unless owned as VIP.
        isLocked = false;
        if (productId != null && !productId.equals("")) {
            isLocked = !DataManager.getInstance().isVipProduct(productId);
        }

        adapter = new LimitFreeListAdapter(this, businessModel, tpls, isLocked, templateGroup.isHighlight);
        adapter.setClickListener(this);
        adapter.setBuyListener(this);

        // Shows the templates in a two-column grid.
        detailListView.setLayoutManager(new GridLayoutManager(this, 2));
        detailListView.setAdapter(adapter);
    }

    private void startRefreshTimer() {
        // Asks the adapter once a second to refresh its countdowns, until onDestroy cancels the
        // timer.
        refreshTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (adapter != null) {
                    adapter.refreshCountdown();
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    private void initListeners() {
        backBtn.setOnClickListener(this);
        preview.setOnClickListener(this);
        followTip.setOnClickListener(this);
    }

    public void refreshItem(CoverItem item) {
        if (adapter == null) {
            return;
        }
        // Finds the cover by equality among the adapter's items and redraws only that row; an item
        // not in the list is ignored.
        int idx = adapter.getItems().indexOf(item);
        if (idx != -1) {
            adapter.notifyItemChanged(idx);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Billing results go to BillingManager before the RESULT_OK check, so cancelled purchases
        // reach it too.
        if (requestCode == 1000) {
            BillingManager.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == PREVIEW_REQUEST_CODE) {
            // Returning from preview opens the chosen template unless the group is both highlight
            // and locked, where openTemplate would only show billing; selectPos defaults to 0.
            if (templateGroup != null && !(templateGroup.isHighlight && isLocked)) {
                int tempIdx = data.getIntExtra("selectPos", 0);
                openTemplate(tempIdx, isLocked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.detail_preview:
                Intent intent2 = new Intent(LimitFreeActivity.this, PreviewActivity.class);
                intent2.putExtra("groupName", businessModel.groupName);
                intent2.putExtra("type", 1);  //1：limitfree
                startActivityForResult(intent2, PREVIEW_REQUEST_CODE);
                break;

            case R.id.follow_tip:
                AppUtil.openFollowPage(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_limit_free);
        unbinder = ButterKnife.bind(this);

        Intent intent = this.getIntent();
        // Sets the class loader so the BusinessModel parcelable can be unmarshalled from the
        // extras.
        intent.setExtrasClassLoader(BusinessModel.class.getClassLoader());
        businessModel = intent.getParcelableExtra("businessModel");

        initListeners();
        setupList();
        startRefreshTimer();

        // Registers last, once the adapter exists, so events that arrive can find rows to refresh.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        // Unregistering drops the bus's reference to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(int pos) {
        openTemplate(pos, isLocked);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask scaleTask) {
        // Events are delivered on the main thread and may arrive after destruction; those are
        // ignored.
        if (isDestroyed()) {
            return;
        }
        // Only successful cover downloads for the list folder trigger a row refresh.
        if (((String) scaleTask.extra).equals("listcover_instories/")) {
            if (scaleTask.state == DownloadState.SUCCESS) {
                refreshItem((CoverItem) scaleTask.target);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(NameHolder nameHolder) {
        if (isDestroyed()) {
            return;
        }

        if (businessModel == null) {
            return;
        }
        TemplateGroup templateGroup2 = TemplateManager.getInstance().getTemplateGroup(businessModel.groupName);
        if (templateGroup2 == null) {
            templateGroup2 = TemplateManager.getInstance().findGroupByName(businessModel.groupName);
        }
        if (templateGroup2 == null) {
            return;
        }
        // Unlocks when the product is now owned, or when the event names this group's product id,
        // whatever isVipProduct returns.
        if (DataManager.getInstance().isVipProduct(templateGroup2.productIdentifier)
                || (templateGroup2.productIdentifier != null && templateGroup2.productIdentifier.equals(nameHolder.name))) {

            if (adapter != null) {
                adapter.setLockEnabled(false);
                adapter.notifyDataSetChanged();
            }

            // With the field cleared, later taps on highlight templates open the editor instead of
            // billing.
            isLocked = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSystemUi();
    }

    @Override
    public void onBuyClick(String productName) {
        // Buys the group's own product id; nothing happens when the group is missing or has no
        // product id.
        if (templateGroup != null && !TextUtils.isEmpty(templateGroup.productIdentifier)) {
            BillingManager.buyInApp(this, templateGroup.productIdentifier, 7, "");
        }
    }
}
