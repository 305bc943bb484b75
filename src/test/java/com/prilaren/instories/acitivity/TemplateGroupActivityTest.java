/*
 * Opens the template group page for groups picked from TemplateManager's config. It checks where
 * tapping the current template leads, what happens for an unknown group, and how the thumbnail
 * strip reacts when a missing cover arrives. The page loads asynchronously, so the tests use
 * waitFor until the views or the started intent they need exist. The download tests restart main
 * thread events and run with a CdnStandInServer. The last test serves a temporary folder through
 * it and sets that server's base URL in the instories.cdn.url property.
 */
package com.prilaren.instories.acitivity;

import static com.prilaren.instories.acitivity.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.cdn.standin.CdnStandInServer;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.FontRes;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateGroupActivityTest {

    /**
     * Holds the files served in the cover test; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs the page through setup with the group to show and the template to select.
     */
    private static TemplateGroupActivity open(int groupId, int templateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateGroupActivity.class)
                .putExtra("groupId", groupId).putExtra("templateId", templateId);
        return Robolectric.buildActivity(TemplateGroupActivity.class, intent).setup().get();
    }

    @Test
    public void editingATemplateOfAnUnboughtGroupKeepsItLocked() {
        // Picks the first group that has a product id, is not dynamic and has at least one
        // template.
        TemplateGroup paid = null;
        for (TemplateGroup group : TemplateManager.getInstance().getTemplateGroups()) {
            if (!TextUtils.isEmpty(group.productIdentifier) && !group.isDynamic && !group.templateIds.isEmpty()) {
                paid = group;
                break;
            }
        }
        // The group's last template is opened, so the page must select it rather than the first.
        int templateId = paid.templateIds.get(paid.templateIds.size() - 1);
        TemplateGroupActivity page = open(paid.groupId, templateId);
        TextView name = page.findViewById(R.id.tv_group_name);
        // The group name is filled in asynchronously; waiting for it shows the page has loaded.
        waitFor(() -> name.getText().length() > 0);
        ViewPager templates = page.findViewById(R.id.viewpager_group_templates);
        // The pager's pages are found by a tag equal to their position, so the current item's tag
        // finds the visible page.
        View current = templates.findViewWithTag(templates.getCurrentItem());
        current.findViewById(R.id.ll_container).performClick();

        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(templateId, edit.getIntExtra("templateId", -1));
        assertEquals(paid.groupName, edit.getStringExtra("groupName"));
        // No purchase was made, so the editor must be opened with isLock set.
        assertTrue(edit.getBooleanExtra("isLock", false));
    }

    @Test
    public void editingATemplateOfAnAnimatedGroupOpensTheAnimatedEditor() throws Exception {
        // the template's missing fonts and images come from the CDN before the editor opens
        HomeTestSupport.restartMainThreadEvents();
        HomeTestSupport.withCdnStandIn(() -> {
            // Template 406 must belong to a dynamic group; the assertion stops the test on a
            // config where it does not.
            TemplateGroup animated = TemplateManager.getInstance().getTemplateGroupByTemplateId(406);
            assertTrue(animated.isDynamic);
            TemplateGroupActivity page = open(animated.groupId, 406);
            ViewPager templates = page.findViewById(R.id.viewpager_group_templates);
            // Waits until the pager has created the view for the current page before clicking it.
            waitFor(() -> templates.findViewWithTag(templates.getCurrentItem()) != null);
            templates.findViewWithTag(templates.getCurrentItem()).findViewById(R.id.ll_container).performClick();

            // peekNextStartedActivity leaves the intent queued, so the wait does not use it up
            // before the next line reads it.
            waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
            Intent edit = shadowOf(page).getNextStartedActivity();
            assertEquals(com.garviria.animatedstory.activity.EditActivity.class.getName(), edit.getComponent().getClassName());
            // The animated editor takes the template id as a string extra named storyName.
            assertEquals("406", edit.getStringExtra("storyName"));
        });
    }

    @Test
    public void anUnknownGroupClosesThePage() {
        // A negative group id matches no group, and the page is expected to finish on its own.
        TemplateGroupActivity page = open(-5, 0);
        waitFor(page::isFinishing);
    }

    @Test
    public void aSmallCoverThatArrivesRefreshesItsRowInTheStrip() throws Exception {
        HomeTestSupport.restartMainThreadEvents();
        File served = tmp.newFolder("cdn");
        // Serves files from the temporary folder; the property points the app's downloads at it
        // until finally clears it.
        CdnStandInServer server = new CdnStandInServer(0, served);
        System.setProperty("instories.cdn.url", server.getBaseUrl());
        try {
            TemplateGroup group = null;
            for (TemplateGroup g : TemplateManager.getInstance().getTemplateGroups()) {
                // Needs a dynamic-free group with at least two templates, because the second one's
                // cover is watched while the first is shown.
                if (!g.isDynamic && g.templateIds.size() > 1) {
                    group = g;
                    break;
                }
            }
            int templateId = group.templateIds.get(1);
            TemplateGroupActivity page = open(group.groupId, group.templateIds.get(0));
            ViewPager templates = page.findViewById(R.id.viewpager_group_templates);
            waitFor(() -> templates.getAdapter() != null);
            RecyclerView strip = page.findViewById(R.id.recycler_group_templates);
            List<Integer> refreshed = new ArrayList<>();
            // The observer is registered before the cover is served, so a refresh it records can
            // only follow the file's arrival below.
            strip.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // 1: the strip's cover payload (0 only moves the selection tick)
                    if (Integer.valueOf(1).equals(payload)) {
                        refreshed.add(positionStart);
                    }
                }
            });
            // Drops any notifications recorded so far, so only later refreshes count.
            refreshed.clear();

            // For templateId 12 the file would be smallcover_thumbnail_12.webp under
            // small_cover/static_instories/.
            String name = "smallcover_thumbnail_" + templateId + ".webp";
            FontRes cover = new FontRes("small_cover/static_instories/", name);
            // the strip's own request for it failed: the CDN did not have it yet
            waitFor(() -> ResManager.getInstance().downloadFontRes(cover) == DownloadState.FAIL);
            new File(served, "small_cover/static_instories").mkdirs();
            // Writing the file into the served folder makes it available to requests made from now
            // on.
            Files.write(new File(served, "small_cover/static_instories/" + name).toPath(), new byte[]{1, 2, 3});
            // asked again until a request made after the file is served succeeds (the page may retry too)
            waitFor(() -> {
                // While the state reads FAIL the cover is queued again, so a request made after
                // the file exists is eventually sent.
                if (ResManager.getInstance().downloadFontRes(cover) == DownloadState.FAIL) {
                    ResManager.getInstance().enqueueFont(cover);
                }
                // The wait ends once strip position 1, the second template's row, gets the cover
                // refresh.
                return refreshed.contains(1);
            });
        } finally {
            // The property is removed and the server stopped even when a wait fails, so later
            // tests do not download from it.
            System.clearProperty("instories.cdn.url");
            server.stop();
        }
    }
}
