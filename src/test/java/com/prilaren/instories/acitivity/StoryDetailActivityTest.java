/*
 * Opens the story detail page for a template group from TemplateManager's config and checks what
 * its list holds. For a normal group the page must show the group's title and at least one row per
 * template. Its preview button must start a preview whose pager has exactly one page per template.
 * For a highlight group the list must run past the group's covers and a divider into recommended
 * groups.
 */
package com.prilaren.instories.acitivity;

import static com.prilaren.instories.acitivity.HomeTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {

    /**
     * Passes the group's name and the page mode as extras, then lays the page out with
     * HomeTestSupport.layout so the list has children to count.
     */
    private static StoryDetailActivity open(TemplateGroup group, String groupType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class)
                .putExtra("groupName", group.groupName)
                .putExtra("groupType", groupType);
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        layout(detail);
        return detail;
    }

    @Test
    public void detailShowsTheStoryPagesAndPreviewShowsTheStory() {
        TemplateGroup group = TemplateManager.getInstance().getTemplateGroups().get(0);
        StoryDetailActivity detail = open(group, StoryDetailActivity.TEMPLATE_NORMAL);
        assertEquals(group.groupName, ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        RecyclerView pages = detail.findViewById(R.id.content_list);
        // The check is at least, not equal, so the list may hold rows besides the templates.
        assertTrue(pages.getAdapter().getItemCount() >= group.templateIds.size());
        assertTrue(pages.getChildCount() > 0);

        detail.findViewById(R.id.detail_preview).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent builds the preview as is, so the preview gets exactly the extras the
        // detail page sent.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, opened).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(group.templateIds.size(), pager.getAdapter().getCount());
    }

    @Test
    public void aHighlightGroupsDetailRecommendsOtherHighlightGroups() {
        // Uses the config's first highlight group. The count must exceed its covers plus the
        // divider: three covers need five items or more.
        TemplateGroup group = TemplateManager.getInstance().getHighlightGroups().get(0);
        StoryDetailActivity detail = open(group, StoryDetailActivity.TEMPLATE_HIGHLIGHT);
        RecyclerView pages = detail.findViewById(R.id.content_list);
        // the group's covers, the divider, and the recommended groups below it
        assertTrue(pages.getAdapter().getItemCount() > group.templateIds.size() + 1);
    }
}
