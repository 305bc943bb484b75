/*
 * Shows two tabs of templates, a two-column grid of story template groups and a scrolling column
 * of highlight styles, and opens an editor, a detail screen or the purchase screen on click.
 * onCreateView binds the views, registers with EventBus and starts loadDataAndSetup. That method
 * fetches groups from TemplateManager on a background thread, then builds the adapter and
 * highlight views on the UI thread, unless onDestroyView has set destroyed in the meantime. The
 * tab shown is tracked in currentTab, which setupViews resets and switchTab changes. EventBus
 * events for finished cover downloads and reloaded purchases refresh the grid and the highlight
 * views.
 */
package com.prilaren.instories.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.HighlightEditActivity;
import com.prilaren.instories.acitivity.StoryDetailActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.fragment.adapter.SimpleHomeListAdapter;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.HighlightHomeStyleView;
import com.prilaren.instories.widget.PagerScrollView;
import com.prilaren.instories.widget.SourceHanSanFontTextView;
import com.prilaren.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleHomeFragment extends Fragment implements View.OnClickListener, SimpleHomeListAdapter.OnGroupClickListener {

    private static final String STORY_TAB_LABEL = "Mostory: Animated Story";
    private static final String HIGHLIGHT_COVER_LABEL = "Highlight Cover";
    private static final String NEW_LABEL = "New";
    @BindView(R.id.loading_view)
    ProgressBar loadingView;
    @BindView(R.id.template_recycler)
    RecyclerView templateRecycler;

    /**
     * This is created in setupViews, so it stays null until background loading finishes; both
     * event handlers check for that.
     */
    private SimpleHomeListAdapter adapter;

    @BindView(R.id.title_story)
    SourceHanSanFontTextView titleStory;

    @BindView(R.id.title_highlight)
    SourceHanSanFontTextView titleHighlight;

    @BindView(R.id.under_line1)
    View underLine1;

    @BindView(R.id.under_line2)
    View underLine2;

    @BindView(R.id.content_view)
    LinearLayout contentView;

    @BindView(R.id.highlight_scrollview)
    PagerScrollView highlightScrollview;
    @BindView(R.id.iv_red_point)
    ImageView redPoint;

    /**
     * Holds one view per highlight group, in highlightGroups order. It is null until setupViews
     * runs, which onReloadPurchase checks.
     */
    private List<HighlightHomeStyleView> highlightViews;

    private Unbinder templateBinding;
    /**
     * Set to false when the view is created and to true in onDestroyView. The posted setup step
     * and onReceiveDownloadEvent check it, so they leave alone views that unbind has already
     * nulled.
     */
    private boolean destroyed;
    /**
     * templateGroups and highlightGroups are replaced wholesale when loading. displayedGroups is
     * the instance handed to the adapter and is only refilled in place.
     */
    List<TemplateGroup> templateGroups = new ArrayList<>();
    List<TemplateGroup> highlightGroups = new ArrayList<>();
    List<TemplateGroup> displayedGroups = new ArrayList<>();
    /**
     * 0 means the story grid and 1 the highlight list. Any other value is stored by switchTab but
     * changes no view.
     */
    private int currentTab = 0;

    /**
     * Logs an analytics event, then starts HighlightEditActivity with type 0 and the position
     * reported by the clicked highlight view as highlightId. getContext() must be non-null here,
     * so this should run only while the fragment is attached.
     */
    private void openHighlightEditor(int index) {
        Analytics.logEvent("highlight_功能使用率_模板编辑_进入编辑");
        Intent mIntent = new Intent(getContext(), HighlightEditActivity.class);
        mIntent.putExtra("type", 0);
        mIntent.putExtra("highlightId", index);
        getContext().startActivity(mIntent);
    }

    /**
     * Runs on a background thread. It clears displayedGroups and appends to it rather than
     * replacing it, so the list instance stays the same and a second call lists each group once.
     */
    private void loadTemplateGroups() {
        templateGroups = TemplateManager.getInstance().getTemplateGroups();
        highlightGroups = TemplateManager.getInstance().getHighlightGroups();
        displayedGroups.clear();
        displayedGroups.addAll(templateGroups);
    }

    /**
     * Needs the views bound and loadTemplateGroups finished. The adapter wraps displayedGroups,
     * and one HighlightHomeStyleView is built per highlight group. Each call appends another set
     * of views to contentView.
     */
    private void setupViews() {
        titleStory.setOnClickListener(this);
        titleHighlight.setOnClickListener(this);
        adapter = new SimpleHomeListAdapter(getContext(), displayedGroups);
        adapter.setOnGroupClickListener(this);
        templateRecycler.setAdapter(adapter);
        // Groups fill the grid two per row; for example, 5 groups take 3 rows.
        templateRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Resets to the story tab so the state matches the colors and underlines set below.
        // switchTab relies on that match, because it returns early when the index has not changed.
        currentTab = 0;
        titleStory.setTextColor(Color.parseColor("#4D4D4D"));
        titleHighlight.setTextColor(Color.parseColor("#CCCCCC"));
        underLine1.setVisibility(View.VISIBLE);
        underLine2.setVisibility(View.INVISIBLE);
        highlightViews = new ArrayList<>();
        for (int i = 0; i < highlightGroups.size(); i++) {
            HighlightHomeStyleView item = new HighlightHomeStyleView(getContext(), highlightGroups.get(i));
            item.setCallback(new HighlightHomeStyleView.HomeStyleViewCallback() {
                @Override
                public void onClickItem(int position) {
                    openHighlightEditor(position);
                }

                @Override
                public void onClickItemToPur(String name) {
                    Intent intent = new Intent(getContext(), BllV3Activity.class);
                    if (name.equalsIgnoreCase("com.garviria.instories.texture")) {
                        intent.putExtra("billingtype", 3);
                    } else {
                        intent.putExtra("billingtype", 4);
                    }
                    intent.putExtra("templateName", name);
                    startActivity(intent);
                }
            });
            highlightViews.add(item);
            contentView.addView(item);
        }
        // The red dot shows only when DataManager's app-entry count is exactly 1. onClick hides it
        // once the highlight tab is opened.
        if (redPoint != null && DataManager.getInstance().getEnterAppCount() == 1) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loading runs off the UI thread and the view work is posted back to it. The destroyed check
     * covers a view torn down during loading, whose bound fields are null after unbind. The
     * progress bar is hidden only after setupViews returns.
     */
    private void loadDataAndSetup() {
        ThreadUtils.runBackground(new Runnable() {
            @Override
            public void run() {
                loadTemplateGroups();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) return;
                        setupViews();
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Passes the group name to StoryDetailActivity, along with a groupType string chosen by
     * isHighlight.
     */
    @Override
    public void onGroupClick(TemplateGroup group) {
        if (group == null || getContext() == null) return;
        // Animation groups open only if com.prilaren.instoriesmaker is installed. Otherwise the
        // click does nothing.
        if (!group.isAnimation || AppUtil.isAppInstalled(AppContextHolder.context, "com.prilaren.instoriesmaker")) {
            Intent i = new Intent(getContext(), StoryDetailActivity.class);
            i.putExtra("groupName", group.groupName);
            if (group.isHighlight) {
                i.putExtra("groupType", "template_highlight");
            } else {
                i.putExtra("groupType", "template_normal");
            }

            getContext().startActivity(i);
        }
    }

    /**
     * Returns early if that tab is already showing. Index 0 shows the grid and hides the highlight
     * scroll view, index 1 does the reverse, and the title of the unselected tab gets the lighter
     * gray.
     */
    public void switchTab(int tabIndex) {
        if (currentTab == tabIndex) {
            return;
        }
        this.currentTab = tabIndex;
        if (tabIndex == 0) {
            titleStory.setTextColor(Color.parseColor("#4D4D4D"));
            titleHighlight.setTextColor(Color.parseColor("#CCCCCC"));
            underLine1.setVisibility(View.VISIBLE);
            underLine2.setVisibility(View.INVISIBLE);
            templateRecycler.setVisibility(View.VISIBLE);
            highlightScrollview.setVisibility(View.GONE);
        } else if (tabIndex == 1) {
            titleHighlight.setTextColor(Color.parseColor("#4D4D4D"));
            titleStory.setTextColor(Color.parseColor("#CCCCCC"));
            underLine2.setVisibility(View.VISIBLE);
            underLine1.setVisibility(View.INVISIBLE);
            templateRecycler.setVisibility(View.GONE);
            highlightScrollview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the two titles have this listener, registered in setupViews; clicks on any other view
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == titleStory) {
            switchTab(0);
        } else if (view == titleHighlight) {
            switchTab(1);
            if (redPoint.getVisibility() == View.VISIBLE) {
                redPoint.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_simple_template, container, false);
        if (view != null) {
            templateBinding = ButterKnife.bind(this, view);
            // destroyed must be cleared before the load starts. Otherwise a fragment whose view
            // was destroyed and then re-created would skip setup.
            destroyed = false;
            loadDataAndSetup();
        }
        EventBus.getDefault().register(this);
        viewBinding = ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Undoes onCreateView. It releases the bound views, marks the fragment destroyed so a pending
     * load stops, and unregisters from EventBus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (templateBinding != null) {
            templateBinding.unbind();
        }
        destroyed = true;
        EventBus.getDefault().unregister(this);
        viewBinding.unbind();
    }

    Unbinder viewBinding;

    /**
     * Runs on the main thread. It redraws the grid only for a SUCCESS task whose extra equals the
     * list-cover path string; any other path or state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask scaleTask) {
        String path = (String) scaleTask.extra;
        if (destroyed) return;
        if (adapter != null && path.equals("listcover_instories/")) {
            if (scaleTask.state == DownloadState.SUCCESS) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs on the main thread. The NameHolder's contents are not read, so any such event refreshes
     * the whole grid and every highlight view that has been built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder nameHolder) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (highlightViews != null) {
            for (HighlightHomeStyleView item : highlightViews) {
                if (null != item) {
                    item.refresh();
                }
            }
        }
    }
}
