/*
 * Drives a bottom editing panel for a highlight frame sticker. It has a sticker tab that pages
 * through sticker groups and a color tab that lists color and effect entries. The constructor
 * inflates the panel into the given editor view and builds both tabs; the group strip, the
 * ViewPager and each group's horizontal grid are kept in step through selectStickerGroup and the
 * pager's page listener, while rows of dots mirror each grid's current page.
 * showFrameStickerEditPanel slides the panel in and syncs its selections to the edited sticker
 * through initPanel, and taps on stickers, colors and the done and back buttons are reported
 * through StickerFramePanelCallback. The stickerGroup and materialName fields record the chosen
 * group and effect so that closing with done can first ask for a purchase.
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
 * Registered as the listener for its own buttons, the group strip, the sticker grids and the color
 * grid, so every tap inside the panel arrives at this one object.
 */
public class StickerFrameEditPanel implements View.OnClickListener, ItemClickListener, PagingScrollHelper.PageScrollCallback, StickerAdapter.StickerAdapterCallback, TextColorAdapter.OnClickTextColorCallback {

    private RelativeLayout rlColor;
    private TextView btSticker;
    private TextView btnColor;
    private ImageView btDone;
    private RecyclerView recycleStickerGroup;
    private GroupAdapter groupAdapter;
    /**
     * Set true by showFrameStickerEditPanel and false by both closing methods; nothing in this
     * class reads it.
     */
    public boolean isShow = false;
    private RelativeLayout panelView;
    private Context context;
    private RecyclerView colorRecycler;
    private TextColorAdapter colorAdapter;
    private StickerAdapter stickerAdapter;
    /**
     * Parallel lists indexed by sticker group in the order of stickerGroups: each group's grid,
     * its row of page dots, and the RelativeLayout the ViewPager shows as that group's page. All
     * three are filled for every group up front, while grid adapters are attached lazily.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    private List<LinearLayout> llSpots = new ArrayList<>();
    private List<RelativeLayout> relativeLayouts = new ArrayList<>();
    /**
     * Keyed by group index; a key exists only once that group's grid has been built, in
     * initSticker for group 0 or in selectStickerGroup for the rest.
     */
    private Map<Integer, PageIndicatorHelper> stickerPageHelpers = new HashMap<>();
    /**
     * Index of the group the pager showed before the latest page change; onPageSelected compares
     * it with the new position to tell the direction of a swipe.
     */
    private int stickerLastCurrent = 0;
    /**
     * True for a finger swipe. It is set false just before a programmatic setCurrentItem so the
     * next onPageSelected opens the new group on its first page instead of choosing a page by
     * direction, and onPageSelected sets it back to true.
     */
    private boolean stickerScroll = true;
    /**
     * Holds only key 0, the page helper of the single color grid.
     */
    private Map<Integer, PageIndicatorHelper> diskPageHelpers = new HashMap<>();
    private int diskLastCurrent = 0;
    private boolean diskScroll = true;
    private StickerFramePanelCallback callback;
    private FrameLayout flSticker;
    private RelativeLayout flDisk;
    private LinearLayout llPonit;
    private View stickerLine, colorLine;
    private List<StickerGroup> stickerGroups;
    private List<String> stickerGroupName;
    private List<String> stickerGroupIcon;
    private ImageView btnBack;
    private ViewPager viewPagerSticker;
    /**
     * Same keys as stickerPageHelpers: an adapter exists only for groups whose grid has been
     * built.
     */
    private Map<Integer, StickerAdapter> stickerAdapters = new HashMap<>();

    /**
     * Category name of the sticker last chosen or loaded, checked on done against the locked-store
     * rule; null after a reset.
     */
    private String stickerGroup;
    /**
     * Effect name last chosen from the color tab, checked on done against the VIP font rule;
     * cleared when a plain color or a sticker without color is chosen.
     */
    public String materialName;


    private void selectMaterailGroup(int position) {
    }

    /**
     * Events the panel sends to its host: closing by done or back, sticker and color choices, and
     * purchase requests raised when done is pressed on locked content.
     */
    public interface StickerFramePanelCallback {
        void onHideFrameEditPanel();

        void onBackFrameEditPanel();

        void onFrameClick(Sticker sticker, String categoryName, boolean isCustomGIF);

        void onFrameFxChange(FontFx fontFx, boolean isNone);

        void onFrameColorChange(int color);

        void onePurchase(String materialGroupName, StickerEditPanel.Type fontExternal);
    }

    /**
     * Inflates the panel layout into editView, pinned to the bottom at full width and panelHeight
     * pixels tall, then wires the tab and action buttons and builds both tabs.
     */
    public StickerFrameEditPanel(RelativeLayout editView, int panelHeight, StickerFramePanelCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        // Inflated with no parent, so editView.addView supplies default RelativeLayout params;
        // that is why the cast to RelativeLayout.LayoutParams below holds.
        this.panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_highlight_frame_edit_view, null, false);
        editView.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = panelHeight;
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        // Setting a click listener makes the panel background clickable, so taps on empty panel
        // area reach onClick's default branch instead of the editor beneath.
        panelView.setOnClickListener(this);

        rlColor = (RelativeLayout) panelView.findViewById(R.id.rl_color);
        btSticker = (TextView) panelView.findViewById(R.id.bt_sticker);
        btnColor = (TextView) panelView.findViewById(R.id.bt_disk);
        btDone = (ImageView) panelView.findViewById(R.id.bt_done);
        recycleStickerGroup = (RecyclerView) panelView.findViewById(R.id.recycle_group);
        viewPagerSticker = (ViewPager) panelView.findViewById(R.id.viewpager_sticker);
        flSticker = (FrameLayout) panelView.findViewById(R.id.fl_sticker);
        flDisk = (RelativeLayout) panelView.findViewById(R.id.fl_disk);
        btnBack = (ImageView) panelView.findViewById(R.id.btn_back);
        colorRecycler = (RecyclerView) panelView.findViewById(R.id.color_recycler);
        stickerLine = panelView.findViewById(R.id.sticker_line);
        colorLine = panelView.findViewById(R.id.color_line);
        llPonit = (LinearLayout) panelView.findViewById(R.id.ll_point);


        // The sticker tab starts selected, so a first tap on it does nothing in onClick until the
        // color tab has been chosen.
        btSticker.setSelected(true);
        btSticker.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        initSticker();

        initColor();

    }

    /**
     * Builds the single grid of colors and effects from the template manager's FontFx list,
     * together with its page dots. The page helper is stored under key 0 of diskPageHelpers, which
     * initPanel uses to jump to the page of a chosen entry.
     */
    private void initColor() {
        List<FontFx> fontFxes = TemplateManager.getInstance().getFontFxList();
        // reorder items so that a horizontal grid shows pages of 5 columns x 2 rows
        List<FontFx> stickerList = ListPager.arrange(new GridSpec<FontFx>(5, 2), fontFxes);
        colorAdapter = new TextColorAdapter(stickerList);
        colorAdapter.setItemClickListener(this, context);
        colorRecycler.setAdapter(colorAdapter);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.CENTER, true);
        snapHelper.setPageSize(5);
        snapHelper.setEnableSnap(true);
        snapHelper.attachToRecyclerView(colorRecycler);
        colorRecycler.setHasFixedSize(true);

        PageIndicatorHelper pageHelper = new PageIndicatorHelper();
        pageHelper.setPageSize(5);
        pageHelper.attachTo(context, colorRecycler, 2);
        diskPageHelpers.put(0, pageHelper);
        int pageCount = pageHelper.getPageCount();
        // One 5dp dot per page with 2dp on each side, the first drawn as selected. The count is
        // read right after attaching, so the number of dots is fixed here; updateSelectFlag moves
        // the selection later.
        for (int j = 0; j < pageCount; j++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(5.0F));
            indicatorParams.setMargins(DisplayUtils.dpToPx(2.0F), 0, DisplayUtils.dpToPx(2.0F), 0);
            imageView.setLayoutParams(indicatorParams);
            if (j == 0) {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
            } else {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
            }
            llPonit.addView(imageView);
        }

        pageHelper.setPageScrollListener(new PageScrollListener() {
            @Override
            public void onPageSelected(int position, int pageNumber, int total) {
                // pageNumber is used as 1-based: page 2 lights the dot at child index 1.
                updateSelectFlag(llPonit, pageNumber - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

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
     * Reads all sticker groups and feeds their names and icons to the group strip. It prebuilds an
     * empty page for every group, fully builds only group 0's grid, then installs the ViewPager
     * adapter and listener. Needs at least one group, since group 0 is read without a size check.
     */
    private void initSticker() {
        stickerGroups = TemplateManager.getInstance().getStickerGroups();
        stickerGroupName = new ArrayList<>();
        stickerGroupIcon = new ArrayList<>();
        // Icons and names are added in the same order, so index i of either list refers to
        // stickerGroups.get(i).
        for (StickerGroup stickerGroup : stickerGroups) {
            stickerGroupIcon.add(stickerGroup.defaultImg);
            stickerGroupName.add(stickerGroup.categoryName);
        }

        groupAdapter = new GroupAdapter(4, stickerGroupName, stickerGroupIcon, context);
        groupAdapter.setItemClickListener(this);
        recycleStickerGroup.setHasFixedSize(true);
        recycleStickerGroup.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recycleStickerGroup.setAdapter(groupAdapter);

        // Each group page is a RelativeLayout holding a 132dp-high grid and a 10dp-high dot row
        // centered at its bottom; all three views go into the parallel lists at the group's index.
        for (StickerGroup stickerGroup : stickerGroups) {
            RecyclerView childRecylerView = new RecyclerView(context);
            childRecylerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(132.0F)));
            recyclerViews.add(childRecylerView);
            LinearLayout childLinearLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(10.0F));
            linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            childLinearLayout.setLayoutParams(linearParams);
            childLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            llSpots.add(childLinearLayout);
            RelativeLayout rlSticker = new RelativeLayout(context);
            rlSticker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rlSticker.addView(childRecylerView);
            rlSticker.addView(childLinearLayout);
            relativeLayouts.add(rlSticker);
        }

        List<Sticker> initStickers = stickerGroups.get(0).stickers;
        // When group 0 has no sticker list the method stops here, before the ViewPager gets an
        // adapter or listener and before stickerAdapter is set.
        if (initStickers == null) {
            return;
        }
        // Same 5 x 2 arrangement as the color grid, so 10 stickers fill one page.
        List<Sticker> stickers = ListPager.arrange(new GridSpec<Sticker>(5, 2), initStickers);
        StickerAdapter childStickerAdapter = new StickerAdapter(stickers, stickerGroups.get(0).categoryName, context);
        childStickerAdapter.setItemClickListener(this);
        recyclerViews.get(0).setAdapter(childStickerAdapter);
        stickerAdapters.put(0, childStickerAdapter);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.CENTER, false);
        snapHelper.setPageSize(5);
        snapHelper.setEnableSnap(true);
        snapHelper.attachToRecyclerView(recyclerViews.get(0));
        recyclerViews.get(0).setHasFixedSize(true);

        // Group 0's page helper must be registered here because onPageSelected and initPanel look
        // it up by index without a null check.
        PageIndicatorHelper pageHelper = new PageIndicatorHelper();
        pageHelper.setPageSize(5);
        pageHelper.attachTo(context, recyclerViews.get(0), 2);
        stickerPageHelpers.put(0, pageHelper);

        int pageCount = pageHelper.getPageCount();

        for (int j = 0; j < pageCount; j++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(5.0F));
            indicatorParams.setMargins(DisplayUtils.dpToPx(2.0F), 0, DisplayUtils.dpToPx(2.0F), 0);
            imageView.setLayoutParams(indicatorParams);
            if (j == 0) {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
            } else {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
            }
            llSpots.get(0).addView(imageView);
        }

        pageHelper.setPageScrollListener(new PageScrollListener() {
            @Override
            public void onPageSelected(int position, int pageNumber, int total) {
                // Dot updates for group 0 always target llSpots index 0, the row that belongs to
                // this helper.
                updateSelectFlag(llSpots.get(0), pageNumber - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onScrollLeft() {

            }

            @Override
            public void onScrollRight() {

            }
        });

        // Keeps up to five pages on each side of the current one attached, so nearby group pages
        // keep their views while the user swipes.
        viewPagerSticker.setOffscreenPageLimit(5);
        // The pager only shows the group pages prebuilt above; it never creates views itself.
        viewPagerSticker.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int arg1, Object object) {
                // Removing the page from the container leaves it in relativeLayouts, so
                // instantiateItem later re-adds the same view with its grid, adapter and dots
                // intact.
                RelativeLayout rl = (RelativeLayout) object;
                container.removeView(rl);
            }

            @Override
            public int getCount() {
                return recyclerViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // The page object returned by instantiateItem is the view itself, so identity is
                // the match.
                return arg0 == arg1;
            }

            @Override
            public RelativeLayout instantiateItem(ViewGroup container, int position) {
                RelativeLayout rl = relativeLayouts.get(position);
                container.addView(rl);
                return rl;
            }
        });

        viewPagerSticker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // selectStickerGroup runs first because it builds the grid and page helper for a
                // group opened for the first time; without it the stickerPageHelpers lookups below
                // would return null.
                selectStickerGroup(position);
                // Only the new group's grid and dots stay visible; the previous group's are hidden
                // using the index saved in stickerLastCurrent.
                recyclerViews.get(stickerLastCurrent).setVisibility(View.GONE);
                recyclerViews.get(position).setVisibility(View.VISIBLE);
                llSpots.get(stickerLastCurrent).setVisibility(View.GONE);
                llSpots.get(position).setVisibility(View.VISIBLE);
                // when swiping back from a later group, land on that group's last page
                if (stickerScroll) {
                    // Example: moving from group 1 to 2 sets page 0 and lights dot 0, while moving
                    // from group 3 to a group 2 with 4 pages sets page 3 and lights dot 3.
                    if (stickerLastCurrent < position) {
                        stickerPageHelpers.get(position).setPage(0);
                        if (position < llSpots.size() && llSpots.get(position) != null) {
                            updateSelectFlag(llSpots.get(position), 0);
                        }
                    } else if (stickerLastCurrent > position) {
                        stickerPageHelpers.get(position).setPage(stickerPageHelpers.get(position).getPageCount() - 1);
                        if (position < llSpots.size() && llSpots.get(position) != null) {
                            updateSelectFlag(llSpots.get(position), stickerPageHelpers.get(position).getPageCount() - 1);
                        }
                    }
                } else {
                    // A programmatic change always starts at page 0 and dot 0, whatever the
                    // direction.
                    stickerPageHelpers.get(position).setPage(0);
                    if (position < llSpots.size() && llSpots.get(position) != null) {
                        updateSelectFlag(llSpots.get(position), 0);
                    }
                }
                // Reset so later finger swipes use the direction rule again.
                stickerScroll = true;
                stickerLastCurrent = position;
            }
        });

        // Group 0's adapter is the current one until another group is selected.
        stickerAdapter = stickerAdapters.get(0);
    }

    /**
     * Marks the group in the strip, scrolls the strip to it and makes that group's adapter
     * current. If the group has not been opened, it first builds its grid, snap helper, page
     * helper and dots. It is called both from the pager listener and from itemClick, so a second
     * call for the same group only redraws.
     */
    private void selectStickerGroup(int position) {
        groupAdapter.setSelectPos(position);
        recycleStickerGroup.scrollToPosition(position);
        // the sticker pages of a group are built lazily on first selection
        if (recyclerViews.get(position).getAdapter() == null) {
            List<Sticker> initStickers = stickerGroups.get(position).stickers;
            List<Sticker> stickers = ListPager.arrange(new GridSpec<Sticker>(5, 2), initStickers);
            StickerAdapter childStickerAdapter = new StickerAdapter(stickers, stickerGroups.get(position).categoryName, context);
            childStickerAdapter.setItemClickListener(this);
            recyclerViews.get(position).setAdapter(childStickerAdapter);
            stickerAdapters.put(position, childStickerAdapter);
            GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.CENTER, true);
            snapHelper.setPageSize(5);
            snapHelper.setEnableSnap(true);
            snapHelper.attachToRecyclerView(recyclerViews.get(position));
            recyclerViews.get(position).setHasFixedSize(true);

            PageIndicatorHelper pageHelper = new PageIndicatorHelper();
            pageHelper.setPageSize(5);
            pageHelper.attachTo(context, recyclerViews.get(position), 2);
            // Stored here so the page lookups in the pager listener find it right after this
            // method returns.
            stickerPageHelpers.put(position, pageHelper);
            int pageCount = pageHelper.getPageCount();

            for (int j = 0; j < pageCount; j++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(5.0F));
                indicatorParams.setMargins(DisplayUtils.dpToPx(2.0F), 0, DisplayUtils.dpToPx(2.0F), 0);
                imageView.setLayoutParams(indicatorParams);
                if (j == 0) {
                    imageView.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
                } else {
                    imageView.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
                }
                llSpots.get(position).addView(imageView);
            }

            pageHelper.setPageScrollListener(new PageScrollListener() {
                @Override
                public void onPageSelected(int index, int pageNumber, int total) {
                    // position is the group index captured from this call, so each helper updates
                    // only its own group's dots.
                    updateSelectFlag(llSpots.get(position), pageNumber - 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onScrollLeft() {

                }

                @Override
                public void onScrollRight() {

                }
            });

        }
        // stickerAdapter ends pointing at the selected group's adapter; initPanel and
        // onClickStickerItem rely on it to tell the current group from the others.
        stickerAdapter = stickerAdapters.get(position);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Lights the dot at pageIndex and resets the rest. Children that are not ImageViews are
     * skipped but still take up an index, and an index outside the row, such as -1, leaves every
     * dot unselected.
     */
    private void updateSelectFlag(LinearLayout linearLayout, int pageIndex) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (!(view instanceof ImageView)) {
                continue;
            }
            ImageView iv = (ImageView) view;

            if (i == pageIndex) {
                iv.setBackground(context.getResources().getDrawable(R.drawable.item_piont_select));
            } else {
                iv.setBackground(context.getResources().getDrawable(R.drawable.item_piont_def));
            }
        }
    }

    /**
     * Slides the panel 222dp down over 500 ms and tells the host it was left with back; unlike
     * hideFrameStickerEditPanel it does no purchase check.
     */
    public void backFrameStickerEditPanel() {
        isShow = false;
        ObjectAnimator panelAnim = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(0.0F), DisplayUtils.dpToPx(222.0F));
        panelAnim.setDuration(500);
        panelAnim.start();
        if (callback != null) {
            callback.onBackFrameEditPanel();
        }
    }

    /**
     * Closes the panel like backFrameStickerEditPanel but reports onHideFrameEditPanel. Unless
     * force is true, it returns false without closing when the chosen content needs a purchase.
     */
    public boolean hideFrameStickerEditPanel(boolean force) {
        if (!force) {
            // The group lock is checked before the effect, so when both are locked the host gets a
            // request for the sticker group only.
            if (HighlightVipChecks.isHighlightStoreLocked(stickerGroup)) {
                if (callback != null)
                    callback.onePurchase(stickerGroup, StickerEditPanel.Type.FRAME);
                return false;
            }

            if (HighlightVipChecks.isVipFont(materialName)) {
                if (callback != null)
                    callback.onePurchase("FontFX", StickerEditPanel.Type.OTHER);
                return false;
            }
        }

        isShow = false;
        // Slides from translationY 0 to 222dp; showFrameStickerEditPanel animates the reverse
        // range, so both must use the same distance to meet.
        ObjectAnimator panelAnim = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(0.0F), DisplayUtils.dpToPx(222.0F));
        panelAnim.setDuration(500);
        panelAnim.start();
        if (callback != null) {
            callback.onHideFrameEditPanel();
        }

        return true;
    }

    /**
     * Syncs both tabs to the sticker being edited. With no sticker it clears every selection and
     * returns to group 0, page 0 and the sticker tab. With a sticker it finds the matching
     * Sticker, opens its group and page, and restores the color or effect selection.
     */
    public void initPanel(HighlightOKStickerView stickerView, boolean showLastTab) {
        if (stickerView == null) {
            try {
                // Clearing the names on every built adapter, not only the current one, keeps an
                // old selection from showing when another group is opened.
                for (StickerAdapter stickerAdapter : stickerAdapters.values()) {
                    stickerAdapter.setSelectName(null);
                }
                this.stickerAdapter = stickerAdapters.get(0);
                this.stickerAdapter.notifyDataSetChanged();
                stickerPageHelpers.get(0).setPage(0);
                diskPageHelpers.get(0).setPage(0);
                colorAdapter.setSelectName(null);
                colorAdapter.notifyDataSetChanged();
                selectStickerGroup(0);
                // Set after selectStickerGroup and before setCurrentItem, so the page change this
                // triggers opens group 0 on page 0.
                stickerScroll = false;
                viewPagerSticker.setCurrentItem(0);
                // callOnClick runs onClick directly, switching to the sticker tab if the color tab
                // was showing.
                btSticker.callOnClick();
                rlColor.setVisibility(View.GONE);
                materialName = null;
                stickerGroup = null;
            } catch (Exception e) {

            }
        } else {
            // The sticker view's content must be a HighlightStickerImageView; any other view type
            // throws ClassCastException here.
            HighlightStickerElement highlightStickerElement = ((HighlightStickerImageView) stickerView.getContentView()).stickerElement;
            if (highlightStickerElement != null) {
                this.stickerGroup = highlightStickerElement.stickerGroup;
                this.materialName = highlightStickerElement.materialName;
                Sticker sticker = null;
                // The group is matched by category name ignoring case, and the sticker by image
                // name. With no break, a later match replaces an earlier one. If the element's
                // group is null, no group matches and the method returns below.
                for (StickerGroup group : stickerGroups) {
                    if (group.categoryName.equalsIgnoreCase(stickerGroup)) {
                        for (Sticker s : group.stickers) {
                            if (s.stickerImage.equalsIgnoreCase(highlightStickerElement.stickerName)) {
                                sticker = s;
                            }
                        }
                    }
                }
                // An element with no matching sticker leaves the tabs and selections as they were.
                if (sticker == null) {
                    return;
                }

                // A sticker without color hides the color tab and forces the sticker tab;
                // otherwise the color tab is offered.
                if (sticker.noColor) {
                    btSticker.callOnClick();
                    rlColor.setVisibility(View.GONE);
                } else {
                    rlColor.setVisibility(View.VISIBLE);
                }

                // performClick goes through the same onClick path; the color tab's label is then
                // set to the inactive color even if the sticker tab was already active.
                if (showLastTab) {
                    btSticker.performClick();
                    btnColor.setTextColor(Color.parseColor("#cccccc"));
                }

                // groupIndex stays 0 when the element has no group name. selectGroup can return -1
                // when no tab matches, which skips both the group switch and the page jumps below.
                int groupIndex = 0;
                if (!TextUtils.isEmpty(stickerGroup)) {
                    groupIndex = groupAdapter.selectGroup(stickerGroup);
                }
                // selectGroup opens the group only when its tab changes, so a group whose tab was
                // already selected is opened here.
                if (groupIndex != -1 && stickerAdapters.get(groupIndex) != stickerAdapter) {
                    itemClick(groupIndex, ItemType.STICKER_GROUP);
                }

                if (highlightStickerElement.stickerName != null) {
                    // Only the current adapter keeps a selection. setSelectSticker returns the
                    // sticker's position in that adapter's arranged list, or -1.
                    for (StickerAdapter stickerAdapter : stickerAdapters.values()) {
                        if (stickerAdapter != this.stickerAdapter) {
                            stickerAdapter.setSelectName(null);
                        }
                    }
                    int stickerIndex = this.stickerAdapter.setSelectSticker(highlightStickerElement.stickerName);
                    // each page holds 10 items (5 columns x 2 rows)
                    if (stickerIndex != -1 && groupIndex != -1) {
                        // Example: a sticker at position 23 opens page 2 of its group.
                        stickerPageHelpers.get(groupIndex).setPage(stickerIndex / 10);
                    }
                }

                // The color selection is cleared first and set again only for a type 201 element
                // that carries a material name; types 200 and 202 return the color grid to its
                // first page with nothing selected.
                colorAdapter.setSelectName(null);
                if (highlightStickerElement.type == 201 && !TextUtils.isEmpty(highlightStickerElement.materialName)) {
                    int colorIndex = colorAdapter.selectTextColor(highlightStickerElement.materialName);
                    if (colorIndex != -1 && groupIndex != -1) {
                        // Same page math as stickers: entry 12 opens page 1.
                        diskPageHelpers.get(0).setPage(colorIndex / 10);
                    }
                } else if (highlightStickerElement.type == 200) {
                    diskPageHelpers.get(0).setPage(0);
                    colorAdapter.setSelectName(null);
                    colorAdapter.notifyDataSetChanged();
                } else if (highlightStickerElement.type == 202) {
                    diskPageHelpers.get(0).setPage(0);
                    colorAdapter.setSelectName(null);
                    colorAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles taps on the group strip and is also used by initPanel: it opens the group, then
     * moves the pager with stickerScroll false so the new group starts on page 0.
     */
    @Override
    public void itemClick(int position, ItemType itemType) {
        if (itemType == ItemType.STICKER_GROUP) {
            selectStickerGroup(position);
            stickerScroll = false;
            viewPagerSticker.setCurrentItem(position);
        }
    }

    /**
     * Switches between the sticker and color tabs, each branch acting only when its tab is not
     * already selected, and routes done and back to the closing methods; taps on the panel
     * background fall through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sticker:
                if (!btSticker.isSelected()) {
                    btSticker.setSelected(true);
                    btnColor.setSelected(false);
                    flSticker.setVisibility(View.VISIBLE);
                    flDisk.setVisibility(View.GONE);
                    // The first color marks the active tab's label and the second the inactive
                    // one; the color branch below mirrors this.
                    btSticker.setTextColor(Color.parseColor("#4d4d4d"));
                    btnColor.setTextColor(Color.parseColor("#cccccc"));
                    stickerLine.setVisibility(View.VISIBLE);
                    colorLine.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.bt_disk:
                if (!btnColor.isSelected()) {
                    btnColor.setSelected(true);
                    btSticker.setSelected(false);
                    flSticker.setVisibility(View.GONE);
                    flDisk.setVisibility(View.VISIBLE);
                    btnColor.setTextColor(Color.parseColor("#4d4d4d"));
                    btSticker.setTextColor(Color.parseColor("#cccccc"));
                    stickerLine.setVisibility(View.INVISIBLE);
                    colorLine.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bt_done:
                // Done closes the panel only when no purchase is needed; otherwise the panel stays
                // open after the host has been asked for the purchase.
                if (!hideFrameStickerEditPanel(false)) {
                    return;
                }
                break;
            case R.id.btn_back:
                backFrameStickerEditPanel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageChange(int page) {

    }

    /**
     * Handles a tap in a sticker grid. It moves the highlight to the tapped sticker unless the
     * sticker is locked, records its group for the purchase check, and reports the tap to the host
     * even when locked.
     */
    @Override
    public void onClickStickerItem(Sticker sticker, String categoryName, boolean isLock) {
        // Other groups' adapters lose their selection, so only one sticker appears chosen across
        // all groups.
        for (StickerAdapter stickerAdapter : stickerAdapters.values()) {
            if (stickerAdapter != this.stickerAdapter) {
                stickerAdapter.setSelectName(null);
            }
        }
        if (stickerAdapter != null) {
            if (!isLock) {
                stickerAdapter.setSelectName(sticker.stickerImage);
                stickerAdapter.notifyDataSetChanged();
            }
        }
        // Taken from the current adapter, so a locked sticker still sets the group that done will
        // check.
        stickerGroup = this.stickerAdapter.getStickerGroup();
        // A sticker without color drops any chosen effect, so done will not ask for the effect
        // purchase, and clears the color grid's selection.
        if (sticker.noColor) {
            materialName = null;
            if (colorAdapter != null) {
                colorAdapter.setSelectName("");
                colorAdapter.notifyDataSetChanged();
            }
        }

        // Unlike the other callback calls in this class, this one has no null check, so the panel
        // must be built with a callback.
        callback.onFrameClick(sticker, categoryName, isLock);

        // Tab visibility changes only for unlocked stickers, so tapping a locked sticker keeps the
        // current tab layout.
        if (!isLock) {
            if (sticker.noColor) {
                rlColor.setVisibility(View.GONE);
                btSticker.callOnClick();
            } else {
                rlColor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Slides the panel up from 222dp to 0 over 500 ms and then syncs it to the given sticker; a
     * null sticker resets the panel.
     */
    public void showFrameStickerEditPanel(HighlightOKStickerView sticker, boolean showLastTab) {
        ObjectAnimator panelAnim = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(222.0F), DisplayUtils.dpToPx(0.0F));
        panelAnim.setDuration(500);
        panelAnim.start();
        isShow = true;
        initPanel(sticker, showLastTab);
    }

    /**
     * Redraws every grid built so far, so groups opened earlier show current download states;
     * groups not yet built get them when first built.
     */
    public void updateFrameDownloadState() {
        for (StickerAdapter tempStickerAdapter : stickerAdapters.values()) {
            if (tempStickerAdapter != null)
                tempStickerAdapter.notifyDataSetChanged();
        }
    }

    public void updateFrameFxUI(String fontName) {
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the color grid and the group strip when each exists.
     */
    public void refresh() {
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A plain color is parsed from the entry's fx as a hex string after '#'; Color.parseColor
     * throws IllegalArgumentException if that string is not a valid color. Choosing a color clears
     * materialName so done skips the effect check, while an effect stores its name unless isNone
     * and is then passed to the host. Nothing is recorded when no callback is set.
     */
    @Override
    public void onClickTextColor(FontFx fontFx, boolean isColor, boolean isNone) {
        if (callback != null) {
            if (isColor) {
                callback.onFrameColorChange(Color.parseColor("#" + fontFx.fx));
                materialName = null;
            } else {
                if (!isNone) {
                    materialName = fontFx.fx;
                }
                callback.onFrameFxChange(fontFx, isNone);
            }
        }
    }

    /**
     * Lets the host mark an effect as chosen. materialName is updated only when the color grid
     * exists, so the field and the grid's selection change together.
     */
    public void updateSelectFrameFxUI(String materialName) {
        if (colorAdapter != null) {
            this.materialName = materialName;
            colorAdapter.setSelectName(materialName);
            colorAdapter.notifyDataSetChanged();
        }
    }
}
