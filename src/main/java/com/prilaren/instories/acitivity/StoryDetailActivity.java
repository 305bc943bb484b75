/*
 * Shows one template group as a two-column grid of its templates followed by a row of recommended
 * groups. Taps go to the editor, a preview screen, billing screens, or a new instance of this
 * screen for a recommended group. onCreate reads the launch extras and may restore purchase data
 * passed in with a code. setupDetailList then resolves templateGroup, decides needsPurchase and
 * builds the grid, and updatePriceAndLayout shows or hides the price bar from that state.
 * needsPurchase is read by scrolling, click handlers and result handling, and onReloadPurchase can
 * clear it when an EventBus NameHolder arrives. A share overlay holds a tip carousel that a
 * CountDownTimer bounces through while the overlay is open.
 */
package com.prilaren.instories.acitivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.feedback.codec.CodeCipher;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.GalleryLayoutManager;
import com.prilaren.instories.acitivity.adapter.MyGalleryLayoutManager;
import com.prilaren.instories.acitivity.adapter.ShareTipAdapt;
import com.prilaren.instories.acitivity.adapter.StoryDetailAdapter;
import com.prilaren.instories.acitivity.adapter.StoryDetailMoreAdapter;
import com.prilaren.instories.acitivity.billingsactivity.BllOnlyProActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.business.mothersday.CelebrateMothersdayActivity;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.TemplateStyle;
import com.prilaren.instories.dialog.BuyLimitFreeDialog;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.InviteFriendTipDialog;
import com.prilaren.instories.dialog.MothersDayWinDialog;
import com.prilaren.instories.dialog.RateProDialog;
import com.prilaren.instories.dialog.RateTipDialog;
import com.prilaren.instories.dialog.TitleTipDialog;
import com.prilaren.instories.dialog.UpdateTipDialog;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.fragment.adapter.OnItemClickListener;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.PermissionRequest;
import com.prilaren.instories.util.ShareHelper;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryDetailActivity extends Activity implements View.OnClickListener,
        OnItemClickListener, RateTipDialog.RateTipListener, StoryDetailMoreAdapter.ActionListener {
    /**
     * These are the three accepted values of the groupType extra. Most comparisons against them
     * ignore case, but onCoverClick compares with plain equals.
     */
    public static final String TEMPLATE_NORMAL = "template_normal";
    public static final String TEMPLATE_HIGHLIGHT = "template_highlight";
    public static final String TEMPLATE_ANIMATED = "template_animated";
    /**
     * Request code for PreviewActivity. Its RESULT_OK carries a selectPos extra naming the
     * template to open.
     */
    public static final int REQUEST_PREVIEW = 1012;

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.detail_title)
    TextView detailTitle;
    @BindView(R.id.bottom_view)
    LinearLayout bottomView;
    @BindView(R.id.detail_preview)
    ImageView preview;
    @BindView(R.id.price_text_view)
    TextView priceTv;
    @BindView(R.id.free_trial_btn)
    TextView freeTrialBtn;
    @BindView(R.id.off_text_view)
    TextView offTextView;

    @BindView(R.id.content_list)
    RecyclerView detailListView;

    /**
     * Shadow above the price bar. It is hidden or shown together with bottomView.
     */
    @BindView(R.id.shadow_view)
    ImageView shadowView;

    @BindView(R.id.detail_share)
    ImageView shareBtn;
    /**
     * Parts of the share overlay: the panel, its tip carousel, its share and back buttons, and the
     * mask behind it.
     */
    @BindView(R.id.rl_share_tip)
    RelativeLayout rlShareTip;
    @BindView(R.id.share_tip_recycler)
    RecyclerView shareTipRecycler;
    @BindView(R.id.share_tip_btn)
    CustomFontTextView shareTipBtn;
    @BindView(R.id.share_back)
    ImageView shareBack;
    @BindView(R.id.share_mask)
    View shareMask;

    private StoryDetailAdapter detailAdapter;
    /**
     * Adapter of the main grid. It holds the template covers, the recommended groups and the lock
     * state, and refreshDownloadedItem looks items up in its covers.
     */
    private StoryDetailMoreAdapter moreAdapter;
    /**
     * Adapter of the share-tip carousel, built for the same templateGroup.
     */
    private ShareTipAdapt shareTipAdapter;

    private String groupName;
    private String groupType;
    private TemplateGroup templateGroup;
    /**
     * Adapter position the grid jumps to once it is set up. Defaults to 0.
     */
    private int detailPos;
    private String enterType;
    /**
     * subTime, purchases and mostoryCode are only used by restorePurchases, and only when the
     * decoded code matches the phrase it checks.
     */
    private long subTime;
    private String[] purchases;
    private String mostoryCode;

    /**
     * Set just before leaving for the store to rate. onResume consumes and clears it, so the rate
     * follow-up runs once per trip.
     */
    private boolean returnedFromRate = false;
    private Unbinder unbinder;

    /**
     * Limit used by loadRecommendedIds. The highlight and animated branches pick exactly this many
     * when enough groups exist; the normal branch uses it only as a threshold.
     */
    private int maxRecommendCount = 4;
    /**
     * Group ids shown after the templates, in the order onCoverClick indexes them.
     */
    List<Integer> recommendedGroupIds = new ArrayList<>();

    /**
     * 0 for normal, 1 for highlight, 2 for animated groups; passed to buildShareUrl. An unmatched
     * groupType leaves it at 0.
     */
    private int previewType;
    /**
     * Becomes true once the discounted price has made offTextView visible. The scroll listener
     * only brings that label back while this is set.
     */
    private boolean discountShown = false;
    /**
     * Left margin in pixels for offTextView. It is computed in updatePriceAndLayout and reused on
     * every scroll.
     */
    private int offTextLeftMargin;
    /**
     * False for animated groups, whose preview button starts invisible. The scroll listener only
     * restores the button while this is true.
     */
    private boolean previewEnabled;
    /**
     * Controls whether scrolling may hide and show the price bar. setupDetailList clears it for
     * animation groups, so their bar keeps its state.
     */
    private boolean bottomViewToggleable = true;
    /**
     * True while the group's product is not usable yet. setupDetailList sets it, and afterwards
     * only onReloadPurchase changes it, and only to false.
     */
    private boolean needsPurchase;

    /**
     * Created lazily in requestContactsPermission and then reused.
     */
    private PermissionRequest permissionHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail);

        // Binds the @BindView fields. It must follow setContentView and come before any view
        // access below.
        unbinder = ButterKnife.bind(this);

        // groupType is dereferenced below without a null check, so callers are expected to pass
        // it.
        groupName = getIntent().getStringExtra("groupName");
        groupType = getIntent().getStringExtra("groupType");
        detailPos = getIntent().getIntExtra("detailPos", 0);
        enterType = getIntent().getStringExtra("enterType");
        subTime = getIntent().getLongExtra("subTime", 0);
        purchases = getIntent().getStringArrayExtra("purchases");
        mostoryCode = getIntent().getStringExtra("mostoryCode");

        // Registration comes before restorePurchases because that method posts a NameHolder this
        // activity also subscribes to. With ThreadMode.MAIN, a post from the main thread is
        // delivered at once, before moreAdapter exists.
        EventBus.getDefault().register(this);
        restorePurchases();

        // setupDetailList sets templateGroup and needsPurchase, which updatePriceAndLayout then
        // reads, so these calls must keep this order.
        initViews();
        setupDetailList();
        updatePriceAndLayout();

        // Logs a preview analytics event for normal and highlight groups and records previewType
        // for sharing. Animated groups log nothing here.
        if (groupType.equalsIgnoreCase(TEMPLATE_NORMAL)) {
            Analytics.logEvent("模板展示情况_模板预览_" + groupName);
            previewType = 0;
        } else if (groupType.equalsIgnoreCase(TEMPLATE_HIGHLIGHT)) {
            Analytics.logEvent("模板展示情况_模板预览_" + groupName + "_cover");
            previewType = 1;
        } else if (groupType.equalsIgnoreCase(TEMPLATE_ANIMATED)) {
            previewType = 2;
        }
    }

    /**
     * Shows or hides the price bar and places offTextView. It runs after setupDetailList and again
     * whenever onReloadPurchase clears the lock.
     */
    private void updatePriceAndLayout() {
        // The price bar stays only for a locked group that is neither subscription-only nor an
        // animation. In every other case the preview button drops to a 20dp bottom margin and the
        // bar and its shadow are hidden.
        if (templateGroup != null && !templateGroup.isOnlySub && needsPurchase && !templateGroup.isAnimation) {
            // The second argument is the fallback string used when no price is known for the
            // product.
            String priceStr = DataManager.getInstance().getPrice(templateGroup.productIdentifier, "$1.99");
            priceTv.setText(priceStr);
            // Only an exact string match on the discounted price shows the off label; any other
            // string leaves it hidden.
            if (priceStr.equals("$0.99")) {
                discountShown = true;
                offTextView.setVisibility(View.VISIBLE);
            }
        } else {
            RelativeLayout.LayoutParams previewLP = (RelativeLayout.LayoutParams) preview.getLayoutParams();
            previewLP.setMargins(0, 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(20));
            bottomView.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }


        // Width of one grid cover: screen width minus 69dp, divided by 3.15. On a 1080px screen at
        // 3px per dp this is (1080 - 207) / 3.15 ≈ 277px.
        float onePhotoWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(69)) / 3.15f;

        // Places the off label 15dp left of the first cover's right edge, counting a 23dp inset
        // from the screen edge. With the numbers above, 69 + 277 - 45 = 301px.
        offTextLeftMargin = DisplayUtils.dpToPx(23) + (int) onePhotoWidth - DisplayUtils.dpToPx(15);
        RelativeLayout.LayoutParams offLP = (RelativeLayout.LayoutParams) offTextView.getLayoutParams();
        offLP.setMargins(DisplayUtils.dpToPx(23) + (int) onePhotoWidth - DisplayUtils.dpToPx(15), 0, 0, DisplayUtils.dpToPx(35));

    }

    /**
     * Applies subscription and purchase data carried in the launch extras.
     */
    private void restorePurchases() {
        // Nothing is restored when no code was passed, and decoding only happens for a non-empty
        // code.
        if (!TextUtils.isEmpty(mostoryCode)) {
            String restoreCode = CodeCipher.decode(mostoryCode);
            // Only a code that decodes to the fixed phrase applies the subscription end time and
            // purchase ids from the extras.
            if (restoreCode.equalsIgnoreCase("wow,so` great.`.`")) {
                DataManager.getInstance().setMostorySubEndTime(subTime);

                if (purchases != null) {
                    Set<String> mostoryPurchaseIds = new HashSet<>();
                    // The array goes into a set, so duplicate ids collapse to one entry.
                    mostoryPurchaseIds.addAll(Arrays.asList(purchases));
                    DataManager.getInstance().setMostoryPurchaseIds(mostoryPurchaseIds);
                }

                // Asks every NameHolder subscriber, this activity included, to re-check ownership
                // with the restored data.
                EventBus.getDefault().post(new NameHolder(""));
            }
        }
    }

    /**
     * Resolves the group, decides the lock state, builds the grid and its scroll behaviour, then
     * sets up the share carousel.
     */
    private void setupDetailList() {

        List templateIds;

        if (groupType.equalsIgnoreCase(TEMPLATE_NORMAL)) {
            // Each type looks up its group in its own collection. A name with no match returns
            // early, before any adapter is attached.
            templateGroup = TemplateManager.getInstance().getNormalGroup(groupName);
            if (templateGroup == null) return;
            // Recommendations read templateGroup.groupId, so they are loaded right after the
            // lookup.
            loadRecommendedIds(TEMPLATE_NORMAL);
        } else if (groupType.equalsIgnoreCase(TEMPLATE_HIGHLIGHT)) {
            templateGroup = TemplateManager.getInstance().getHighlightGroup(groupName);
            if (templateGroup == null) return;
            loadRecommendedIds(TEMPLATE_HIGHLIGHT);
        } else if (groupType.equalsIgnoreCase(TEMPLATE_ANIMATED)) {
            templateGroup = TemplateManager.getInstance().getAnimatedGroup(groupName);
            if (templateGroup == null) return;
            loadRecommendedIds(TEMPLATE_ANIMATED);
        }
        templateIds = templateGroup.templateIds;

        String productIdentifier = templateGroup.productIdentifier;
        // Animated groups are checked with canUseProduct and the others with isVipProduct. A group
        // with a null or empty product id is never locked.
        needsPurchase = false;

        if (groupType.equalsIgnoreCase(TEMPLATE_ANIMATED)) {
            if (productIdentifier != null && !productIdentifier.equals("")) {
                if (!DataManager.getInstance().canUseProduct(productIdentifier)) {
                    needsPurchase = true;
                }
            }
        } else {
            if (productIdentifier != null && !productIdentifier.equals("")) {
                if (!DataManager.getInstance().isVipProduct(productIdentifier)) {
                    needsPurchase = true;
                }
            }
        }

            // Price text for the adapter's price row. It stays empty for subscription-only,
            // unlocked or animation groups.
            String price = "";
            if (templateGroup != null && !templateGroup.isOnlySub) {
                if (needsPurchase) {
                    if (!templateGroup.isAnimation) {
                        price = DataManager.getInstance().getPrice(templateGroup.productIdentifier, "$1.99");
                    }
                }
            }

        // Animation groups keep their price bar state fixed while scrolling.
        if (templateGroup.isAnimation) {
            bottomViewToggleable = false;
        }
            // The adapter gets the template ids, the recommended ids, the lock state, the toggle
            // flag and the price. onCoverClick relies on the same position layout when it maps
            // taps back to groups.
            moreAdapter = new StoryDetailMoreAdapter(this, templateIds, recommendedGroupIds, needsPurchase, bottomViewToggleable, price, groupType);

            moreAdapter.setActionListener(this);

            detailListView.setLayoutManager(new GridLayoutManager(this, 2));
            detailListView.setAdapter(moreAdapter);
        // Jumps to the position passed in by the launching screen.
        detailListView.scrollToPosition(detailPos);

        detailListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Template covers occupy positions 0 to templateIds.size()-1, and the tests below
                // compare the last visible position against that count.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();

                // Only locked groups have a price bar to toggle. The visibility checks make each
                // direction run once per crossing instead of on every scroll event.
                if (needsPurchase) {
                    // With 6 templates, the bar hides and the preview drops to a 20dp margin once
                    // position 7 is visible. Scrolling back until the last visible position is 6
                    // or less restores the bar and a 71dp margin.
                    if (lastVisibleItemPos >= templateIds.size() + 1) {
                        if (bottomView.getVisibility() == View.VISIBLE) {
                            RelativeLayout.LayoutParams previewLP = (RelativeLayout.LayoutParams) preview.getLayoutParams();
                            previewLP.setMargins(0, 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(20));
                            RelativeLayout.LayoutParams offLP = (RelativeLayout.LayoutParams) offTextView.getLayoutParams();
                            offLP.setMargins(offTextLeftMargin, 0, 0, DisplayUtils.dpToPx(35));
                            // Margins still change for animation groups, but their bar visibility
                            // is left alone.
                            if (bottomViewToggleable) {
                                bottomView.setVisibility(View.GONE);
                                shadowView.setVisibility(View.GONE);
                            }
                        }
                    } else if (lastVisibleItemPos <= templateIds.size()) {
                        if (bottomView.getVisibility() == View.GONE) {

                            RelativeLayout.LayoutParams previewLP = (RelativeLayout.LayoutParams) preview.getLayoutParams();
                            previewLP.setMargins(0, 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(71));
                            RelativeLayout.LayoutParams offLP = (RelativeLayout.LayoutParams) offTextView.getLayoutParams();
                            offLP.setMargins(offTextLeftMargin, 0, 0, DisplayUtils.dpToPx(35));
                            if (bottomViewToggleable) {
                                bottomView.setVisibility(View.VISIBLE);
                                shadowView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Adapter position checked for the more row: right after the templates, and one
                // further for a locked group. With 6 templates and a lock this is 7.
                int lastPos = templateIds.size();
                if (needsPurchase) {
                    lastPos += 1;
                }
                // This is null when the row is not laid out, and the margins are then left
                // unchanged.
                RecyclerView.ViewHolder viewHolder = detailListView.findViewHolderForAdapterPosition(lastPos);
                if (viewHolder instanceof StoryDetailMoreAdapter.MoreLineHolder) {

                    boolean isMoreItemVisible = true;

                    StoryDetailMoreAdapter.MoreLineHolder holder = (StoryDetailMoreAdapter.MoreLineHolder)viewHolder;

                    int[] loc = new int[2];
                    holder.itemView.getLocationOnScreen(loc);

                    // The row counts as visible only while its top is less than 79dp from the top
                    // of the screen.
                    if (loc[1] >= DisplayUtils.dpToPx(79)) {
                        isMoreItemVisible = false;
                    }

                    // keep the floating preview button just above the "more" row
                    if (!isMoreItemVisible || preview.getVisibility() != View.VISIBLE) {
                        RelativeLayout.LayoutParams previewLP = (RelativeLayout.LayoutParams) preview.getLayoutParams();
                        int screenHeight = DisplayUtils.getRealScreenHeight();
                        int margin = (needsPurchase) ? 71 : 20;
                        // The bottom margin is the distance from the row's top to the screen
                        // bottom plus the bar allowance. On a 2000px screen, with the row at
                        // y=1500 and 20dp at 3px per dp, this gives 2000 - 1500 + 60 = 560px.
                        previewLP.setMargins(0, 0, DisplayUtils.dpToPx(10), screenHeight - loc[1] + DisplayUtils.dpToPx(margin));
                        preview.setLayoutParams(previewLP);

                        RelativeLayout.LayoutParams offLP = (RelativeLayout.LayoutParams) offTextView.getLayoutParams();
                        offLP.setMargins(offTextLeftMargin, 0, 0, screenHeight - loc[1] + DisplayUtils.dpToPx(35));
                    }
                }


                // Once the more row scrolls above the first visible item, the preview button and
                // off label are hidden. They come back only when previewEnabled or discountShown
                // allow it.
                if (lastPos < firstVisibleItemPos) {
                    if (preview.getVisibility() == View.VISIBLE) preview.setVisibility(View.INVISIBLE);
                    if (offTextView.getVisibility() == View.VISIBLE) offTextView.setVisibility(View.INVISIBLE);
                } else {
                    if (preview.getVisibility() == View.INVISIBLE && previewEnabled){
                        preview.setVisibility(View.VISIBLE);
                    }
                    if (offTextView.getVisibility() == View.INVISIBLE && discountShown)
                        offTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The carousel scrolls at three times normal speed and scales its items through
        // PageTransformer.
        shareTipAdapter = new ShareTipAdapt(this, templateGroup);

        MyGalleryLayoutManager galleryLayoutManager = new MyGalleryLayoutManager(0);
        galleryLayoutManager.setSpeedFactor(3);
        galleryLayoutManager.attachToRecyclerView(shareTipRecycler, this, shareTipTimer);
        galleryLayoutManager.setItemTransformer(new PageTransformer());

        shareTipRecycler.setAdapter(shareTipAdapter);
        // Starts the carousel on its second item.
        shareTipRecycler.smoothScrollToPosition(1);
    }

    // picks random other groups of the same kind to recommend below the templates
    private void loadRecommendedIds(String templateType) {

        // Normal groups: takes every other group by name, deduplicated by id through a set. It
        // then makes two random picks when more than maxRecommendCount remain, otherwise takes all
        // of them. With 10 other groups this yields 2 ids; with 3 it yields all 3.
        if (templateType.equals(TEMPLATE_NORMAL)) {
            int groupId = templateGroup.groupId;

            List<TemplateStyle> originalList = new ArrayList<>();

            for (TemplateStyle t : TemplateManager.getInstance().getTemplateStyles()) {
                if (t.styleName.equals("Popular")) {
                    continue;
                }

                originalList.add(t);
            }

            Set<Integer> originalSet = new HashSet<>();

            for (TemplateGroup item: TemplateManager.getInstance().getTemplateGroups()) {
                if (!item.groupName.equals(groupName)) {
                    originalSet.add(item.groupId);
                }
            }

            // Copied to a list so each picked entry can be removed, which keeps the two picks
            // distinct.
            List<Integer> list = new LinkedList<>(originalSet);

            // This branch replaces the list, while the other two branches append to it.
            recommendedGroupIds = new ArrayList<>();

            Random rand = new Random();

            if (list.size() > maxRecommendCount) {
                for (int i=0; i<2; i++) {
                    int index = rand.nextInt(list.size());
                    recommendedGroupIds.add(list.get(index));
                    list.remove(index);
                }
            }else {
                recommendedGroupIds.addAll(list);
            }

        } else if (templateType.equals(TEMPLATE_HIGHLIGHT)) {
            int groupId = templateGroup.groupId;

            List<TemplateGroup> originalList = new ArrayList<>();
            for (TemplateGroup item: TemplateManager.getInstance().getHighlightGroups()) {
                originalList.add(item);
            }

            // With at most five highlight groups, every one except the current group is
            // recommended, so at most four.
            if (originalList.size() <= maxRecommendCount+1) {
                for (TemplateGroup item: originalList) {
                    if (item.groupId != groupId) {
                        recommendedGroupIds.add(item.groupId);
                    }
                }
            } else {
                Random rand = new Random();

                if (originalList.size() > maxRecommendCount + 1) {
                    // Each pass removes the entry it drew. Drawing the current group removes it
                    // and repeats the pass, so exactly four other groups are chosen. There are at
                    // least six groups here, so at least five candidates remain for the four
                    // picks.
                    for (int i=0; i<maxRecommendCount; i++) {
                        int index = rand.nextInt(originalList.size());

                        if (originalList.get(index).groupId == groupId) {
                            i--;
                            originalList.remove(index);
                        } else {
                            recommendedGroupIds.add(originalList.get(index).groupId);
                            originalList.remove(index);
                        }
                    }
                }
            }

        } else if (templateType.equals(TEMPLATE_ANIMATED)) {
            int groupId = templateGroup.groupId;

            List<TemplateGroup> originalList = new ArrayList<>();
            for (TemplateGroup item: TemplateManager.getInstance().getAnimatedGroups()) {
                originalList.add(item);
            }

            // Same selection as the highlight branch, over the animated groups.
            if (originalList.size() <= maxRecommendCount+1) {
                for (TemplateGroup item: originalList) {
                    if (item.groupId != groupId) {
                        recommendedGroupIds.add(item.groupId);
                    }
                }
            } else {
                Random rand = new Random();
                for (int i=0; i<maxRecommendCount; i++) {
                    int index = rand.nextInt(originalList.size());

                    if (originalList.get(index).groupId == groupId) {
                        i--;
                        originalList.remove(index);
                    } else {
                        recommendedGroupIds.add(originalList.get(index).groupId);
                        originalList.remove(index);
                    }
                }
            }

        }
    }

    private void initViews() {
        // Every clickable view routes to onClick.
        backBtn.setOnClickListener(this);
        preview.setOnClickListener(this);

        priceTv.setOnClickListener(this);
        freeTrialBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        shareTipBtn.setOnClickListener(this);
        shareBack.setOnClickListener(this);
        shareMask.setOnClickListener(this);

        detailTitle.setText(groupName);
        // Animated groups start without the preview button, and previewEnabled stops the scroll
        // listener from showing it.
        if (groupType.equalsIgnoreCase(TEMPLATE_ANIMATED)) {
            preview.setVisibility(View.INVISIBLE);
            previewEnabled = false;
        }else {
            previewEnabled = true;
        }
    }

    private void rateApp() {
        // A large rate-us flag records that the user went to rate. The 1033 result handling only
        // offers RateTipDialog while this flag is 100 or less.
        DataManager.getInstance().setRateUsFlag(100000);
        // onResume reads this when the user comes back from the store.
        returnedFromRate = true;
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the store app. If no app handles the market scheme, it falls back to the store's
        // web page.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
    }

    /**
     * Used by both the free-trial button and the adapter's free-trial row.
     */
    private void startPurchaseFlow() {
        // The first two branches show campaign dialogs for two named groups, but only while the
        // campaign runs and its dialog has not been shown yet. onClick and onPriceClick repeat the
        // same two checks.
        if (needsPurchase && templateGroup.groupName.equalsIgnoreCase("WaterColor Pro") && DataManager.getInstance().isMothersDayActive() && !DataManager.getInstance().isMothersDayWinPop()) {
            showCelebrateDialog();
        } else if (needsPurchase && templateGroup.groupName.equalsIgnoreCase("WaterColor") && DataManager.getInstance().isLimitFreeActive() && !DataManager.getInstance().isLimitFreeBuyPop()) {

            showUnlockDialog(false);
        } else {
            // Subscription-only groups go to the pro-only billing screen. All others go to
            // BllV3Activity, first through RateProDialog when a rate prompt is due.
            if (templateGroup !=null && templateGroup.isOnlySub) {
                Intent intent = new Intent(this, BllOnlyProActivity.class);
                intent.putExtra("templatename", groupName);
                startActivity(intent);
            } else {
                if (DataManager.getInstance().isRateUsDue()) {
                    new RateProDialog(this, new RateProDialog.RateProListener() {
                        @Override
                        public void onRate() {
                            rateApp();
                        }

                        @Override
                        public void onClose() {
                            Intent intent = new Intent(StoryDetailActivity.this, BllV3Activity.class);
                            intent.putExtra("templateName", groupName);
                            intent.putExtra("enterType", 100);
                            // Request code 1033 brings the result back to onActivityResult, which
                            // may then offer RateTipDialog.
                            startActivityForResult(intent, 1033);
                            Analytics.logEvent("模板列表购买_弹出_" + groupName);
                        }
                    }).show();
                } else {
                    Intent intent = new Intent(StoryDetailActivity.this, BllV3Activity.class);
                    intent.putExtra("templateName", groupName);
                    intent.putExtra("enterType", 100);
                    startActivityForResult(intent, 1033);
                    Analytics.logEvent("模板列表购买_弹出_" + groupName);
                }
            }

        }
    }

    private void requestContactsPermission() {
        // Created once with request code 10, so onRequestPermissionsResult forwards to the same
        // helper.
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequest(10);
        }
        permissionHelper.setOnGranted(new Runnable() {
            @Override
            public void run() {
                // The grant callback switches to the main thread before starting the invite
                // screen.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        openInviteFriend();
                    }
                });
            }
        });

        permissionHelper.requestPermissions(this,
                "android.permission.READ_CONTACTS");
    }

    private void shareTemplate() {
        // If buildShareUrl returns an empty url, nothing is shared.
        String url = DataManager.getInstance().buildShareUrl(previewType, templateGroup.groupId,
                templateGroup.groupName, 0);
        if (!TextUtils.isEmpty(url)) {
            new ShareHelper(this).shareText(url);
        }
    }

    private void showUnlockDialog(final boolean buyWithOneDollar) {
        BuyLimitFreeDialog unlockDialog = new BuyLimitFreeDialog(this, new BuyLimitFreeDialog.BuyLimitListener() {
            @Override
            public void onFollow() {
                // When the flag is set, opens BllV3Activity with billingtype 4 for highlight
                // groups and 1 for others. Otherwise it buys the group's product directly.
                if (buyWithOneDollar) {
                    Intent intent = new Intent(StoryDetailActivity.this, BllV3Activity.class);
                    intent.putExtra("templateName", groupName);
                    if (templateGroup != null) {
                        if (templateGroup.isHighlight) {
                            intent.putExtra("billingtype", 4);
                        } else {
                            intent.putExtra("billingtype", 1);
                        }
                    }
                    startActivity(intent);
                } else {
                    BillingManager.buyInApp(StoryDetailActivity.this, templateGroup.productIdentifier, 7, "");
                }
            }

            @Override
            public void onClose() {
                // Re-applies immersive mode when the dialog closes.
                setImmersiveMode();
            }
        });

        unlockDialog.show();
    }

    private void showCelebrateDialog() {
        MothersDayWinDialog celebrateDialog = new MothersDayWinDialog(this, new MothersDayWinDialog.MothersDayWinListener() {
            @Override
            public void onBuy() {
                // Buys the group's product with the same arguments as the direct-buy path of
                // showUnlockDialog.
                BillingManager.buyInApp(StoryDetailActivity.this, templateGroup.productIdentifier, 7, "");
            }

            @Override
            public void onWin() {
                startActivity(new Intent(StoryDetailActivity.this, CelebrateMothersdayActivity.class));
            }

            @Override
            public void onClose() {
                setImmersiveMode();
            }
        });

        celebrateDialog.show();
    }

    private void showUpdateDialog() {
        new UpdateTipDialog(this, new UpdateTipDialog.UpdateTipListener() {
            @Override
            public void onClose() {
                setImmersiveMode();
            }

            @Override
            public void onUpdate() {
                setImmersiveMode();
                // Both buttons re-apply immersive mode. Update also opens the store page of the
                // package that openTemplate launches for animation groups.
                AppUtil.openAppStore(StoryDetailActivity.this, "com.prilaren.instoriesmaker");
            }
        }).show();
    }

    private void showPermissionDialog() {
        // The invite dialog appears only when DataManager allows it. Accepting asks for contacts
        // access before opening the invite screen.
        if (DataManager.getInstance().shouldShowInviteFriend()) {

            InviteFriendTipDialog friendDialog = new InviteFriendTipDialog(this, new InviteFriendTipDialog.InviteFriendListener() {
                @Override
                public void onInviteFriend() {
                    requestContactsPermission();
                }

                @Override
                public void onClose() {
                    setImmersiveMode();
                }
            });
            friendDialog.show();
        }
    }

    /**
     * Routes by group kind. Locked highlight groups go to billing or the rate guide, and unlocked
     * ones to DiyActivity. Animation groups hand off to another app. All others open EditActivity,
     * passing needLock instead of blocking.
     */
    private void openTemplate(int selectPos, boolean needLock) {
        if (templateGroup != null) {
            if (templateGroup.isHighlight) {
                if (needsPurchase) {
                    if (templateGroup != null && templateGroup.isOnlySub) {
                        Intent intent = new Intent(this, BllOnlyProActivity.class);
                        intent.putExtra("templatename", templateGroup.groupName);
                        startActivity(intent);
                    } else {
                        if (DataManager.getInstance().isRateUsDue()) {
                            startActivity(new Intent(this, NewRateGuideActivity.class));
                        } else {
                            if (!TextUtils.isEmpty(templateGroup.productIdentifier)) {
                                // Logs the last dot-separated part of the product id with "unlock"
                                // removed. For a.b.floralunlock this is floral.
                                String[] strArray = templateGroup.productIdentifier.split("\\.");
                                if (strArray.length > 0) {
                                    Analytics.logEvent("普通内购页面_弹出_" + strArray[strArray.length-1].replace("unlock", ""));
                                }
                            }
                            Intent intent = new Intent(this, BllV3Activity.class);
                            intent.putExtra("templateName", templateGroup.groupName);
                            intent.putExtra("billingtype", 4);
                            intent.putExtra("enterType", 100);
                            startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(this, DiyActivity.class);
                    intent.putExtra("templateId", templateGroup.templateIds.get(selectPos));
                    intent.putExtra("groupName", templateGroup.groupName);
                    intent.putExtra("workType", 0);
                    intent.putExtra("templateType", 200);
                    intent.putExtra("isLock", needLock);
                    startActivity(intent);
                }
            } else if (templateGroup.isAnimation) {
                PackageInfo mostoryInfo = AppUtil.getMostoryPackageInfo(this);
                // The other app must be installed with version code 19 or higher, otherwise the
                // update dialog is shown. The hand-off passes the group, the template name, the
                // membership end time and an encoded code, then finishes this screen.
                if (mostoryInfo != null && mostoryInfo.versionCode >= 19) {
                    Analytics.logEvent("动态模板联动_单击模板缩略图");
                    Intent intent = new Intent();
                    intent.setClassName("com.prilaren.instoriesmaker",
                            "com.prilaren.instories.activity.StoryPreviewActivity");
                    intent.putExtra("group", templateGroup.groupName);
                    intent.putExtra("storyName", "story"+templateGroup.templateIds.get(selectPos));
                    intent.putExtra("storyart", true);
                    intent.putExtra("vipEndTime", DataManager.getInstance().getMembershipEndTime());
                    intent.putExtra("mostoryCode", CodeCipher.encode("wow,so` great.`.`"));
                    startActivity(intent);
                    finish();
                } else {
                    showUpdateDialog();
                }
            } else {
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("templateId", templateGroup.templateIds.get(selectPos));
                intent.putExtra("groupName", templateGroup.groupName);
                intent.putExtra("type", 0);
                intent.putExtra("isLock", needLock);
                intent.putExtra("isMaskWhite", templateGroup.isMaskWhite);
                startActivity(intent);

                // An entry-specific event is logged for the new and popular lists, and the all
                // event is logged on every normal open.
                if (!TextUtils.isEmpty(enterType) && enterType.equalsIgnoreCase("new")) {
                    Analytics.logEvent("普通模板编辑入口_Templates页面_new");
                } else if (!TextUtils.isEmpty(enterType) && enterType.equalsIgnoreCase("popular")) {
                    Analytics.logEvent("普通模板编辑入口_Templates页面_popular");
                }

                Analytics.logEvent("普通模板编辑入口_Templates页面_all");
            }
        }
    }

    private void openInviteFriend() {
        // The invite screen opens only while fewer than five numbers have been invited.
        if (DataManager.getInstance().getInvitedPhoneNumbers().size() < 5) {
            Intent intent = new Intent(this, InviteFriendActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.detail_preview:
                // Opens the preview for a result; onActivityResult then opens the chosen template.
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("groupName", groupName);
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_PREVIEW);
                break;
            case R.id.free_trial_btn:
                startPurchaseFlow();
                break;
            case R.id.price_text_view:
                // Same checks as the first two branches of startPurchaseFlow. The fallback here
                // buys the product directly with the template_list tag instead of opening a
                // billing screen.
                if (needsPurchase && templateGroup.groupName.equalsIgnoreCase("WaterColor Pro") && DataManager.getInstance().isMothersDayActive() && !DataManager.getInstance().isMothersDayWinPop()) {
                    showCelebrateDialog();
                } else if (needsPurchase && templateGroup.groupName.equalsIgnoreCase("WaterColor") && DataManager.getInstance().isLimitFreeActive() && !DataManager.getInstance().isLimitFreeBuyPop()) {

                    showUnlockDialog(false);
                } else {
                    if (templateGroup != null && needsPurchase) {
                        BillingManager.buyInApp(this, templateGroup.productIdentifier, 7, "template_list");
                    }
                }
                break;
            case R.id.detail_share: {
                // Opening the overlay starts the carousel's auto-scroll. Both exits hide the
                // overlay and stop the timer.
                rlShareTip.setVisibility(View.VISIBLE);
                shareMask.setVisibility(View.VISIBLE);
                startAutoScroll();
                break;
            }
            case R.id.share_back: {
                rlShareTip.setVisibility(View.INVISIBLE);
                shareMask.setVisibility(View.INVISIBLE);
                stopAutoScroll();
                break;
            }
            case R.id.share_tip_btn: {
                Analytics.logEvent("分享模板_Collection_点击share");
                rlShareTip.setVisibility(View.INVISIBLE);
                shareMask.setVisibility(View.INVISIBLE);
                stopAutoScroll();
                // The share sheet opens only after the overlay is hidden and the timer stopped.
                shareTemplate();
                break;
            }
        }
    }

    /**
     * Auto-scroll state: the scroll direction, the number of tips and the tip currently scrolled
     * to. shareTipTimer is non-null only while auto-scroll is running or waiting to start.
     */
    private boolean scrollForward = false;
    private int shareTipCount = 3;
    private int shareTipPosition = 0;
    private CountDownTimer shareTipTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds views, stops the carousel timer and leaves EventBus, so no tick or event reaches
        // a destroyed activity.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (shareTipTimer != null) {
            shareTipTimer.cancel();
            shareTipTimer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(int position) {
        // Grid taps open the template with the current lock state.
        openTemplate(position, needsPurchase);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder nameHolder) {
        // Events can still arrive after destruction and are dropped then.
        if (isDestroyed()) {
            return;
        }

        TemplateGroup group = null;
        // Looks the group up again instead of using templateGroup, then clears needsPurchase if
        // the product is now usable. Nothing here sets it back to true.
        if (groupType.equalsIgnoreCase(TEMPLATE_NORMAL)) {
            group = TemplateManager.getInstance().getNormalGroup(groupName);
        } else if (groupType.equalsIgnoreCase(TEMPLATE_HIGHLIGHT)) {
            group = TemplateManager.getInstance().getHighlightGroup(groupName);
        } else if (groupType.equalsIgnoreCase(TEMPLATE_ANIMATED)) {
            group = TemplateManager.getInstance().getAnimatedGroup(groupName);
        }

        if (group == null) {
            return;
        }

        if (groupType.equalsIgnoreCase(TEMPLATE_ANIMATED)) {
            if (DataManager.getInstance().canUseProduct(group.productIdentifier)) {
                needsPurchase = false;
            }
        } else {
            if (DataManager.getInstance().isVipProduct(group.productIdentifier)) {
                needsPurchase = false;
            }
        }

        // With the lock gone, the grid drops its lock markers. updatePriceAndLayout then takes its
        // hiding branch, since needsPurchase is now false.
        if (!needsPurchase) {
                if (moreAdapter != null) {
                    moreAdapter.setShowLock(false);
                    moreAdapter.notifyDataSetChanged();
                }

            updatePriceAndLayout();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Forwards only the grant results to the helper created in requestContactsPermission.
            permissionHelper.onRequestPermissionsResult(grantResults);
        }
    }

    private void setImmersiveMode() {
        // From KitKat on, the navigation and status bars are hidden with sticky immersive
        // behaviour. Older versions receive a single plain flag value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume.
        setImmersiveMode();
        // Runs once after returning from the store. It records the time, posts NameHolder so
        // subscribers re-check ownership, and shows a title tip.
        if (returnedFromRate) {
            returnedFromRate = false;
            DataManager.getInstance().setRateTime(System.currentTimeMillis());
            EventBus.getDefault().post(new NameHolder(""));

            new TitleTipDialog(this, getString(R.string.new_rate_unlock_title),
                    getString(R.string.new_rate_unlock_tip),
                    new DialogCallback() {
                @Override
                public void onConfirm() {
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // billing flow result
        if (requestCode == 1000) {
            // Passed to BillingManager whatever the result code is.
            BillingManager.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_PREVIEW:
                        // A locked highlight group opens nothing from the preview; other groups
                        // open the chosen template with the current lock flag.
                        if (templateGroup != null && (!templateGroup.isHighlight || !needsPurchase)) {
                            int selectPos = data.getIntExtra("selectPos", 0);
                            openTemplate(selectPos, needsPurchase);
                        }
                        break;
                    case 1033:
                        String productID = (String) TemplateManager.getInstance().getGroupProductIds().get(groupName);
                        // Offers RateTipDialog only when all of these hold: the group has a
                        // product id, the rate-us flag is at most 100, the lucky number is within
                        // the rate threshold, and the product is still not owned.
                        if (!TextUtils.isEmpty(productID) && DataManager.getInstance().getRateUsFlag() <= 100 && DataManager.getInstance().getLuckyNum() <= DataManager.getInstance().getRateUsRate() && !DataManager.getInstance().isVipProduct(productID) ) {
                            RateTipDialog rateTipDialog = new RateTipDialog(this, groupName, this);
                            rateTipDialog.show();
                            DataManager.getInstance().setRateTipFlag(10000);
                        }
                        break;
                }
                break;
            default:
                break;
        }

    }

    // bounces back and forth over the share tips every 2.5 s
    public void startAutoScroll() {
        // Only one timer exists at a time; calling again while it exists does nothing. The
        // Long.MAX_VALUE duration makes it run until cancel is called.
        if (shareTipTimer == null) {
            shareTipTimer = new CountDownTimer(Long.MAX_VALUE, 2500L) {
                @Override
                public void onTick(long l) {
                    // The direction flips at either end. With three tips, starting at 0, the ticks
                    // scroll to 1, 2, 1, 0, 1 and so on.
                    if (shareTipPosition == (shareTipCount - 1) || shareTipPosition == 0) {
                        scrollForward = !scrollForward;
                    }

                    if (scrollForward) {
                        shareTipPosition++;
                        // The clamps keep the position within 0 to shareTipCount-1.
                        if (shareTipPosition > shareTipCount-1) {
                            shareTipPosition = shareTipCount - 1;
                        }
                    } else {
                        shareTipPosition--;
                        if (shareTipPosition < 0) {
                            shareTipPosition = 0;
                        }
                    }

                    shareTipRecycler.smoothScrollToPosition(shareTipPosition);
                }

                @Override
                public void onFinish() {

                }
            };
            // Ticks begin after a 2 s delay. The check skips the start if the activity was
            // destroyed or stopAutoScroll ran in between.
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed() || shareTipTimer == null) return;
                    shareTipTimer.start();
                }
            }, 2000);
        }
    }

    public void stopAutoScroll() {
        // Resetting the position before the null check means the next run starts from the first
        // tip.
        shareTipPosition = 0;
        if (shareTipTimer == null) return;
        shareTipTimer.cancel();
        shareTipTimer = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask task) {
        if (isDestroyed()) {
            return;
        }
        // Only successful downloads tagged with that folder are handled.
        if (((String)task.extra).equals("listcover_instories/") && task.state == DownloadState.SUCCESS) {
            refreshDownloadedItem((CoverItem) task.target);
        }
    }

    /**
     * Refreshes the grid cell of a downloaded cover. Covers at positions 0 to 2 also refresh the
     * whole share carousel.
     */
    public void refreshDownloadedItem(CoverItem item) {
        int index = moreAdapter.getCovers().indexOf(item);
        if (index != -1) {
            moreAdapter.notifyItemChanged(index);
        }

        if (index != -1 && index < 3) {
            shareTipAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closing RateTipDialog needs no action.
     */
    @Override
    public void onClose() {
    }

    /**
     * Confirming the rate tip opens the store like rateApp, but leaves the rate-us flag unchanged.
     * returnedFromRate still triggers the follow-up in onResume.
     */
    @Override
    public void onConfirm() {
        returnedFromRate = true;
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
    }

    /**
     * The adapter's price row behaves exactly like the price text in onClick.
     */
    @Override
    public void onPriceClick() {
        if (needsPurchase && templateGroup.groupName.equalsIgnoreCase("WaterColor Pro") && DataManager.getInstance().isMothersDayActive() && !DataManager.getInstance().isMothersDayWinPop()) {
            showCelebrateDialog();
        } else if (needsPurchase && templateGroup.groupName.equalsIgnoreCase("WaterColor") && DataManager.getInstance().isLimitFreeActive() && !DataManager.getInstance().isLimitFreeBuyPop()) {

            showUnlockDialog(false);
        } else {
            if (templateGroup != null && needsPurchase) {
                BillingManager.buyInApp(this, templateGroup.productIdentifier, 7, "template_list");
            }
        }
    }

    @Override
    public void onFreeTrialClick() {
        startPurchaseFlow();
    }

    @Override
    public void onCoverClick(int position) {
        // Positions below the template count are templates. Any other position maps to a
        // recommended group, relaunches this activity for it and finishes the current one. For a
        // locked normal group with 6 templates, position 8 gives 8 - 6 - 1 - 1 = 0, the first
        // recommended id.
        if (position < templateGroup.templateIds.size()) {
            openTemplate(position, needsPurchase);
        } else {
            Intent intent = new Intent(StoryDetailActivity.this, StoryDetailActivity.class);
            intent.putExtra("groupType", groupType);

            // For animated groups the extra step back also needs bottomViewToggleable, which
            // setupDetailList clears for animation groups.
            if (groupType.equals(TEMPLATE_ANIMATED)) {
                position = position - templateGroup.templateIds.size() - 1;
                if (needsPurchase && bottomViewToggleable) {
                    position = position - 1;
                }
                List<TemplateGroup> originalList = TemplateManager.getInstance().getAnimatedGroups();
                String gn = null;
                for (TemplateGroup g: originalList) {
                    // Keeps the last group whose id matches. With no match, the groupName extra is
                    // null.
                    if (g.groupId == recommendedGroupIds.get(position))
                        gn = g.groupName;
                }
                intent.putExtra("groupName", gn);
            } else if (groupType.equals(TEMPLATE_HIGHLIGHT)) {
                position = position - templateGroup.templateIds.size() - 1;
                if (needsPurchase) {
                    position = position - 1;
                }
                List<TemplateGroup> originalList = TemplateManager.getInstance().getHighlightGroups();
                String gn = null;
                for (TemplateGroup g: originalList) {
                    if (g.groupId == recommendedGroupIds.get(position))
                        gn = g.groupName;
                }
                intent.putExtra("groupName", gn);
            } else {
                position = position - templateGroup.templateIds.size() - 1;
                if (needsPurchase) {
                    position = position - 1;
                }
                List<TemplateGroup> originalList = TemplateManager.getInstance().getTemplateGroups();
                String gn = null;
                for (TemplateGroup g: originalList) {
                    if (g.groupId == recommendedGroupIds.get(position))
                        gn = g.groupName;
                }
                intent.putExtra("groupName", gn);
            }


            startActivity(intent);
            finish();
        }
    }

    /**
     * Scales carousel items by their offset from the centre.
     */
    public class PageTransformer implements GalleryLayoutManager.ItemTransformer {
        /**
         * Shrinks an item by 8% per unit of offset, around its own centre. The centred item at 0
         * stays full size, an item at offset 1 scales to 0.92, and one at 0.5 to 0.96.
         */
        @Override
        public void transformPage(GalleryLayoutManager galleryLayoutManager, View view, float f) {
            float v = 1.0F - Math.abs(f) * 0.08F;
            view.setPivotX(view.getWidth() / 2.0F);
            view.setPivotY(view.getHeight() / 2.0F);
            view.setScaleX(v);
            view.setScaleY(v);
        }
    }
}
