/*
 * Shows a two-column RecyclerView of template or group cards and a search bar that filters them by
 * category, all through one GroupCollectionListAdapter. loadData fetches the full template list
 * and the ordered group list off the main thread. It then calls onDataLoaded on the UI thread,
 * which wires the listeners before creating the adapter. The fields groups and allTemplates hold
 * the unfiltered data. lastGroups and lastTemplates hold whatever the adapter last displayed, so
 * an animated search can start from that state. viewMode decides whether the adapter renders
 * templates or groups, and EventBus events refresh single covers or the whole list.
 */
package com.prilaren.instories.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.MainActivity;
import com.prilaren.instories.acitivity.StoryDetailActivity;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.dialog.MostoryDownloadGuideDialog;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.event.TemplateGroupItem;
import com.prilaren.instories.fragment.adapter.GroupCollectionListAdapter;
import com.prilaren.instories.fragment.adapter.MyGridLayoutManager;
import com.prilaren.instories.fragment.adapter.MyItemAnimator;
import com.prilaren.instories.fragment.adapter.SingleCollectionListAdapter;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.LocalTemplateManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.SoftKeyboardWatcher;
import com.prilaren.instories.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the click listener for the clear, mask, cancel and go-up views registered in
 * setupListeners; onClick tells them apart by view id.
 */
public class SingleTemplateCollectionFragment extends Fragment implements View.OnClickListener {


    /**
     * Passed to the adapter's setViewMode; it also decides which click callback acts and which
     * list size sets the notify ranges.
     */
    public static final int TEMPLATE_MODE = 0;
    public static final int GROUP_MODE = 1;

    @BindView(R.id.search_bar)
    RelativeLayout searchBar;
    @BindView(R.id.search_edit)
    EditText searchEditView;
    @BindView(R.id.go_up_btn)
    ImageView goUpBtn;
    @BindView(R.id.result_Group_list)
    RecyclerView resultGroupList;
    @BindView(R.id.line_view)
    View lineView;
    @BindView(R.id.top_loading_view)
    LottieAnimationView topLoadingView;
    @BindView(R.id.cancel_btn)
    TextView cancelBtn;
    @BindView(R.id.clear_btn)
    ImageView clearBtn;
    @BindView(R.id.mask_view)
    View maskView;



    /**
     * Set true once a query is submitted and reset to false when the keyboard appears; when the
     * keyboard hides while this is still false, search mode is left.
     */
    private boolean searchActive;
    /**
     * True only during the 300 ms window after onSearchClick, so a keyboard-hide event in that
     * window does not hide the search bar.
     */
    private boolean searchExpanded;
    public int viewMode = TEMPLATE_MODE;
    /**
     * Unfiltered data: written by the background task in loadData and replaced by the refresh and
     * clear paths; searches never overwrite these two fields.
     */
    private List<TemplateGroup> groups;
    private List<SingleTemplate> allTemplates;
    private GroupCollectionListAdapter groupAdapter;
    private SingleCollectionListAdapter singleAdapter;
    private RelativeLayout.LayoutParams searchBarParams;
    private SearchVisibilityListener searchListener;
    private int spareInt, spareCount;
    private ValueAnimator hideAnimator, showAnimator;
    /**
     * Becomes true only after onDataLoaded has built the adapter; setSearchMode checks it before
     * restoring the full lists.
     */
    private boolean dataReady;
    private boolean firstLoad = true;
    private List<Integer> groupIds;
    /**
     * Running total of vertical scroll in pixels, reset whenever the list is at its top; it drives
     * the go-up button.
     */
    private int scrollOffset;
    /**
     * The lists last handed to the adapter; an animated search first re-applies these so the
     * change animation starts from what is on screen.
     */
    private List<SingleTemplate> lastTemplates;
    private List<TemplateGroup> lastGroups;
    private Unbinder unbinder;
    /**
     * Checked by the posted load callback and the download handler so they never touch views after
     * onDestroyView has unbound them.
     */
    private boolean destroyed;
    /**
     * The RecyclerView's own animator, captured before itemAnimator is ever installed, so download
     * updates can switch back to it.
     */
    private RecyclerView.ItemAnimator defaultItemAnimator;
    private boolean pendingRefresh;
    private int pendingCount;
    /**
     * Animator with 800 ms durations, installed only just before an animated search applies its
     * results.
     */
    private MyItemAnimator itemAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding must come before loadData because loadData immediately shows the bound loading
        // view; destroyed is reset in case this fragment's view is being created again.
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
            destroyed = false;
            loadData();
        }
        // Registration happens even when inflation returned null; onDestroyView unregisters,
        // pairing with this call.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Used for keyword taps: the text is written here, so searchTemplates is called with
     * updateInput false and withAnimation true. An empty keyword just leaves search mode. In every
     * case the keyboard is hidden.
     */
    private void applySearchQuery(String query) {
        searchActive = true;
        if (!TextUtils.isEmpty(query)) {
            searchEditView.setText(query);
            searchTemplates(query, false,true);
            setSearchMode(true);
            clearBtn.setVisibility(View.INVISIBLE);
        } else {
            setSearchMode(false);
        }
        InputMethodUtils.hideKeyboard(searchEditView, getContext());
    }

    @Override
    public void onDestroyView() {
        // Views are unbound first and then destroyed is set, so a load still running in the
        // background skips onDataLoaded instead of touching released views.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
        destroyed = true;
    }

    /**
     * Builds the displayed group list in the configured order and also stores that order in
     * groupIds. For example, order [3, -1, 5] with two highlight groups gives [group 3, highlight
     * 1, highlight 2, group 5]. Ids whose lookup returns null are dropped, and ids of 0 or below
     * -2 are ignored.
     */
    private List<TemplateGroup> buildGroupList() {
        List<TemplateGroup> mergedList = new ArrayList<>();

        groupIds = TemplateManager.getInstance().getGroupOrder();
        // 正数为分组 id，-1 与 -2 表示整批加入的特殊分组
        for (int id : groupIds) {
            if (id > 0) {
                TemplateGroup group = TemplateManager.getInstance().getTemplateGroupById(id);
                if (group != null) {
                    mergedList.add(group);
                }
            } else if (id == -1) {
                mergedList.addAll(TemplateManager.getInstance().getHighlightGroups());
            } else if (id == -2) {
                // Animated groups are added only when both checks pass: isSetMostoryAction must be
                // true and the hidden flag must be false; otherwise the -2 entry adds nothing.
                if (DataManager.getInstance().isSetMostoryAction()) {
                    if (!DataManager.getInstance().isAnimatedGroupsHidden()) {
                        mergedList.addAll(TemplateManager.getInstance().getAnimatedGroups());
                    }
                }
            }
        }
        return mergedList;
    }

    /**
     * Implemented by the host; it receives false when the keyboard appears, and true from
     * setSearchMode.
     */
    public interface SearchVisibilityListener {
        void onSearchVisibilityChanged(boolean hide);
    }


    /**
     * Leaving search mode (active false) clears the input, which lets the TextWatcher hide the
     * clear button. Once data is ready it also restores the full lists into the adapter. Both
     * directions hide the mask and cursor and toggle the line and cancel button. Any exception
     * inside is caught and discarded, so the steps after the one that throws do not run.
     */
    private void setSearchMode(boolean active) {
        try {
            if (!active) {
                searchEditView.setText("");
                if (groupAdapter != null && dataReady) {
                    groupAdapter.setData(groups, allTemplates, true,true);
                    groupAdapter.notifyDataSetChanged();
                }
            }
            maskView.setVisibility(View.INVISIBLE);

            searchEditView.setCursorVisible(false);
            lineView.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            cancelBtn.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            if (searchListener != null) {
                searchListener.onSearchVisibilityChanged(true);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Shows and plays the loading animation, reads the templates and group order on a background
     * thread, then posts onDataLoaded back to the UI thread.
     */
    private void loadData() {
        topLoadingView.setVisibility(View.VISIBLE);
        topLoadingView.playAnimation();
        ThreadUtils.runBackground(new Runnable() {
            @Override
            public void run() {
                allTemplates = TemplateManager.getInstance().getTemplates();
                groups = buildGroupList();

                ThreadUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            onDataLoaded();
                        }
                    }
                });
            }
        });

    }


    /**
     * Records the initial lists as last*, then creates the adapter with its action callbacks, a
     * two-column grid, the search animator and the scroll listener that drives the go-up button.
     */
    private void setupAdapters() {
        lastTemplates = allTemplates;
        lastGroups = groups;
        groupAdapter = new GroupCollectionListAdapter(getContext(), groups,
                allTemplates, true);
        groupAdapter.setActionListener(new GroupCollectionListAdapter.OnCollectionActionListener() {
            @Override
            public void onClearSearch() {
                groups = buildGroupList();
                groupAdapter.setData(groups, allTemplates, true,true);
                lastGroups = groups;
                lastTemplates = allTemplates;

                // Notifies from position 1, leaving position 0 alone; with 10 templates in
                // TEMPLATE_MODE the range covers 11 items starting at 1.
                if (viewMode == TEMPLATE_MODE) {
                    groupAdapter.notifyItemRangeChanged(1, allTemplates.size() + 1);
                } else {
                    groupAdapter.notifyItemRangeChanged(1, groups.size() + 1);
                }

                searchEditView.setText("");
            }

            @Override
            public void onTemplateClick(SingleTemplate template) {
                if (null == template)
                    return;
                if (getContext() == null) {
                    return;
                }

                if (viewMode == TEMPLATE_MODE) {
                    // Animated templates do nothing unless the package named here is installed on
                    // the device.
                    if (template.isAnimation) {
                        if (!AppUtil.isAppInstalled(getContext(), "com.prilaren.instoriesmaker")) {
                            return;
                        }

                    }
                    // The lookup depends on the flags: highlight templates use
                    // getGroupByTemplateId, animated ones use getHighlightGroupByTemplateId, and
                    // the rest use getTemplateGroupByTemplateId. Only the last case logs
                    // analytics, with an extra per-launch event for launch counts 1 to 9.
                    TemplateGroup group;
                    if (template.isHighlight) {
                        group = TemplateManager.getInstance().getGroupByTemplateId(template.templateId);
                    } else if (template.isAnimation){
                        group = TemplateManager.getInstance().getHighlightGroupByTemplateId(template.templateId);
                    } else {
                        Analytics.logEvent("普通模板编辑页入口_collection页面_模板编辑");
                        int count = DataManager.getInstance().getLaunchCount();
                        if (count >= 1 && count < 10) {
                            Analytics.logEvent(String.format("第%s次_", count)
                                    + "普通模板编辑页进入_collection页面");
                        }
                        group = TemplateManager.getInstance().getTemplateGroupByTemplateId(template.templateId);
                    }
                    EventBus.getDefault().post(new TemplateGroupItem(group, template.templateId,true));
                }
            }

            @Override
            public void onGroupClick(TemplateGroup group) {

                if (getContext() == null) {
                    return;
                }
                if (null == group)
                    return;

                // Group taps open the detail screen only in GROUP_MODE; in TEMPLATE_MODE they are
                // ignored.
                if (viewMode == GROUP_MODE) {
                    openGroupDetail(group);
                }
            }

            @Override
            public void onSearchClick() {
                // searchExpanded keeps the keyboard watcher from hiding the bar while the keyboard
                // opens. The list jumps to the top, and the input is refilled with the adapter's
                // current search text before it takes focus.
                searchExpanded = true;
                resultGroupList.scrollToPosition(0);
                searchBar.setVisibility(View.VISIBLE);
                InputMethodUtils.showKeyboard(searchEditView, getContext());
                searchEditView.setText(groupAdapter.getSearchText());
                searchEditView.setFocusable(true);
                searchEditView.setFocusableInTouchMode(true);
                searchEditView.requestFocus();
                // After 300 ms, if the adapter header is showing, the list scrolls by screenWidth
                // / 750 × 320 px. For example, 1080 / 750 × 320 = 460.8, truncated to 460. Then
                // searchExpanded is cleared.
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (groupAdapter != null && groupAdapter.isHeaderVisible()) {
                            resultGroupList.scrollBy(0,
                                    (int) (DisplayUtils.getScreenWidth() / 750f * 320));
                        }
                        searchExpanded = false;
                    }
                }, 300L);

            }

            @Override
            public void onClearClick() {
                // Unlike onClearSearch, this path redraws the whole list with notifyDataSetChanged
                // and does not record the lists in lastGroups and lastTemplates.
                groups = buildGroupList();
                groupAdapter.setData(groups, allTemplates, true,true);
                groupAdapter.notifyDataSetChanged();
                searchEditView.setText("");
            }

            @Override
            public void onKeywordClick(String keyword) {
                applySearchQuery(keyword);
            }

            @Override
            public void onCancel() {
                // Search mode is left only if a query was submitted; the bar is hidden and the
                // list returns to the top either way.
                InputMethodUtils.hideKeyboard(searchEditView, getContext());
                if (searchActive) {
                    setSearchMode(false);
                }
                searchBar.setVisibility(View.INVISIBLE);
                resultGroupList.scrollToPosition(0);
            }
        });
        // The span count of 2 gives two cards per row, which the row estimate in searchTemplates
        // relies on.
        resultGroupList.setLayoutManager(new MyGridLayoutManager(getContext(), 2));

        // Created here but attached only when an animated search runs; defaultItemAnimator is read
        // before any swap so the original can be restored.
        itemAnimator = new MyItemAnimator();
        itemAnimator.setAddDuration(800);
        itemAnimator.setRemoveDuration(800);
        itemAnimator.setRemoveDuration(800);
        itemAnimator.setChangeDuration(800);
        defaultItemAnimator = resultGroupList.getItemAnimator();
        resultGroupList.setAdapter(groupAdapter);
        resultGroupList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the top the total restarts at 0 before dy is added. For example, three
                // scrolls of 80 px give 240, which is over 200, so the go-up button shows.
                if (!recyclerView.canScrollVertically(-1)) {
                    scrollOffset = 0;
                }
                scrollOffset += dy;
                if (scrollOffset <= 200) {
                    goUpBtn.setVisibility(View.INVISIBLE);
                } else {
                    goUpBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Flips between the two modes and redraws the whole list; it does nothing before onDataLoaded
     * has created the adapter.
     */
    public void toggleViewMode() {
        if (null == groupAdapter)
            return;
        if (viewMode == TEMPLATE_MODE) {
            viewMode = GROUP_MODE;
            groupAdapter.setViewMode(GROUP_MODE);
            groupAdapter.notifyDataSetChanged();
        } else {
            viewMode = TEMPLATE_MODE;
            groupAdapter.setViewMode(TEMPLATE_MODE);
            groupAdapter.notifyDataSetChanged();
        }
    }

    public void refreshGroupAdapter() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With a non-empty query, the search is re-run without animation and without rewriting the
     * input. Otherwise the group list is rebuilt from the current order. It does nothing while the
     * views are unbound or the adapter is missing.
     */
    public void refreshGroups() {
        if (searchEditView != null && searchEditView.getText() != null) {
            if (null == groupAdapter)
                return;
            String text = searchEditView.getText().toString();
            if (text != null && !text.equals("")) {
                searchTemplates(text, false, false);
            } else {
                groups = buildGroupList();
                groupAdapter.setData(groups, allTemplates, true,true);
                groupAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Acts only when the input is empty, so an active search result is not replaced. A null reload
     * returns early, before anything is passed to the adapter.
     */
    public void refreshTemplates() {
        if (searchEditView != null && searchEditView.getText() != null) {
            if (null == groupAdapter)
                return;
            String text = searchEditView.getText().toString();
            if (text == null || text.equals("")) {
                allTemplates = TemplateManager.getInstance().reloadTemplates();
                if (allTemplates == null)
                    return;
                groupAdapter.setData(groups, allTemplates, true,true);
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When updateInput is true, this logs usage analytics and shows the query in the input. The
     * text shown is the string resource named home_style_ plus the lower-cased query with spaces
     * turned into underscores, so "Travel Vlog" looks up home_style_travel_vlog. If no such
     * resource exists, the raw query is shown.
     */
    public void searchTemplates(String query, boolean updateInput, boolean withAnimation) {
        if (null == groupAdapter)
            return;

        int count = DataManager.getInstance().getLaunchCount();
        if (count >= 1 && count < 10) {
            if (updateInput) {
                Analytics.logEvent(String.format("第%s次_", count)
                        + "搜索功能_collection使用");
            }
        }
        // The two listed keywords are normalised to "popular" before both the resource lookup and
        // the category search.
        if ("熱門".equalsIgnoreCase(query) || "热门".equalsIgnoreCase(query)) {
            query = "popular";
        }
        if (updateInput && getContext() != null) {
            int keyResId = getContext().getResources().getIdentifier("home_style_" + query.toLowerCase().replace(" ", "_"),
                    "string", getContext().getPackageName());
            if (keyResId == 0) {
                searchEditView.setText(query);
            } else {
                String input = getContext().getResources().getString(keyResId);
                searchEditView.setText(input);
            }
            searchActive = true;
            lineView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            clearBtn.setVisibility(View.INVISIBLE);
        }
        // The local groups variable shadows the field, so searching never changes the unfiltered
        // groups field. The returned lists receive addAll below, so they must be mutable.
        List<SingleTemplate> results = LocalTemplateManager.getInstance().getTemplatesByCategory(query, DataManager.getInstance().isSetMostoryAction());
        List<TemplateGroup> groups = LocalTemplateManager.getInstance().getGroupsByCategory(query, DataManager.getInstance().isSetMostoryAction());


        boolean replace = true;

        // An empty template result falls back to the default templates and an empty group result
        // falls back to the full group list. Either fallback sets replace to false before it is
        // passed to setData.
        if (results.isEmpty()) {
            Analytics.logEvent("功能使用_搜索_无结果");
            // 无结果时显示默认模板
            results.addAll(LocalTemplateManager.getInstance().getDefaultTemplates());
            replace = false;
        } else {
            Analytics.logEvent("功能使用_搜索_有结果");
        }

        if (groups.isEmpty()) {
            groups.addAll(buildGroupList());
            replace = false;
        }

        // The animated path first puts back the last displayed lists and jumps to the top. It then
        // estimates the result height to decide whether to scroll past the header, installs the
        // 800 ms animator, and only then applies the new data with a range change.
        if (withAnimation) {
            groupAdapter.setData(lastGroups, lastTemplates, replace,true);
            groupAdapter.notifyDataSetChanged();
            resultGroupList.scrollToPosition(0);
            int offset = 0, rowCount = 0;
            if (viewMode == TEMPLATE_MODE) {
                // Row height estimate in TEMPLATE_MODE is half the screen width plus 30 dp, and
                // rowCount is the item count divided by 2 rounded up. For example, 5 results give
                // 3 rows.
                offset = DisplayUtils.getScreenWidth() / 2 + DisplayUtils.dp2px(30) + 0;
                if (results.size() % 2 == 0) {
                    rowCount = results.size() / 2;
                } else {
                    rowCount = (results.size() / 2) + 1;
                }
            } else if (viewMode == GROUP_MODE) {
                // In GROUP_MODE a row is half the screen width scaled by 333 / 196. On a 1080 px
                // screen that is 540 × 333 / 196 ≈ 917 px.
                offset = (int) ((DisplayUtils.getScreenWidth() / 2) * 333 / 196.0f + 0);
                if (groups.size() % 2 == 0) {
                    rowCount = groups.size() / 2;
                } else {
                    rowCount = (groups.size() / 2) + 1;
                }
            }

            // Only TEMPLATE_MODE can scroll here. Example: on a 1080×2340 screen, assuming dp2px
            // gives 3 px per dp, 3 rows × 630 + 120 = 2010. That exceeds 2340 − 225 − 168 = 1947,
            // so the list scrolls by 460 px.
            if (rowCount * offset + DisplayUtils.dp2px(40) >
                    DisplayUtils.getScreenHeight() - DisplayUtils.dp2px(75) - DisplayUtils.dp2px(56) && viewMode == TEMPLATE_MODE) {
                resultGroupList.scrollBy(0, (int) (DisplayUtils.getScreenWidth() / 750f * 320));
            } else {
                resultGroupList.scrollBy(0, 0);
            }
            // Installed just before the range change so the new results animate;
            // onReceiveDownloadEvent switches back to the default animator for cover updates.
            resultGroupList.setItemAnimator(itemAnimator);

            groupAdapter.setData(groups, results, replace, true);
            if (viewMode == TEMPLATE_MODE) {
                groupAdapter.notifyItemRangeChanged(1, results.size() + 1);
            } else {
                groupAdapter.notifyItemRangeChanged(1, groups.size() + 1);
            }
            lastGroups = groups;
            lastTemplates = results;
        } else {
            // The non-animated path swaps data and redraws at once, but still records the lists so
            // a later animated search starts from them.
            groupAdapter.setData(groups, results, replace,true);
            groupAdapter.notifyDataSetChanged();
            lastGroups = groups;
            lastTemplates = results;
        }
    }


    public void setSearchListener(SearchVisibilityListener listener) {
        searchListener = listener;
    }

    /**
     * If both lists are null the spinner keeps running and nothing is wired. Listeners are set
     * before the adapter exists, which is why the callbacks below check groupAdapter for null.
     */
    private void onDataLoaded() {
        if (allTemplates == null && groups == null) {
            return;
        }
        topLoadingView.setVisibility(View.INVISIBLE);
        topLoadingView.cancelAnimation();

        setupListeners();
        setupAdapters();
        dataReady = true;
    }

    /**
     * Starts with the go-up, clear and mask views hidden, then registers the click, text,
     * editor-action and keyboard listeners.
     */
    private void setupListeners() {
        goUpBtn.setVisibility(View.INVISIBLE);
        clearBtn.setVisibility(View.INVISIBLE);
        maskView.setVisibility(View.INVISIBLE);
        clearBtn.setOnClickListener(this);
        maskView.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        goUpBtn.setOnClickListener(this);


        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is pushed to the adapter as the search keyword. Empty text only
                // hides the clear button; the keyword is reset elsewhere, by the keyboard-hide and
                // mask paths.
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    clearBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    if (groupAdapter != null) {
                        groupAdapter.setSearchKeyword(text);
                    }
                }
            }
        });
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed (returns true). A non-empty query is
                // counted, searched without animation, and scrolled past the header when one is
                // visible. An empty query leaves search mode.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchActive = true;
                    String text = searchEditView.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        UserDataManager.getInstance().increaseSearchTimes(text);
                        searchTemplates(text, false,false);
                        setSearchMode(true);
                        clearBtn.setVisibility(View.INVISIBLE);
                        if (groupAdapter != null && groupAdapter.isHeaderVisible()) {
                            resultGroupList.scrollToPosition(0);
                            resultGroupList.scrollBy(0, (int) (DisplayUtils.getScreenWidth() / 750f * 320));
                        }
                    } else {
                        setSearchMode(false);
                    }
                    InputMethodUtils.hideKeyboard(searchEditView, getContext());
                    return true;
                }
                return false;
            }
        });
        setupKeyboardWatcher();
    }

    /**
     * Only empties the input; the TextWatcher then hides the clear button, and the adapter data
     * stays as it was.
     */
    private void clearSearch() {
        searchEditView.setText("");
    }

    /**
     * The shown flag is stored right after the dialog opens, whichever button is later chosen.
     * onNotShowAgain casts the context, so the host must be a MainActivity.
     */
    private void showPromoDialog() {
        new MostoryDownloadGuideDialog(getContext(), new MostoryDownloadGuideDialog.DownloadGuideListener() {
            @Override
            public void onNotShowAgain() {
                ((MainActivity) getContext()).onInitComplete();
            }

            @Override
            public void onDownload() {
                AppUtil.openAppStore(getContext(), "com.prilaren.instoriesmaker");
            }

            @Override
            public void onClose() {

            }
        }).show();
        DataManager.getInstance().markDownloadGuideShown();
    }

    /**
     * When the keyboard appears, searchActive is cleared and the editing UI (mask, cursor, line,
     * cancel, and clear if there is text) is shown. When it hides, the bar is hidden unless
     * searchExpanded is set. If nothing was submitted since the keyboard appeared, search mode
     * ends and the adapter keyword is cleared.
     */
    private void setupKeyboardWatcher() {
        SoftKeyboardWatcher.attach(getActivity(), new SoftKeyboardWatcher.KeyboardListener2() {
            @Override
            public void onKeyboardChanged(int keyboardHeight, boolean visible, View v) {
                if (visible) {
                    searchActive = false;
                    searchEditView.setCursorVisible(true);
                    maskView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(searchEditView.getText().toString())) {
                        clearBtn.setVisibility(View.VISIBLE);
                    }
                    if (searchListener != null) {
                        searchListener.onSearchVisibilityChanged(false);
                    }
                } else {
                    if (!searchExpanded) {
                        searchBar.setVisibility(View.INVISIBLE);
                    }
                    if (!searchActive) {
                        setSearchMode(false);
                        if (groupAdapter != null) {
                            groupAdapter.setSearchKeyword("");
                        }
                    }
                }
            }
        });
    }

    /**
     * Animated groups do nothing without the named package installed. The groupType extra checks
     * isAnimation first, so a group with both flags set is sent as template_animated.
     */
    private void openGroupDetail(TemplateGroup group) {
        if (null == group)
            return;
        if (group.isAnimation) {
            if (!AppUtil.isAppInstalled(com.prilaren.utils.AppContextHolder.appContext, "com.prilaren.instoriesmaker")) {
                return;
            }
        }
        Intent intent = new Intent(getContext(), StoryDetailActivity.class);
        intent.putExtra("groupName", group.groupName);
        if (group.isAnimation) {
            intent.putExtra("groupType", "template_animated");
        } else if (group.isHighlight) {
            intent.putExtra("groupType", "template_highlight");
        } else {
            intent.putExtra("groupType", "template_normal");
        }

        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_btn:
                clearSearch();
                break;
            // A tap on the mask acts like cancel but also clears the adapter keyword. The cancel
            // button, by contrast, leaves search mode even when no query was submitted.
            case R.id.mask_view:
                InputMethodUtils.hideKeyboard(searchEditView, getContext());
                if (searchActive) {
                    setSearchMode(false);
                }
                searchBar.setVisibility(View.INVISIBLE);
                resultGroupList.scrollToPosition(0);
                if (groupAdapter != null) {
                    groupAdapter.setSearchKeyword("");
                }
                break;
            case R.id.go_up_btn:
                resultGroupList.scrollToPosition(0);
                break;
            case R.id.cancel_btn:
                InputMethodUtils.hideKeyboard(searchEditView, getContext());
                setSearchMode(false);
                searchBar.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Runs on the main thread; event.extra must be a String because it is cast directly. Only
     * successful downloads in the two listed folders matter. An index of -1 means the file is not
     * in the current list. The default animator is restored so a single cover update does not use
     * the 800 ms search animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        if (destroyed || groupAdapter == null)
            return;

        String folder = (String) event.extra;

        if (folder.equals("listcover_instories/")) {
            if (event.state == DownloadState.SUCCESS) {
                int index = groupAdapter.indexOfFile(event.filename);
                if (index != -1) {
                    if (resultGroupList.getItemAnimator() != defaultItemAnimator) {
                        resultGroupList.setItemAnimator(defaultItemAnimator);
                    }
                    groupAdapter.notifyItemChanged(index);
                }
            }
        }
        if (folder.equals("new_collection/")) {
            if (event.state == DownloadState.SUCCESS) {
                int index = groupAdapter.indexOfFile(event.filename);
                if (index != -1) {
                    if (resultGroupList.getItemAnimator() != defaultItemAnimator) {
                        resultGroupList.setItemAnimator(defaultItemAnimator);
                    }
                    groupAdapter.notifyItemChanged(index);
                }
            }
        }
    }


    /**
     * Any NameHolder event redraws the whole list once the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder holder) {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }
}
