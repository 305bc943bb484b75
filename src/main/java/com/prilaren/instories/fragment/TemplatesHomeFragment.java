/*
 * Builds a two-tab home screen: a vertical list of story categories and a scrollable column of
 * highlight cover groups. onCreateView binds the views, registers with EventBus and starts a
 * background load. setupViews then applies the loaded lists on the main thread, unless the view
 * was destroyed in the meantime. The vertical scroll deltas from both containers go through
 * offsetTopBar, which slides the full top bar out by lowering its top margin and shows the compact
 * header once the bar is fully hidden; the same deltas move the host activity's bottom bar.
 * EventBus events refresh downloaded thumbnails, purchase-dependent content and the red dots. Taps
 * open editors, the shop, category pages or a media picker behind a permission request.
 */
package com.prilaren.instories.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garviria.animatedstory.bean.event.HomeImageDownloadEvent;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.ColorCaptureActivity;
import com.prilaren.instories.acitivity.HighlightEditActivity;
import com.prilaren.instories.acitivity.MainActivity;
import com.prilaren.instories.acitivity.StoryCategorySeeallActivity;
import com.prilaren.instories.acitivity.TemplateGroupActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV4Activity;
import com.prilaren.instories.configmodel.StoryCategory;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.ImageConfig;
import com.prilaren.instories.event.SdCardPermissionChangedEvent;
import com.prilaren.instories.event.UpdateColorCaptureRedPointEvent;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.fragment.adapter.StoryCategoryAdapter;
import com.prilaren.instories.fragment.adapter.TemplateGroupAdapter;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.PermissionRequest;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.HighlightHomeStyleView;
import com.prilaren.instories.widget.PagerScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click, group and category listener, and it passes itself to the category
 * adapter for both roles.
 */
public class TemplatesHomeFragment extends Fragment implements View.OnClickListener, TemplateGroupAdapter.OnGroupClickListener, StoryCategoryAdapter.CategoryClickListener {
    private static final String TAG = "TemplatesHomeFragment";
    /**
     * Handed to PermissionRequest; onRequestPermissionsResult forwards every result to the
     * requester without checking this code.
     */
    private static final int REQUEST_CODE = 10;

    @BindView(R.id.loading_view)
    ProgressBar loadingView;

    // contents
    @BindView(R.id.content_view)
    LinearLayout contentView;

    @BindView(R.id.story_category_recycler)
    RecyclerView storyCategoryRecycler;

    @BindView(R.id.highlight_scrollview)
    PagerScrollView highlightScrollview;

    private StoryCategoryAdapter storyCategoryAdapter;
    /**
     * Both lists are replaced as a whole by loadData on a background thread and are only read on
     * the main thread after setupViews has been posted.
     */
    private List<StoryCategory> storyCategories = new ArrayList<>();
    private List<TemplateGroup> templateGroups = new ArrayList<>();

    private Unbinder contentUnbinder;
    private PermissionRequest permissionRequester;
    /**
     * One view per highlight group, kept so onReloadPurchase can refresh each one; it stays null
     * until setupViews runs.
     */
    private List<HighlightHomeStyleView> highlightStyleViews;
    /**
     * Set in onDestroyView and cleared in onCreateView; it stops the deferred setup and download
     * events from touching views that are no longer bound.
     */
    private boolean viewDestroyed;

    private Unbinder headerUnbinder;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_hsv)
    RelativeLayout rlHsv;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.title_story)
    TextView titleStory;
    @BindView(R.id.title_highlight)
    public TextView titleHighlight;
    @BindView(R.id.iv_menu)
    public ImageView ivMenu;
    @BindView(R.id.iv_shop)
    ImageView ivShop;
    @BindView(R.id.iv_select_image)
    public ImageView ivSelectImage;
    @BindView(R.id.under_line1)
    View underLine1;
    @BindView(R.id.under_line2)
    View underLine2;
    @BindView(R.id.iv_red_point)
    ImageView redPoint;

    @BindView(R.id.hsv_top)
    HorizontalScrollView hsvTop;
    @BindView(R.id.tv_hsv_title)
    TextView tvHsvTitle;
    @BindView(R.id.tv_hsv_highlight)
    TextView tvHsvHighlight;
    @BindView(R.id.v_red_point)
    View vRedPoint;
    /**
     * Also decides what the shared add button does and which container adjustScrollOffset scrolls.
     */
    private int selectedTab = 0;   //0 myStory   1 highlight

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset because the same fragment instance can create a new view after an earlier
        // onDestroyView.
        viewDestroyed = false;
        View view = inflater.inflate(R.layout.fragment_home_templates, container, false);
        if (view != null) {
            // The same fields are bound a second time below into contentUnbinder; onDestroyView
            // releases both unbinders.
            headerUnbinder = ButterKnife.bind(this, view);
            loadDataAsync();
        }

        // Paired with the unregister in onDestroyView, so subscriber methods only run while a view
        // exists.
        EventBus.getDefault().register(this);
        contentUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Loads on a background thread, then posts setupViews to the main thread; the spinner stays
     * visible until then.
     */
    private void loadDataAsync() {
        ThreadUtils.runBackground(new Runnable() {
            @Override
            public void run() {
                loadData();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been destroyed while loading ran, and in that case the
                        // bound fields must not be touched.
                        if (!viewDestroyed) {
                            setupViews();
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs off the main thread; the field assignments here are handed to setupViews through the
     * runOnMainThread post that follows.
     */
    private void loadData() {
        storyCategories = TemplateManager.getInstance().getStoryCategories();
        TemplateManager.getInstance().preloadConfigs();
        // the Highlight tab lists the highlight cover groups
        templateGroups = TemplateManager.getInstance().getHighlightGroups();
    }

    @Override
    public void onDestroyView() {
        // Set before anything else so a setup still queued on the main thread sees it and skips.
        viewDestroyed = true;
        super.onDestroyView();
        if (headerUnbinder != null) {
            headerUnbinder.unbind();
        }

        EventBus.getDefault().unregister(this);
        // contentUnbinder is set in onCreateView, which always precedes this callback.
        contentUnbinder.unbind();
    }

    /**
     * Runs once per created view on the main thread; it adds listeners and a decoration, and
     * appends one child view per highlight group to contentView.
     */
    private void setupViews() {
        titleStory.setOnClickListener(this);
        titleHighlight.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        ivShop.setOnClickListener(this);
        ivSelectImage.setOnClickListener(this);
        tvHsvTitle.setOnClickListener(this);
        tvHsvHighlight.setOnClickListener(this);

        refreshRedPoint();

        storyCategoryAdapter = new StoryCategoryAdapter(getContext(), storyCategories);
        storyCategoryAdapter.setListeners(this, this);
        storyCategoryRecycler.setFocusable(false);
        storyCategoryRecycler.setFocusableInTouchMode(false);
        storyCategoryRecycler.setAdapter(storyCategoryAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        storyCategoryRecycler.setLayoutManager(layoutManager);
        // Spacing is applied through the child's layout params instead of outRect: 50dp under the
        // last item and 22dp under every other item; with 5 categories, position 4 gets 50dp.
        storyCategoryRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (pos == count - 1) {
                    lp.setMargins(0, 0, 0, DisplayUtils.dpToPx(50));
                } else {
                    lp.setMargins(0, 0, 0, DisplayUtils.dpToPx(22));
                }
                view.setLayoutParams(lp);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        // Each scroll step does three things: logs category exposure, moves the bottom bar, and
        // slides or swaps the top bar.
        storyCategoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When scrolling down, the last fully visible category is logged once;
                // exposedCategories keeps it from being logged again.
                if (dy > 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                        // findLastCompletelyVisibleItemPosition gives -1 when no item is fully
                        // visible, and the size check keeps get() in range.
                        if (lastCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPosition >= storyCategories.size()) {
                            return;
                        }
                        if (!exposedCategories.contains(lastCompletelyVisibleItemPosition)) {
                            exposedCategories.add(lastCompletelyVisibleItemPosition);
                            Analytics.logEditPageEvent("首页_分类" + storyCategories.get(lastCompletelyVisibleItemPosition).categoryName + "_曝光");
                        }
                    }
                }
                // When scrolling up, positions below the last fully visible one are forgotten, so
                // they are logged again when they come back; with last visible 3 and 8 categories,
                // 4 through 7 are removed.
                if (dy < 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                        for (int i = lastCompletelyVisibleItemPosition + 1; i < storyCategories.size(); i++) {
                            exposedCategories.remove(i);
                        }
                    }
                }
                // The context is cast to MainActivity, so the host must be that activity.
                if (getContext() != null) {
                    ((MainActivity) getContext()).moveBottomBarByOffset(dy);
                }

                // While the content is scrolled deeper than the bar height and moving up, the bar
                // is left as it is, so the compact header stays; the bar only starts to return
                // once the offset falls below its height.
                if (recyclerView.computeVerticalScrollOffset()
                        >= llTop.getHeight()
                        && llTop.getHeight() > 0 && dy< 0) {

                } else {
                    // A height of 0 means the bar is not laid out yet, and offsetTopBar would
                    // divide by it.
                    if (llTop.getHeight() > 0) {
                        float offset = offsetTopBar(dy);
                        // A fraction below 1 fades the full bar in proportion; for example, height
                        // 200 and margin -50 give 0.25 and alpha 0.75. At 1 the bar is fully
                        // hidden and the compact header takes its place.
                        if (offset >= 0.0f && offset < 1.0f) {
                            llTop.setAlpha(1.0f - offset);
                            llTop.setVisibility(View.VISIBLE);
                            tvTitle.setVisibility(View.VISIBLE);
                            rlHsv.setVisibility(View.INVISIBLE);
                        } else {
                            llTop.setAlpha(1.0f);
                            llTop.setVisibility(View.INVISIBLE);
                            tvTitle.setVisibility(View.INVISIBLE);
                            rlHsv.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

        // The screen starts on the Story tab; these lines match the state that selectTab(0) sets,
        // except that selectTab would return early because selectedTab is already 0.
        selectedTab = 0;
        titleStory.setSelected(true);
        titleHighlight.setSelected(false);

        tvHsvTitle.setSelected(true);
        tvHsvTitle.setTextSize(18);
        tvHsvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        tvHsvHighlight.setSelected(false);
        tvHsvHighlight.setTextSize(15);
        tvHsvHighlight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        underLine1.setVisibility(View.VISIBLE);
        underLine2.setVisibility(View.INVISIBLE);

        // Groups are added to contentView in list order; an empty list leaves the highlight column
        // empty.
        highlightStyleViews = new ArrayList<>();
        for (int i = 0; i < templateGroups.size(); i++) {
            HighlightHomeStyleView style = new HighlightHomeStyleView(getContext(), templateGroups.get(i));
            style.setCallback(new HighlightHomeStyleView.HomeStyleViewCallback() {
                @Override
                public void onClickItem(int groupId) {
                    openHighlightEdit(groupId);
                }

                @Override
                public void onClickItemToPur(String billingName) {
                    Intent intent = new Intent(getContext(), BllV4Activity.class);
                    // One billing name is compared without case and gets billingtype 3; any other
                    // name gets 4, and the name itself travels as templateName.
                    if (billingName.equalsIgnoreCase("com.garviria.instories.texture")) {
                        intent.putExtra("billingtype", 3);
                    } else {
                        intent.putExtra("billingtype", 4);
                    }
                    intent.putExtra("enterFrom", "enter_from_index_highlight");
                    intent.putExtra("templateName", billingName);
                    startActivity(intent);
                }
            });

            highlightStyleViews.add(style);
            contentView.addView(style);
        }
        // For the highlight column, dy is derived from the new and old scrollY. The top bar is
        // handled the same way as for the category list, but no exposure is logged here.
        highlightScrollview.setOnScrollChanged(new PagerScrollView.OnScrollChanged() {
            @Override
            public void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                String info = "onScroll: " + scrollY + " " + oldScrollY;
                int dy = scrollY - oldScrollY;
                if (getContext() != null) {
                    ((MainActivity) getContext()).moveBottomBarByOffset(dy);
                }
                // Uses the absolute scrollY in place of computeVerticalScrollOffset; the empty
                // branch keeps the compact header while the column moves up deeper than the bar
                // height.
                if (highlightScrollview.getScrollY()
                        >= llTop.getHeight()
                        && llTop.getHeight() > 0 && dy< 0) {

                } else {
                    if (llTop.getHeight() > 0) {
                        float offset = offsetTopBar(dy);
                        if (offset >= 0.0f && offset < 1.0f) {
                            llTop.setAlpha(1.0f - offset);
                            llTop.setVisibility(View.VISIBLE);
                            tvTitle.setVisibility(View.VISIBLE);
                            rlHsv.setVisibility(View.INVISIBLE);
                        } else {
                            llTop.setAlpha(1.0f);
                            llTop.setVisibility(View.INVISIBLE);
                            tvTitle.setVisibility(View.INVISIBLE);
                            rlHsv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // This dot shows only when the enter-app count is exactly 1, and onClick hides it on the
        // first Highlight tap; it is separate from vRedPoint.
        if (redPoint != null && DataManager.getInstance().getEnterAppCount() == 1) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Delivered on the main thread by EventBus while the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUpdateColorCaptureRedPointEvent(UpdateColorCaptureRedPointEvent event) {
        refreshRedPoint();
    }

    @Override
    public void onClick(View v) {
        // Each tab has two controls, the title in the full bar and the label in the compact
        // header, and both route to the same branch.
        switch (v.getId()) {
            case R.id.title_story:
            case R.id.tv_hsv_title:
                Analytics.logEditPageEvent("首页_MyStory_点击");
                selectTab(0);
                break;
            case R.id.title_highlight:
            case R.id.tv_hsv_highlight:
                Analytics.logEditPageEvent("首页_Highlight_点击");
                selectTab(1);
                // Hiding the dot here is not persisted; setupViews decides its visibility again
                // from the enter-app count.
                if (redPoint.getVisibility() == View.VISIBLE) {
                    redPoint.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.iv_menu:
                Analytics.logEditPageEvent("首页_设置_点击");
                MainActivity activity = ((MainActivity) getActivity());
                if (activity != null) {
                    activity.openDrawer();
                }
                break;
            case R.id.iv_shop:
                Analytics.logEditPageEvent("首页_商店_点击");
                Analytics.logEditPageEvent("内购_首页商店_进入");
                openShop();
                break;
            // The same button picks media on the Story tab and opens a new highlight edit with id
            // 0 on the Highlight tab.
            case R.id.iv_select_image:
                if (selectedTab == 0) {
                    Analytics.logEditPageEvent("添加_点击");
                    pickImages();
                } else if (selectedTab == 1) {
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), HighlightEditActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("highlightId", 0);
                        getContext().startActivity(intent);
                    }
                }
                break;
        }
    }

    private void openColorCapture(View v) {
        Intent intent = new Intent(getActivity(), ColorCaptureActivity.class);
        intent.putExtra("enterFrom", "ENTER_FROM_INDEX");
        startActivity(intent);
    }

    /**
     * The requester is created lazily and reused, and its onGranted callback is replaced on every
     * tap.
     */
    private void pickImages() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequest(REQUEST_CODE);
        }
        permissionRequester.setOnGranted(new Runnable() {
            @Override
            public void run() {
                // The permission-change event is posted before the gallery is opened on the main
                // thread.
                EventBus.getDefault().post(new SdCardPermissionChangedEvent());
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).hasMultiple) {
                            Analytics.logEditPageEvent("添加_保存_工程文件页_添加");
                        }

                        // The picker allows 3 to 9 items in a 4-column grid, with camera, GIF and
                        // preview enabled; its result reaches onActivityResult, which only calls
                        // super.
                        PictureSelector.create(TemplatesHomeFragment.this)
                                .openGallery(PictureMimeType.ofAll())
                                .theme(R.style.picture_default_style)
                                .imageSpanCount(4)
                                .maxSelectNum(9)
                                .minSelectNum(3)
                                .selectionMode(2)
                                .previewImage(true)
                                .previewVideo(true)
                                .selectedImages(null)
                                .selectedVideos(null)
                                .isCamera(true)
                                .showGif(true)
                                .forResult();
                    }
                });

            }
        });
        // Both permissions are requested together; the grant path runs once the results come back
        // through onRequestPermissionsResult.
        permissionRequester.requestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requester is null if add was never tapped, and then the results are ignored.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGroupClick(TemplateGroup templateGroup, int itemId) {
        // A null group or a detached fragment is ignored without opening anything.
        if (templateGroup != null && getContext() != null) {
            Analytics.logEditPageEvent("模板预览页_模板" + itemId + "_组" + templateGroup.groupName + "_进入");
            Intent intent = new Intent(getContext(), TemplateGroupActivity.class);
            intent.putExtra("groupId", templateGroup.groupId);
            intent.putExtra("templateId", itemId);
            startActivity(intent);
        }
    }

    @Override
    public void onCategoryClick(StoryCategory category) {
        // Unlike onGroupClick, this does not check for a null category or context.
        Analytics.logEditPageEvent("分类详情页_分类" + category.categoryName + "_进入");
        Intent intent = new Intent(getContext(), StoryCategorySeeallActivity.class);
        intent.putExtra("categoryId", category.categoryId);
        startActivity(intent);
    }

    /**
     * The shop is opened with billingtype 5 and a home-screen entry tag.
     */
    private void openShop() {
        Intent intent = new Intent(getActivity(), BllV4Activity.class);
        intent.putExtra("billingtype", 5);
        intent.putExtra("enterFrom", "enter_from_index");
        startActivity(intent);
    }

    /**
     * Cover downloads identify a template through their file name, and every category row that
     * contains that template is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(HomeImageDownloadEvent event) {
        // event.extra is cast to String and compared directly, so it must be a non-null folder
        // name.
        String folderName = (String) event.extra;
        if (!viewDestroyed && storyCategoryAdapter != null) {
            // Downloads from any folder other than the two cover folders are ignored.
            if (!(folderName.equals("listcover_instories/") || folderName.equals("dynamic_listcover_instories/"))) {
                return;
            }

            if (event.state == DownloadState.SUCCESS && event.target instanceof ImageConfig) {
                // The text between the last underscore and the last dot is parsed as a template
                // id; "cover_12.png" gives 12. Integer.parseInt throws if that part is not a
                // number.
                String fileName = event.filename;
                int posId = fileName.lastIndexOf("_");
                int posDot = fileName.lastIndexOf(".");
                String posStr = fileName.substring(posId + 1, posDot);
                int posInZip = Integer.parseInt(posStr);
                // Every category whose templateIds contains the id is refreshed at that id's
                // index, so a template shared by several categories updates in each one.
                for (int k = 0; k < storyCategories.size(); k++) {
                    StoryCategory category = storyCategories.get(k);
                    List<Integer> ids = category.templateIds;
                    int index = ids.indexOf(posInZip);
                    if (index >= 0) {
                        storyCategoryAdapter.refreshItemWithPayload(k, index);
                    }
                }
            }
        }
    }

    /**
     * Opens the edit screen with type 0 for an existing highlight group id; getContext() must not
     * be null.
     */
    private void openHighlightEdit(int highlightId) {
        Intent intent = new Intent(getContext(), HighlightEditActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("highlightId", highlightId);
        getContext().startActivity(intent);
    }

    /**
     * Fired as a NameHolder event; the whole category list is rebound and each highlight view is
     * refreshed so content that depends on purchases is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder holder) {
        if (storyCategoryAdapter != null) {
            storyCategoryAdapter.notifyDataSetChanged();
        }

        if (highlightStyleViews != null) {
            for (HighlightHomeStyleView highlightStyleView : highlightStyleViews) {
                if (highlightStyleView != null) {
                    highlightStyleView.refresh();
                }
            }
        }
    }


    /**
     * Only scrolls forward to reach at least value and never scrolls back; with value 120 and
     * offset 40, it scrolls by 80.
     */
    private void adjustScrollOffset(int value) {
        if (selectedTab == 0) {
            int lastOffset = storyCategoryRecycler.computeVerticalScrollOffset();
            if (lastOffset < value) {
                storyCategoryRecycler.scrollBy(0, value - lastOffset);
            }
        } else if (selectedTab == 1) {
            int lastOffset = highlightScrollview.getScrollY();
            if (lastOffset < value) {
                highlightScrollview.scrollBy(0, value - lastOffset);
            }
        }

    }

    /**
     * Public and callable from outside. It does nothing for the tab already shown or once the view
     * is gone, and otherwise swaps the visible container and the label styles of both headers.
     */
    public void selectTab(int selectedTab) {
        if (this.selectedTab == selectedTab) {
            return;
        }
        if (viewDestroyed || titleHighlight == null) {
            return;
        }
        this.selectedTab = selectedTab;
        if (selectedTab == 0) {
            titleStory.setSelected(true);
            titleHighlight.setSelected(false);
            underLine1.setVisibility(View.VISIBLE);
            underLine2.setVisibility(View.INVISIBLE);
            storyCategoryRecycler.setVisibility(View.VISIBLE);
            highlightScrollview.setVisibility(View.GONE);

            tvHsvTitle.setSelected(true);
            tvHsvTitle.setTextSize(18);
            tvHsvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            tvHsvHighlight.setSelected(false);
            tvHsvHighlight.setTextSize(15);
            tvHsvHighlight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            hsvTop.scrollTo(0,0);
        } else if (selectedTab == 1) {
            titleHighlight.setSelected(true);
            titleStory.setSelected(false);
            underLine2.setVisibility(View.VISIBLE);
            underLine1.setVisibility(View.INVISIBLE);

            storyCategoryRecycler.setVisibility(View.GONE);
            highlightScrollview.setVisibility(View.VISIBLE);

            tvHsvTitle.setSelected(false);
            tvHsvTitle.setTextSize(15);
            tvHsvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            tvHsvHighlight.setSelected(true);
            tvHsvHighlight.setTextSize(18);
            tvHsvHighlight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The compact header is scrolled 22dp to the right for the Highlight tab and back to 0
            // for Story.
            hsvTop.scrollTo(DisplayUtils.dpToPx(22),0);
        }

        // The top margin runs from 0 to -height, so -hb is how far the bar is hidden; the newly
        // shown container is scrolled at least that far to keep it in step with the bar. For a bar
        // hidden by 80px and a new tab at offset 0, this scrolls by 80.
        int hb = ((RelativeLayout.LayoutParams) llTop.getLayoutParams()).topMargin;
        adjustScrollOffset(-hb);

    }

    /**
     * Subtracts dy from the top margin, clamps it to between -height and 0, and returns the hidden
     * fraction. With height 200, margin -150 and dy 80, the margin becomes -230, is clamped to
     * -200, and 1.0 is returned. Callers must ensure the height is above 0.
     */
    public float offsetTopBar(int dy) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
        lp.topMargin -= dy;
        if (lp.topMargin > 0) {
            lp.topMargin = 0;
        } else if (lp.topMargin < -llTop.getHeight()) {
            lp.topMargin = -llTop.getHeight();
        }
        llTop.setLayoutParams(lp);
        return ((float) Math.abs(lp.topMargin)) / llTop.getHeight();
    }

    /**
     * Holds the adapter positions already logged as exposed; scrolling down adds to it and
     * scrolling up removes positions.
     */
    private Set<Integer> exposedCategories = new HashSet<>();

    /**
     * vRedPoint is null before binding, and the call is skipped then. This runs from setupViews
     * and from each UpdateColorCaptureRedPointEvent.
     */
    public void refreshRedPoint() {
        if (vRedPoint != null) {
            vRedPoint.setVisibility(DataManager.getInstance().needShowColorCaptureRedPoint() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
