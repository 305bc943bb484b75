/*
 * Lets the user pick a template for a given number of frames and hands its id back to the caller
 * as the activity result. Template groups load on a background thread. They are filtered and
 * ordered by the stored group sort and the user's hidden group ids, then shown as a horizontal tab
 * strip over a ViewPager with one page per group. Tabs and pager stay in step: a tab tap moves the
 * pager, and each page change restyles the tabs and scrolls the chosen one toward the middle.
 * EventBus events and onResume refresh the pager, and onResume also rebuilds the tabs.
 */
package com.prilaren.instories.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.SelectTemplateViewpagerAdapter;
import com.prilaren.instories.configmodel.SelectTemplateGroup;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.IndexHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateSelectActivity extends AppCompatActivity {


    /**
     * Holds only the text tabs, not the divider views, so index i here matches page i of the pager
     * and group i of selectedGroups.
     */
    private List<TextView> tabViews = new ArrayList<>();



    /* 内部变量 */
    private List<SelectTemplateGroup> allGroups; // 原始未筛选模板组
    private SelectTemplateViewpagerAdapter pagerAdapter;
    /**
     * The filtered, sorted groups shown as tabs and pages; null until the background load creates
     * it, which setupUi and updateTabSelection check for.
     */
    private List<SelectTemplateGroup> selectedGroups;
    /**
     * Number of frames from the frameNum extra, 1 if absent; it picks the groups to load and sets
     * the title text.
     */
    private int frameNum;

    @BindView(R.id.back_btn) ImageView backBtn;
    @BindView(R.id.select_title) TextView frameTitle;
    @BindView(R.id.manage_sort_btn) ImageView sortBtn;
    @BindView(R.id.flag_scroll) HorizontalScrollView flagScroll;
    @BindView(R.id.tab_container) LinearLayout tabContainer;
    @BindView(R.id.select_flag) ImageView selectFlag;
    @BindView(R.id.top_loading_group) RelativeLayout topLoadingGroup;
    @BindView(R.id.top_loading_view) LottieAnimationView topLoadingView;
    @BindView(R.id.viewpager) ViewPager viewPager;


    private Unbinder unbinder;

    private void setFullscreenFlags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_select);
        unbinder = ButterKnife.bind(this);

        frameNum = getIntent().getIntExtra("frameNum", 1);

        loadGroups();
        EventBus.getDefault().register(this);
    }



    /* 内部方法 */
    private void loadGroups() {
        // The loading animation runs until setupUi hides it once the groups are ready.
        topLoadingGroup.setVisibility(View.VISIBLE);
        topLoadingView.setVisibility(View.VISIBLE);
        topLoadingView.playAnimation();
        ThreadUtils.runBackground(new Runnable() {
            @Override
            public void run() {
                // Loading and filtering run off the main thread; only the view work below is
                // posted back to it.
                allGroups = TemplateManager.getInstance().getSelectTemplateGroups(frameNum);
                selectedGroups = new ArrayList<>();
                filterGroups();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed while loading, and in that case no views
                        // are touched.
                        if (isDestroyed()) {
                            return;
                        }
                        setupUi();
                    }
                });
            }
        });


    }

    private void setupUi() {
        // Nothing is built while the groups are still missing.
        if (selectedGroups == null) {
            return;
        }

        // UI代码开始
        topLoadingGroup.setVisibility(View.INVISIBLE);
        topLoadingView.setVisibility(View.INVISIBLE);
        topLoadingView.cancelAnimation();

        // For example, frameNum 3 gives the title "3-Frame".
        frameTitle.setText(frameNum + "-Frame");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group sort screen; when the user comes back, onResume filters again
                // and rebuilds the tabs.
                startActivity(new Intent(TemplateSelectActivity.this, GoupSortManageActivity.class));
            }
        });

        // tab
        buildTabs();

        // viewPager
        setupPager();
    }

    private void buildTabs() {
        // Starting from an empty container lets onResume call this again without doubling the
        // tabs.
        tabContainer.removeAllViews();
        tabViews.clear();

        int tabCount = selectedGroups.size();

        for (int i = 0; i < selectedGroups.size(); i++) {
            // tab textView
            LinearLayout.LayoutParams tabLp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(42));
            // Only the outer tabs get a 10dp margin toward the screen edges; with a single tab the
            // i == 0 branch wins, so it gets only the left margin.
            if (i == 0) {
                tabLp.setMargins(DisplayUtils.dp2px(10), 0, 0, 0);
            } else if (i == tabCount - 1) {
                tabLp.setMargins(0, 0, DisplayUtils.dp2px(10), 0);
            }

            // Text tabs start grey at 14sp; updateTabSelection restyles the chosen one.
            TextView tabView = new CustomFontTextView(this);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(14);
            tabView.setTextColor(0xffcccccc);

            tabView.setPadding(DisplayUtils.dp2px(20), 0, DisplayUtils.dp2px(20), 0);

            tabView.setText(selectedGroups.get(i).groupName);
            tabViews.add(tabView);

            tabContainer.addView(tabView, tabLp);

            // tab line
            View line = new View(this);
            // A 1px wide, 25dp tall grey divider follows every tab, the last one included, so the
            // container holds two children per group.
            FrameLayout.LayoutParams lineLp = new FrameLayout.LayoutParams(1, DisplayUtils.dp2px(25));
            lineLp.setMargins(0, DisplayUtils.dp2px(8), 0, 0);
            line.setBackgroundColor(0xffcccccc);
            tabContainer.addView(line, lineLp);
        }

        // Listeners are attached after all tabs exist, because each is keyed by its position in
        // tabViews.
        bindTabClicks();
        // Tabs just added have not been laid out yet, so this first call can only restyle them;
        // the posted rerun 200 ms later uses their measured positions to scroll the strip and
        // place the flag.
        updateTabSelection(viewPager.getCurrentItem());

        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the rerun if the activity is gone or there are no tabs.
                if (isDestroyed() || tabViews.isEmpty()) {
                    return;
                }
                updateTabSelection(viewPager.getCurrentItem());
            }
        }, 200);
    }

    private void setupPager() {
        // A template tap on any page finishes this screen with that template id.
        pagerAdapter = new SelectTemplateViewpagerAdapter(selectedGroups, new SelectTemplateViewpagerAdapter.TemplateClickListener() {
            @Override
            public void onTemplateClick(int templateId) {
                returnSelectedTemplate(templateId);
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // Every selected page, whether reached by swiping or by a tab tap, restyles the tabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabSelection(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void returnSelectedTemplate(int templateId) {
        // The intent is never started; it only carries selectId back through setResult to the
        // activity that asked for a result.
        Intent intent = new Intent(this, MultiEditActivity.class);
        intent.putExtra("selectId", templateId);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    private void updateTabSelection(int selectedTabIndex) {
        if (selectedGroups == null) {
            return;
        }

        TextView selectedTab = null;
        // Every tab is reset first, so at most one tab ends up black at 16sp; an index outside the
        // list leaves all tabs grey and moves nothing.
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            tab.setTextColor(0xffcccccc);
            tab.setTextSize(14);

            if (i == selectedTabIndex) {
                tab.setTextColor(0xff000000);
                tab.setTextSize(16);

                selectedTab = tab;
            }
        }

        if (selectedTab != null) {
            int tabStart = selectedTab.getLeft(); // left edge in parent
            int tabEnd = selectedTab.getRight(); // right edge in parent

            // Scrolls so the tab's centre sits mid-screen. A tab from 500 to 700 px on a 1080 px
            // screen gives 500 - 540 + 100 = 60. HorizontalScrollView clamps negative or too-large
            // values to its range.
            flagScroll.scrollTo(tabStart - DisplayUtils.getScreenWidth() / 2 + (tabEnd - tabStart ) / 2, 0);
            selectFlag.setY(DisplayUtils.dp2px(40));
            // The flag is placed 40dp down and centred under the tab, offset 3dp to the left.
            selectFlag.setX(selectedTab.getX() + selectedTab.getWidth() / 2 - DisplayUtils.dp2px(3));
        }
    }

    private void bindTabClicks() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            // The tag stores the tab's position so the shared listener shape can find its page.
            tab.setTag(i);

            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    // Moving the pager fires onPageSelected, which restyles the tabs.
                    viewPager.setCurrentItem(index);
                }
            });
        }
    }

    private void filterGroups() {
        // Does nothing before the background load has set allGroups.
        if (allGroups == null) {
            return;
        }

        // The list is refilled in place rather than replaced.
        selectedGroups.clear();
        // Hidden ids are stored as strings, hence the neededId + "" comparison below.
        Set<String> hideIdStrs = DataManager.getInstance().getUserHideGroupIds();

        List<Integer> sortedIds = TemplateManager.getInstance().getTemplateGroupSort();
        // Output order follows sortedIds, and a group whose id is not in it is left out; e.g.
        // sortedIds [3, 1, 2] with hidden {"1"} yields groups 3 then 2.
        for (int i = 0; i < sortedIds.size(); i++) {
            int neededId = sortedIds.get(i);
            for (SelectTemplateGroup group : allGroups) {
                if (group.groupId == neededId && !hideIdStrs.contains(neededId+"")) {
                    selectedGroups.add(group);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {unbinder.unbind();}
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        // Events are ignored once the activity is destroyed.
        if (isDestroyed()) {return;}

        // Only successful downloads whose extra equals the list-cover folder string refresh the
        // pages, and the extra must be a String for this cast.
        if (((String) event.extra).equals("listcover_instories/")) {
            if (event.state == DownloadState.SUCCESS) {
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(IndexHolder i) {
        if (isDestroyed()) {return;}

        // Any IndexHolder event redraws all pages.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setFullscreenFlags();

        // pagerAdapter is set only in setupPager, so this skips any resume before setupUi has run
        // and acts on later returns, e.g. from the sort screen.
        if (pagerAdapter != null) {
            // Filtering again picks up any change to the stored sort order or hidden ids; the tabs
            // are rebuilt afterwards to match the refreshed pages.
            filterGroups();
            pagerAdapter.notifyDataSetChanged();

            buildTabs();
        }
    }
}
