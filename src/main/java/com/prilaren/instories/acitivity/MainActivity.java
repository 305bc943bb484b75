/*
 * Hosts the app's home screen: a three-page pager (templates, user stories and a paid-features
 * page) with bottom tabs, a left drawer of settings entries, first-run guides, and import of a
 * project file. The pages are built on a background thread by loadFragmentsAsync, then wired on
 * the main thread by initUiAsync, so `fragments` stays null for a short time after onCreate. Until
 * then the pager, tab and drawer handlers are not set up, and only guarded paths such as onClick
 * and onResume cope with the missing pages. EventBus events and results from started activities
 * are routed to the MyStoryFragment at key 1 or to the tab helpers. importProjectFile parses a
 * JSON project, stores it in WorkManager, collects any assets that are not yet downloaded, and
 * opens the editor once they are fetched.
 */
package com.prilaren.instories.acitivity;

import Hub.ModHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garviria.animatedstory.animation.entity.AnimationPagerConfig;
import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.bean.Filter;
import com.garviria.animatedstory.bean.Shader;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.element.BaseElement;
import com.garviria.animatedstory.bean.element.MediaElement;
import com.garviria.animatedstory.bean.element.WidgetElement;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilaren.ad.admob.banner.BannerAdFragmentActivity;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllOnlyProActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.acitivity.billingsactivity.BllV4Activity;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.billing.PromoReceiver;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.dialog.NewTemplateGuideDialog;
import com.prilaren.instories.dialog.rateus.RateUsDialog;
import com.prilaren.instories.event.TipMoreHighlightCoverEvent;
import com.prilaren.instories.event.IndexHolder;
import com.prilaren.instories.event.UpdateColorCaptureRedPointEvent;
import com.prilaren.instories.event.ChangeToManageModeEvent;
import com.prilaren.instories.event.MuteState;
import com.prilaren.instories.event.SelectionState;
import com.prilaren.instories.event.TitledFlag;
import com.prilaren.instories.fragment.MyStoryFragment;
import com.prilaren.instories.fragment.ProHomeFragment;
import com.prilaren.instories.fragment.SingleTemplateCollectionFragment;
import com.prilaren.instories.fragment.TemplatesHomeFragment;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.LayoutUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.UriLauncher;
import com.prilaren.instories.widget.GuideView;
import com.prilaren.instories.widget.NoScrollViewPager;
import com.prilaren.instories.widget.guide.AppGuideDialog;
import com.prilaren.utils.FileUtils;
import com.wang.avi.AVLoadingIndicatorView;

import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.RuntimeTypeAdapter;
import app.debug.DebugMenu;
import app.dialog.AssetsDownloadDialog;
import app.download.DownloadState;
import app.download.StoryAssetsDownloadProgress;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.FontWhitelist;
import app.util.ThreadUtil;
import app.work.WorkManager;

import com.annimon.stream.Stream;
import com.prilaren.instories.util.ShareHelper;
import com.prilaren.instories.util.GuideHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that one onClick switch handles the tabs, the drawer entries
 * and the manage-mode buttons. Only the controls registered in initTabsAndDrawer and
 * bindClickListeners actually reach it.
 */
public class MainActivity extends BannerAdFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Read again from the "hasMult" extra on every onResume, so it reflects the intent most
     * recently passed to setIntent.
     */
    public boolean hasMultiple;

    /**
     * Request codes passed when other screens are started for a result. onActivityResult compares
     * against these two, and also against 1000, which it hands to BillingManager.
     */
    private static final int REQUEST_SELECT_STORY = 1022;
    private static final int REQUEST_GOTO_EDIT = 1033;
    @BindView(R.id.main_ad_layout)
    RelativeLayout mainAdLayout;
    @BindView(R.id.home_page_view_pager)
    NoScrollViewPager homeViewPager;
    @BindView(R.id.iv_template_tab)
    ImageView ivTemplateTab;
    @BindView(R.id.tv_template_tab)
    TextView tvTemplateTab;
    @BindView(R.id.rl_template_tab)
    RelativeLayout rlTemplateTab;
    @BindView(R.id.iv_mystory_tab)
    ImageView ivMystoryTab;
    @BindView(R.id.tv_mystory_tab)
    TextView tvMystoryTab;
    @BindView(R.id.rl_mystory_tab)
    RelativeLayout rlMystoryTab;
    @BindView(R.id.v_red_point)
    View vRedPoint;
    @BindView(R.id.rl_pro_tab)
    RelativeLayout rlProTab;
    @BindView(R.id.iv_pro_tab)
    ImageView ivProTab;
    @BindView(R.id.tv_pro_tab)
    TextView tvProTab;
    @BindView(R.id.rl_center)
    RelativeLayout rlCenter;
    @BindView(R.id.shadow_view)
    ImageView shadowView;
    @BindView(R.id.ll_center_bottom)
    LinearLayout llCenterBottom;
    /**
     * Keys 0, 1 and 2 match pager positions: templates, MyStoryFragment and ProHomeFragment. The
     * array is null until the background task in loadFragmentsAsync has run createFragments.
     */
    private SparseArray<Fragment> fragments;
    /**
     * Non-null only while the app guide is showing. The dismiss listener clears it, so onPause and
     * onResume only pause or restart a live dialog.
     */
    private AppGuideDialog guideDialog;

    /**
     * Values for the "showType" extra that onResume reads: 22 opens tab 0 of the story page and
     * scrolls it to the top, 23 opens tab 1 of that page, and 11 leaves the pager where it is.
     */
    public static final int SHOW_TYPE_DEFAULT = 11;
    public static final int SHOW_TYPE_STORY_LIST = 22;
    public static final int SHOW_TYPE_STORY_OTHER = 23;
    /**
     * Holds the mode taken from the intent during onResume, and is reset to SHOW_TYPE_DEFAULT
     * within the same call.
     */
    private int showType;
    private boolean hasSaved;

    @BindView(R.id.setting_btn_notify_point)
    ImageView settingNotifyPoint;

    @BindView(R.id.top_template_change)
    ImageView topTemplateChange;

    @BindView(R.id.main_favorite)
    ImageView mainFavorite;

    @BindView(R.id.dl_main)
    DrawerLayout dlMain;
    @BindView(R.id.rl_left_drawer)
    RelativeLayout rlLeftDrawer;
    @BindView(R.id.rl_feedback)
    RelativeLayout rlFeedback;
    @BindView(R.id.rl_rate_us)
    RelativeLayout rlRateUs;
    @BindView(R.id.rl_share)
    RelativeLayout rlShare;
    @BindView(R.id.rl_color_capture)
    RelativeLayout rlColorCapture;
    @BindView(R.id.rl_tutorials)
    RelativeLayout rlTutorials;
    @BindView(R.id.rl_store)
    RelativeLayout rlStore;
    @BindView(R.id.tv_privacy_policy)
    TextView tvPrivacyPolicy;
    @BindView(R.id.rl_restore_guide)
    RelativeLayout rlRestoreGuide;
    @BindView(R.id.feedback_red_point)
    ImageView feedbackRedPoint;
    @BindView(R.id.tv_left_title)
    TextView tvLeftTitle;
    @BindView(R.id.manage_cancel_btn)
    TextView mangeCancelBtn;
    @BindView(R.id.manage_nav_view)
    RelativeLayout manageNavView;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.favorite_btn_btn)
    ImageView favoriteBtn;
    @BindView(R.id.loading)
    AVLoadingIndicatorView avi;

    /**
     * Registered for the purchases-updated broadcast action on every onResume and unregistered in
     * onDestroy.
     */
    private PromoReceiver promoReceiver = new PromoReceiver();

    private Unbinder unbinder;

    /**
     * Kept as a typed reference so that showHomeGuideHighlights can reach the fragment's views,
     * which it measures to place the guide circles.
     */
    private TemplatesHomeFragment templatesFragment;

    private NewTemplateGuideDialog billingDialog = null;

    private boolean isLoaded = false;

    private boolean isHidden = false;

    // 右滑菜单反馈按钮新消息提示红点
    private void updateFeedbackRedPoint() {
        // Uses INVISIBLE rather than GONE, so the dot keeps its layout space and the drawer row
        // does not shift when it toggles.
        if (DataManager.getInstance().isNewFeedbackMessage()) {
            feedbackRedPoint.setVisibility(View.VISIBLE);
        } else {
            feedbackRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also runs from onPageSelected(2). A click on the pro tab therefore reaches this method once
     * directly, and again when the pager moves.
     */
    private void selectProTab() {
        Analytics.logEvent("内购_底部内购页_进入");
        resetTabSelection();
        tvTemplateTab.setSelected(false);
        ivTemplateTab.setSelected(false);
        ivProTab.setSelected(true);
        tvProTab.setSelected(true);
        homeViewPager.setCurrentItem(2);
    }

    /**
     * Registers a listener that puts the full-screen flags back whenever the system bars change,
     * for example after the user swipes them into view. Any exception while registering is
     * swallowed, and the window then keeps whatever flags it had.
     */
    private void keepImmersiveMode() {
        try {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    int uiFullImmersiveMode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    int uiOldMode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    // From KitKat on, IMMERSIVE_STICKY lets the bars reappear only briefly after a
                    // swipe. Older releases have no immersive flags, so LOW_PROFILE only dims the
                    // bars.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        getWindow().getDecorView().setSystemUiVisibility(uiFullImmersiveMode);
                    } else
                    {
                        getWindow().getDecorView().setSystemUiVisibility(uiOldMode);
                    }
                }
            });
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Paid access overrides the caller: the ad container stays GONE even when isVisible is true.
     * Without paid access, the pager shows it only on the story page.
     */
    private void updateAdVisibility(boolean isVisible) {
        if(DataManager.getInstance().hasPaidAccess()) {
            mainAdLayout.setVisibility(View.GONE);
        } else {
            mainAdLayout.setVisibility(isVisible? View.VISIBLE : View.GONE);
        }
    }

    private void onBottomBarHidden() {

    }

    private void onBottomBarShown() {

    }

    /**
     * 进入默认的模板编辑页面
     */
    private void openDefaultTemplateEdit() {
        // Always opens the same fixed story in the "Minimal" group, not as a form-work project.
        Intent intent = new Intent(this, com.garviria.animatedstory.activity.EditActivity.class);
        intent.putExtra("storyName", "405");
        intent.putExtra("group", "Minimal");
        intent.putExtra("formWork", false);
        startActivity(intent);
    }

    /**
     * Starts the same billing screen with billingtype 5 as openBillingFromSetting. The two differ
     * only in the "enterFrom" extra, which tells the billing screen where it was entered from.
     */
    private void openBillingFromIndex() {
        Intent intent = new Intent(this, BllV4Activity.class);
        intent.putExtra("billingtype", 5);
        intent.putExtra("enterFrom", "enter_from_index");
        startActivity(intent);
    }

    private void openBillingFromSetting() {

        Intent intent = new Intent(this, BllV4Activity.class);
        intent.putExtra("billingtype", 5);
        intent.putExtra("enterFrom", "enter_from_setting");
        startActivity(intent);
    }

    public void openDrawer() {
        dlMain.openDrawer(Gravity.LEFT);
    }

    private void openFormWorkEdit() {
        // Clears WorkManager's editing state before the editor opens with formWork true.
        // importProjectFile calls this after it has stored the imported project with
        // setCurrentProject.
        WorkManager.getInstance().clearEditing();
        Intent intent = new Intent(this, com.garviria.animatedstory.activity.EditActivity.class);
        intent.putExtra("formWork", true);
        startActivity(intent);
    }

    private void openStoryEdit(String groupName) {
        Intent intent = new Intent(this, com.garviria.animatedstory.activity.EditActivity.class);
        intent.putExtra("storyName", groupName);
        intent.putExtra("formWork", false);
        startActivity(intent);
    }

    private void openRestoreGuide() {
        Intent intent = new Intent(this, RestoreGuideActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the app guide at most once, when the feature is enabled and it has not been shown
     * before. In both branches the story page is asked to refresh, either straight away or once
     * the guide is dismissed.
     */
    private void showGuideThenContinue() {
        // 展示app引导弹窗
        if (AppUtil.isAppGuideEnabled()
                && !DataManager.getInstance().hasShowAppGuide()) {
            guideDialog = new AppGuideDialog(this);
            // Drops the reference on dismiss, so the lifecycle hooks stop calling pause and start
            // on a closed dialog, then continues with the same refresh as the no-guide branch.
            guideDialog.setOnDismissListener(dialog -> {
                guideDialog = null;
                refreshMyStoryIfAdded();
            });
            guideDialog.show();
            // Marked as shown as soon as the dialog opens, not when it is dismissed, so leaving
            // the app mid-guide does not bring it back on the next launch.
            DataManager.getInstance().setHasShowAppGuide();

        } else {
            refreshMyStoryIfAdded();
        }
    }

    private void showHomeGuideHighlights() {
        // 显示新手指导
        if (AppPrefs.getInt("home_guide") == 0) {
            // The flag is set to 1 before the delayed post runs. The highlights are therefore
            // tried only once, even if the fragment views turn out not to be ready and the
            // runnable returns early.
            AppPrefs.putInt("home_guide", 1);
            // The 100 ms delay lets the template fragment lay out first. Without it, getWidth and
            // getHeight could return 0 and every circle would collapse to the view's top-left
            // corner.
            dlMain.postDelayed(() -> {
                // Bails out when the fragment or any of its three target views has not been
                // created yet. No highlight is shown in that case, and none is retried later.
                if (templatesFragment == null
                        || templatesFragment.ivSelectImage == null
                        || templatesFragment.titleHighlight == null
                        || templatesFragment.ivMenu == null)
                    return;
                float r1 = DisplayUtils.dpToPx(28);
                // 选择照片按钮
                PointF p1 = new PointF(
                        templatesFragment.ivSelectImage.getWidth() / 2.0f,
                        templatesFragment.ivSelectImage.getHeight() / 2.0f);
                // Takes the centre of the select-image button in its own coordinates, for example
                // (42, 42) for an 84×84 px view, and maps it into dlMain's coordinate space, where
                // GuideView draws.
                GuideHelper.convertPoint(p1, templatesFragment.ivSelectImage, dlMain);

                float r2 = DisplayUtils.dpToPx(33.5f);
                // This circle is not tied to a view. It sits at a fixed spot 40 dp in from the
                // right edge of dlMain and 220 dp down from its top.
                PointF p2 = new PointF(dlMain.getWidth() - DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(220));

                float r3 = DisplayUtils.dpToPx(33.5f);
                // title
                PointF p3 = new PointF(templatesFragment.titleHighlight.getWidth() / 2.0f, templatesFragment.titleHighlight.getHeight() / 2.0f);
                GuideHelper.convertPoint(p3, templatesFragment.titleHighlight, dlMain);

                float r4 = DisplayUtils.dpToPx(21);
                // 侧边栏按钮
                PointF p4 = new PointF(templatesFragment.ivMenu.getWidth() / 2.0f, templatesFragment.ivMenu.getHeight() / 2.0f);
                GuideHelper.convertPoint(p4, templatesFragment.ivMenu, dlMain);
                // Receives the four centre and radius pairs in order: select image, the fixed
                // spot, the title, then the menu button.
                GuideView.showInHome(dlMain, p1, r1, p2, r2, p3, r3, p4, r4);
            }, 100);
        }
    }

    /**
     * 所有tab恢复成没选中
     */
    private void resetTabSelection() {
        ivTemplateTab.setSelected(false);
        tvTemplateTab.setSelected(false);
        ivMystoryTab.setSelected(false);
        tvMystoryTab.setSelected(false);
        ivProTab.setSelected(false);
        tvProTab.setSelected(false);
    }

    /**
     * 异步加载Fragment
     */
    private void loadFragmentsAsync() {
        // Fragment objects are built off the main thread. initUiAsync then moves the view wiring
        // back to the main thread, so both steps always run in that order.
        ThreadUtils.runBackground(new Runnable() {
            @Override
            public void run() {
                createFragments();
                initUiAsync();
            }
        });
    }

    /**
     * Called from every onResume, because leaving and returning to the activity can bring the
     * system bars back.
     */
    private void applyImmersiveFlags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private String templateGroupName;

    /**
     * 创建所有Fragment
     */
    private void createFragments() {
        // Creates the array only once. Running the method again replaces each page under the same
        // key instead of adding more.
        if (fragments == null) {
            fragments = new SparseArray<>(2);
        }
        // The fragment is kept in templatesFragment as well as stored at key 0, for the guide
        // highlights.
        templatesFragment = new TemplatesHomeFragment();
        fragments.put(0, templatesFragment);
        fragments.put(1, new MyStoryFragment());
        fragments.put(2, new ProHomeFragment());
    }

    private void gotoEdit(int i) {
        // Returns without doing anything unless a group name has been set. The lookup then falls
        // back from getTemplateGroup to findGroupByName, and stops if both return null.
        if (TextUtils.isEmpty(templateGroupName)) {
            return;
        }
        TemplateGroup groupTmg = TemplateManager.getInstance().getTemplateGroup(templateGroupName);
        if (groupTmg == null) {
            groupTmg = TemplateManager.getInstance().findGroupByName(templateGroupName);
        }

        if (groupTmg == null)
            return;

        // A group counts as locked only when it names a product identifier and that product is not
        // a VIP product. Groups with no identifier are always free.
        boolean isLock = !TextUtils.isEmpty(groupTmg.productIdentifier) && !DataManager.getInstance().isVipProduct(groupTmg.productIdentifier);

        if (groupTmg.isHighlight) {
            if (isLock) {
                // For locked highlight groups there are three outcomes: subscription-only groups
                // go to BllOnlyProActivity, otherwise the rate-guide screen opens when DataManager
                // says a rate prompt is due, and otherwise BllV3Activity opens with billingtype 4.
                if (groupTmg.isOnlySub) {
                    Intent intent = new Intent(this, BllOnlyProActivity.class);
                    intent.putExtra("templatename", groupTmg.groupName);
                    startActivity(intent);
                } else {
                    if (DataManager.getInstance().isRateUsDue()) {
                        Intent intent = new Intent(this, NewRateGuideActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, BllV3Activity.class);
                        intent.putExtra("templateName", groupTmg.groupName);//模板名字
                        intent.putExtra("billingtype", 4);
                        startActivity(intent);
                    }
                }
            } else {

                // An unlocked highlight opens HighlightEditActivity with templateType 200. The
                // argument i must be a valid index into groupTmg.templateIds, or get throws.
                Intent intent = new Intent(this, HighlightEditActivity.class);
                intent.putExtra("templateId", groupTmg.templateIds.get(i));
                intent.putExtra("groupName", groupTmg.groupName);
                intent.putExtra("workType", 0);
                intent.putExtra("templateType", 200);
                intent.putExtra("isLock", false);
                startActivity(intent);
            }
        } else {
            // Non-highlight groups open the editor even when locked, and pass isLock so the editor
            // can apply the restriction itself.
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("templateId", groupTmg.templateIds.get(i));
            intent.putExtra("groupName", groupTmg.groupName);
            intent.putExtra("type", 0);
            intent.putExtra("isLock", isLock);
            startActivity(intent);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        // Wires the drawer rows and the two top buttons to onClick. It runs from initUiAsync after
        // the views were bound in onCreate, so refreshColorRedPoint finds vRedPoint here.
        rlFeedback.setOnClickListener(this);
        rlRateUs.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlColorCapture.setOnClickListener(this);
        rlTutorials.setOnClickListener(this);
        rlStore.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        rlRestoreGuide.setOnClickListener(this);
        refreshColorRedPoint();

        topTemplateChange.setOnClickListener(this);
        mainFavorite.setOnClickListener(this);

        //禁止右滑菜单穿透
        rlLeftDrawer.setOnTouchListener((v, event) -> true);

        LayoutUtils.init();
    }

    private void initTabsAndDrawer() {
        rlTemplateTab.setOnClickListener(this);
        rlMystoryTab.setOnClickListener(this);
        rlProTab.setOnClickListener(this);
        mangeCancelBtn.setOnClickListener(this);
        favoriteBtn.setOnClickListener(this);
        manageNavView.setOnClickListener(this);
        // The templates tab starts out selected, matching pager position 0, which is shown before
        // any page change fires.
        ivTemplateTab.setSelected(true);
        tvTemplateTab.setSelected(true);
        tvVersionName.setText("Version: 1.5.1");
        DebugMenu.attachTrigger(tvLeftTitle);

        // The drawer leaves a 114 dp strip of the screen uncovered. On a 1080 px wide screen at
        // density 3 that strip is 342 px, so the drawer is 738 px wide.
        int drawerWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(114);
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) rlLeftDrawer.getLayoutParams();
        lp.width = drawerWidth;
        rlLeftDrawer.setLayoutParams(lp);

        DataManager.getInstance().isSetMostoryAction();

    }

    @SuppressLint("RtlHardcoded")
    private void initViewPager() {
        // The adapter reads `fragments` directly, so this has to run after createFragments.
        // initUiAsync ensures that by running only once the background task has finished.
        homeViewPager.setNoScroll(false);
        // With three pages, a limit of 2 keeps every page alive from any position, so switching
        // tabs never rebuilds a fragment.
        homeViewPager.setOffscreenPageLimit(2);
        // The pager calls this callback to open the left drawer.
        homeViewPager.setCallback(() -> dlMain.openDrawer(Gravity.LEFT));
        homeViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change first takes the story page out of selection mode, so a
                // half-finished multi-select never survives a tab switch.
                MyStoryFragment myStoryFragment = (MyStoryFragment) fragments.get(1);
                if (myStoryFragment != null)
                    myStoryFragment.exitSelectMode();
                if (position == 0) {
                    // The banner is requested only on the story page (position 1). Pages 0 and 2
                    // hide it, and updateAdVisibility hides it on every page when the user has
                    // paid access.
                    updateAdVisibility(false);
                    selectTemplateTab();
                } else if (position == 1) {
                    updateAdVisibility(true);
                    selectMyStoryTab();
                    // 上报 item 曝光
                    if (myStoryFragment != null)
                        myStoryFragment.reportTabExposure();
                } else if (position == 2) {
                    updateAdVisibility(false);
                    selectProTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 异步初始化Ui
     */
    private void initUiAsync() {
        // Posts the view wiring to the main thread, where the activity may already have been
        // destroyed while the fragments were being built. In that case the wiring is skipped.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.isDestroyed()) {
                    return;
                }
                // Order matters: initViewPager needs the fragments built by createFragments, and
                // showHomeGuideHighlights measures views, so it runs after the pager has its
                // adapter.
                initTabsAndDrawer();
                initViewPager();
                bindClickListeners();
                keepImmersiveMode();

                showHomeGuideHighlights();
            }
        });
    }

    private void refreshMyStoryIfAdded() {
        // Only a MyStoryFragment that is attached is asked for storage permission. If the page has
        // not been added yet, the request is skipped rather than deferred.
        Fragment fragment = fragments.get(1);
        if (fragment instanceof MyStoryFragment && fragment.isAdded()) {
            ((MyStoryFragment) fragment).requestStoragePermission();
        }
    }


    /**
     * showMyStoryTab
     *
     * @param scroll 当前已经是My story页面时，是否刷新
     */
    public void showMyStoryTab(boolean scroll) {

        // When the story page is already showing and scroll is true, the list is refreshed, but
        // only while viewMode is 0. The tab is then selected again in either case.
        if (homeViewPager.getCurrentItem() == 1) {
            if (scroll) {
                SingleTemplateCollectionFragment mystoryCollectionFragment = (SingleTemplateCollectionFragment) fragments.get(1);
                if (mystoryCollectionFragment.viewMode == 0) {
                    mystoryCollectionFragment.refreshTemplates();
                }
            }
        }
        // 当前选中 MyStory tab
        resetTabSelection();
        homeViewPager.setCurrentItem(1);
        // Sets the first-run flags: returning users get the tutorial-collection flag once. New
        // users get the click-collection-change flag only from their second app launch, that is
        // when getEnterAppCount is at least 2.
        if (!DataManager.getInstance().isNewUser()) {
            if (!DataManager.getInstance().getTutorialCollection()) {
                DataManager.getInstance().setTutorialCollection();
            }
        } else {
            int count = DataManager.getInstance().getEnterAppCount();
            if (!DataManager.getInstance().getClickCollectionChange() && count >= 2) {
                DataManager.getInstance().setClickCollectionChange();
            }
        }
    }


    public void selectMyStoryTab() {
        resetTabSelection();
        tvMystoryTab.setSelected(true);
        ivMystoryTab.setSelected(true);
        homeViewPager.setCurrentItem(1);
    }

    /**
     * 选中模板tab
     */
    public void selectTemplateTab() {
        resetTabSelection();
        tvTemplateTab.setSelected(true);
        ivTemplateTab.setSelected(true);
        homeViewPager.setCurrentItem(0);
    }

    /**
     * Switches to the templates page, then selects inner tab `position` within
     * TemplatesHomeFragment. The inner call is skipped if the page has not been created.
     */
    public void showTemplateAt(int position) {
        resetTabSelection();
        ivTemplateTab.setSelected(true);
        tvTemplateTab.setSelected(true);
        homeViewPager.setCurrentItem(0);
        TemplatesHomeFragment templateFragment = (TemplatesHomeFragment) fragments.get(0);
        if (templateFragment != null) {
            templateFragment.selectTab(position);
        }
    }

    public void onPreviewToggle(boolean isPre) {

    }

    /**
     * Opens one fixed template by its id through WorkManager.
     */
    public void showFeatureAd() {
        WorkManager.getInstance().openTemplateById("100020501", this);
    }

    /**
     * Manage mode hides the bottom tab bar and its shadow. onClick checks the visibility of
     * llCenterBottom to decide whether manage mode is currently on.
     */
    public void setManageMode(boolean manageMode) {
        if (manageMode) {
            llCenterBottom.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            onBottomBarHidden();
        } else {
            llCenterBottom.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            onBottomBarShown();
        }
    }

    /**
     * The null check covers calls made before the views are bound, for example from an EventBus
     * event.
     */
    public void refreshColorRedPoint() {
        if (vRedPoint != null) {
            vRedPoint.setVisibility(DataManager.getInstance().needShowColorCaptureRedPoint() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void moveBottomBarByOffset(int offset) {
        // The bar may slide down at most its own height plus 8 dp. For a 168 px bar with 8 dp = 24
        // px, the threshold is 192 px.
        int threshold = llCenterBottom.getHeight() + DisplayUtils.dpToPx(8);
        RelativeLayout.LayoutParams shadowViewLp = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
        RelativeLayout.LayoutParams rlCenterLp = (RelativeLayout.LayoutParams) llCenterBottom.getLayoutParams();
        // Each unit of scroll offset moves the bar by 4 px, and the margin stays within
        // [-threshold, 0]. With the threshold of 192, a margin of 0 and offset 30 would give -120,
        // while offset 60 gives -240, which is clamped to -192. Negative offsets move the bar back
        // up and stop at 0.
        shadowViewLp.bottomMargin = shadowViewLp.bottomMargin - offset * 4;
        if (shadowViewLp.bottomMargin > 0) {
            shadowViewLp.bottomMargin = 0;
        } else if (shadowViewLp.bottomMargin < -threshold) {
            shadowViewLp.bottomMargin = -threshold;
        }

        rlCenterLp.bottomMargin = rlCenterLp.bottomMargin - offset * 4;
        if (rlCenterLp.bottomMargin > 0) {
            rlCenterLp.bottomMargin = 0;
        } else if (rlCenterLp.bottomMargin < -threshold) {
            rlCenterLp.bottomMargin = -threshold;
        }

        // New margins only take effect once the params are set back on the views, which triggers a
        // new layout pass.
        shadowView.setLayoutParams(shadowViewLp);
        llCenterBottom.setLayoutParams(rlCenterLp);
    }

    public void onInitComplete() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changePreviewBtnShow(MuteState previewState) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeToManageMode(ChangeToManageModeEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeToManageMode(TitledFlag titledFlag) {
        // Leaves manage mode only when the flag is checked. An unchecked flag leaves the current
        // mode unchanged.
        if(titledFlag.checked) {
            setManageMode(false);
        }
    }

    public void showHighlightCollection(String collectionName) {
        Fragment fragment = fragments.get(1);
        SingleTemplateCollectionFragment mystoryCollectionFragment = (SingleTemplateCollectionFragment) fragment;

        // Any name containing "Animated" is cut down to that word, so "Animated Text" searches as
        // "Animated".
        if(collectionName.contains("Animated")) collectionName = "Animated";
        mystoryCollectionFragment.searchTemplates(collectionName, true, false);
        mystoryCollectionFragment.refreshGroupAdapter();
        showMyStoryTab(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing results (code 1000) are forwarded whatever their result code. All other codes
        // are handled only when resultCode is RESULT_OK.
        if (requestCode == 1000) {
            BillingManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_SELECT_STORY) {
            int selectPos = data.getIntExtra("selectPos", 0);
            MyStoryFragment myStoryFragment = (MyStoryFragment) fragments.get(1);
            if (myStoryFragment != null) {
                // The position the user picked (0 if the extra is missing) goes to the story
                // page's current tab: tab 1 opens a highlight item, tab 0 opens the story editor,
                // and any other tab is ignored.
                if (myStoryFragment.getCurrentTab() == 1) {
                    myStoryFragment.openHighlightItem(selectPos);
                } else if(myStoryFragment.getCurrentTab() == 0) {
                    myStoryFragment.openStoryEditor(selectPos);
                }
            }

        } else if (requestCode == REQUEST_GOTO_EDIT) {
            // REQUEST_GOTO_EDIT returns a position that becomes the template index passed to
            // gotoEdit.
            int selectPos = data.getIntExtra("selectPos", 0);
            gotoEdit(selectPos);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // The story page gets the first chance to handle back. Default back handling runs only
        // when handleBackPressed returns false.
        final MyStoryFragment fragment = (MyStoryFragment) fragments.get(1);
        if (fragment != null && !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks until the background task has filled `fragments`, because several cases
        // below use the story page.
        if (fragments == null || fragments.size() == 0) return;
        MyStoryFragment fragment = (MyStoryFragment) fragments.get(1);
        switch (v.getId()) {
            case R.id.iv_menu:
                Analytics.logEvent("首页_设置_点击");
                dlMain.openDrawer(Gravity.LEFT);
                break;
            // Both the manage-bar favorite button and the top favorite icon open the same
            // favorites screen.
            case R.id.favorite_btn_btn:
            case R.id.main_favorite:
                Intent favoriteIntent = new Intent(this, FavoriteActivity.class);
                startActivity(favoriteIntent);
                break;
            case R.id.rl_template_tab:
                selectTemplateTab();
                break;
            case R.id.rl_mystory_tab:
                selectMyStoryTab();
                break;
            case R.id.rl_pro_tab:
                selectProTab();
                break;
            case R.id.rl_feedback:
                Analytics.logEvent("设置页_反馈_点击");
                // The feedback flag is cleared and the dot hidden right away, so the drawer does
                // not have to wait for onResume to update.
                FeedbackManager.getInstance().startFeedback(this);
                DataManager.getInstance().setNewFeedbackMessage(false);
                feedbackRedPoint.setVisibility(View.INVISIBLE);
                break;
            case R.id.rl_rate_us:
                Analytics.logEvent("设置页_评星_点击");
                RateUsDialog rateUsDialog = new RateUsDialog(this, "FROM_SETTING");
                rateUsDialog.show();
                break;
            case R.id.rl_share:
                Analytics.logEvent("设置页_分享_点击");
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.share();
                break;
            case R.id.rl_tutorials:
                Analytics.logEvent("点击事件_设置页_Tutorials");
                Intent intent = new Intent(this, TutorialsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_color_capture:
                Intent colorIntent = new Intent(this, ColorCaptureActivity.class);
                colorIntent.putExtra("enterFrom", "ENTER_FROM_INDEX");
                startActivity(colorIntent);
                break;
            case R.id.rl_store:
                Analytics.logEvent("设置页_商店_点击");
                Analytics.logEvent("内购_设置商店_进入");
                openBillingFromSetting();
                break;
            case R.id.rl_restore_guide:
                Analytics.logEvent("点击事件_设置页_Howtorestore");
                openRestoreGuide();
                break;
            case R.id.tv_privacy_policy:
                UriLauncher.launchUri(this, Uri.parse("http://www.policyhost.example/privacy.html"));
                break;
            case R.id.tv_cancel:
                // Cancel works only while the bottom bar is GONE, which means manage mode is on.
                // It leaves selection mode and brings the bar back.
                if (llCenterBottom.getVisibility() == View.GONE) {
                    if (fragment != null) {
                        fragment.exitSelectMode();
                        setManageMode(false);
                    }
                }
                break;
            case R.id.manage_btn:
                // The manage button enters selection mode only while the bottom bar is visible, so
                // pressing it twice cannot enter the mode twice.
                if (llCenterBottom.getVisibility() == View.VISIBLE) {
                    if (fragment != null) {
                        fragment.enterSelectMode();
                        setManageMode(true);
                    }
                }
                break;
            case R.id.best_moment:
                startActivity(new Intent(this, OperatingActivity.class));
                break;
            case R.id.ins:
                AppUtil.openInstagram(this);
                break;
            case R.id.highlight_app:
                // Opens a separate app, identified by its package name, through AppUtil.
                AppUtil.openApp(this, "com.ryzenrise.storyhighlightmaker");
                break;
            case R.id.highlight_use:
                Intent intent2 = new Intent(this, HighlightGuideActivity.class);
                startActivity(intent2);
                break;
            case R.id.invite_friends:
                // Five or more invited phone numbers open the award screen. Fewer open the
                // invitation info screen.
                if(DataManager.getInstance().getInvitedPhoneNumbers().size() >= 5) {
                    startActivity(new Intent(this, InviteFriendAwardActivity.class));
                } else {
                    startActivity(new Intent(this, InviteFriendInfoActivity.class));
                }
                break;
            case R.id.iv_shop: {
                Analytics.logEvent("首页_商店_点击");
                Analytics.logEvent("内购_首页商店_进入");
                openBillingFromIndex();
            }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ModHelper.Mod is called with the activity before super.onCreate runs.
        ModHelper.Mod(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Returns at once. The pages are built and the views wired later, so code that runs early
        // in the lifecycle must allow for `fragments` still being null.
        loadFragmentsAsync();
        // Keeps the soft keyboard hidden when the home screen gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view bindings, the receiver registered in onResume, the EventBus
        // subscription made in onCreate and the debug-menu trigger.
        unbinder.unbind();
        unregisterReceiver(promoReceiver);
        EventBus.getDefault().unregister(this);
        DebugMenu.detach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the drawer is open, back closes it instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && dlMain.isDrawerOpen(Gravity.LEFT)) {
            dlMain.closeDrawer(Gravity.LEFT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so that the onResume that follows reads the new showType and
        // flags instead of those from the launch intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // The guide is paused before super.onPause and restarted in onResume. The billing dialog's
        // auto-scroll is stopped in the same way and restarted there only if the dialog is still
        // showing.
        if (guideDialog != null) {
            guideDialog.pause();
        }
        super.onPause();

        if (billingDialog != null)
            billingDialog.stopAutoScroll();
        // Broadcasts a SelectionState(true) event on the bus each time the activity pauses.
        EventBus.getDefault().post(new SelectionState(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(IndexHolder indexHolder) {
        // Reloads the user's works for the index carried by the event, then tells the page to
        // redraw. The event is dropped if the story page does not exist yet.
        MyStoryFragment myStoryFragment = (MyStoryFragment) fragments.get(1);
        if (myStoryFragment != null) {
            myStoryFragment.loadUserWorks(indexHolder.index, false);
            myStoryFragment.notifyStoryChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (guideDialog != null) {
            guideDialog.start();
        }
        applyImmersiveFlags();

        // A matching unregisterReceiver call is in onDestroy.
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(promoReceiver, filter);
        if (billingDialog != null && billingDialog.isShowing()) {
            billingDialog.startAutoScroll();
        }
        updateFeedbackRedPoint();

        Intent intent = getIntent();
        // Every resume reads the extras again. Missing extras fall back to SHOW_TYPE_DEFAULT and
        // false.
        showType = intent.getIntExtra("showType", SHOW_TYPE_DEFAULT);
        hasMultiple = intent.getBooleanExtra("hasMult", false);
        hasSaved = intent.getBooleanExtra("hasSave", false);
        // A new home can resume before its pages are built in the background; it then stays on
        // its first page.
        if (showType != SHOW_TYPE_DEFAULT && fragments != null) {
            if (showType == SHOW_TYPE_STORY_LIST) {
                homeViewPager.setCurrentItem(1, false);
                MyStoryFragment myStoryFragment = (MyStoryFragment) fragments.get(1);
                if (myStoryFragment != null) {
                    myStoryFragment.selectTab(0);
                    myStoryFragment.scrollToTop();
                }
            } else if (showType == SHOW_TYPE_STORY_OTHER) {
                homeViewPager.setCurrentItem(1, false);
                MyStoryFragment myStoryFragment = (MyStoryFragment) fragments.get(1);
                if (myStoryFragment != null) {
                    myStoryFragment.selectTab(1);
                }
            }
        }
        // Writing the default value back into the intent means a later onResume, for example
        // returning from another screen, does not jump to the story page again.
        showType = SHOW_TYPE_DEFAULT;
        intent.putExtra("showType", showType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTipMoreHighlightCover(TipMoreHighlightCoverEvent event) {
        // A highlight-cover tip always opens inner tab 1 of the templates page.
        showTemplateAt(1);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUpdateColorCaptureRedPointEvent(UpdateColorCaptureRedPointEvent e) {
        refreshColorRedPoint();
    }

    private static boolean isWithinResourceDir(String name) {
        // Rejects a name if any segment split on '/' or '\' is exactly "..", so no asset path can
        // step out of its resource folder. "fonts/../x.ttf" and "..\\a" return false, while
        // "a/b.png" and "x..y" return true.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    public void importProjectFile(File file) {

        // The loading indicator stays visible until the background work finishes, whether it fails
        // and hides the indicator early or reaches the final main-thread step.
        avi.show();

        ThreadUtil.runInBackground(() -> {
            String json = FileUtils.readFileToString(file.getPath());
            // Gson chooses each element's class from its "type" field: "media" maps to
            // MediaElement and "widget" to WidgetElement.
            RuntimeTypeAdapter adapter = RuntimeTypeAdapter.of(BaseElement.class, "type")
                    .registerSubtype(MediaElement.class, "media")
                    .registerSubtype(WidgetElement.class, "widget");
            Project project = null;
            RuntimeTypeAdapter i = adapter.registerSubtype(BaseElement.class, null);
            // The exclusion strategy and the type adapter are both applied to this Gson instance
            // only.
            Gson gson = new GsonBuilder()
                    .setExclusionStrategies(new MainGsonExclusionStrategy(this))
                    .registerTypeAdapterFactory(i).create();

            try {
                // On a parse exception the stack trace is printed and project stays null, which
                // the next block handles.
                project = gson.fromJson(json, Project.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A file that cannot be parsed is deleted from disk, and the indicator is hidden on
            // the main thread without opening the editor.
            if (project == null) {
                file.delete();
                ThreadUtil.runOnMainThread(()->{
                    avi.hide();
                });
                return;
            }

            if(project != null) {
                // Sets each element's type field from its runtime class, so the labels match the
                // subtypes that Gson actually created.
                for (AnimationPagerConfig pager : project.pages) {
                    if(pager.elements != null && pager.elements.size() > 0) {
                        for (BaseElement element : pager.elements) {
                            if(element instanceof MediaElement) {
                                element.type = "media";
                            } else if(element instanceof WidgetElement) {
                                element.type = "widget";
                            }
                        }
                    }
                }
            }

            for (AnimationPagerConfig pager : project.pages) {
                if(pager.elements != null && pager.elements.size() > 0) {
                    for (BaseElement element : pager.elements) {
                        if(element instanceof MediaElement) {
                            element.type = "media";
                        } else if(element instanceof WidgetElement) {
                            element.type = "widget";
                        }
                    }
                }
            }

            // The parsed project becomes WorkManager's current project before any assets are
            // checked, and openFormWorkEdit later opens the editor after this step.
            WorkManager.getInstance().setCurrentProject(project);

            // filesByName maps a download URL to its target file. Because the URL is the key, an
            // asset used by several elements or pages is queued only once.
            final StoryAssetsDownloadProgress progress = new StoryAssetsDownloadProgress();
            progress.filesByName = new HashMap<>();
            for (AnimationPagerConfig pager: project.pages) {

                // Stream.ofNullable skips pages with no element list. Widgets and media elements
                // each add any of their assets that are not downloaded yet.
                Stream.ofNullable(pager.elements).forEach(ele->{
                    if(ele instanceof WidgetElement) {
                        String widgetName = ((WidgetElement) ele).name;
                        // A widget asset is queued only when its name is non-empty, passes
                        // isWithinResourceDir, and the downloader reports a state other than
                        // SUCCESS.
                        if (!TextUtils.isEmpty(widgetName)
                                && isWithinResourceDir(widgetName)
                                && ResourceDownloader.getInstance().ensureAirbnb(widgetName) != DownloadState.SUCCESS) {
                            String widgetUrl = ResourceDownloader.getInstance().getAirbnbUrl(widgetName);
                            File widgetFile = ResourceDownloader.getInstance().getAirbnbFile(widgetName);
                            if (!progress.filesByName.keySet().contains(widgetUrl)) {
                                progress.filesByName.put(widgetUrl, widgetFile);
                            }
                        }
                    } else if(ele instanceof MediaElement) {
                        List<Filter> filters = ConfigManager.getInstance().getFilters();
                        MediaElement mediaElement = (MediaElement) ele;
                        // filterPos indexes the global filter list from ConfigManager, and the
                        // filter's lookUpImage is the asset name queued for download.
                        String filterName = filters.get(mediaElement.filterPos).lookUpImage;
                        if (!TextUtils.isEmpty(filterName)
                                && ResourceDownloader.getInstance().ensureFilter(filterName) != DownloadState.SUCCESS) {

                            String filterUrl = ResourceDownloader.getInstance().getFilterUrl(filterName);
                            File filterFile = ResourceDownloader.getInstance().getFilterFile(filterName);
                            if (!progress.filesByName.keySet().contains(filterUrl)) {
                                progress.filesByName.put(filterUrl, filterFile);
                            }

                        }

                        // The mask name goes through the same checks and downloader calls as a
                        // widget name.
                        String maskName = mediaElement.maskName;
                        if (!TextUtils.isEmpty(maskName)
                                && isWithinResourceDir(maskName)
                                && ResourceDownloader.getInstance().ensureAirbnb(maskName) != DownloadState.SUCCESS) {
                            String maskUrl = ResourceDownloader.getInstance().getAirbnbUrl(maskName);
                            File maskFile = ResourceDownloader.getInstance().getAirbnbFile(maskName);
                            if (!progress.filesByName.keySet().contains(maskUrl)) {
                                progress.filesByName.put(maskUrl, maskFile);
                            }
                        }
                    }
                });

                // Within each shader, only textures of type "sticker" name a downloadable image.
                if(project.shaders != null && project.shaders.size() > 0) {
                    for (Shader shader: project.shaders) {
                        Stream.of(shader.textures).filter(t->{
                            return "sticker".equals(t.type);
                        }).forEach(t->{
                            String stickerName = t.image;
                            if (!TextUtils.isEmpty(stickerName)
                                    && isWithinResourceDir(stickerName)
                                    && ResourceDownloader.getInstance().ensureAirbnb(stickerName) != DownloadState.SUCCESS) {
                                String stickerUrl = ResourceDownloader.getInstance().getAirbnbUrl(stickerName);
                                File stickerFile = ResourceDownloader.getInstance().getAirbnbFile(stickerName);
                                if (!progress.filesByName.keySet().contains(stickerUrl)) {
                                    progress.filesByName.put(stickerUrl, stickerFile);
                                }
                            }
                        });
                    }
                }

                // Fonts and text-animation images are checked for each text. This block, like the
                // sticker and sound blocks, sits inside the page loop, and the URL-key check keeps
                // repeat visits from adding duplicates.
                if(project.texts != null && project.texts.size() > 0) {
                    Stream.of(project.texts).forEach(e->{
                        // text
                        String fontName = e.fontName;
                        // A null font name is skipped before the path checks. A font is queued
                        // only if it has not been downloaded, is not in the local font directory,
                        // and is not on FontWhitelist.
                        if(fontName != null && isWithinResourceDir(fontName)) {
                            // 是否在设备目录中存在
                            File localFontFile = new File(StoragePaths2.getInstance().getFontDir() + fontName);

                            // 未下载到本地且设备中不存在
                            if (!TextUtils.isEmpty(fontName)
                                    && ResourceDownloader.getInstance().ensureFont(fontName) != DownloadState.SUCCESS
                                    && !localFontFile.exists()
                                    && !FontWhitelist.names.contains(fontName)) {

                                String fontUrl = ResourceDownloader.getInstance().getFontUrl(fontName);
                                File fontFile = ResourceDownloader.getInstance().getFontFile(fontName);
                                if (!progress.filesByName.keySet().contains(fontUrl)) {
                                    progress.filesByName.put(fontUrl, fontFile);
                                    // Font URLs are also added once to pendingUrls, a list that no
                                    // other asset type uses.
                                    if (!progress.pendingUrls.contains(fontUrl)) {
                                        progress.pendingUrls.add(fontUrl);
                                    }
                                }
                            }
                        }

                        // Only a text animation with a parameter dictionary can name an image.
                        // That image is checked like a widget asset.
                        TextAnimationConfig animation = e.textAnimation;
                        if (animation != null
                                && animation.paramDic != null) {
                            String imageName = animation.paramDic.imageName;
                            if (!TextUtils.isEmpty(imageName)
                                    && isWithinResourceDir(imageName)
                                    && ResourceDownloader.getInstance().ensureAirbnb(imageName) != DownloadState.SUCCESS) {
                                String imageUrl = ResourceDownloader.getInstance().getAirbnbUrl(imageName);
                                File imageFile = ResourceDownloader.getInstance().getAirbnbFile(imageName);
                                if (!progress.filesByName.keySet().contains(imageUrl)) {
                                    progress.filesByName.put(imageUrl, imageFile);
                                }
                            }
                        }

                    });
                }

                // Native and imported sounds are never downloaded. Only a sound config that is
                // neither of these is checked.
                SoundAttachment attachment = project.soundAttachment;
                if(attachment != null
                        && attachment.soundConfig != null
                        && !attachment.soundConfig.isNative
                        && !attachment.soundConfig.isImported) {

                    SoundConfig soundConfig = attachment.soundConfig;

                    DownloadState soundState;
                    String fileName = soundConfig.filename;
                    // newMusic chooses which variant is used for the download check, URL and file:
                    // the m4a calls when true, the plain sound calls when false.
                    if (!soundConfig.newMusic) {
                        soundState = ResourceDownloader.getInstance().ensureSound(fileName);
                    } else {
                        soundState = ResourceDownloader.getInstance().ensureSoundM4a(fileName);
                    }
                    if (!TextUtils.isEmpty(fileName)
                            && isWithinResourceDir(fileName)
                            && soundState != DownloadState.SUCCESS) {
                        String soundUrl;
                        File soundFile;
                        if(!project.soundAttachment.soundConfig.newMusic) {
                            soundUrl = ResourceDownloader.getInstance().getSoundUrl(project.soundAttachment.soundConfig.filename);
                            soundFile = ResourceDownloader.getInstance().getSoundFile(project.soundAttachment.soundConfig.filename);
                        } else {

                            soundUrl = ResourceDownloader.getInstance().getSoundM4aUrl(project.soundAttachment.soundConfig.filename);
                            soundFile = ResourceDownloader.getInstance().getSoundM4aFile(project.soundAttachment.soundConfig.filename);
                        }
                        if (!progress.filesByName.keySet().contains(soundUrl)) {
                            progress.filesByName.put(soundUrl, soundFile);
                        }
                    }

                }
            }
            // The result is applied on the main thread, and only while the activity is neither
            // destroyed nor finishing. Otherwise the editor is not opened.
            ThreadUtil.runOnMainThread(()->{
                if (!isDestroyed() && !isFinishing()) {
                    avi.hide();
                    // With missing assets, downloadAll starts fetching, and the dialog's callback
                    // runs AppUtils.prepare before opening the editor. With none missing, the
                    // editor opens at once.
                    if (progress.filesByName.size() > 0) {
                        String log = "checkAssets: " + progress.filesByName;
                        ResourceDownloader.getInstance().downloadAll(progress);
                        new AssetsDownloadDialog(this, () -> {
                            AppUtils.prepare(this);
                            openFormWorkEdit(); // 进入模板编辑页面
                        }).show();
                    } else {
                        openFormWorkEdit(); // 进入模板编辑页面
                    }
                }
            });
        });

    }

}
