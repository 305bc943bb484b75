/*
 * Opens the paged template picker for one photo, taps the first cell on the first page and checks
 * that the activity finishes with RESULT_OK and a "selectId" extra. The expected id comes straight
 * from TemplateManager: the first template of the first group for one frame that has any template
 * ids. The test therefore relies on the first pager page listing that group with its templates in
 * the same order.
 */
package com.prilaren.instories.acitivity;

import static com.prilaren.instories.acitivity.HomeTestSupport.layout;
import static com.prilaren.instories.acitivity.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.SelectTemplateGroup;
import com.prilaren.instories.manager.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateSelectActivityTest {

    @Test
    public void choosingATemplateForOnePhotoReturnsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectActivity.class).putExtra("frameNum", 1);
        TemplateSelectActivity activity = Robolectric.buildActivity(TemplateSelectActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager's adapter is filled after setup, so the test waits for at least one page
        // before laying out.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        layout(activity);

        // If no group for one frame has template ids, first stays null and the last assertion
        // throws instead of comparing.
        SelectTemplateGroup first = null;
        for (SelectTemplateGroup group : TemplateManager.getInstance().getSelectTemplateGroups(1)) {
            if (group.templateIds != null && !group.templateIds.isEmpty()) {
                first = group;
                break;
            }
        }
        // Child 0 of the pager is the first page's view; its own RecyclerView holds the template
        // cells.
        RecyclerView page = pager.getChildAt(0).findViewById(R.id.content_list);
        View cell = page.getChildAt(0);
        cell.performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Finishing is checked as well as the result code, so setting a result and leaving the
        // page open would fail.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals((int) first.templateIds.get(0), shadow.getResultIntent().getIntExtra("selectId", -1));
    }
}
