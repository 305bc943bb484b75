/*
 * Exercises the home screen under Robolectric. startHomeController launches MainActivity from the
 * package's launcher intent, waits through HomeTestSupport.waitFor until the pager and the
 * category list have adapters, and then lays the window out so that list rows exist. Each test
 * then clicks tabs, rows or buttons and checks the pager page, the selected states and the intent
 * the home started, often building that next activity from the intent to check its first screen.
 * Expected names, ids and counts are read from the TemplateManager and DataManager singletons, not
 * fixed in the tests. Two tests step the lifecycle by hand to cover a saved story reaching a
 * running home and a fresh one.
 */
package com.prilaren.instories.acitivity;

import static com.prilaren.instories.acitivity.HomeTestSupport.layout;
import static com.prilaren.instories.acitivity.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;
import com.prilaren.instories.business.tips.TipsActivity;
import com.prilaren.instories.configmodel.StoryCategory;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;

import app.util.AppPrefs;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * For tests that need only the activity; the ones that step the lifecycle use the controller
     * instead.
     */
    private MainActivity startHome() {
        return startHomeController().get();
    }

    private ActivityController<MainActivity> startHomeController() {
        Application app = RuntimeEnvironment.getApplication();
        // the first-start highlight tour over the home screen is not part of these jobs
        AppPrefs.putInt("home_guide", 1);
        // Asserting that the launcher intent names MainActivity ties these tests to the screen a
        // user actually starts on.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.home_page_view_pager);
        // The pager gets its adapter only after setup returns, so checks made before this wait
        // could see none.
        waitFor(() -> pager.getAdapter() != null);
        RecyclerView categories = activity.findViewById(R.id.story_category_recycler);
        waitFor(() -> categories != null && categories.getAdapter() != null
                && categories.getAdapter().getItemCount() > 0);
        // Lays out the window so that category rows and their inner group lists have child views;
        // the tests' getChildAt(0) calls depend on it.
        layout(activity);
        return controller;
    }

    @Test
    public void launcherShowsTabsAndTheTemplateCategories() {
        MainActivity activity = startHome();
        ViewPager pager = activity.findViewById(R.id.home_page_view_pager);
        // Three pages: templates at 0, my stories at 1 and pro at 2, the indexes the tab tests
        // check.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Templates", ((TextView) activity.findViewById(R.id.tv_template_tab)).getText().toString());
        assertEquals("My Stories", ((TextView) activity.findViewById(R.id.tv_mystory_tab)).getText().toString());
        assertTrue(activity.findViewById(R.id.tv_template_tab).isSelected());

        RecyclerView categories = activity.findViewById(R.id.story_category_recycler);
        // One category row per StoryCategory held by TemplateManager.
        assertEquals(TemplateManager.getInstance().getStoryCategories().size(), categories.getAdapter().getItemCount());
        TextView firstName = categories.getChildAt(0).findViewById(R.id.tv_category_name);
        assertEquals(TemplateManager.getInstance().getStoryCategories().get(0).categoryName, firstName.getText().toString());
        RecyclerView groups = categories.getChildAt(0).findViewById(R.id.recycler_template_group);
        // More than one child in the first row's group list shows that the nested list was laid
        // out as well.
        assertTrue(groups.getChildCount() > 1);
    }

    @Test
    public void tabBarSwitchesPages() {
        MainActivity activity = startHome();
        ViewPager pager = activity.findViewById(R.id.home_page_view_pager);
        // A tab click both moves the pager and marks that tab's title as selected.
        activity.findViewById(R.id.rl_mystory_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_mystory_tab).isSelected());
        activity.findViewById(R.id.rl_template_tab).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_template_tab).isSelected());
    }

    @Test
    public void aSavedStoryBringsBackTheRunningHomeOnMyStories() throws Exception {
        ActivityController<MainActivity> controller = startHomeController();
        MainActivity activity = controller.get();
        // the editors start the home again with showType 22 after a save; only the running home,
        // whose pages are built, can take it (a new one has no pages yet when it resumes)
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        // With singleTask, starting MainActivity again reaches the running instance through
        // onNewIntent and does not create a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        // The same order Android uses for a new intent to a running activity: it is paused before
        // onNewIntent and resumed after it.
        controller.pause();
        controller.newIntent(new Intent(activity, MainActivity.class)
                .putExtra("showType", MainActivity.SHOW_TYPE_STORY_LIST).putExtra("hasSave", true));
        controller.resume();
        // The running home switches to the my-stories page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.home_page_view_pager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_mystory_tab).isSelected());
    }

    @Test
    public void aSavedStoryStartsTheHomeAfreshWhenNoneRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set here as in startHomeController, because this test builds the home without it.
        AppPrefs.putInt("home_guide", 1);
        Intent saved = new Intent(app, MainActivity.class)
                .putExtra("showType", MainActivity.SHOW_TYPE_STORY_LIST).putExtra("hasSave", true);
        // Only created, so the test can step start, resume and visible itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, saved).create();
        // the pages are built in the background; on a phone the first resume can come before
        // they are, which this stands in for by holding the built pages back until after it
        Field pages = MainActivity.class.getDeclaredField("fragments");
        pages.setAccessible(true);
        // Waits for the background build to fill the private fragments field.
        waitForBuild(controller.get(), pages);
        Object built = pages.get(controller.get());
        // With the field null, start and resume run as if the build had not finished; the pages
        // are put back only after resume, so later pager setup still has to produce all three
        // pages.
        pages.set(controller.get(), null);
        controller.start().resume();
        pages.set(controller.get(), built);
        controller.visible();
        ViewPager pager = controller.get().findViewById(R.id.home_page_view_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
    }

    private static void waitForBuild(MainActivity activity, Field pages) throws Exception {
        // Up to 300 rounds of 10 ms, about 3 s.
        for (int i = 0; i < 300 && pages.get(activity) == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(pages.get(activity));
        // the pager is set up on the main thread once they are built; that has not run yet
        assertNull(((ViewPager) activity.findViewById(R.id.home_page_view_pager)).getAdapter());
    }

    @Test
    public void anImportedWorkWithAnEmptyPageOpensInTheEditor() throws Exception {
        MainActivity activity = startHome();
        // a page saved without elements has no "elements" list in its json
        File work = File.createTempFile("work", ".json");
        try (FileWriter out = new FileWriter(work)) {
            // One page object with no elements key, and a createTime of 1.
            out.write("{\"createTime\":1,\"pages\":[{}]}");
        }
        // Takes every intent started so far off the shadow, so the next one read is the one the
        // import starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the start itself opened is not part of this job
        }
        activity.importProjectFile(work);
        // The import finishes later than the call, so the test waits for a started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The editor expected here is the EditActivity in the com.garviria.animatedstory.activity
        // package, not this package's EditActivity.
        assertEquals(com.garviria.animatedstory.activity.EditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The loading view is hidden again once the editor has been started.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        work.delete();
    }

    @Test
    public void tappingATemplateOpensItsGroup() {
        MainActivity activity = startHome();
        RecyclerView categories = activity.findViewById(R.id.story_category_recycler);
        RecyclerView groups = categories.getChildAt(0).findViewById(R.id.recycler_template_group);
        // The first template of the first category row.
        groups.getChildAt(0).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateGroupActivity.class.getName(), opened.getComponent().getClassName());
        // The group page gets both the tapped templateId and its groupId, and the group must list
        // that template.
        int templateId = opened.getIntExtra("templateId", -1);
        TemplateGroup group = TemplateManager.getInstance().getTemplateGroupById(opened.getIntExtra("groupId", -1));
        assertNotNull(group);
        assertTrue(group.templateIds.contains(templateId));

        TemplateGroupActivity page = Robolectric.buildActivity(TemplateGroupActivity.class, opened).setup().get();
        TextView name = page.findViewById(R.id.tv_group_name);
        // The group name is filled in later than setup, so the test waits for text.
        waitFor(() -> name.getText().length() > 0);
        assertEquals(group.groupName, name.getText().toString());
        ViewPager templates = page.findViewById(R.id.viewpager_group_templates);
        assertEquals(group.templateIds.size(), templates.getAdapter().getCount());
        // The pager opens on the tapped template's index within the group.
        assertEquals(group.templateIds.indexOf(templateId), templates.getCurrentItem());
    }

    @Test
    public void aCoverOnTheHighlightTabOpensItInTheHighlightEditor() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.title_highlight).performClick();
        // Laid out again so the highlight tab's group rows exist.
        layout(activity);
        View firstGroup = ((android.view.ViewGroup) activity.findViewById(R.id.content_view)).getChildAt(0);
        TemplateGroup group = TemplateManager.getInstance().getHighlightGroups().get(0);
        // The title shown drops " Cover" from the group name: a group named "X Cover" shows as
        // "X".
        assertEquals(group.groupName.replace(" Cover", ""), ((TextView) firstGroup.findViewById(R.id.tv_group)).getText().toString());
        ((RecyclerView) firstGroup.findViewById(R.id.recycler_view)).getChildAt(0).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighlightEditActivity.class.getName(), opened.getComponent().getClassName());
        // highlightId is the first template id of the first highlight group, the cover that was
        // tapped.
        assertEquals((int) group.templateIds.get(0), opened.getIntExtra("highlightId", -1));
    }

    @Test
    public void tipsSeeMoreShowsTheHighlightCovers() {
        MainActivity activity = startHome();
        // Moving to my stories first makes the later return to page 0 a visible change.
        activity.findViewById(R.id.rl_mystory_tab).performClick();
        // the tips page opens from its promotion banner, which starts it over the home
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, new Intent(activity, TipsActivity.class)).setup().get();
        tips.findViewById(R.id.more_btn).performClick();
        // Runs what the click posted, so the tips page has finished before the home is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(tips.isFinishing());
        // The home is back on the templates page with the highlight title selected.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.home_page_view_pager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.title_highlight).isSelected());
    }

    @Test
    public void seeAllListsTheCategory() {
        MainActivity activity = startHome();
        RecyclerView categories = activity.findViewById(R.id.story_category_recycler);
        // See all in the first category row.
        categories.getChildAt(0).findViewById(R.id.ll_see_all).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryCategorySeeallActivity.class.getName(), opened.getComponent().getClassName());
        StoryCategory category = TemplateManager.getInstance().getStoryCategories().get(0);
        // categoryId tells the see-all page which category to list.
        assertEquals(category.categoryId, opened.getIntExtra("categoryId", -1));
        StoryCategorySeeallActivity seeAll = Robolectric.buildActivity(StoryCategorySeeallActivity.class, opened).setup().get();
        layout(seeAll);
        assertEquals(category.categoryName, ((TextView) seeAll.findViewById(R.id.tv_category_name)).getText().toString());
        RecyclerView list = seeAll.findViewById(R.id.rv_templates);
        // At least one item for each template id of the category.
        assertTrue(list.getAdapter().getItemCount() >= category.templateIds.size());
        assertTrue(list.getChildCount() > 1);
    }

    @Test
    public void proTabOffersThePlansAndAnUnpaidPurchaseKeepsItLocked() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.rl_pro_tab).performClick();
        // The pro tab is page 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.home_page_view_pager)).getCurrentItem());
        // the yearly plan starts selected; tapping the monthly one selects it instead
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_sub_year_bg).getVisibility());
        activity.findViewById(R.id.ll_sub_month).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_sub_month_bg).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_sub_year_bg).getVisibility());

        // In the test environment no purchase completes, so access stays unpaid and the no-VIP
        // view stays visible.
        activity.findViewById(R.id.rl_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(DataManager.getInstance().hasPaidAccess());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_vip).getVisibility());
    }
}
