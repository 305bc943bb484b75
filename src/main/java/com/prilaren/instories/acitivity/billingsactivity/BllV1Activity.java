/*
 * Shows the purchase screen for one locked item kind, chosen by the billingtype extra: a template
 * set, a highlight set, filters or font effects. onCreate reads the extras, binds the views and
 * registers with EventBus, then setupViews fills in titles and prices and sets productId.
 * Template-backed kinds lay out three cover thumbnails; filters and font effects show one fixed
 * image instead. Thumbnails already on disk lower pendingDownloadCount at once; the rest are
 * queued for download and counted down by onReceiveDownloadEvent. showCoverImages paints the
 * covers only when that count reaches zero. The unlock button buys productId, and the subscribe
 * button opens the limited-time screen while BillingManager.timeOffset is positive, else the
 * subscription screen.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.EditActivity;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.widget.ShadowImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BllV1Activity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.back_btn)
    ImageView backBtn;

    /**
     * Set from the tmname extra; used as the template group key and in the titles.
     */
    private String templateName;
    private Unbinder unbinder;

    @BindView(R.id.billing_title)
    TextView billingTitle;

    /**
     * Values for the billingtype extra; only TEMPLATE, FILTER, FONT_FX and HIGHLIGHT change
     * behaviour in setupViews, and any other value leaves the titles unset and productId null.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TEMPLATE = 1;
    public static final int TYPE_FILTER = 2;
    public static final int TYPE_FONT_FX = 3;
    public static final int TYPE_HIGHLIGHT = 4;
    public static final int TYPE_FIVE = 5;

    @BindView(R.id.sub_btn)
    RelativeLayout subBtn;
    @BindView(R.id.unlock_btn)
    RelativeLayout unlockBtn;
    @BindView(R.id.unlock_btn_title)
    TextView unlockTitle;
    @BindView(R.id.unlock_btn_price)
    TextView unlockPrice;

    @BindView(R.id.cover_image1)
    ShadowImageView coverImage1;
    @BindView(R.id.cover_image2)
    ShadowImageView coverImage2;
    @BindView(R.id.cover_image3)
    ShadowImageView coverImage3;
    @BindView(R.id.show_image)
    ImageView showImage;
    @BindView(R.id.loading_view)
    LottieAnimationView loadingIndicatorView;

    /**
     * Filled in the same order as thumbnailFileNames, so showCoverImages pairs file and view by
     * index.
     */
    private List<ShadowImageView> coverImages = new ArrayList<>();

    /**
     * Stays null unless a template group is found or the type is FILTER or FONT_FX; onClick
     * ignores the unlock button while it is empty.
     */
    private String productId;
    private int billingType;
    /**
     * Starts at the three thumbnails to wait for; each one found on disk or reported downloaded
     * subtracts one, and the covers are drawn only at zero.
     */
    private int pendingDownloadCount = 3;
    /**
     * Names of the requested thumbnails; onReceiveDownloadEvent ignores downloads whose name is
     * not in this list.
     */
    private List<String> thumbnailFileNames = new ArrayList<>();

    /**
     * 隐藏底部栏
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode hides the status and navigation bars; onResume calls this so
            // the flags are set again each time the screen returns.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void setupCoverImages() {
        // The single fixed image belongs to the filter and font effect screens; the three covers
        // take its place here.
        showImage.setVisibility(View.INVISIBLE);

        coverImages.add(coverImage1);
        coverImages.add(coverImage2);
        coverImages.add(coverImage3);


        // Worked example with dpToPx at 3 px per dp on a 2000 px tall screen: cover 1 is 2000 -
        // 690 = 1310 px high and 737 px wide, covers 2 and 3 are 1179 by 663, both get a 65 px top
        // margin, and the side gap is 210 px.
        int gap = DisplayUtils.dpToPx(70.0f);
        int coverImage1Height = (int) ((DisplayUtils.getRealScreenHeight() - DisplayUtils.dpToPx(230.0f)));
        int coverImage2Height = (int) (coverImage1Height * 0.9f);
        int coverImage3Height = (int) (coverImage1Height * 0.9f);

        int coverImage1Width = (int) (coverImage1Height * 0.5628518f);
        int coverImage2Width = (int) (coverImage1Width * 0.9f);
        int coverImage3Width = coverImage2Width;

        // The casts require each cover to sit directly in a RelativeLayout; the params are edited
        // in place because this runs from onCreate, before the first layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage1.getLayoutParams();
        layoutParams.width = coverImage1Width;
        layoutParams.height = coverImage1Height;

        layoutParams = (RelativeLayout.LayoutParams) coverImage2.getLayoutParams();
        layoutParams.width = coverImage2Width;
        layoutParams.height = coverImage2Height;
        // Cover 2 is pushed down by 5% of cover 1's height and kept gap pixels from its right
        // side; cover 3 mirrors it on the left.
        layoutParams.setMargins(0, (int)(coverImage1Height*0.05), gap, 0);

        layoutParams = (RelativeLayout.LayoutParams) coverImage3.getLayoutParams();
        layoutParams.width = coverImage3Width;
        layoutParams.height = coverImage3Height;
        layoutParams.setMargins(gap, (int)(coverImage1Height*0.05), 0, 0);

        // Looks up by key first and falls back to a lookup by name; if both miss, no product id is
        // set, no downloads start and the loading view keeps running.
        TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(templateName);
        if (templateGroup == null) {
            templateGroup = TemplateManager.getInstance().getTemplateGroupByName(templateName);
        }

        if (templateGroup != null) {
            productId = templateGroup.productIdentifier;
            if (billingType == TYPE_HIGHLIGHT) {
                billingTitle.setText(templateName);
            } else {
                billingTitle.setText(templateName);
            }

            // The stored price for the set's product, or $1.99 when none is known.
            String price = DataManager.getInstance().getPrice(templateGroup.productIdentifier, "$1.99");
            unlockPrice.setText(price);

            // Reads templateIds at indices 0 to 2, so the group must list at least three ids.
            for (int i=0; i<3; i++) {
                String thumbName = String.format("listcover_thumbnail_%s.jpg", templateGroup.templateIds.get(i));
                if (billingType == TYPE_HIGHLIGHT) {
                    // Highlight sets use a different file name prefix but the same download
                    // folder.
                    thumbName = String.format("highlight_thumbnail_%s.jpg", templateGroup.templateIds.get(i));
                }
                thumbnailFileNames.add(thumbName);
                DownloadTask2 templateTask = new DownloadTask2("listcover_instories/", thumbName);
                DownloadState downloadState = ResManager.getInstance().downloadWidget(templateTask);
                if (downloadState == DownloadState.SUCCESS) {
                    // Already present, so it is counted now instead of waiting for a download
                    // event.
                    pendingDownloadCount--;
                } else {
                    // Queued after 100 ms through the back button's message queue; completion is
                    // reported later as a ScaleTask event.
                    backBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ResManager.getInstance().enqueueFile(templateTask);
                        }
                    }, 100);
                }
            }

            // Paints at once only if all three thumbnails were already on disk; otherwise the
            // event handler calls it again.
            showCoverImages();
        }
    }

    private void setupViews() {
        backBtn.setOnClickListener(this);
        unlockBtn.setOnClickListener(this);
        subBtn.setOnClickListener(this);

        // Filter and font effect types also set the header and price here because they have no
        // template group to take them from.
        if (billingType == TYPE_TEMPLATE) {
            unlockTitle.setText(String.format("Unlock %s Set", templateName));
        } else if (billingType == TYPE_FILTER) {
            unlockTitle.setText("Unlock Filters Set");
            billingTitle.setText("Filters");
            String price = DataManager.getInstance().getPrice("com.garviria.instories.fliter", "$1.99");
            unlockPrice.setText(price);
        } else if (billingType == TYPE_FONT_FX) {
            unlockTitle.setText("Unlock Fonts Fx Set");
            billingTitle.setText("Fonts Fx");
            String fxPrice = DataManager.getInstance().getPrice("com.garviria.instories.texture", "$1.99");
            unlockPrice.setText(fxPrice);
        } else if (billingType == TYPE_HIGHLIGHT) {
            unlockTitle.setText("Unlock " +templateName+ " Set");
        }


        // Only template-backed types get covers and a product id taken from the group; the others
        // hide the covers and show a fixed image with a fixed product id.
        if (billingType == TYPE_TEMPLATE || billingType == TYPE_HIGHLIGHT) {
            setupCoverImages();
        } else {
            coverImage1.setVisibility(View.INVISIBLE);
            coverImage2.setVisibility(View.INVISIBLE);
            coverImage3.setVisibility(View.INVISIBLE);
            if (billingType == TYPE_FILTER) {
                productId = "com.garviria.instories.fliter";
                showImage.setImageDrawable(getResources().getDrawable(R.drawable.pro_image_filter));
            } else if (billingType == TYPE_FONT_FX) {
                productId = "com.garviria.instories.texture";
                showImage.setImageDrawable(getResources().getDrawable(R.drawable.image_unlock_fx));
            }
        }
    }

    private void showCoverImages() {
        // Returns while any thumbnail is outstanding, leaving the loading animation on screen.
        if (pendingDownloadCount > 0) {
            return;
        }

        if (loadingIndicatorView != null) {
            loadingIndicatorView.setVisibility(View.INVISIBLE);
            loadingIndicatorView.cancelAnimation();
        }

        // The loading view is hidden above even when there is nothing to draw.
        if (thumbnailFileNames == null || thumbnailFileNames.isEmpty()) {
            return;
        }

        int index = 0;
        for (String thumbName : thumbnailFileNames) {
            File thumbFile = ResManager.getInstance().getWidgetFile(thumbName);
            // Decodes each file on the main thread into the cover at the same index; a missing or
            // undecodable file gives a null bitmap and an empty cover.
            coverImages.get(index).setImageBitmap(BitmapFactory.decodeFile(thumbFile.getPath()));
            index++;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to BillingManager.
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                // Reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK, new Intent(BllV1Activity.this, EditActivity.class));
                finish();
                break;
            case R.id.unlock_btn:
                // Does nothing while productId is empty, as for the default type or when no
                // template group was found.
                if (!TextUtils.isEmpty(productId)) {
                    BillingManager.buyInApp(this, productId, 7, "");
                }
                break;
            case R.id.sub_btn:
                // A positive timeOffset means countdown time remains, which BllV2Activity shows
                // and keeps lowering.
                if (BillingManager.timeOffset > 0) {
                    startActivity(new Intent(BllV1Activity.this, BllV2Activity.class));
                } else {
                    startActivity(new Intent(BllV1Activity.this, SubscriptionActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_pro);
        unbinder = ButterKnife.bind(this);
        // Registered before setupViews queues any download, so no completion event is missed;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        templateName = getIntent().getStringExtra("tmname");
        // Defaults to 0, TYPE_DEFAULT, when the extra is absent.
        billingType = getIntent().getIntExtra("billingtype", 0);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            // Clears the bound view fields; any handler running after this must not touch them,
            // hence the isDestroyed checks below.
            unbinder.unbind();
        }

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask task) {
        if (isDestroyed()) {
            return;
        }

        // Counts only successful downloads from the thumbnail folder; extra is cast, so it must be
        // a String.
        if (((String) task.extra).equals("listcover_instories/") && task.state == DownloadState.SUCCESS) {
            if (thumbnailFileNames.contains(task.filename)) {
                pendingDownloadCount--;
                if (pendingDownloadCount == 0) {
                    // Draws after 50 ms and checks again that the activity still exists, since it
                    // may be destroyed during the delay.
                    backBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }

                            showCoverImages();
                        }
                    }, 50);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume.
        hideSystemUi();
    }
}
