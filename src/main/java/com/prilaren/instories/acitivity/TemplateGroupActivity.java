/*
 * Shows one template group as a swipeable preview pager, a thumbnail strip and a grid of
 * recommended templates, and sends the chosen template to an editor. onCreate looks up the group
 * from the intent extras on a background thread, then builds the views on the UI thread. The pager
 * page, the highlighted strip item and currentIndex are kept in step by restoreSelection and
 * onItemClick. Each page asks ResManager for its image or video, and EventBus download events,
 * delivered on the main thread, update the current page and its two neighbours. onResume reloads
 * the current page and onPause stops its video.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.event.HomeImageDownloadEvent;
import com.garviria.animatedstory.view.dialog.LoadingView;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.CenterLayoutManager;
import com.prilaren.instories.acitivity.adapter.StoryCategorySeeAllAdapter;
import com.prilaren.instories.acitivity.adapter.TemplateGroupPagerTransfomer;
import com.prilaren.instories.acitivity.adapter.TemplateGroupRecyclerAdapter;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.ImageConfig;
import com.prilaren.instories.download.VideoConfig2;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.SmallCoverDownloadEvent;
import com.prilaren.instories.event.SaveTask;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.TemplateGroupViewPagerItemView;

import app.work.WorkManager;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callbacks of the pager item views, the strip adapter and the recommended-grid
 * adapter, so edit, group, footer and button clicks from all of them are handled in this activity.
 */
public class TemplateGroupActivity extends AppCompatActivity implements View.OnClickListener, TemplateGroupViewPagerItemView.Callback, TemplateGroupRecyclerAdapter.OnItemClickListener, StoryCategorySeeAllAdapter.Listener{

    private static final String TAG = "TemplateGroupActivity";

    /**
     * Created in onCreate and released in onDestroy, which also drops the ButterKnife-bound views.
     */
    private Unbinder unbinder;
    private LoadingView loadingView;

    /**
     * Inflated in findViews; it holds the pager, the thumbnail strip and the see-recommended
     * button, and is passed to seeAllAdapter as its header, so it sits at position 0 of the grid.
     */
    private View headerView;
    private ImageView seeRecommendedView;
    private LinearLayout contentContainer;
    private FrameLayout viewPagerContainer;
    private ViewPager viewPager;
    /**
     * The same list object as group.templateIds. A position in it is also the pager page index and
     * the tag of that page's view.
     */
    private List<Integer> templateIds;
    TemplateGroup group;
    /**
     * May be null or empty, in which case the grid is built without see-all mode.
     */
    private List<Integer> seeAllIds;

    private PagerAdapter pagerAdapter;
    TemplateGroupRecyclerAdapter templateAdapter;
    private StoryCategorySeeAllAdapter seeAllAdapter;


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_home)
    ImageView ivHome;
    @BindView(R.id.iv_back_to_top)
    ImageView ivBackToTop;
    @BindView(R.id.rl_main_container)
    RelativeLayout rlMainContainer;
    @BindView(R.id.rv_templates)
    RecyclerView rvTemplates;
    @BindView(R.id.tv_group_name)
    TextView tvGroupName;

    /**
     * True between onResume and onPause; the download event handlers ignore every event while it
     * is false.
     */
    private boolean resumed = false;

    /**
     * Copied from group.isDynamic; it decides between video pages and thumbnail-image pages
     * everywhere in this class.
     */
    boolean dynamic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_group);
        unbinder = ButterKnife.bind(this);
        // Registration happens before any view exists. Events that arrive early are dropped by the
        // null checks on viewPager and the adapters.
        EventBus.getDefault().register(this);

        // If the lookup fails, loadGroupFromIntent has already called finish, and the null check
        // here stops setupViews from running.
        ThreadUtils.runInBackground(() -> {
            loadGroupFromIntent();
            if (group == null) {
                return;
            }
            // setupViews inflates and changes views, so it is sent back to the UI thread.
            ThreadUtils.runOnUiThread(this::setupViews);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called from onResume and again once the pager has been sized. On the first onResume
     * templateAdapter is still null, so it returns early and the later call does the work. An
     * out-of-range index is reset to 0 but not applied until the next call.
     */
    private void restoreSelection(){
        if(group == null || group.templateIds == null){
            return;
        }
        if(currentIndex >= group.templateIds.size() ||
            currentIndex < 0){
            currentIndex = 0;
            return;
        }

        if(templateAdapter == null){
            return;
        }
        templateAdapter.setSelectedPosition(currentIndex);
        RecyclerView.LayoutManager layoutManager = groupRecycler.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(currentIndex);
        }

        // The load is posted so that it runs after setCurrentItem below has laid out the new page.
        // loadVideoAt and loadImageAt find pages by tag and do nothing for a page that is not
        // attached yet.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if(dynamic){
                    loadVideoAt(currentIndex);
                }else{
                    loadImageAt(currentIndex);
                }
            }
        });
        viewPager.setCurrentItem(currentIndex);
    }

    int pendingIndex;
    /**
     * The selected template position. It starts at the intent's template, changes in onItemClick,
     * and the load methods and event handlers use it to find pages by tag.
     */
    int currentIndex;

    private void loadGroupFromIntent() {
        Intent intent = getIntent();

        // A missing extra reads as 0 for both the group and the template.
        int groupId = intent.getIntExtra("groupId", 0);
        int templateId = intent.getIntExtra("templateId", 0);

        // Runs on the background thread started in onCreate. A null group finishes the activity,
        // and no views are built.
        group = TemplateManager.getInstance().getTemplateGroupById(groupId);
        if (group == null) {
            finish();
            return;
        }
        templateIds = group.templateIds;
        // indexOf gives -1 when the template is not in the group. Example: templateIds [12, 40,
        // 57] with templateId 40 gives 1; templateId 99 gives -1, which becomes 0 so the first
        // page opens.
        currentIndex = templateIds.indexOf(templateId);
        if(currentIndex < 0){
            currentIndex = 0;
        }
        dynamic = group.isDynamic;
        seeAllIds = TemplateManager.getInstance().getSeeAllTemplateIds(group.groupId);
    }

    /**
     * The file name is built from the template id; for example, id 40 gives
     * "dynamic_video_40.mp4". SUCCESS shows the video, ING shows progress with the current
     * percent, and any other state queues the download. Then the pages either side of currentIndex
     * are prefetched.
     */
    final void loadVideoAt(int targetIndex) {
        Log.e(TAG, "downloadVideo: " + targetIndex );
        TemplateGroupViewPagerItemView thisView = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(targetIndex);
        if(thisView != null){
            String rn = "dynamic_video_" + templateIds.get(targetIndex) + ".mp4";
            DownloadState downloadState = ResManager.getInstance().downloadVideo(rn);
            if(downloadState == DownloadState.SUCCESS){
                thisView.showVideo();
                thisView.hideProgress();
            }else if(downloadState == DownloadState.ING){
                thisView.showProgress();
                thisView.updateProgress(thisView.videoConfig.getPercent());
            }else{
                thisView.showProgress();
                ResManager.getInstance().enqueueDynamicVideo(thisView.videoConfig);
            }
        }
        // Neighbour handling for the page before currentIndex. The bounds check keeps the index
        // inside the list. A neighbour already downloaded has its video hidden, so only the
        // centred page shows video. One not yet started is queued.
        if(currentIndex > 0){
            String prevName = "dynamic_video_" + templateIds.get(currentIndex - 1) + ".mp4";
            DownloadState prevState = ResManager.getInstance().downloadVideo(prevName);
            TemplateGroupViewPagerItemView prevItem = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex - 1);
            if(prevItem != null){
                if(prevState != DownloadState.SUCCESS && prevState != DownloadState.ING){
                    ResManager.getInstance().enqueueDynamicVideo(prevItem.videoConfig);
                } else if(prevState == DownloadState.SUCCESS){
                    prevItem.hideVideo();
                    prevItem.hideProgress();
                }
            }
        }
        // Same as the previous-page branch, for the page after currentIndex; with three templates
        // and currentIndex 2, this branch is skipped.
        if(currentIndex < templateIds.size() - 1){
            String nextName = "dynamic_video_" + templateIds.get(currentIndex + 1) + ".mp4";
            DownloadState nextState = ResManager.getInstance().downloadVideo(nextName);
            TemplateGroupViewPagerItemView nextItem = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex + 1);
            if(nextItem != null){
                if(nextState != DownloadState.SUCCESS && nextState != DownloadState.ING){
                    ResManager.getInstance().enqueueDynamicVideo(nextItem.videoConfig);
                } else if(nextState == DownloadState.SUCCESS){
                    nextItem.hideVideo();
                    nextItem.hideProgress();
                }
            }
        }
    }

    /**
     * Same three-way state check as loadVideoAt, but for the page's ImageConfig. A finished
     * thumbnail is read from the widget file by Glide. Here the neighbour prefetch runs only when
     * the target page itself is attached.
     */
    final void loadImageAt(int targetIndex) {
        TemplateGroupViewPagerItemView item = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(targetIndex);
        Log.e(TAG, "downloadImage: " + targetIndex + " " + item);
        if (item != null) {
            int templateId = templateIds.get(targetIndex);
            // downloadWidget reports the state of the ImageConfig that instantiateItem built for
            // this page.
            DownloadState state = ResManager.getInstance().downloadWidget(item.imageConfig);

            if (state == DownloadState.SUCCESS) {
                File file = ResManager.getInstance().getWidgetFile(item.imageConfig.filename);
                Glide.with(this).load(file.getPath()).into(item.ivContent);
                item.showContent();
                item.hideProgress();
            } else if (state == DownloadState.ING) {
                item.showProgress();
                item.updateProgress(item.imageConfig.getPercent());
            } else {
                item.showProgress();
                ResManager.getInstance().enqueueImage(item.imageConfig);
            }
            //上一模版
            if(currentIndex > 0){
                // A downloaded neighbour gets its thumbnail drawn at once, so swiping to it shows
                // content without waiting for an event.
                TemplateGroupViewPagerItemView prevItem = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex - 1);
                if(prevItem != null){
                    DownloadState prevState = ResManager.getInstance().downloadWidget(prevItem.imageConfig);
                    if(prevState != DownloadState.SUCCESS && prevState != DownloadState.ING){
                        ResManager.getInstance().enqueueImage(prevItem.imageConfig);
                    } else if(prevState == DownloadState.SUCCESS){
                        File prevFile = ResManager.getInstance().getWidgetFile(prevItem.imageConfig.filename);
                        Glide.with(this).load(prevFile.getPath()).into(prevItem.ivContent);
                        prevItem.showContent();
                        prevItem.hideProgress();
                    }
                }
            }
            //下一模版
            if(currentIndex < templateIds.size() - 1){
                TemplateGroupViewPagerItemView nextItem = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex + 1);
                if(nextItem != null){
                    DownloadState nextState = ResManager.getInstance().downloadWidget(nextItem.imageConfig);
                    if(nextState != DownloadState.SUCCESS && nextState != DownloadState.ING){
                        ResManager.getInstance().enqueueImage(nextItem.imageConfig);
                    } else if(nextState == DownloadState.SUCCESS){
                        File nextFile = ResManager.getInstance().getWidgetFile(nextItem.imageConfig.filename);
                        Glide.with(this).load(nextFile.getPath()).into(nextItem.ivContent);
                        nextItem.showContent();
                        nextItem.hideProgress();
                    }
                }
            }
        }
    }

    /**
     * Called on every onResume. On KitKat and later, it hides the navigation and status bars in
     * sticky immersive mode, so a swipe shows them only for a moment.
     */
    private void setImmersiveUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        setImmersiveUi();
        // Reloads the current page, whose video onPause released.
        restoreSelection();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // viewPager is still null if the activity pauses before setupViews has run on the UI
        // thread.
        if(viewPager == null){
            return;
        }
        TemplateGroupViewPagerItemView itemView = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex);
        if(itemView == null){
            return;
        }
        // Only video pages are stopped. The player is released and hidden, and the next onResume
        // shows it again through restoreSelection and loadVideoAt.
        if(dynamic){
            if(itemView.textureVideoView.isPlaying()){
                itemView.textureVideoView.pause();
            }
            itemView.textureVideoView.release();
            itemView.hideVideo();
        }
    }

    private void setupViews() {
        // findViews must run first: initViewPager and initRecyclerViews use headerView, viewPager
        // and groupRecycler, which it assigns. initRecyclerViews runs again from the pager's
        // posted layout step.
        findViews();
        initViewPager();
        initRecyclerViews();

        tvGroupName.setText(group.groupName);

        ivBack.setOnClickListener(this);
        // The see-recommended button lives in the separately inflated header, so it is not bound
        // by ButterKnife and needs its own listener here.
        seeRecommendedView.setOnClickListener(this);
        ivBackToTop.setOnClickListener(this);
        ivHome.setOnClickListener(this);
    }

    private void findViews() {

        // The parent is passed only for layout params. Because attachToRoot is false, the header
        // is added to the screen through seeAllAdapter and not through rlMainContainer.
        headerView = LayoutInflater.from(this).inflate(R.layout.template_group_recycler_top, rlMainContainer, false);

        seeRecommendedView = headerView.findViewById(R.id.iv_see_recommended);
        contentContainer = headerView.findViewById(R.id.ll_content_container);
        viewPagerContainer = headerView.findViewById(R.id.fl_viewpager_container);
        viewPager = headerView.findViewById(R.id.viewpager_group_templates);
        groupRecycler = headerView.findViewById(R.id.recycler_group_templates);
    }

    /**
     * The thumbnail strip inside the header, assigned in findViews.
     */
    RecyclerView groupRecycler;


    private void initViewPager() {
        // An empty or missing group shows a toast and closes before any adapter is set.
        if (group == null || group.templateIds.size() == 0) {
            ToastUtils.showToast("配置加载失败，请重试");
            finish();
            return;
        }

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                int itemCount = templateIds.size();
                return itemCount;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            // POSITION_NONE makes a data-set change rebuild every page instead of keeping the
            // cached ones.
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                TemplateGroupViewPagerItemView view = (TemplateGroupViewPagerItemView) object;
                // Removing the view also removes its tag, so findViewWithTag returns null for
                // pages outside the offscreen limit.
                container.removeView(view);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                int templateId = templateIds.get(position);

                // The lock flag is read when the page is built; onReloadPurchase clears it on
                // pages that are already attached.
                boolean isLock = DataManager.getInstance().shouldShowGroupPaywall(templateId);

                FrameLayout view;
                if(dynamic){
                    VideoConfig2 videoConfig = new VideoConfig2(templateId);
                    view = new TemplateGroupViewPagerItemView(TemplateGroupActivity.this, videoConfig, group.groupName, isLock, TemplateGroupActivity.this);
                }else{
                    // Static pages use a thumbnail named from the template id, for example
                    // "template_thumbnail_40.jpg" in "template_instories/".
                    ImageConfig imageConfig = new ImageConfig("template_instories/", String.format("template_thumbnail_%s.jpg", templateId));
                    imageConfig.templateId = templateId;
                    view = new TemplateGroupViewPagerItemView(TemplateGroupActivity.this, imageConfig, group.groupName, isLock, TemplateGroupActivity.this);
                }

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                view.setLayoutParams(layoutParams);
                // Every page lookup in this class is findViewWithTag with a boxed Integer. View
                // tags are compared with equals, so the position must be stored exactly as this
                // boxed int.
                view.setTag(position);
                container.addView(view);
                // Only the current page starts a load when it is built. Neighbours are handled by
                // the neighbour branches of loadVideoAt and loadImageAt.
                if(position == currentIndex){
                    if(dynamic){
                        loadVideoAt(position);
                    }else{
                        loadImageAt(position);
                    }
                }
                return view;
            }
        };

        // Posted so that rlMainContainer's height and the pager's width are measured; before
        // layout both read as 0.
        viewPager.post(() -> {
            if (viewPager == null) {
                return;
            }

            ViewGroup.LayoutParams params = viewPager.getLayoutParams();

            // 181dp is kept for the rest of the screen, and the pager gets the remaining height of
            // rlMainContainer.
            int totalHeightSpace = DisplayUtils.dpToPx(181);
            final int viewPagerHeight = rlMainContainer.getHeight() - totalHeightSpace;
            params.height = viewPagerHeight;

            viewPager.setLayoutParams(params);

            // A height-to-width ratio that each page must keep.
            float ratio = 1.8888888F;

            // The container keeps the full height, and the pager is centred inside it by the
            // gravity set below.
            ViewGroup.LayoutParams layoutParams = viewPagerContainer.getLayoutParams();
            layoutParams.height = params.height;
            viewPagerContainer.setLayoutParams(layoutParams);

            float viewPagerWidth = viewPager.getWidth();
            float realWidth = viewPagerWidth, realHeight = viewPagerHeight;
            // Fits the page into the box. Example: box height 1000 and width 600 gives 1.667,
            // which is below the ratio, so the width becomes 1000 / 1.8888888 = 529.4 and rounds
            // to 529, and the height stays 1000. Because viewPagerWidth is a float, the division
            // is not an integer division.
            if (viewPagerHeight / viewPagerWidth < ratio) {
                realWidth = viewPagerHeight / ratio;
            } else {
                realHeight = viewPagerWidth * ratio;
            }

            // This cast depends on the pager's parent in the header layout being a FrameLayout.
            FrameLayout.LayoutParams vpParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            vpParams.width = (int) (realWidth + 0.5);
            vpParams.height = (int) (realHeight + 0.5);
            vpParams.gravity = Gravity.CENTER;
            viewPager.setLayoutParams(vpParams);


            // The adapter is set only after sizing, so pages are first built at their final size.
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to three pages attached on each side, so the neighbour lookups by tag
            // normally find both neighbours.
            viewPager.setOffscreenPageLimit(3);
            final int pageMargin = DisplayUtils.dpToPx(15);
            viewPager.setPageMargin(pageMargin);
            // 设置动画
            viewPager.setPageTransformer(false, new TemplateGroupPagerTransfomer(), 0);
            viewPager.addOnPageChangeListener(new TemplateGroupPageChangeListener(this));
            viewPager.setCurrentItem(currentIndex, true);

            // By now the pager has its adapter, so this restoreSelection call is the one that
            // selects and loads the opening page.
            initRecyclerViews();
            restoreSelection();

        });
    }

    @Override
    public void onItemClick(int position) {

        groupRecycler.smoothScrollToPosition(position);
        templateAdapter.setSelectedPosition(position);

        viewPager.setCurrentItem(position);
        currentIndex = position;
    }

    private void initRecyclerViews() {
        templateAdapter = new TemplateGroupRecyclerAdapter(this, group.templateIds, this);
        groupRecycler.setAdapter(templateAdapter);
        groupRecycler.setLayoutManager(new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Puts equal padding on both sides of the strip. Example: a 1080px screen at density 3
        // makes 63dp = 189px, so the padding is (1080 - 189) / 2 = 445px with integer division.
        int padding = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(63)) / 2;
        groupRecycler.setPadding(padding, 0, padding, 0);

        Log.e(TAG, "initRecyclerView: " + currentIndex);
        groupRecycler.smoothScrollToPosition(currentIndex);
        templateAdapter.setSelectedPosition(currentIndex);

        // 推荐模版列表
        boolean showSeeAll = false;
        // See-all mode is on only when there is at least one recommended id.
        if (seeAllIds != null && seeAllIds.size() > 0) {
            showSeeAll = true;
        }
        seeAllAdapter = new StoryCategorySeeAllAdapter(this, seeAllIds, this, showSeeAll);
        seeAllAdapter.setHeaderView(headerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        if (showSeeAll) {
            // With see-all mode, position 0 (the header) and the last position span both columns.
            // Example: header, six templates and the last item give 8 items, so 0 and 7 are full
            // width and 1 to 6 fill pairs. Without the mode, every item, the header included,
            // takes one column.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0 || position == seeAllAdapter.getItemCount() - 1) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }

        rvTemplates.setLayoutManager(gridLayoutManager);
        rvTemplates.setAdapter(seeAllAdapter);

        // Sets margins on the child's layout params instead of filling outRect. The header gets
        // none. Odd positions get 10dp left and 5dp right; even positions get 5dp left and 10dp
        // right. Because the header takes position 0, position 1 starts the left column and both
        // outer edges get 10dp.
        rvTemplates.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (pos == 0) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    // 左边开始
                    if (pos % 2 != 0) {
                        params.setMargins(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(5), 0);
                    } else {
                        params.setMargins(DisplayUtils.dpToPx(5), 0, DisplayUtils.dpToPx(10), 0);
                    }
                }
                view.setLayoutParams(params);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        rvTemplates.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int pos = layoutManager.findLastVisibleItemPosition();
                Log.e("TAG", "onScrolled: " + pos);
                // Scrolling down always hides the back-to-top button. Scrolling up shows it only
                // when the last visible position is past 9; for example, at 12 it shows and at 8
                // it hides.
                if (dy > 0) {
                    if (ivBackToTop.getVisibility() == View.VISIBLE) {
                        ivBackToTop.setVisibility(View.INVISIBLE);
                    }
                } else if (dy < 0) {
                    if (pos > 9) {
                        ivBackToTop.setVisibility(View.VISIBLE);
                    } else {
                        ivBackToTop.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });
    }

    @Override
    public void onGroupClick(TemplateGroup group, int templateId) {
        if (group != null) {
            Intent intent = new Intent(this, TemplateGroupActivity.class);
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("templateId", templateId);
            startActivity(intent);
        }
    }

    @Override
    public void onFooterClick() {
        rvTemplates.scrollToPosition(0);
        ivBackToTop.setVisibility(View.INVISIBLE);
    }

    @Override
    public void gotoEdit(int templateId) {
        Analytics.logEditPageEvent("模板预览页_编号" + templateId + "_编辑_点击");
        if(dynamic){
            Log.e(TAG, "gotoEdit: " + templateId);
            WorkManager.getInstance().openTemplate(templateId, this);
        }else{
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("templateId", templateId);
            intent.putExtra("groupName", group.groupName);
            intent.putExtra("type", 0);
            intent.putExtra("isLock", DataManager.getInstance().shouldShowGroupPaywall(templateId));
            intent.putExtra("isMaskWhite", group.isMaskWhite);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Analytics.logEditPageEvent("模板预览页_返回_点击");
                finish();
                break;
            case R.id.iv_home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back_to_top:
                rvTemplates.scrollToPosition(0);
                ivBackToTop.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_see_recommended:
                // Position 1 is the first grid item after the header at position 0.
                rvTemplates.smoothScrollToPosition(1);
                break;
        }
    }

    /**
     * Handles thumbnail downloads. Pages are matched by templateId against the current page and
     * the two around it, and a percent of 100 counts as success even if the state is not yet
     * SUCCESS. On video pages imageConfig is null, so nothing matches. Failure hides progress only
     * on the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(final HomeImageDownloadEvent e) {
        Log.e(TAG, "onReceiveDownloadEvent: " + e.filename );
        if (resumed && viewPager != null) {
            ImageConfig ic = (ImageConfig) e.target;
            if (ic == null) {
                return;
            }
            TemplateGroupViewPagerItemView item = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex);
            if (item != null && item.imageConfig != null && item.imageConfig.templateId == ic.templateId) {
                item.updateProgress(ic.getPercent());
            }

            if (item != null) {
                if(item.imageConfig != null && item.imageConfig.templateId == ic.templateId){
                    if (e.state == DownloadState.SUCCESS || ic.getPercent() == 100) {
                        File file = ResManager.getInstance().getWidgetFile(item.imageConfig.filename);
                        Glide.with(this).load(file.getPath()).into(item.ivContent);
                        item.showContent();
                        item.hideProgress();
                    }else if(e.state == DownloadState.ING){
                        item.showProgress();
                    } else if(e.state == DownloadState.FAIL){
                        item.hideProgress();
                    }
                }
            }
            //上一模版
            if(currentIndex > 0){
                TemplateGroupViewPagerItemView prevItem = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex - 1);
                if(prevItem != null && prevItem.imageConfig != null && prevItem.imageConfig.templateId == ic.templateId){
                    prevItem.updateProgress(ic.getPercent());
                    if (e.state == DownloadState.SUCCESS || ic.getPercent() == 100) {
                        File file = ResManager.getInstance().getWidgetFile(prevItem.imageConfig.filename);
                        Glide.with(this).load(file.getPath()).into(prevItem.ivContent);
                        prevItem.hideProgress();
                        prevItem.showContent();
                    }
                }
            }
            //下一模版
            if(currentIndex < group.templateIds.size() - 1){
                TemplateGroupViewPagerItemView nextItem = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex + 1);
                if(nextItem != null && nextItem.imageConfig != null && nextItem.imageConfig.templateId == ic.templateId){
                    nextItem.updateProgress(ic.getPercent());
                    if (e.state == DownloadState.SUCCESS || ic.getPercent() == 100) {
                        File file = ResManager.getInstance().getWidgetFile(nextItem.imageConfig.filename);
                        Glide.with(this).load(file.getPath()).into(nextItem.ivContent);
                        nextItem.hideProgress();
                        nextItem.showContent();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(final SaveTask e) {
        if (resumed && viewPager != null) {
            VideoConfig2 target = (VideoConfig2) e.target;
            if (target == null) {
                return;
            }
            TemplateGroupViewPagerItemView item = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex);
            if (item != null && item.videoConfig != null && item.videoConfig.templateId == target.templateId) {
                item.updateProgress(target.getPercent());
            }

            if (item != null) {
                if(item.videoConfig != null && item.videoConfig.templateId == target.templateId){
                    if (target.state == DownloadState.SUCCESS || target.getPercent() == 100) {
                        if(target.shown){
                            return;
                        }
                        target.shown = true;
                        item.showVideo();
                        item.hideProgress();
                    }else if(target.state == DownloadState.ING){
                        item.showProgress();
                    } else if(target.state == DownloadState.FAIL){
                        item.hideProgress();
                    }
                }
            }
            //上一模版
            if(currentIndex > 0){
                TemplateGroupViewPagerItemView prevItem = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex - 1);
                if(prevItem != null && prevItem.videoConfig != null && prevItem.videoConfig.templateId == target.templateId){
                    prevItem.updateProgress(target.getPercent());
                    if (target.state == DownloadState.SUCCESS) {
                        prevItem.updateProgress(100);
                    }
                }
            }
            //下一模版
            if(currentIndex < group.templateIds.size() - 1){
                TemplateGroupViewPagerItemView nextItem = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(currentIndex + 1);
                if(nextItem != null && nextItem.videoConfig != null && nextItem.videoConfig.templateId == target.templateId){
                    nextItem.updateProgress(target.getPercent());
                    if (target.state == DownloadState.SUCCESS) {
                        nextItem.updateProgress(100);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveImageDownloadEvent(ScaleTask e) {
        if (seeAllAdapter == null) {
            return;
        }
        final String filename = e.filename;
        int index1 = filename.lastIndexOf("_");
        int index2 = filename.lastIndexOf(".");
        // The template id is the text between the last "_" and the last "." of the file name; for
        // example, "x_40.jpg" gives 40. A name without those characters, or with a non-numeric
        // part, makes substring or parseInt throw.
        final int templateId = Integer.parseInt(filename.substring(index1 + 1, index2));
        seeAllAdapter.notifyData(templateId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSmallCoverDownloadEvent(@NonNull SmallCoverDownloadEvent ic) {
        if (ic.state == DownloadState.SUCCESS && templateAdapter != null) {
            int index1 = ic.filename.lastIndexOf("_");
            int index2 = ic.filename.lastIndexOf(".");
            final int templateId = Integer.parseInt(ic.filename.substring(index1 + 1, index2));
            templateAdapter.notifyData(templateId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder nameHolder) {
        if(pagerAdapter == null){
            return;
        }
        // Unlocks every page that is still attached. Detached pages return null here, and their
        // lock is read again when instantiateItem rebuilds them.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TemplateGroupViewPagerItemView item = (TemplateGroupViewPagerItemView) viewPager.findViewWithTag(i);
            if (item != null) {
                item.setLock(false);
                item.updateVip();
            }
        }
    }
}
