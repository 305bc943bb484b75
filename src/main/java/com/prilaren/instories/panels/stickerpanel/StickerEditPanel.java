/*
 * Builds and drives a bottom sheet for choosing a sticker and its colour effect, and reports every
 * choice to a StickerEditPanelCallback. Two ViewPagers hold one prebuilt RecyclerView per sticker
 * group and per fx group. Only page 0 of each pager gets its grid adapter, snap helper and page
 * indicator at construction; selectStickerGroup and selectFxGroup build the other pages when they
 * are first selected. The category strips and pagers stay in step: a category tap moves the pager,
 * and a page change highlights the category. Colour comes either from a hue bar and two gradient
 * bars that edit one shared HSV array, or from a custom colour panel that is built on first use.
 * show(StickerElement) slides the panel up and restores the element's sticker, effect and colour,
 * and hide() slides it down unless the callback refuses.
 */
package com.prilaren.instories.panels.stickerpanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.MyApplication;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Sticker;
import com.prilaren.instories.configmodel.StickerFx;
import com.prilaren.instories.configmodel.StickerGroup;
import com.prilaren.instories.horizontalrecyclerview.GravitySnapHelper;
import com.prilaren.instories.horizontalrecyclerview.PageIndicatorHelper;
import com.prilaren.instories.horizontalrecyclerview.grid.GridSpec;
import com.prilaren.instories.horizontalrecyclerview.paging.ListPager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.panels.backcolorchangepanel.NewBackColorChangePanel;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.template.entity.StickerElement;
import com.prilaren.instories.panels.backcolorchangepanel.ColorSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own buttons, the hue bar, both grid adapters and the custom colour panel, so
 * every UI event in the sheet arrives at a method of this one object.
 */
public class StickerEditPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, StickerAdapter.StickerItemClickListener, CategoryListAdapter.CategoryItemClickListener, StickerColorFxAdapter.StickrColorFxItemCallback, NewBackColorChangePanel.NewBackColorChangeCallback {

    private Context context;
    /**
     * The panel's owner implements this. The fromUser and isNew flags pass through unchanged from
     * the adapters. The result of stickerOnHide decides what hide() does: true lets the panel
     * slide away, false keeps it shown.
     */
    public interface StickerEditPanelCallback {
        void onStickerClick(Sticker tempSticker, String groupName, boolean fromUser);
        void onStickerDone();
        void onStickerColorChange(int mColor);
        void onStickerFxChange(String fx, String groupName, boolean fromUser);
        boolean stickerOnHide();
    }

    private StickerEditPanelCallback callback;

    private RelativeLayout panelView;
    private ImageView btStickerSelect;
    private ImageView btStickerColor;

    private ImageView doneBtn;
    private AppCompatSeekBar huSeek;
    private ColorSeekBar saSeek;
    private ColorSeekBar brSeek;
    private RelativeLayout rlColor;
    private RecyclerView categoryList;
    private RecyclerView fxCategoryList;
    private ViewPager stickerViewPager;
    private ViewPager fxViewPager;

    private CategoryListAdapter categoryListAdapter;
    private StickerFxListAdapter fxCategoryListAdapter;
    private StickerAdapter stickerAdapter;
    private StickerColorFxAdapter fxAdapter;
    /**
     * True after show() and after a hide() that the callback refused; isHide() reports the
     * opposite.
     */
    private boolean isShow = false;

    /**
     * Current sticker colour as ARGB. It starts white and is replaced by the element's colour in
     * show(), by any colour bar, or by the custom colour panel.
     */
    private int mColor = Color.parseColor("#ffffff");
    /**
     * Shared hue, saturation and value. The hue bar writes index 0 with its raw progress; the
     * other two bars write indices 1 and 2 as progress divided by 100.
     */
    private float[] hsv = new float[3];
    /**
     * Scratch copies of hsv, used only by updateSeekbar so it can compute gradient end colours
     * without changing hsv.
     */
    private float[] hsva = new float[3];
    private float[] hsvbr = new float[3];

    private List<RecyclerView> stickerRecyclerViews = new ArrayList<>();
    private List<RecyclerView> fxRecyclerViews = new ArrayList<>();

    /**
     * Keyed by group index, which is also the pager position. An entry exists only once that
     * group's page has been built, so lookups may return null.
     */
    private Map<Integer, StickerAdapter> stickerAdapters = new HashMap<>();
    private Map<Integer, StickerColorFxAdapter> fxAdapters = new HashMap<>();

    private Map<Integer, PageIndicatorHelper> stickerPageHelpers = new HashMap<>();
    private Map<Integer, PageIndicatorHelper> fxPageHelpers = new HashMap<>();

    /**
     * Index of the previously selected fx page; onPageSelected compares it with the new position
     * to tell a forward swipe from a backward one.
     */
    private int fxLastCurrent = 0;
    /**
     * Cleared just before a category tap moves the pager, so the page-change handler knows the
     * move was not a swipe. It is set back to true after every page change.
     */
    private boolean fxScroll = true;
    private String fxGroupName;

    private int stickerLastCurrent = 0;
    private boolean stickerScroll = true;
    private String currentStickerGroup;

    /**
     * Raw sticker group data passed to the constructor and parsed once in initStickerContentViews.
     */
    private String stickerJson;
    private boolean isHighlight;

    /**
     * One entry per sticker group, in pager order, so an index here is also a pager position and a
     * category position.
     */
    private List<StickerGroup> stickerDatas = new ArrayList<>();
    /**
     * Holds exactly two entries, filled in initFxContentView: the first and second fx lists from
     * TemplateManager.
     */
    private List<List<StickerFx>> fxDatas = new ArrayList<>();
    private int startSa;
    private int startBr;
    private int endSa;
    private int endBr;
    /**
     * Name of the last chosen effect. Fx adapters built later receive it so their selection
     * matches.
     */
    private String selectFx;
    private Sticker tempSticker;
    private NewBackColorChangePanel newBackColorChangePanel;

    /**
     * The view must be added to parentView before getLayoutParams is read. Inflating with a null
     * root leaves no params, and addView supplies RelativeLayout ones from the parent. The 252 dp
     * height equals the distance show() and hide() animate, so the hidden panel sits fully below
     * the parent's bottom edge.
     */
    public StickerEditPanel(Context context, RelativeLayout parentView, StickerEditPanelCallback callback, boolean isHighlight, String stickerJson) {
        this.context = context;
        this.callback = callback;
        this.isHighlight = isHighlight;
        this.stickerJson = stickerJson;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_sticker_edit_view_new, null, false);

        parentView.addView(panelView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtils.dpToPx(252);
        panelView.setLayoutParams(params);

        panelView.setY(0);
        // Giving the panel background a click handler makes taps on empty areas land on the panel.
        // onClick matches none of its ids for this view.
        panelView.setOnClickListener(this);

        btStickerSelect = panelView.findViewById(R.id.bt_sticker_select);
        btStickerColor = panelView.findViewById(R.id.bt_sticker_color);
        doneBtn = panelView.findViewById(R.id.done_btn);
        huSeek = panelView.findViewById(R.id.seek_hu);
        saSeek = panelView.findViewById(R.id.seek_sa);
        brSeek = panelView.findViewById(R.id.seek_br);
        rlColor = panelView.findViewById(R.id.rl_color);
        categoryList = panelView.findViewById(R.id.category_list);
        fxCategoryList = panelView.findViewById(R.id.fx_category_list);
        stickerViewPager = panelView.findViewById(R.id.sticker_viewpager);
        fxViewPager = panelView.findViewById(R.id.fx_viewpager);

        btStickerSelect.setOnClickListener(this);
        btStickerColor.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        huSeek.setOnSeekBarChangeListener(this);
        // Saturation bar: progress 0 to 100 maps to 0 to 1, so 40 becomes 0.4. The new colour is
        // reported at once, and both gradients are redrawn because they depend on the whole HSV
        // triple.
        saSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                hsv[1] = progress / 100.0f;
                mColor = Color.HSVToColor(hsv);
                if (callback != null) callback.onStickerColorChange(mColor);
                updateSeekbar();
            }

            @Override
            public void onStopTrackingTouch(float progress) {

            }
        });
        // Brightness bar: the same mapping, written into the value component.
        brSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                hsv[2] = progress / 100.0f;
                mColor = Color.HSVToColor(hsv);
                if (callback != null) callback.onStickerColorChange(mColor);
                updateSeekbar();
            }

            @Override
            public void onStopTrackingTouch(float progress) {

            }
        });
        // The sticker tab starts selected.
        btStickerSelect.setSelected(true);

        // Each init method builds only page 0 of its pager; the other pages are completed the
        // first time they are selected.
        initCategoryList();
        initStickerContentViews();
        initFxCategoryList();
        initFxContentView();

    }

    /**
     * Horizontal strip of sticker category tabs; taps arrive at onStickerCategoryItemClick.
     */
    private void initCategoryList() {
        categoryListAdapter = new CategoryListAdapter(context, stickerDatas, this);
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(categoryListAdapter);
    }

    /**
     * The first fx category name becomes the initial fxGroupName, so at least one fx category must
     * exist. A tab tap records the group name and clears fxScroll before moving the pager, so
     * onPageSelected leaves that group's page indicator where it is.
     */
    private void initFxCategoryList() {
        fxGroupName = TemplateManager.getInstance().getFxCategoryNames().get(0);
        fxCategoryListAdapter = new StickerFxListAdapter(context, TemplateManager.getInstance().getFxCategoryNames(), new StickerFxListAdapter.CategoryItemClickListener() {
            @Override
            public void onItemClick(int pos, String groupName) {
                fxGroupName = groupName;
                fxScroll = false;
                fxViewPager.setCurrentItem(pos);
            }
        });
        fxCategoryList.setHasFixedSize(true);
        fxCategoryList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        fxCategoryList.setAdapter(fxCategoryListAdapter);
    }

    /**
     * Creates one empty RecyclerView per fx list up front, because the pager adapter hands out
     * these same views by position.
     */
    private void initFxContentView() {
        fxDatas.add(TemplateManager.getInstance().getFxDatas());
        fxDatas.add(TemplateManager.getInstance().getFxDatasSecond());

        for (int i = 0; i < fxDatas.size(); i++) {
            RecyclerView recyclerView = new RecyclerView(MyApplication.appContext);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fxRecyclerViews.add(recyclerView);
        }

        // Only group 0 is built here. ListPager arranges its items with a 5 by 2 GridSpec, a snap
        // helper pages by 5, and a page indicator is attached. The boolean passed to the adapter
        // is true only for this first group.
        int id = 0;
        List<StickerFx> datas = fxDatas.get(id);
        List<StickerFx> content = ListPager.arrange(new GridSpec<>(5, 2), datas);
        StickerColorFxAdapter adapter = new StickerColorFxAdapter(context, content, id == 0, this);
        fxRecyclerViews.get(id).setAdapter(adapter);
        fxAdapters.put(id, adapter);

        GravitySnapHelper gripper = new GravitySnapHelper(Gravity.CENTER, true);
        gripper.setPageSize(5);
        gripper.setEnableSnap(true);
        gripper.attachToRecyclerView(fxRecyclerViews.get(id));

        fxRecyclerViews.get(id).setHasFixedSize(true);
        PageIndicatorHelper helper = new PageIndicatorHelper();
        helper.setPageSize(5);
        helper.attachTo(MyApplication.appContext, fxRecyclerViews.get(id), 2);
        fxPageHelpers.put(id, helper);

        // With a limit of three and only two fx pages, both pages stay instantiated once created.
        fxViewPager.setOffscreenPageLimit(3);
        // The pages are the prebuilt RecyclerViews themselves. instantiateItem returns the view as
        // the page key, isViewFromObject compares by identity, and destroyItem only detaches the
        // view. The list still holds each view together with its adapter, so it can be reattached
        // later.
        fxViewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((RecyclerView) object);
            }

            @Override
            public int getCount() {
                return fxRecyclerViews.size();
            }

            @NonNull
            @Override
            public RecyclerView instantiateItem(@NonNull ViewGroup container, int position) {
                RecyclerView recyclerView = fxRecyclerViews.get(position);
                container.addView(recyclerView);
                return recyclerView;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        fxViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectFxGroup(position);

                if (fxScroll) {
                    if (fxLastCurrent < position) {
                        PageIndicatorHelper helper = fxPageHelpers.get(position);
                        helper.setPage(0);
                    } else if (fxLastCurrent > position) {
                        PageIndicatorHelper helper = fxPageHelpers.get(position);
                        helper.setPage(helper.getPageCount());
                    }
                }

                fxScroll = true;
                fxLastCurrent = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // fxAdapter tracks the group currently shown; selectFxGroup replaces it on each page
        // change.
        fxAdapter = fxAdapters.get(id);
    }

    /**
     * Parses the groups only when stickerJson is not empty; a null parse result leaves the list
     * empty. Group 0 is then read without a check, so at least one group is required.
     */
    private void initStickerContentViews() {
        if(!TextUtils.isEmpty(stickerJson)) {
            List<StickerGroup> stickerGroups = TemplateManager.getInstance().parseStickerGroups(stickerJson);
            if(stickerGroups != null) {
                stickerDatas.addAll(stickerGroups);
            }
        }

        // One blank page per group, in the same order as stickerDatas.
        for (StickerGroup stickerGroup : stickerDatas) {
            RecyclerView recyclerView = new RecyclerView(MyApplication.appContext);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            stickerRecyclerViews.add(recyclerView);
        }

        int id = 0;
        List<Sticker> datas = stickerDatas.get(id).stickers;
        // The group name sent with each sticker click; selectStickerGroup keeps it in step with
        // the pager.
        currentStickerGroup = stickerDatas.get(id).categoryName;
        List<Sticker> content = ListPager.arrange(new GridSpec<>(5, 2), datas);
        StickerAdapter adapter = new StickerAdapter(context, content, this);
        stickerRecyclerViews.get(id).setAdapter(adapter);
        stickerAdapters.put(id, adapter);

        GravitySnapHelper gripper = new GravitySnapHelper(Gravity.CENTER, true);
        gripper.setPageSize(5);
        gripper.setEnableSnap(true);
        gripper.attachToRecyclerView(stickerRecyclerViews.get(id));

        stickerRecyclerViews.get(id).setHasFixedSize(true);
        PageIndicatorHelper helper = new PageIndicatorHelper();
        helper.setPageSize(5);
        helper.attachTo(MyApplication.appContext, stickerRecyclerViews.get(id), 2);
        stickerPageHelpers.put(id, helper);

        // Pages more than three positions away from the current one are detached by destroyItem.
        // They are reattached later with their adapters intact, because the list still holds them.
        stickerViewPager.setOffscreenPageLimit(3);
        stickerViewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((RecyclerView) object);
            }

            @Override
            public int getCount() {
                return stickerRecyclerViews.size();
            }

            @NonNull
            @Override
            public RecyclerView instantiateItem(@NonNull ViewGroup container, int position) {
                RecyclerView recyclerView = stickerRecyclerViews.get(position);
                container.addView(recyclerView);
                return recyclerView;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        stickerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectStickerGroup(position);

                if (stickerScroll) {
                    if (stickerLastCurrent < position) {
                        PageIndicatorHelper helper = stickerPageHelpers.get(position);
                        helper.setPage(0);
                    } else if (stickerLastCurrent > position) {
                        PageIndicatorHelper helper = stickerPageHelpers.get(position);
                        helper.setPage(helper.getPageCount());
                    }
                }

                stickerScroll = true;
                stickerLastCurrent = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        stickerAdapter = stickerAdapters.get(id);
    }

    /**
     * Syncs the category strip to the page, builds the group's grid on its first visit, then makes
     * that group current. A newly built adapter receives selectFx, the last chosen effect name.
     * The final refresh redraws the group every time it is selected, including groups built
     * earlier.
     */
    private void selectFxGroup(int groupId) {
        fxCategoryListAdapter.setPos(groupId);
        fxCategoryList.scrollToPosition(groupId);
        if (fxRecyclerViews.get(groupId).getAdapter() == null) {
            List<StickerFx> datas = fxDatas.get(groupId);
            List<StickerFx> content = ListPager.arrange(new GridSpec<>(5, 2), datas);
            StickerColorFxAdapter adapter = new StickerColorFxAdapter(context, content, groupId == 0, this);
            adapter.setSelectFx(selectFx);
            fxRecyclerViews.get(groupId).setAdapter(adapter);
            fxAdapters.put(groupId, adapter);

            GravitySnapHelper gripper = new GravitySnapHelper(Gravity.CENTER, true);
            gripper.setPageSize(5);
            gripper.setEnableSnap(true);
            gripper.attachToRecyclerView(fxRecyclerViews.get(groupId));
            fxRecyclerViews.get(groupId).setHasFixedSize(true);

            PageIndicatorHelper helper = new PageIndicatorHelper();
            helper.setPageSize(5);
            helper.attachTo(MyApplication.appContext, fxRecyclerViews.get(groupId), 2);
            fxPageHelpers.put(groupId, helper);
        }

        fxAdapter = fxAdapters.get(groupId);
        fxAdapter.notifyDataSetChanged();
    }

    /**
     * Same lazy build for sticker groups. currentStickerGroup is updated before anything else, so
     * later sticker clicks report this group's name.
     */
    private void selectStickerGroup(int groupId) {
        categoryListAdapter.setPos(groupId);
        categoryList.scrollToPosition(groupId);
        currentStickerGroup = stickerDatas.get(groupId).categoryName;
        if (stickerRecyclerViews.get(groupId).getAdapter() == null) {
            List<Sticker> datas = stickerDatas.get(groupId).stickers;
            List<Sticker> content = ListPager.arrange(new GridSpec<>(5, 2), datas);
            StickerAdapter adapter = new StickerAdapter(context, content, StickerEditPanel.this);
            stickerRecyclerViews.get(groupId).setAdapter(adapter);
            stickerAdapters.put(groupId, adapter);

            GravitySnapHelper gripper = new GravitySnapHelper(Gravity.CENTER, true);
            gripper.setPageSize(5);
            gripper.setEnableSnap(true);
            gripper.attachToRecyclerView(stickerRecyclerViews.get(groupId));
            stickerRecyclerViews.get(groupId).setHasFixedSize(true);

            PageIndicatorHelper helper = new PageIndicatorHelper();
            helper.setPageSize(5);
            helper.attachTo(MyApplication.appContext, stickerRecyclerViews.get(groupId), 2);
            stickerPageHelpers.put(groupId, helper);
        }

        stickerAdapter = stickerAdapters.get(groupId);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the custom colour panel seeded with the current colour, creating the panel on first
     * use.
     */
    private void showColorAdjustPanel() {
        getNewBackColorChangePanel().showNoAnim(mColor);
    }

    /**
     * Recomputes both gradient bars from the current HSV. The saturation bar spans saturation 0 to
     * 1 at the current hue and value. The brightness bar spans value 0 (black) to 1 at the current
     * hue and saturation. For example, red at value 0.5 gives a brightness bar running from black
     * to full red.
     */
    private void updateSeekbar() {
        for (int i = 0; i < 3; i++) {
            hsva[i] = hsv[i];
            hsvbr[i] = hsv[i];
        }

        hsva[1] = 0;
        startSa = Color.HSVToColor(hsva);
        hsva[1] = 1;
        endSa = Color.HSVToColor(hsva);
        saSeek.setColor(startSa, endSa);

        hsvbr[2] = 0;
        startBr = Color.HSVToColor(hsvbr);
        hsvbr[2] = 1;
        endBr = Color.HSVToColor(hsvbr);
        brSeek.setColor(startBr, endBr);
    }

    /**
     * Builds the colour panel inside panelView, with this object as its callback, and returns the
     * same instance on later calls. If the panel was never built and context is null, it returns
     * null.
     */
    public NewBackColorChangePanel getNewBackColorChangePanel() {
        if (newBackColorChangePanel == null) {
            if(context != null) {
                newBackColorChangePanel = new NewBackColorChangePanel(context, panelView, this);
                newBackColorChangePanel.setHeight(252);
                newBackColorChangePanel.setMarginTop(15);
            }
        }
        return newBackColorChangePanel;
    }

    /**
     * Asks the callback first. If stickerOnHide returns true, the panel slides down 252 dp over
     * 300 ms. If it returns false, isShow becomes true and the method returns without animating.
     * With no callback the panel always hides.
     */
    public void hide() {
        isShow = false;
        if (callback != null) {
            isShow = !callback.stickerOnHide();
        }
        if (isShow) return;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(252));
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    public boolean isHide() {
        return !isShow;
    }

    /**
     * Public entry that opens the custom colour panel with the current colour.
     */
    public void newBackColorPanelShow() {
        getNewBackColorChangePanel().showNoAnim(mColor);
    }

    /**
     * Done first leaves the colour sub-view if it is showing, restoring the pagers and tab
     * buttons; only a press while that sub-view is not visible reports onStickerDone. The two tab
     * buttons swap which category strip and pager are visible, and both always set rlColor to
     * GONE. The hidden strip and pager become INVISIBLE, which keeps their layout space.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_btn: {
                if (rlColor.getVisibility() == View.VISIBLE) {
                    stickerViewPager.setVisibility(View.VISIBLE);
                    fxViewPager.setVisibility(View.VISIBLE);
                    rlColor.setVisibility(View.INVISIBLE);
                    btStickerColor.setVisibility(View.VISIBLE);
                    btStickerSelect.setVisibility(View.VISIBLE);
                } else {
                    if (callback != null) {
                        callback.onStickerDone();
                    }
                }
                break;
            }
            case R.id.bt_sticker_color: {
                btStickerSelect.setSelected(false);
                btStickerColor.setSelected(true);
                stickerViewPager.setVisibility(View.INVISIBLE);
                categoryList.setVisibility(View.INVISIBLE);
                fxCategoryList.setVisibility(View.VISIBLE);
                fxViewPager.setVisibility(View.VISIBLE);
                rlColor.setVisibility(View.GONE);
                break;
            }
            case R.id.bt_sticker_select: {
                btStickerSelect.setSelected(true);
                btStickerColor.setSelected(false);
                stickerViewPager.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.VISIBLE);
                fxCategoryList.setVisibility(View.INVISIBLE);
                fxViewPager.setVisibility(View.INVISIBLE);
                rlColor.setVisibility(View.GONE);
                break;
            }
        }

    }

    /**
     * Opens the effect tab from outside the panel, with the same view changes as the
     * bt_sticker_color branch of onClick.
     */
    public void onClickStickerBgColor() {
        btStickerSelect.setSelected(false);
        btStickerColor.setSelected(true);
        stickerViewPager.setVisibility(View.INVISIBLE);
        categoryList.setVisibility(View.INVISIBLE);
        fxCategoryList.setVisibility(View.VISIBLE);
        fxViewPager.setVisibility(View.VISIBLE);
        rlColor.setVisibility(View.GONE);
    }

    /**
     * Stores the sticker and reports it with the current group name only when a callback exists,
     * then hides the colour tab for stickers marked noColor. The selection name goes to every
     * sticker adapter built so far, so each can mark or clear its highlight.
     */
    @Override
    public void onItemClick(Sticker sticker, boolean isNew) { //贴纸item被点击
        if (callback != null) {
            tempSticker = sticker;
            callback.onStickerClick(sticker, currentStickerGroup, isNew);
            if (sticker.noColor) {
                btStickerColor.setVisibility(View.GONE);
            } else {
                btStickerColor.setVisibility(View.VISIBLE);
            }
        }


        for (StickerAdapter stickerAdapter : stickerAdapters.values()) {
            if (stickerAdapter != null) stickerAdapter.setSelectName(sticker.stickerImage);
        }
    }

    /**
     * Colour from the custom colour panel; storing it means the panel reopens with this colour.
     */
    @Override
    public void onNewBackColorChange(int mColor) {
        this.mColor = mColor;
        callback.onStickerColorChange(mColor);
    }

    @Override
    public void onNewBackColorDone() {
        getNewBackColorChangePanel().hideNoAnim();
    }

    /**
     * Hue bar: progress is used directly as the hue in degrees, so 120 gives a green hue at the
     * current saturation and value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        hsv[0] = progress;
        mColor = Color.HSVToColor(hsv);
        if (callback != null) callback.onStickerColorChange(mColor);
        updateSeekbar();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Clears stickerScroll so the page change that follows keeps that group's indicator page
     * instead of applying the swipe-direction rule.
     */
    @Override
    public void onStickerCategoryItemClick(int pos) {
        stickerScroll = false;
        stickerViewPager.setCurrentItem(pos);
    }

    /**
     * The effect name is stored before the branch, so fx adapters built later pick it up. The name
     * colorful, in any letter case, opens the custom colour panel and is not reported; every other
     * effect goes to the callback with the current fx group name.
     */
    @Override
    public void onStickerFxItemSelect(StickerFx fx, boolean success) { //颜色特效被点击
        selectFx = fx.fx;
        if (fx.fx.equalsIgnoreCase("colorful")) {
            showColorAdjustPanel();
        } else {
            if (callback != null) callback.onStickerFxChange(fx.fx, fxGroupName, success);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Slides the panel up, marks it shown, then restores state from the element. Colour and effect
     * are restored only when the sticker has a non-zero colour and is not noColor. An empty effect
     * name, or one containing gradient, is selected in fx group 0; any other name is selected in
     * group 1.
     */
    public void show(StickerElement element) {
        btStickerColor.setVisibility(View.VISIBLE);
        btStickerSelect.setVisibility(View.VISIBLE);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(252), 0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        isShow = true;

        if (element != null) {
            int stickerColor = element.stickerModel.stickerColor;
            if (stickerColor != 0 && !element.stickerModel.noColor) {
                mColor = stickerColor;
                String fxName = element.stickerModel.fxName;
                if (TextUtils.isEmpty(fxName) || fxName.contains("gradient")) {
                    if (TextUtils.isEmpty(fxName)) {
                        // With no effect name, the colour itself becomes the name. For an opaque
                        // colour toHexString gives eight hex digits, and the first two (the alpha)
                        // are dropped, so 0xFFFF8800 becomes ff8800.
                        fxName = Integer.toHexString(mColor).substring(2);
                    }
                    selectFx = fxName;
                    int id = 0;
                    StickerColorFxAdapter fxAdapter = fxAdapters.get(id);
                    if (fxAdapter != null) {
                        // setSelectFx returns an item index, and the code counts ten items per
                        // indicator page, so index 23 lands on page 2.
                        int pageIndex = fxAdapter.setSelectFx(fxName) / 10;
                        PageIndicatorHelper pageIndicatorHelper = this.fxPageHelpers.get(id);
                        if (pageIndicatorHelper != null && pageIndex <= pageIndicatorHelper.getPageCount()) {
                            pageIndicatorHelper.setPage(pageIndex);
                        }
                    }
                    fxViewPager.setCurrentItem(0);
                } else {
                    int id = 1;
                    // switching the page first creates the adapter of that group if needed
                    fxViewPager.setCurrentItem(id);
                    selectFx = fxName;
                    StickerColorFxAdapter fxAdapter = fxAdapters.get(id);
                    if (fxAdapter != null) {
                        int pageIndex = fxAdapter.setSelectFx(fxName) / 10;
                        PageIndicatorHelper pageIndicatorHelper = this.fxPageHelpers.get(id);
                        if (pageIndicatorHelper != null && pageIndex <= pageIndicatorHelper.getPageCount()) {
                            pageIndicatorHelper.setPage(pageIndex);
                        }
                    }

                }
            }
        }

        // Looks up the element's sticker by image name, ignoring case. groupPos starts at -1 and
        // goes up by one for each group searched; pos counts positions within that group and stops
        // at the match. For example, with groups of 3 and 4 stickers and a match at the second
        // sticker of the second group, groupPos is 1 and pos is 1. Without a match, the search
        // ends on the last group with pos equal to that group's size.
        if (element != null && element.stickerModel != null && !TextUtils.isEmpty(element.stickerModel.stickerName)) {
            boolean isFinded = false;
            int groupPos = -1;
            int pos = 0;
            for (StickerGroup stickerGroup : stickerDatas) {
                if (!isFinded) {
                    groupPos++;
                    pos = 0;
                    if (stickerGroup.stickers != null) {
                        for (Sticker sticker : stickerGroup.stickers) {
                            if (sticker.stickerImage.equalsIgnoreCase(element.stickerModel.stickerName)) {
                                isFinded = true;
                                break;
                            }
                            pos++;
                        }
                    }
                } else {
                    break;
                }
            }

            if (stickerViewPager != null) {
                // When the position changes, onPageSelected builds the group's adapter and
                // indicator if needed and applies the swipe-direction rule. The setPage below
                // comes after this so it overrides that rule.
                stickerViewPager.setCurrentItem(groupPos);
                PageIndicatorHelper pageIndicatorHelper = this.stickerPageHelpers.get(groupPos);
                if (pageIndicatorHelper != null) {
                    int pageIndex = pos / 10;
                    if (pageIndex <= pageIndicatorHelper.getPageCount()) {
                        pageIndicatorHelper.setPage(pageIndex);
                    }
                }

                StickerAdapter stickerAdapter = this.stickerAdapters.get(groupPos);
                if (stickerAdapter != null) {
                    stickerAdapter.setSelectName(element.stickerModel.stickerName);
                }
            }
        }

        // Always finishes on the sticker tab, whichever tab was open before.
        onClick(btStickerSelect);

        // With no element, the first sticker group is shown.
        if (element == null && stickerViewPager != null) stickerViewPager.setCurrentItem(0);

        // Overrides the visibility set at the top of the method, hiding the colour tab for noColor
        // stickers.
        if (element != null && element.stickerModel.noColor) {
            btStickerColor.setVisibility(View.GONE);
        } else {
            btStickerColor.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Redraws every sticker grid built so far; groups not yet built are drawn fresh when first
     * selected.
     */
    public void updateStickerDownloadState() {
        for (StickerAdapter adapter : stickerAdapters.values()) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws only the second fx group, and only once that group has been built.
     */
    public void updateStickerFxUI() {
        StickerColorFxAdapter stickerColorFxAdapter = this.fxAdapters.get(1);
        if (stickerColorFxAdapter != null) {
            stickerColorFxAdapter.notifyDataSetChanged();
        }
    }
}
