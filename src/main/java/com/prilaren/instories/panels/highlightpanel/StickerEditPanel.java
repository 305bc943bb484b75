/*
 * Drives a bottom sheet for editing a highlight sticker. It has a sticker tab that pages through
 * sticker groups and a color tab that pages through FontFx entries. The constructor builds the
 * views, then initSticker prepares one page per group but fills only the first; selectStickerGroup
 * fills each other group the first time the ViewPager lands on it. Selections go out through
 * StickerEditPanelCallback, while stickerGroup and materialName record the current choice so
 * hideStickerEditPanel can ask for a purchase before closing. showStickerEditPanel slides the
 * sheet up and calls initPanel, which either resets every selection or restores those of the given
 * sticker view.
 */
package com.prilaren.instories.panels.highlightpanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.configmodel.Sticker;
import com.prilaren.instories.configmodel.StickerGroup;
import com.prilaren.instories.horizontalrecyclerview.GravitySnapHelper;
import com.prilaren.instories.horizontalrecyclerview.PageIndicatorHelper;
import com.prilaren.instories.horizontalrecyclerview.PagingScrollHelper;
import com.prilaren.instories.horizontalrecyclerview.PageScrollListener;
import com.prilaren.instories.horizontalrecyclerview.grid.GridSpec;
import com.prilaren.instories.horizontalrecyclerview.paging.ListPager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.HighlightVipChecks;
import com.prilaren.instories.template.entity.HighlightStickerElement;
import com.prilaren.instories.widget.HighlightOKStickerView;
import com.prilaren.instories.widget.HighlightStickerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on its own buttons and acts as the item callback for the group, sticker and color
 * adapters, so every selection in the sheet comes back through the methods below.
 */
public class StickerEditPanel implements View.OnClickListener,
    ItemClickListener, PagingScrollHelper.PageScrollCallback, StickerAdapter.StickerAdapterCallback, TextColorAdapter.OnClickTextColorCallback {

    private Context context;
    /**
     * Receives every event the panel reports; most call sites check it for null first.
     */
    private StickerEditPanelCallback callback;
    private List<StickerGroup> stickerGroups = new ArrayList<>();
    private RelativeLayout panelView;

    /**
     * Icons and names are appended in group order, so index i in both lists, in stickerGroups and
     * in the group tab all refer to the same group.
     */
    private List<String> stickerGroupNames = new ArrayList<>();
    private List<String> stickerGroupIcon = new ArrayList<>();

    private RecyclerView recycleStickerGroup;
    private RecyclerView colorRecycler;

    private GroupAdapter groupAdapter;
    /**
     * The adapter of the group now shown; sticker selection and page jumps in initPanel act on
     * this one.
     */
    private StickerAdapter stickerAdapter;
    private TextColorAdapter colorAdapter;
    /**
     * Adapters by group index, added lazily: group 0 in initSticker, others the first time
     * selectStickerGroup reaches them, so groups never visited have no entry.
     */
    private Map<Integer, StickerAdapter> stickerAdapters = new HashMap<>();

    private TextView btSticker,btnColor;
    private ImageView btDone, btnBack;


    /**
     * Name of the chosen color or FontFx; hideStickerEditPanel tests it for VIP status, and it is
     * cleared when a sticker without color is picked.
     */
    public String materialName;
    /**
     * Category name of the chosen sticker, which hideStickerEditPanel checks against the store
     * lock.
     */
    private String stickerGroup;
    /**
     * Set true by showStickerEditPanel and false by both slide-down methods.
     */
    public boolean isShow = false;

    private ViewPager viewPagerSticker;
    /**
     * recyclerViews, llSpots and relativeLayouts are parallel lists with one entry per group,
     * built together in initSticker; each wrapper holds that group's grid and dot row and is the
     * page the ViewPager shows.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    private List<LinearLayout> llSpots = new ArrayList<>();
    private List<RelativeLayout> relativeLayouts = new ArrayList<>();
    /**
     * Page indicators by group index, filled on the same lazy schedule as stickerAdapters.
     */
    private Map<Integer, PageIndicatorHelper> stickerPageHelpers = new HashMap<>();
    private int stickerLastCurrent = 0; //记录上一次贴纸翻页position
    private boolean stickerScroll = true; //判断是否点击贴纸去切贴纸分类的，是为true
    private FrameLayout flSticker;

    private RelativeLayout rlDisk;
    private View stickerLine, colorLine;
    /**
     * Only key 0 is ever stored: the single color grid built in initColor.
     */
    private Map<Integer, PageIndicatorHelper> diskPageHelpers = new HashMap<>();
    private RelativeLayout rlColor;
    /**
     * Dot row for the color grid's pages.
     */
    private LinearLayout llPonit;

    /**
     * height is the sheet's full height. The sheet is pinned to the parent's bottom, and the click
     * listeners and both grids are set up before the constructor returns.
     */
    public StickerEditPanel(RelativeLayout parentView, int height, StickerEditPanelCallback callback, Context context){


        this.callback = callback;
        this.context = context;

        // Inflated with a null parent, so the params cast below are the defaults that addView gets
        // from the RelativeLayout parent.
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_highlight_sticker_edit_view,null,false);
        parentView.addView(panelView);

        RelativeLayout.LayoutParams pvLp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        pvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pvLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        pvLp.height = height;
        panelView.setLayoutParams(pvLp);

        // Before layout getTop() is 0, so setY(0) leaves translationY at 0 and the sheet starts in
        // its shown position.
        panelView.setY(0);

        panelView.setOnClickListener(this);
        btSticker = panelView.findViewById(R.id.bt_sticker);
        btnColor = panelView.findViewById(R.id.bt_disk);
        btDone = panelView.findViewById(R.id.bt_done);
        btnBack = panelView.findViewById(R.id.btn_back);
        recycleStickerGroup = panelView.findViewById(R.id.recycle_group);
        colorRecycler = panelView.findViewById(R.id.color_recycler);
        viewPagerSticker = panelView.findViewById(R.id.viewpager_sticker);
        flSticker = panelView.findViewById(R.id.fl_sticker);
        rlDisk = panelView.findViewById(R.id.fl_disk);
        stickerLine = panelView.findViewById(R.id.sticker_line);
        colorLine = panelView.findViewById(R.id.color_line);
        rlColor = panelView.findViewById(R.id.rl_color);
        llPonit = panelView.findViewById(R.id.ll_point);

        // The sticker tab starts selected, matching onClick's rule that a tab only switches when
        // it is not already selected.
        btSticker.setSelected(true);
        btSticker.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        initSticker();
        initColor();

    }

    /**
     * Builds the color grid once: one adapter over the arranged FontFx list, a snap helper and a
     * page indicator that both use a page size of 5, and one dot per page in llPonit.
     */
    private void initColor() {

        List<FontFx> colors = TemplateManager.getInstance().getFontFxList();
        // The 5-by-2 GridSpec is the same shape used for every sticker group.
        List<FontFx> currentPageItems = ListPager.arrange(new GridSpec<FontFx>(5, 2), colors);
        // 设置适配器
        colorAdapter = new TextColorAdapter(currentPageItems);
        colorAdapter.setItemClickListener(this, context);
        colorRecycler.setAdapter(colorAdapter);

        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.CENTER,true);
        snapHelper.setPageSize(5);
        snapHelper.setEnableSnap(true);
        snapHelper.attachToRecyclerView(colorRecycler);

        colorRecycler.setHasFixedSize(true);

        PageIndicatorHelper indicatorHelper = new PageIndicatorHelper();
        indicatorHelper.setPageSize(5);
        indicatorHelper.attachTo(context, colorRecycler,2);
        // Stored under key 0 so initPanel can jump the color grid to a page.
        diskPageHelpers.put(0,indicatorHelper);

        // One dot per page reported by the helper, with the first highlighted; for example, a
        // pageCount of 3 gives three dots with dot 0 selected.
        int pageCount = indicatorHelper.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            ImageView point = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
            lp.setMargins(DisplayUtils.dpToPx(2),0,DisplayUtils.dpToPx(2),0);
            point.setLayoutParams(lp);
            if (i == 0){
                point.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
            }else {
                point.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
            }
            llPonit.addView(point);
        }

        indicatorHelper.setPageScrollListener(new PageScrollListener() {
            @Override
            public void onPageSelected(int maxXScrolledNum, int currentPageIndex, int maxXPageCount) {
                // The code subtracts one, treating currentPageIndex as one-based: index 2
                // highlights dot 1. A result outside the dot row leaves every dot unselected.
                updateSelectFlag(llPonit, currentPageIndex - 1);
            }

            @Override
            public void onPageScrollStateChanged(int flingPageCount) {

            }

            @Override
            public void onScrollLeft() {

            }

            @Override
            public void onScrollRight() {

            }
        });

    }

    /**
     * Loads the groups, fills the group tab and builds an empty page per group. Only group 0 gets
     * its adapter, snap helper, indicator and dots here, following the same steps
     * selectStickerGroup uses for later groups.
     */
    private void initSticker() {

        stickerGroupNames = new ArrayList<>();
        stickerGroupIcon = new ArrayList<>();
        stickerGroups = TemplateManager.getInstance().getStickerGroups();
        for (StickerGroup group : stickerGroups){
            stickerGroupIcon.add(group.defaultImg);
            stickerGroupNames.add(group.categoryName);
        }

        groupAdapter = new GroupAdapter(1,stickerGroupNames, stickerGroupIcon ,context);
        groupAdapter.setItemClickListener(this);
        recycleStickerGroup.setHasFixedSize(true);
        recycleStickerGroup.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        recycleStickerGroup.setAdapter(groupAdapter);

        // Each group gets a 132 dp grid and a 10 dp dot row pinned to bottom center, wrapped in a
        // RelativeLayout; the grid has no adapter until its group is first selected.
        for (StickerGroup group : stickerGroups){
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.dpToPx(132)));
            recyclerViews.add(recyclerView);


            LinearLayout linearLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,DisplayUtils.dpToPx(10));
            linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            llSpots.add(linearLayout);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(linearLayout);

            relativeLayouts.add(relativeLayout);

        }

        // get(0) throws on an empty group list. If group 0's stickers are null, returning here
        // also skips setting the ViewPager adapter and listener below.
        List<Sticker> stickers = stickerGroups.get(0).stickers;
        if (stickers == null){

            return;
        }

        List<Sticker> currentPageItems = ListPager.arrange(new GridSpec<Sticker>(5, 2), stickers);
        stickerAdapter =  new StickerAdapter(currentPageItems, stickerGroups.get(0).categoryName,context);
        stickerAdapter.setItemClickListener(this);
        recyclerViews.get(0).setAdapter(stickerAdapter);
        stickerAdapters.put(0,stickerAdapter);


        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.CENTER,false);
        snapHelper.setPageSize(5);
        snapHelper.setEnableSnap(true);
        snapHelper.attachToRecyclerView(recyclerViews.get(0)); //设置给recyclerView

        recyclerViews.get(0).setHasFixedSize(true);

        PageIndicatorHelper indicatorHelper = new PageIndicatorHelper();
        indicatorHelper.setPageSize(5);
        indicatorHelper.attachTo(context, recyclerViews.get(0),2);
        stickerPageHelpers.put(0,indicatorHelper);

        int pageCount = indicatorHelper.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            ImageView point = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
            lp.setMargins(DisplayUtils.dpToPx(2),0,DisplayUtils.dpToPx(2),0);
            point.setLayoutParams(lp);
            if (i == 0){
                point.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
            }else {
                point.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
            }
            llSpots.get(0).addView(point);
        }

        indicatorHelper.setPageScrollListener(new PageScrollListener() {
            @Override
            public void onPageSelected(int maxXScrolledNum, int currentPageIndex, int maxXPageCount) {
                updateSelectFlag(llSpots.get(0), currentPageIndex - 1);
            }

            @Override
            public void onPageScrollStateChanged(int flingPageCount) {

            }

            @Override
            public void onScrollLeft() {

            }

            @Override
            public void onScrollRight() {

            }
        });

        // Keeps up to five pages on each side of the current one attached to the pager.
        viewPagerSticker.setOffscreenPageLimit(5);

        // Pages are the prebuilt wrappers, one per group. destroyItem only detaches a wrapper from
        // the container and leaves it in relativeLayouts, so instantiateItem can attach the same
        // view again.
        viewPagerSticker.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject( View arg0,  Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return recyclerViews.size();
            }

            @Override
            public void destroyItem( ViewGroup container, int position,  Object object) {
                container.removeView((RelativeLayout)object);
            }

            @Override
            public RelativeLayout instantiateItem( ViewGroup container, int position) {
                RelativeLayout relativeLayout = relativeLayouts.get(position);
                container.addView(relativeLayout);
                return relativeLayout;
            }
        });

        viewPagerSticker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // selectStickerGroup runs first so the new group's indicator exists before the
                // setPage calls below use it.
                selectStickerGroup(position);

                // Only the previous and new grids change visibility; stickerLastCurrent starts at
                // 0, the first group.
                recyclerViews.get(stickerLastCurrent).setVisibility(View.GONE);
                recyclerViews.get(position).setVisibility(View.VISIBLE);


                // After a swipe, a group entered going forward opens at its first page and one
                // entered going backward opens at its last. For example, moving from group 3 back
                // to group 2, which has 3 pages, sets page 2 and highlights dot 2.
                if (stickerScroll){
                    if (stickerLastCurrent < position){
                        stickerPageHelpers.get(position).setPage(0);

                        if (position < llSpots.size() && llSpots.get(position) != null){
                            updateSelectFlag(llSpots.get(position), 0);
                        }
                    }else if (stickerLastCurrent > position){
                        int pageCount = stickerPageHelpers.get(position).getPageCount();

                        stickerPageHelpers.get(position).setPage(pageCount - 1);

                        if (position < llSpots.size() && llSpots.get(position) != null){
                            updateSelectFlag(llSpots.get(position), pageCount - 1);
                        }
                    }
                }else {
                    // A tab click or an initPanel reset clears stickerScroll beforehand, so the
                    // group opens at page 0 whichever way the pager moved.
                    stickerPageHelpers.get(position).setPage(0);
                    if (position < llSpots.size() && llSpots.get(position) != null){
                        updateSelectFlag(llSpots.get(position), 0);
                    }
                }

                // The flag is reset after every page change, so only the change that directly
                // follows a tab click or reset gets the page-0 handling.
                stickerScroll = true;
                stickerLastCurrent = position;

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Group 0's adapter is the current one until the pager selects another group.
        stickerAdapter = stickerAdapters.get(0);
    }

    /**
     * Highlights the group tab and, on the first visit only, builds the group's adapter, snap
     * helper, indicator and dots. It then makes that adapter current and redraws it. A revisited
     * group keeps its existing adapter, helper and dots, so dots are not added twice.
     */
    private void selectStickerGroup(int position) {
        groupAdapter.setSelectPos(position);
        recycleStickerGroup.scrollToPosition(position);
        if (recyclerViews.get(position).getAdapter() == null){
            List<Sticker> group = stickerGroups.get(position).stickers;
            List<Sticker> currentPageItems = ListPager.arrange(new GridSpec<Sticker>(5, 2), group);
            StickerAdapter adapter = new StickerAdapter(currentPageItems, stickerGroups.get(position).categoryName,context);
            adapter.setItemClickListener(this);
            recyclerViews.get(position).setAdapter(adapter);
            stickerAdapters.put(position,adapter);


            GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.CENTER,true);
            snapHelper.setPageSize(5);
            snapHelper.setEnableSnap(true);
            snapHelper.attachToRecyclerView(recyclerViews.get(position)); //设置给recyclerView

            recyclerViews.get(position).setHasFixedSize(true);

            PageIndicatorHelper indicatorHelper = new PageIndicatorHelper();
            indicatorHelper.setPageSize(5);
            indicatorHelper.attachTo(context, recyclerViews.get(position),2);
            stickerPageHelpers.put(position,indicatorHelper);

            int pageCount = indicatorHelper.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                ImageView point = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
                lp.setMargins(DisplayUtils.dpToPx(2),0,DisplayUtils.dpToPx(2),0);
                point.setLayoutParams(lp);
                if (i == 0){
                    point.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
                }else {
                    point.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
                }
                llSpots.get(position).addView(point);
            }

            indicatorHelper.setPageScrollListener(new PageScrollListener() {
                @Override
                public void onPageSelected(int maxXScrolledNum, int currentPageIndex, int maxXPageCount) {
                    // The listener captures position, so each group's page changes update only
                    // that group's dot row.
                    updateSelectFlag(llSpots.get(position), currentPageIndex - 1);
                }

                @Override
                public void onPageScrollStateChanged(int flingPageCount) {

                }

                @Override
                public void onScrollLeft() {

                }

                @Override
                public void onScrollRight() {

                }
            });

        }
        // After the block the map has an entry for position, either just built or kept from an
        // earlier visit.
        stickerAdapter = stickerAdapters.get(position);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights the dot at position and resets the others, skipping children that are not
     * ImageViews. A position outside the row, such as -1, leaves every dot unselected.
     */
    private void updateSelectFlag(LinearLayout linearLayout,int position){

        for (int i = 0; i < linearLayout.getChildCount(); i++){
            View view = linearLayout.getChildAt(i);
            if (view instanceof ImageView){
                ImageView imageView = (ImageView) view;
                if (i == position){
                    imageView.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
                }else {
                    imageView.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
                }
            }
        }
    }

    /**
     * Slides the sheet down by 222 dp over 500 ms and reports back, without the purchase checks
     * that hideStickerEditPanel makes.
     */
    public void backFrameStickerEditPanel(){
        isShow = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(0f),DisplayUtils.dpToPx(222f));
        objectAnimator.setDuration(500).start();

        if (callback != null){
            callback.onStickerEditBack();
        }
    }

    /**
     * When isCancel is false and the chosen group is locked or the chosen material is a VIP font,
     * returns false and keeps the sheet up. The group check runs first, so at most one purchase
     * request is made per call. Otherwise it slides the sheet down, reports onStickerEditHide and
     * returns true.
     */
    public boolean hideStickerEditPanel(boolean isCancel){
        if (!isCancel){
            if (HighlightVipChecks.isHighlightStoreLocked(stickerGroup)){
                if (callback != null){
                    // The product id is the group name for a locked group, or "FontFX" for a VIP
                    // font.
                    callback.onePurchase(stickerGroup, Type.STICKER);
                }
                return false;
            }
            if (HighlightVipChecks.isVipFont(materialName)){
                if (callback != null){
                    callback.onePurchase("FontFX",Type.OTHER);
                }
                return false;
            }
        }
        isShow = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(0f),DisplayUtils.dpToPx(222f));
        objectAnimator.setDuration(500).start();
        if (callback != null){
            callback.onStickerEditHide();
        }

        return true;
    }

    /**
     * With a null sticker view, resets the sheet to group 0, page 0 and no selection. Otherwise it
     * restores the tab, group, sticker and color stored in the view's element.
     */
    public void initPanel(HighlightOKStickerView currentStickerView, boolean showDisk){
        //初始化
        if (currentStickerView == null){
            // Any exception in the reset steps is caught and ignored, and the steps after the
            // throwing one do not run.
            try {
                for (StickerAdapter adapter : stickerAdapters.values()){
                    adapter.setSelectName(null);
                }
                stickerAdapter = stickerAdapters.get(0);
                stickerAdapter.notifyDataSetChanged();
                stickerPageHelpers.get(0).setPage(0);
                diskPageHelpers.get(0).setPage(0);
                colorAdapter.setSelectName(null);
                colorAdapter.notifyDataSetChanged();
                selectStickerGroup(0);
                // Cleared just before setCurrentItem so that, if the page changes, onPageSelected
                // opens group 0 at its first page.
                stickerScroll = false;
                viewPagerSticker.setCurrentItem(0);

                // callOnClick runs onClick for the sticker tab, switching to it if the color tab
                // was showing.
                btSticker.callOnClick();
                rlColor.setVisibility(View.GONE);

                materialName = null;
                stickerGroup = null;
            }catch (Exception exception){

            }
            return;
        }

        // The sticker view's content must be a HighlightStickerImageView for this cast.
        HighlightStickerElement element = ((HighlightStickerImageView)currentStickerView.getContentView()).stickerElement;

       if (element != null){
           stickerGroup = element.stickerGroup;
           materialName = element.materialName;

           // Looks for a sticker whose image name matches the element's sticker name, ignoring
           // case, in each group whose name matches the element's group; the last match wins. If
           // none is found, the method returns before touching tabs or selections, though
           // stickerGroup and materialName are already updated.
           Sticker selectSticker = null;
           for (StickerGroup group : stickerGroups){
               if (group.categoryName.equalsIgnoreCase(stickerGroup)){
                   for (Sticker sticker : group.stickers){
                       if (sticker.stickerImage.equalsIgnoreCase(element.stickerName)){
                           selectSticker = sticker;
                       }
                   }
               }
           }

           if (selectSticker == null){
               return;
           }
           // A sticker without color hides the color row and forces the sticker tab; otherwise the
           // row is shown.
           if (selectSticker.noColor){
               btSticker.callOnClick();
               rlColor.setVisibility(View.GONE);
           }else {
               rlColor.setVisibility(View.VISIBLE);
           }

           // showDisk also forces the sticker tab, then greys the color tab's text.
           if (showDisk){
               btSticker.callOnClick();
               btnColor.setTextColor(Color.parseColor("#cccccc"));
           }

           //贴纸分类选择
           int stickerGroupIndex = 0;
           // selectGroup returns the group's index; with an empty group name, index 0 is kept.
           if (!TextUtils.isEmpty(stickerGroup)){
               stickerGroupIndex = groupAdapter.selectGroup(stickerGroup);
           }
           //贴纸选择
           if (element.stickerName != null){
               // Other groups' selections are cleared; stickerAdapter is whichever adapter is
               // current at this point.
               for (StickerAdapter adapter : stickerAdapters.values()){
                   if (adapter != stickerAdapter){
                       adapter.setSelectName(null);
                   }
               }

               int stickerIndex = stickerAdapter.setSelectSticker(element.stickerName);
               if (stickerIndex != -1 && stickerGroupIndex != -1){
                   // The page is the index divided by ten, the cells in one 5-by-2 page: sticker
                   // index 23 lands on page 2. An indicator must already exist for
                   // stickerGroupIndex.
                   stickerPageHelpers.get(stickerGroupIndex).setPage(stickerIndex / 10);
               }
           }

           colorAdapter.setSelectName(null);
           // Only types 201, 200 and 202 get handling; any other type just keeps the color
           // selection cleared above. For 201 the color page is found the same way, so color index
           // 15 gives page 1.
           if (element.type == 201 && !TextUtils.isEmpty(element.materialName)){
               int colorIndex = colorAdapter.selectTextColor(element.materialName);
               if (colorIndex != -1 && stickerGroupIndex != -1){
                   diskPageHelpers.get(0).setPage(colorIndex / 10);
               }
           }else if (element.type == 200){
               diskPageHelpers.get(0).setPage(0);
               colorAdapter.setSelectName(null);
               colorAdapter.notifyDataSetChanged();
           }else if (element.type == 202){
               diskPageHelpers.get(0).setPage(0);
               colorAdapter.setSelectName(null);
               colorAdapter.notifyDataSetChanged();
           }
       }
    }

    @Override
    public void itemClick(int position, ItemType type) {
        if (type == ItemType.STICKER_GROUP){
            stickerScroll = false;
            viewPagerSticker.setCurrentItem(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_done:{
                // A false result means a purchase was requested and the sheet stays up.
                if (hideStickerEditPanel(false) == false){
                    return;
                }
                break;
            }
            case R.id.btn_back:{
                backFrameStickerEditPanel();
                break;
            }
            case R.id.bt_sticker:{
                if (!btSticker.isSelected()){
                    btSticker.setSelected(true);
                    btnColor.setSelected(false);
                    flSticker.setVisibility(View.VISIBLE);
                    rlDisk.setVisibility(View.GONE);
                    btSticker.setTextColor(Color.parseColor("#4d4d4d"));
                    btnColor.setTextColor(Color.parseColor("#cccccc"));
                    stickerLine.setVisibility(View.VISIBLE);
                    colorLine.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case R.id.bt_disk: {
                if (!btnColor.isSelected()){
                    btnColor.setSelected(true);
                    btSticker.setSelected(false);
                    flSticker.setVisibility(View.GONE);
                    rlDisk.setVisibility(View.VISIBLE);
                    btnColor.setTextColor(Color.parseColor("#4d4d4d"));
                    btSticker.setTextColor(Color.parseColor("#cccccc"));
                    stickerLine.setVisibility(View.INVISIBLE);
                    colorLine.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

    }

    @Override
    public void onClickStickerItem(Sticker sticker, String group,boolean isRefreshThumbnailBitmap) {

        //其它分类取消选中
        for (StickerAdapter adapter : stickerAdapters.values()){
            if (adapter != stickerAdapter){
                adapter.setSelectName(null);
            }
        }

        if (stickerAdapter != null && !isRefreshThumbnailBitmap){
            stickerAdapter.setSelectName(sticker.stickerImage);
            stickerAdapter.notifyDataSetChanged();
        }

        // The group comes from the current adapter, not from the group argument.
        stickerGroup = stickerAdapter.getStickerGroup();
        // A sticker without color drops materialName, so the VIP-font check no longer applies to
        // the earlier color, and clears the color selection with an empty name.
        if (sticker.noColor){
            materialName = null;
            if (colorAdapter != null){
                colorAdapter.setSelectName("");
                colorAdapter.notifyDataSetChanged();
            }
        }
        callback.onStickerClick(sticker,stickerGroup,isRefreshThumbnailBitmap);
        // Tab and color-row changes are skipped for a thumbnail refresh, as is the selection step
        // above.
        if (!isRefreshThumbnailBitmap){
            if (sticker.noColor){
                rlColor.setVisibility(View.GONE);
                btSticker.callOnClick();
            }else {
                rlColor.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClickTextColor(FontFx fx,boolean isStickerColor, boolean isVip) {
        if (callback != null){
            if (isStickerColor){
                callback.onSelectStickerColor(Color.parseColor("#" + fx.fx));
                materialName = fx.fx;
            }else {
                if (!isVip){
                    materialName = fx.fx;
                }
                callback.onSelectMaterail(fx,isVip);
            }

        }

    }

    /**
     * Records fxName as the chosen material and marks it in the color grid; does nothing if
     * colorAdapter is null.
     */
    public void updateSelectStickerFxUI(String fxName){
        if (colorAdapter != null){
            materialName = fxName;
            colorAdapter.setSelectName(fxName);
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only redraws the color grid.
     */
    public void updateStickerFxUI(String stickerName){
        if (colorAdapter != null){
            colorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageChange(int index) {

    }

    /**
     * Redraws the color grid and group tabs but not the sticker grids, which
     * updateStickerDownloadState covers.
     */
    public void refresh(){
        if (colorAdapter != null){
            colorAdapter.notifyDataSetChanged();
        }
        if (groupAdapter != null){
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws only the sticker adapters created so far; groups not yet visited build fresh
     * adapters when first selected.
     */
    public void updateStickerDownloadState(){
        for (StickerAdapter adapter : stickerAdapters.values()){
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Slides the sheet up from 222 dp to 0 over 500 ms, the reverse of the slide-down methods,
     * then sets isShow and loads the state of currentStickerView through initPanel.
     */
    public void showStickerEditPanel(HighlightOKStickerView currentStickerView,boolean showDisk){

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,DisplayUtils.dpToPx(222f), DisplayUtils.dpToPx(0f));
        objectAnimator.setDuration(500).start();

        isShow = true;
        initPanel(currentStickerView,showDisk);
    }

    /**
     * Events the panel reports to its host.
     */
    public interface StickerEditPanelCallback{
        void onStickerEditHide();
        void onStickerEditBack();
        void showStickerColorSelect();
        /**
         * isRefreshThumbnailBitmap passes through from the adapter; when it is true, the panel
         * leaves its own selection and tabs unchanged.
         */
        void onStickerClick(Sticker sticker, String stickerGroup,boolean isRefreshThumbnailBitmap);

        /**
         * An int color parsed from the chosen FontFx hex string.
         */
        void onSelectStickerColor(int color);

        void onSelectMaterail(FontFx fx,boolean isVip);

        /**
         * productId is a sticker group name sent with STICKER, or "FontFX" sent with OTHER.
         */
        void onePurchase(String productId, Type type);

    }

    /**
     * Kind of purchase passed with onePurchase.
     */
    public enum Type{
        STICKER,
        FRAME,
        OTHER;
    }
}
