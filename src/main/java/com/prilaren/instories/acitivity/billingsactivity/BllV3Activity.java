/*
 * Shows a purchase screen that offers a single-item unlock and monthly and yearly subscriptions,
 * chosen by the "billingtype", "enterType" and "isMultiEdit" intent extras. onCreate reads the
 * extras. loadProductInfo then resolves the product id, banner file and title from
 * TemplateManager. initViews fills prices, sizes the banner and wires the clicks, so
 * loadProductInfo must run before it. A banner not yet on disk is queued for download and drawn
 * later by onReceiveDownloadEvent through EventBus, which is registered in onCreate and
 * unregistered in onDestroy. Taps go to BillingManager, and onActivityResult hands results back to
 * it.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.BillingFilterAdapt;
import com.prilaren.instories.acitivity.adapter.BillingHighLightAdapt;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BllV3Activity extends AppCompatActivity implements View.OnClickListener{

    /**
     * billingType value that selects the "Fliter" store in loadProductInfo. The values 3, 4, 5 and
     * 10 are compared as bare literals elsewhere.
     */
    public static final int FILTER_BILLING_TYPE = 2;

    private String templateName;
    private String thumbnailPath;
    /**
     * Stays null when no store or group is found or the group is subscription-only, and then a tap
     * on the single-item unlock does nothing.
     */
    private String productId;
    private Unbinder unbinder;
    private BillingFilterAdapt filterAdapter;
    private BillingHighLightAdapt highLightAdapter;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Set once by the scroll touch listener when the user drags the content to its bottom.
     */
    private boolean hasScrolledToEnd = false;

    @BindView(R.id.sub_month_title) TextView subMonthPriceTv;
    @BindView(R.id.sub_year_price) TextView subYearPriceTv;
    @BindView(R.id.title_text) TextView itemTitleText;
    @BindView(R.id.banner_image) ImageView bannerImage;
    @BindView(R.id.sub_month_btn) RelativeLayout subMonthBtn;
    @BindView(R.id.sub_year_btn) RelativeLayout subYearBtn;
    @BindView(R.id.back_btn) ImageView backBtn;
    @BindView(R.id.item_unlock_view) LinearLayout itemUnlockView;
    @BindView(R.id.price_text) TextView itemPriceText;
    @BindView(R.id.old_price) TextView oldPrice;
    @BindView(R.id.off50_text_view) TextView off50_text_view;
    @BindView(R.id.scrollView) ScrollView scrollView;


    private int billingType;
    private int enterType;
    private boolean isMultiEdit;
    private String billingTag;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded unfiltered to BillingManager, so request codes are
        // sorted out there.
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.item_unlock_view:
                if (!TextUtils.isEmpty(productId)){
                    // enterType 2 passes 17 to the purchase call and any other value passes 7. The
                    // same split repeats for both subscription buttons.
                    if (enterType == 2){
                        BillingManager.buyInApp(this, productId, 17, billingTag);
                    }else {
                        BillingManager.buyInApp(this, productId, 7, billingTag);
                    }
                }
                break;
            case R.id.back_btn:
                // Only entries with a positive enterType count toward the close counter kept by
                // DataManager.
                if (enterType > 0){
                    DataManager.getInstance().incrementVipPageCloseCount();
                }
                finish();
                break;
            case R.id.sub_month_btn:
                if (enterType == 2){
                    BillingManager.buySubscription(this, "com.garviria.instories.monthly", 17, billingTag);
                }else {
                    BillingManager.buySubscription(this, "com.garviria.instories.monthly", 7, billingTag);
                }
                break;
            case R.id.sub_year_btn:
                if (enterType == 2){
                    BillingManager.buySubscription(this, "com.garviria.instories.yearly", 17, billingTag);
                }else {
                    BillingManager.buySubscription(this, "com.garviria.instories.yearly", 7, billingTag);
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bll_v3);
        templateName = getIntent().getStringExtra("templateName");
        billingType = getIntent().getIntExtra("billingtype", 0);
        enterType = getIntent().getIntExtra("enterType", 0);
        isMultiEdit = getIntent().getBooleanExtra("isMultiEdit", false);

        // Captured before loadProductInfo, which may rewrite templateName to "FontFX" or strip "
        // Cover", so the tag keeps the name that came in the intent. Multi-edit entries use a
        // fixed tag instead.
        billingTag = templateName;
        if (isMultiEdit){
            billingTag = "multi_edit";
        }

        unbinder = ButterKnife.bind(this);


        // Order matters: initViews reads the thumbnailPath, productId and templateName that
        // loadProductInfo sets.
        loadProductInfo();
        initViews();
        setupLayout();
        // Pairs with the unregister in onDestroy. onReceiveDownloadEvent is only delivered while
        // registered.
        EventBus.getDefault().register(this);
        Analytics.logEvent("总内购情况_内购页_总进入");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unbinder != null){
            unbinder.unbind();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        // A download can finish after the screen closes, so returning here avoids a Glide load
        // into a destroyed activity.
        if (isDestroyed())
            return;
        // Only downloads in the "pro_video/" folder are handled, which is the folder initViews
        // queues the banner in. Other events on the bus are ignored. event.extra is cast to String
        // here.
        if ((((String) event.extra)).equals("pro_video/")){
            if (event.state == DownloadState.SUCCESS) {
                File file = ResManager.getInstance().getWidgetFile(event.filename);
                Glide.with(this).load(file.getPath()).into(bannerImage);
            }
        }
    }

    /**
     * Fills productId, thumbnailPath and possibly templateName according to billingType. When no
     * store or group matches, the fields stay as they were, so initViews shows no banner and the
     * unlock tap does nothing.
     */
    private void loadProductInfo(){
        if (billingType == FILTER_BILLING_TYPE){
            Store store = TemplateManager.getInstance().getStoreByName("Fliter");
            if (store != null){
                thumbnailPath = store.thumbnail;
                this.productId = store.purchaseId;
            }
        }else if (billingType == 3){
            Store store = TemplateManager.getInstance().getStoreByName("Texture");
            if (store != null){
                templateName = "FontFX";
                thumbnailPath = store.thumbnail;
                this.productId = store.purchaseId;
            }
        }else if (billingType == 4){
            String identify = TemplateManager.getInstance().getHighlightPurchaseId(templateName);
            // The banner name is built before " Cover" is stripped. For example, "Neon Cover"
            // gives "banner_neon_cover.jpg" and then the title "Neon".
            thumbnailPath = "banner_" + templateName.replace(" ", "_").toLowerCase() + ".jpg";
            this.productId = identify;
            templateName = templateName.replace(" Cover", "");

        }else {
            TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroupByName(templateName);
            // Two lookups by name are tried. If both fail, the method returns with no product and
            // no banner.
            if (templateGroup == null){
                templateGroup = TemplateManager.getInstance().findGroupByName(templateName);
            }
            if (templateGroup == null){
                return;
            }
            // Subscription-only groups get no product id, which leaves only the subscription
            // buttons usable.
            if (!templateGroup.isOnlySub){
                this.productId = templateGroup.productIdentifier;
            }
            Store store = TemplateManager.getInstance().getStoreByName(templateGroup.groupName);
            if (store != null){
                thumbnailPath = store.thumbnail;
            }

        }
    }


    /**
     * Hides the status and navigation bars with sticky immersive mode. onResume calls it, so the
     * flags come back each time the screen returns to the foreground.
     */
    private void hideSystemUi(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }



    private void setupLayout() {

    }

    private void initViews(){
        // The banner spans the screen width at a 375:333 aspect. On a 1080-pixel-wide screen the
        // height is 1080 * 333 / 375 = 959.04, truncated to 959.
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() * 333f / 375f));
        bannerImage.setLayoutParams(rlLp);
        if (!TextUtils.isEmpty(thumbnailPath)){
            DownloadTask2 downloadTask = new DownloadTask2("pro_video/", thumbnailPath);
            // If the file is not already downloaded, the task is queued and the image arrives
            // later through onReceiveDownloadEvent. Otherwise it is drawn at once.
            if (ResManager.getInstance().downloadWidget(downloadTask) != DownloadState.SUCCESS) {
                ResManager.getInstance().enqueueFile(downloadTask);
            } else {
                File file = ResManager.getInstance().getWidgetFile(downloadTask.filename);
                Glide.with(this).load(file.getPath()).into(bannerImage);
            }
        }
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价显示删除线
        // Each price comes from DataManager by product id, with a literal price string as the
        // second argument.
        String monthPrice = DataManager.getInstance().getPrice("com.garviria.instories.monthly", "$2.99");
        String yearPrice = DataManager.getInstance().getPrice("com.garviria.instories.yearly", "$9.99");

        subMonthPriceTv.setText(String.format("%s / Month",monthPrice));
        subYearPriceTv.setText(String.format("%s / Year",yearPrice));

        // Billing types 5 and 10 offer subscriptions only, so the single-item row and its discount
        // label are hidden.
        if (billingType == 5 || billingType == 10){
            itemUnlockView.setVisibility(View.GONE);
            off50_text_view.setVisibility(View.GONE);
        }else{
            String singlePrice = DataManager.getInstance().getPrice(productId, "$1.99");
            itemPriceText.setText(singlePrice);
            itemTitleText.setText(templateName);
            //单独购买商品价格是$0.99时显示打折标签
            if(singlePrice.equals("$0.99")){
                off50_text_view.setVisibility(View.VISIBLE);
            }
        }

        backBtn.setOnClickListener(this);
        itemUnlockView.setOnClickListener(this);
        subMonthBtn.setOnClickListener(this);
        subYearBtn.setOnClickListener(this);

        // The listener only records that the bottom was reached and returns false, so the
        // ScrollView still handles every touch and scrolls as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checked only on move events. The bottom counts as reached when scrollY plus the
                // view height equals the content child's measured height.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 当ScrollView滑动到底部时
                    if (v.getScrollY() + v.getHeight() == scrollView.getChildAt(0).getMeasuredHeight()) {
                        if (!hasScrolledToEnd) {
                            hasScrolledToEnd = true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }
}
