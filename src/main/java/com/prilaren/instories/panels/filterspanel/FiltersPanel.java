/*
 * Builds the filter panel, which has two rows kept in step. One is a horizontal strip of every
 * filter from all categories except a leading "None" one, joined into one list with null dividers
 * between categories; the other is a row of category tabs. Scrolling the strip selects the tab
 * whose divider has passed its middle, tapping a tab jumps the strip to that category's first
 * filter, and tapping a filter reports it through FiltersPanelCallback and scrolls both rows
 * toward it. An unknown category id reports the first filter of the manager's first category and
 * marks the none button. Show and hide slide the panel vertically over 300 ms.
 */
package com.prilaren.instories.panels.filterspanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.CenterLayoutManager;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FiltersPanel {
    private FiltersPanelCallback callback;
    private RelativeLayout panelView;
    private RecyclerView filterList;
    private RecyclerView recyclerFilterCategory;
    private FilterAdapter filterAdapter;
    private String selectName;
    private List<FilterList.Filter> filters;
    private Bitmap lastFilterThumb;
    private boolean isShow;
    private FilterCategoryAdapter filterCategoryAdapter;
    private Context context;
    private ImageView ivNone;
    /**
     * Category of the initially selected filter; the constructor replaces this default with the id
     * looked up from selectName.
     */
    private int categoryId = 1;
    /**
     * Maps each tab position to the index of that category's first filter in filters;
     * initFilterList fills it.
     */
    private SparseIntArray startPosition = new SparseIntArray();
    /**
     * Indices in filters of the null divider entries, in category order; divider i sits between
     * tab i and tab i+1.
     */
    private List<Integer> divideList = new ArrayList<>();

    public FiltersPanel(final Context context, Bitmap lastFilterThumb, String selectName,
                        RelativeLayout panelRoot,
                        FiltersPanelCallback callback) {
        this.context = context;
        this.callback = callback;
        this.lastFilterThumb = lastFilterThumb;
        this.selectName = selectName;
        this.categoryId = TemplateManager.getInstance().getFilterCategoryId(selectName);

        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_filters, null, false);
        panelView.setVisibility(View.INVISIBLE);
        panelRoot.addView(panelView);

        // The cast holds because addView gave the panel RelativeLayout params from panelRoot. The
        // panel is then pinned to the top at 127dp tall.
        RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        mLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLp.height = DisplayUtils.dpToPx(127.0F);
        mLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelView.setLayoutParams(mLp);

        filterList = (RecyclerView) panelView.findViewById(R.id.filter_list);

        // The category row and the none button are looked up in panelRoot, not in the inflated
        // panel, so the root layout must contain them.
        recyclerFilterCategory = panelRoot.findViewById(R.id.recycler_filter_category);
        ivNone = panelRoot.findViewById(R.id.iv_none);
        // Jumps to category id 1. The callback is only null-checked here; it is invoked only if no
        // tab has id 1, through the fallback in changeFilterCategory.
        ivNone.setOnClickListener(v -> {
            if (callback != null) {
                changeFilterCategory(1);
            }
        });

        // Order matters: changeFilterCategory reads startPosition and filterAdapter, which
        // initFilterList sets up.
        initCategoryViews();
        initFilterList();
        changeFilterCategory(categoryId);
    }


    /**
     * For a known category, scrolls the strip so its first filter sits at the left edge. E.g. with
     * categories of 4 and 6 filters, tab 1 starts at index 5, which is 4 filters plus one divider.
     */
    private void changeFilterCategory(int categoryId) {
        int categoryPosition = getCategoryIdPosition(categoryId);
        if (categoryPosition >= 0) {
            int index = startPosition.get(categoryPosition);
            if (filterList.getLayoutManager() != null) {
                ((LinearLayoutManager) filterList.getLayoutManager()).scrollToPositionWithOffset(index, 0);
            }
        } else {
            // Unknown category: fall back to the first filter of the "None" category
            List<FilterList> list = TemplateManager.getInstance().getFilterLists();
            if (list != null && list.size() > 0) {
                if (callback != null) {
                    if (list.get(0).filters != null && list.get(0).filters.size() > 0) {
                        callback.onFilterSelect(list.get(0).filters.get(0), true, false);
                    }
                }
            }
            if (filterAdapter != null) {
                filterAdapter.setSelectName("None");
                filterAdapter.notifyDataSetChanged();
            }
            ivNone.setSelected(true);
        }
    }

    /**
     * Linear search over the tabs. It returns -1 if no tab has the id, and with duplicate ids the
     * last match wins because the loop does not stop early.
     */
    private int getCategoryIdPosition(int categoryId) {
        List<FilterList> lists = getNoNoneFilterLists();
        int position = -1;
        for (int i = 0; lists != null && i < lists.size(); i++) {
            FilterList filterList = lists.get(i);
            if (filterList.categoryId == categoryId) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Matches by filterId and returns tab 0 when no category contains the filter.
     */
    private int getCategoryPositionByFilter(FilterList.Filter filter) {
        List<FilterList> filterLists = getNoNoneFilterLists();
        for (int i = 0; i < filterLists.size(); i++) {
            FilterList filterList = filterLists.get(i);
            for (FilterList.Filter filterListFilter : filterList.filters) {
                if (filterListFilter.filterId == filter.filterId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Tab positions here and in FilterCategoryAdapter agree because both drop the first entry only
     * when its name equals "None", ignoring case. A null or empty list is returned unchanged.
     */
    private List<FilterList> getNoNoneFilterLists() {
        List<FilterList> filterLists = TemplateManager.getInstance().getFilterLists();
        if (filterLists != null && filterLists.size() > 0) {
            if ("None".equalsIgnoreCase(filterLists.get(0).categoryName)) {
                filterLists = filterLists.subList(1, filterLists.size());
            }
        }
        return filterLists;
    }

    private void initCategoryViews() {
        List<FilterList> filterLists = getNoNoneFilterLists();
        if (filterLists == null || filterLists.isEmpty()) {
            return;
        }
        // An unknown starting category marks the none button as selected and highlights tab 0.
        int selectCategoryPosition = getCategoryIdPosition(this.categoryId);
        if (selectCategoryPosition < 0) {
            ivNone.setSelected(true);
            selectCategoryPosition = 0;
        }
        filterCategoryAdapter = new FilterCategoryAdapter(context, selectCategoryPosition);
        // A tab tap jumps the strip first, then moves the highlight and centres the tab.
        filterCategoryAdapter.setCallback(categoryId -> {
            changeFilterCategory(categoryId);
            int categoryPosition = getCategoryIdPosition(categoryId);
            filterCategoryAdapter.setSelect(categoryPosition);
            recyclerFilterCategory.smoothScrollToPosition(categoryPosition);
        });
        recyclerFilterCategory.setAdapter(filterCategoryAdapter);
        recyclerFilterCategory.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller mScroller = new CenterSmoothScroller(recyclerView.getContext());
                mScroller.setTargetPosition(position);
                startSmoothScroll(mScroller);
            }

            // Scrolls the target item to the center of the list, slightly shifted left
            class CenterSmoothScroller extends LinearSmoothScroller {
                public CenterSmoothScroller(Context context) {
                    super(context);
                }

                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // Centres the target view in the box, then shifts it a further 20dp left. E.g.
                    // box 0..400 and view 300..360 give 200 - 330 = -130 pixels, minus 20dp in
                    // pixels.
                    return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2) - DisplayUtils.dpToPx(20.0F);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel, e.g. at 400 dpi each pixel takes 0.25 ms.
                    return 100f / displayMetrics.densityDpi;
                }
            }

        });
        recyclerFilterCategory.smoothScrollToPosition(selectCategoryPosition);
        // Spaces the tabs with a 23dp right margin set on the layout params instead of outRect,
        // leaving the last tab flush with the end.
        recyclerFilterCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getAdapter() == null) {
                    return;
                }
                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (position == itemCount - 1) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, DisplayUtils.dpToPx(23.0F), 0);
                }
                view.setLayoutParams(layoutParams);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    private void initFilterList() {
        List<FilterList> filterLists = getNoNoneFilterLists();
        if (filterLists == null || filterLists.size() <= 0) {
            return;
        }
        // filters is rebuilt from scratch, with a null after every category but the last. E.g.
        // categories of 4, 6 and 3 filters give 15 entries, dividers at 4 and 11, and start
        // positions 0, 5 and 12.
        filters = new ArrayList<>();
        divideList.clear();
        for (int i = 0; i < filterLists.size(); i++) {
            FilterList filterList = filterLists.get(i);
            startPosition.put(i, filters.size());
            filters.addAll(filterList.filters);
            // A null entry marks the divider between two categories
            if (i != filterLists.size() - 1) {
                filters.add(null);
                divideList.add(filters.size() - 1);
            }
        }
        filterAdapter = new FilterAdapter(context, lastFilterThumb, selectName, filters);
        filterAdapter.setItemClickListener(new FilterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(FilterList.Filter filter, boolean fromUser, boolean isNewSelect) {
                if (callback != null) {
                    callback.onFilterSelect(filter, fromUser, isNewSelect);
                    ivNone.setSelected(false);
                    int i = getCategoryPositionByFilter(filter);
                    recyclerFilterCategory.smoothScrollToPosition(i);
                    int e = filters.indexOf(filter);
                    filterList.smoothScrollToPosition(e);
                }
            }
        });

        filterList.setLayoutManager(new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);
        filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (filterList.getLayoutManager() == null) {
                    return;
                }
                // Select the category whose divider has passed the middle of the list
                LinearLayoutManager layoutManager = (LinearLayoutManager) filterList.getLayoutManager();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int position = 0;
                boolean hit = false;
                for (int i = 0; i < divideList.size(); i++) {
                    int childPosition = divideList.get(i);
                    // Subtracting firstPosition turns an adapter index into a child index, taking
                    // the visible children to be in adapter order. Off-screen dividers give null
                    // and are skipped.
                    View childViewAt = recyclerView.getChildAt(childPosition - firstPosition);
                    if (childViewAt != null) {
                        int left = childViewAt.getLeft();
                        hit = true;
                        // Each visible divider overwrites position, so the last visible one
                        // decides. A divider left of the middle selects the tab after it,
                        // otherwise its own tab. E.g. with a width of 1000, a divider i=0 at left
                        // 300 selects tab 1, while one at left 700 selects tab 0.
                        if (recyclerView.getWidth() / 2 >= left) {
                            position = i + 1;
                        } else {
                            position = i;
                        }
                    }
                }
                // With no divider on screen, the strip shows a single category, so the selection
                // is left unchanged.
                if (hit) {
                    recyclerFilterCategory.smoothScrollToPosition(position);
                    filterCategoryAdapter.setSelect(position);
                }


                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void updateDownloadUI() {
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    public void hide() {
        isShow = false;
        // Slides the panel down by its own height but leaves it visible, whereas hideNoAnim makes
        // it invisible without moving it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0.0F, panelView.getHeight());
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    public void hideNoAnim() {
        isShow = false;
        panelView.setVisibility(View.INVISIBLE);
    }

    public boolean isShow() {
        return isShow;
    }

    public void show(boolean anim) {
        isShow = true;
        if (!anim) {
            // Resets any translation left by an animated hide, so the panel reappears in place.
            panelView.setTranslationY(0);
            panelView.setVisibility(View.VISIBLE);
        } else {
            // The animated show starts 205dp below the resting place and slides up to 0.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(205.0F), 0.0F);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            panelView.setVisibility(View.VISIBLE);
        }
    }

    public interface FiltersPanelCallback {
        void onFilterSelect(FilterList.Filter filter, boolean fromUser, boolean isNewSelect);
    }
}
