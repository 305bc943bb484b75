/*
 * Builds a bottom background picker: a horizontal strip of background groups above a ViewPager
 * that holds one paged grid of backgrounds per group. The constructor filters the groups from
 * TemplateManager, then initRecycle builds, for each kept group, a RecyclerView and a row of page
 * dots inside a RelativeLayout, all indexed by group position. Only group 0 gets its adapter, snap
 * helper and PageIndicatorHelper up front; selectBgGroup builds the rest the first time their page
 * is selected. Group taps and page swipes both pass through the ViewPager's page listener, which
 * keeps the group strip, the visible grid and the dots in step, while show and hide slide the
 * panel with a translation animation.
 */
package com.prilaren.instories.panels.highlightpanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.HighlightBackGroup;
import com.prilaren.instories.configmodel.HighlightBackImg;
import com.prilaren.instories.horizontalrecyclerview.GravitySnapHelper;
import com.prilaren.instories.horizontalrecyclerview.PageIndicatorHelper;
import com.prilaren.instories.horizontalrecyclerview.PageScrollListener;
import com.prilaren.instories.horizontalrecyclerview.grid.GridSpec;
import com.prilaren.instories.horizontalrecyclerview.paging.ListPager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for the group strip, the back and done buttons, and every background
 * adapter it creates.
 */
public class BackgroundEditPanel implements ItemClickListener, View.OnClickListener, BackgroundAdapter.BackgroundAdapterCallback  {
    /**
     * Set true by showBackgroundPanel and false by both hide methods; it records the last request,
     * not whether the animation has finished.
     */
    public boolean isShow = false;
    private RelativeLayout panelView;
    private ViewPager viewPagerBg;
    private RecyclerView bgGroupRecycle;
    private GroupAdapter groupAdapter;
    private BackgroundAdapter currentAdapter;
    /**
     * recyclerViews, llSpots and relativeLayouts are parallel lists with one entry per kept group,
     * so index i in each matches highlightBackGroupList.get(i) and ViewPager page i.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    private List<LinearLayout> llSpots = new ArrayList<>();
    private List<RelativeLayout> relativeLayouts = new ArrayList<>();
    /**
     * Both maps are keyed by group position and filled lazily: an entry exists only for group 0
     * and for groups whose page has been selected at least once.
     */
    private Map<Integer,PageIndicatorHelper> backgroundPageHelpers = new HashMap<>();
    private Map<Integer,BackgroundAdapter> bgAdapters = new HashMap<>();
    private ImageView btnBack ;
    private ImageView btDone;
    /**
     * Page that was selected before the current one; onPageSelected compares it with the new
     * position to tell a forward swipe from a backward one.
     */
    private int bgLastCurrent = 0;
    /**
     * False only between a group tap in itemClick and the next onPageSelected, which then opens
     * the group at its first grid page instead of following the swipe direction.
     */
    private boolean bgScroll = true;
    private BckgroundEditPanelCallback callback;
    private Context context;
    private List<String> highlightBackGroupNames ;
    private List<HighlightBackGroup> highlightBackGroupList;
    private List<String> highlightBackGroupIcon;

    public interface BckgroundEditPanelCallback{
        void onHideBgEditPanel();

        void onBackBgEditPanel();

        void onShowBgColorSelect();

        void onBackgroundSelect(String backgroundName, String groupName, boolean oneTimePurchase);

        void oneBgPurchase(String bgName);

        void gotoSelectAlbumBg();
    }

    /**
     * rootView must be a RelativeLayout, because after addView the panel's layout params are cast
     * to RelativeLayout.LayoutParams to pin it to the bottom with the given height.
     */
    public BackgroundEditPanel(RelativeLayout rootView, int panelHeight, BckgroundEditPanelCallback callback, Context context) {
        this.callback = callback;
        panelView = (RelativeLayout) LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.panel_background_edit_view, null, false);
        rootView.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = panelHeight;
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        viewPagerBg = (ViewPager) panelView.findViewById(R.id.viewpager_bg);
        bgGroupRecycle = (RecyclerView) panelView.findViewById(R.id.recycle_bg_group);
        btDone = (ImageView) panelView.findViewById(R.id.bt_done);
        btnBack = (ImageView) panelView.findViewById(R.id.bt_back);
        btnBack.setOnClickListener(this);
        btDone.setOnClickListener(this);
        this.context = context;
        List<HighlightBackGroup> allGroups = TemplateManager.getInstance().getHighlightBackGroups();
        highlightBackGroupList = new ArrayList<>();
        highlightBackGroupNames = new ArrayList<>();
        highlightBackGroupIcon = new ArrayList<>();
        // Groups with a null entry or an empty coverImg are left out. The group, names and icons
        // lists hold only the kept groups, in the same order.
        for(HighlightBackGroup highlightBackGroup : allGroups){
            if(highlightBackGroup != null && !TextUtils.isEmpty(highlightBackGroup.coverImg)){
                highlightBackGroupList.add(highlightBackGroup);
                highlightBackGroupIcon.add(highlightBackGroup.coverImg);
                highlightBackGroupNames.add(highlightBackGroup.groupName);
            }
        }
        // initRecycle reads highlightBackGroupList.get(0), so at least one group must pass the
        // filter above or construction throws IndexOutOfBoundsException.
        initRecycle();
    }
    private void initRecycle(){
        //初始化group列表
        groupAdapter = new GroupAdapter(3,highlightBackGroupNames,highlightBackGroupIcon,this.context);
        groupAdapter.setItemClickListener(this);
        bgGroupRecycle.setHasFixedSize(true);
        bgGroupRecycle.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        bgGroupRecycle.setAdapter(groupAdapter);

        //初始化背景recyclerView

        for (String name:highlightBackGroupNames){
            RecyclerView recyclerView = new RecyclerView(this.context);
            recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(132)));
            recyclerViews.add(recyclerView);

            LinearLayout linearLayout = new LinearLayout(this.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(10));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            llSpots.add(linearLayout);

            RelativeLayout relativeLayout = new RelativeLayout(this.context);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(linearLayout);
            relativeLayouts.add(relativeLayout);

        }

        // Group 0 is set up eagerly because the ViewPager opens on page 0 and does not call
        // onPageSelected for that initial page, so selectBgGroup would never build it.
        List<HighlightBackImg> imgs = highlightBackGroupList.get(0).backImgs;
        // initBackPanel assumes 10 items per grid page, matching the 5 by 2 spec used here and in
        // selectBgGroup.
        GridSpec<HighlightBackImg> gridSpec = new GridSpec<>(5,2);
        List data = ListPager.arrange(gridSpec,imgs);
        BackgroundAdapter adapter = new BackgroundAdapter(data,highlightBackGroupList.get(0).groupName,this.context);
        adapter.setItemClickListener(this);

        recyclerViews.get(0).setAdapter(adapter);
        bgAdapters.put(0,adapter);

        GravitySnapHelper indicatorSnapHelper = new GravitySnapHelper(Gravity.CENTER, true);
        indicatorSnapHelper.setSpacing(5);
        indicatorSnapHelper.setSnapToEdge(true);
        indicatorSnapHelper.attachToRecyclerView(recyclerViews.get(0));

        recyclerViews.get(0).setHasFixedSize(true);
        PageIndicatorHelper pageIndicatorHelper = new PageIndicatorHelper();
        pageIndicatorHelper.setPageSize(5);
        pageIndicatorHelper.attachTo(this.context, recyclerViews.get(0), 2);
        backgroundPageHelpers.put(0,pageIndicatorHelper);
        currentAdapter = adapter;

        // One dot per grid page, with the first one marked selected.
        int count = pageIndicatorHelper.getPageCount();
        for(int i = 0;i<count;i++){
            ImageView point = new ImageView(this.context);
            LinearLayout.LayoutParams layoutParamsSpot = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5),DisplayUtils.dpToPx(5));
            layoutParamsSpot.setMargins(DisplayUtils.dpToPx(2),0,DisplayUtils.dpToPx(2),0);
            point.setLayoutParams(layoutParamsSpot);
            if(i == 0) {
                point.setBackground(this.context.getResources().getDrawable(R.drawable.item_piont_select));
            }else{
                point.setBackground(this.context.getResources().getDrawable(R.drawable.item_piont_def));
            }
            llSpots.get(0).addView(point);
        }
        // newPage - 1 turns the helper's page number into the dot index, so page 1 lights dot 0.
        pageIndicatorHelper.setPageScrollListener(new PageScrollListener() {
            @Override
            public void onPageSelected(int oldPage, int newPage, int total) {
                updateSelectFlag(llSpots.get(0),newPage-1);
            }

            @Override
            public void onPageScrollStateChanged(int index) {

            }

            @Override
            public void onScrollLeft() {

            }

            @Override
            public void onScrollRight() {

            }
        });
        pageIndicatorHelper.setPageScrollListener(new PageScrollListener() {
            @Override
            public void onPageSelected(int oldPage, int newPage, int total) {
                updateSelectFlag(llSpots.get(0),newPage-1);
            }

            @Override
            public void onPageScrollStateChanged(int index) {

            }

            @Override
            public void onScrollLeft() {

            }

            @Override
            public void onScrollRight() {

            }
        });
        // Keeps up to 3 pages on each side attached; pages further away are removed by destroyItem
        // and re-added later from relativeLayouts, so their views and adapters survive.
        viewPagerBg.setOffscreenPageLimit(3);
        viewPagerBg.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return recyclerViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public RelativeLayout instantiateItem(ViewGroup container, int position) {
                RelativeLayout view = relativeLayouts.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(((RelativeLayout)object));
            }
        });
        viewPagerBg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectBgGroup(position);
                // Only the newly selected group's grid stays visible; the one left behind is set
                // to GONE.
                RecyclerView lastCurrent = recyclerViews.get(bgLastCurrent);
                lastCurrent.setVisibility(View.GONE);
                RecyclerView postRecycleView = recyclerViews.get(position);
                postRecycleView.setVisibility(View.VISIBLE);
                // On a swipe, moving forward (page 1 to 2) opens the new group at its first grid
                // page and moving back (page 3 to 2) opens it at its last, so the grid continues
                // in the swipe direction.
                if(bgScroll){
                    if(bgLastCurrent < position){
                        backgroundPageHelpers.get(position).setPage(0);
                        if(position<llSpots.size()&&llSpots.get(position)!=null){
                            updateSelectFlag(llSpots.get(position),0);
                        }

                    }else if(bgLastCurrent > position){
                        // With 3 grid pages, getPageCount() - 1 is 2, used both as the helper page
                        // and as the dot index.
                        backgroundPageHelpers.get(position).setPage(backgroundPageHelpers.get(position).getPageCount()-1);
                        if(position<llSpots.size()&&llSpots.get(position)!=null){
                            updateSelectFlag(llSpots.get(position),backgroundPageHelpers.get(position).getPageCount()-1);

                        }
                    }
                }else{
                    backgroundPageHelpers.get(position).setPage(0);
                    if(position<llSpots.size()&&llSpots.get(position)!=null){
                        updateSelectFlag(llSpots.get(position),0);
                    }
                }
                // Reset after every selection so only the first page change after a tap is treated
                // as a tap.
                bgScroll = true;

                bgLastCurrent = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        currentAdapter = bgAdapters.get(0);
    }
    /**
     * Syncs the group strip with page position and, on the first visit, detected by the
     * RecyclerView having no adapter yet, builds that group's adapter, snap helper, page helper
     * and dots; later visits only switch currentAdapter and redraw it.
     */
    private void selectBgGroup(int position){
        groupAdapter.setSelectPos(position);
        bgGroupRecycle.scrollToPosition(position);
        if(recyclerViews.get(position).getAdapter() == null){
            List<HighlightBackImg> imgs = highlightBackGroupList.get(position).backImgs;
            GridSpec<HighlightBackImg> gridSpec = new GridSpec<>(5,2);
            List data = ListPager.arrange(gridSpec,imgs);
            BackgroundAdapter adapter = new BackgroundAdapter(data,highlightBackGroupList.get(position).groupName,context);
            adapter.setItemClickListener(this);
            recyclerViews.get(position).setAdapter(adapter);
            bgAdapters.put(position,adapter);

            GravitySnapHelper indicatorSnapHelper = new GravitySnapHelper(Gravity.CENTER, true);
            indicatorSnapHelper.setSpacing(5);
            indicatorSnapHelper.setSnapToEdge(true);
            indicatorSnapHelper.attachToRecyclerView(recyclerViews.get(position));

            recyclerViews.get(position).setHasFixedSize(true);
            PageIndicatorHelper pageIndicatorHelper = new PageIndicatorHelper();
            pageIndicatorHelper.setPageSize(5);
            pageIndicatorHelper.attachTo(context, recyclerViews.get(position), 2);
            backgroundPageHelpers.put(position,pageIndicatorHelper);

            int count = pageIndicatorHelper.getPageCount();
            for(int i = 0;i<count;i++){
                ImageView point = new ImageView(context);
                LinearLayout.LayoutParams layoutParamsSpot = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5),DisplayUtils.dpToPx(5));
                layoutParamsSpot.setMargins(DisplayUtils.dpToPx(2),0,DisplayUtils.dpToPx(2),0);
                point.setLayoutParams(layoutParamsSpot);
                if(i == 0) {
                    point.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
                }else{
                    point.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
                }
                llSpots.get(position).addView(point);
            }
            // position is captured, so this listener always drives the dot row of the group it was
            // built for.
            pageIndicatorHelper.setPageScrollListener(new PageScrollListener() {
                @Override
                public void onPageSelected(int oldPage, int newPage, int total) {
                    updateSelectFlag(llSpots.get(position),newPage-1);
                }

                @Override
                public void onPageScrollStateChanged(int index) {

                }

                @Override
                public void onScrollLeft() {

                }

                @Override
                public void onScrollRight() {

                }
            });
        }
        // Redrawing on every switch also shows selection changes made by clearSelect or
        // onClickBackgroundItem while this group was not current.
        currentAdapter = bgAdapters.get(position);
        currentAdapter.notifyDataSetChanged();
    }
    /**
     * Lights the dot at index pos and resets the others; a pos outside 0 to childCount - 1 leaves
     * every dot in the default state.
     */
    private void updateSelectFlag(LinearLayout llSpot, int pos){
        for (int i=0; i<llSpot.getChildCount(); i++){
            View view = llSpot.getChildAt(i);
            if(view instanceof ImageView){
                ImageView itemview = (ImageView) view;
                if(i == pos){
                    itemview.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
                }else{
                    itemview.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
                }

            }
        }
    }
    /**
     * Slides the panel down 222dp over 500ms and reports onBackBgEditPanel; it differs from
     * hideBackgroundPanel only in the callback it calls.
     */
    public void backHideBackgroundPanel() {
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(222));
        animator.setDuration(500);
        animator.start();
        if (callback != null) {
            callback.onBackBgEditPanel();
        }
    }

    /**
     * Drops the selection in every adapter built so far but redraws only currentAdapter; the
     * others show the change when selectBgGroup refreshes them.
     */
    public void clearSelect() {
        Iterator<BackgroundAdapter> adapters = bgAdapters.values().iterator();
        while (adapters.hasNext()){
            BackgroundAdapter adapter = adapters.next();
            adapter.setSelectName(null);
        }
        if(currentAdapter !=null){
            currentAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Same slide as backHideBackgroundPanel but reports onHideBgEditPanel; it always returns true.
     */
    public boolean hideBackgroundPanel() {
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(222));
        animator.setDuration(500);
        animator.start();
        if (callback != null) {
            callback.onHideBgEditPanel();
        }
        return true;
    }
    /**
     * Restores a saved selection. With a group name, selectGroup gives the group's position and
     * currentAdapter becomes that group's adapter, or null when the position is -1 or the group
     * has not been built yet, in which case the selection step is skipped; with no group name,
     * currentAdapter is left as it was.
     */
    public void initBackPanel(String backgroundGroupName,  String backgroundName){
        int groupPosition = -1;
        //选中group
        if(!TextUtils.isEmpty(backgroundGroupName)&&groupAdapter != null){
            groupPosition = groupAdapter.selectGroup(backgroundGroupName);
            currentAdapter = bgAdapters.get(groupPosition);
        }

        //选中具体背景
        if(currentAdapter != null) {
            if(backgroundName != null){
                // Before marking the named background, every group's selection is cleared so at
                // most one group shows a selected item.
                Iterator<BackgroundAdapter> adapters = bgAdapters.values().iterator();
                while (adapters.hasNext()){
                    BackgroundAdapter adapter = adapters.next();
                    if(adapter != null) {
                        adapter.setSelectName(null);
                    }
                }
                // setSelectName returns the item's position or -1; at 10 items per grid page,
                // position 23 scrolls to page 23 / 10 = 2.
                int pos = currentAdapter.setSelectName(backgroundName);
                if(pos != -1 && groupPosition != -1) {
                    backgroundPageHelpers.get(groupPosition).setPage(pos/10);
                }
            }else{
                currentAdapter.setSelectName(null);
            }
            currentAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void itemClick(int position, ItemType itemType) {
        switch (itemType) {
            case BACKGROUND_GROUP:
                bgScroll = false;
                viewPagerBg.setCurrentItem(position);
                break;
            default: ;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                backHideBackgroundPanel();
                break;
            case R.id.bt_done:
                hideBackgroundPanel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickBackgroundAlbum() {
        if (callback != null) {
            callback.gotoSelectAlbumBg();
        }
    }

    @Override
    public void onClickBackgroundColor() {

    }

    @Override
    public void onClickBackgroundItem(String backgroundName,String backgroundGroup, boolean oneTimePurchase) {
        Iterator<BackgroundAdapter> adapters = bgAdapters.values().iterator();
        while (adapters.hasNext()){
            BackgroundAdapter adapter = adapters.next();
            if(adapter != currentAdapter) {
                adapter.setSelectName(null);
            }
        }
        if(currentAdapter !=null && !oneTimePurchase) {
            currentAdapter.setSelectName(backgroundName);
            currentAdapter.notifyDataSetChanged();
        }

        if (callback != null) {
            callback.onBackgroundSelect(backgroundName,backgroundGroup, oneTimePurchase);
        }
    }
    /**
     * Applies the selection before sliding the panel up from 222dp below its place over 500ms;
     * isShow is set once the animation has started, not when it ends.
     */
    public void showBackgroundPanel(String backgroundGroupName, String backgroundName) {
        initBackPanel(backgroundGroupName,backgroundName);
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DisplayUtils.dpToPx(222), DisplayUtils.dpToPx(0));
        animator.setDuration(500);
        animator.start();
        isShow = true;
    }

    /**
     * Redraws every grid adapter built so far; groups never visited have no adapter to redraw.
     */
    public void updateStickerDownloadState() {
        Iterator<BackgroundAdapter> adapters = bgAdapters.values().iterator();
        while (adapters.hasNext()){
            BackgroundAdapter adapter = adapters.next();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
