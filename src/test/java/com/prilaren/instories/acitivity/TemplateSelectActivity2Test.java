/*
 * Opens the second template picker for a one-photo frame, narrows its list with the first search
 * chip, picks the first remaining cell and checks the picked id. Setup returns before the list
 * adapter and chips exist, so the test polls for both first. It then checks the result against
 * LocalTemplateManager's templates for the chip's keyword.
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
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.manager.LocalTemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateSelectActivity2Test {

    @Test
    public void aSearchChipNarrowsTheListAndTheChosenTemplateIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectActivity2.class).putExtra("frameNum", 1);
        TemplateSelectActivity2 activity = Robolectric.buildActivity(TemplateSelectActivity2.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.content_list);
        LinearLayout chips = activity.findViewById(R.id.search_tip_container);
        // Both conditions are needed: tapping a chip before its list has an adapter would have
        // nothing to filter.
        waitFor(() -> list.getAdapter() != null && chips.getChildCount() > 0);

        View chip = chips.getChildAt(0);
        // The chip's tag is the keyword string, used again below as the category name.
        String keyword = (String) chip.getTag();
        chip.performClick();
        // The filtered rows get child views only after a layout pass, so getChildAt(0) would not
        // see them without it.
        layout(activity);
        View cell = list.getChildAt(0);
        cell.performClick();

        int selected = shadowOf(activity).getResultIntent().getIntExtra("selectId", -1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        boolean inCategory = false;
        for (SingleTemplate template : LocalTemplateManager.getInstance().getTemplatesByCategory(keyword)) {
            // |= keeps the flag true once any template in the category matches, so the position of
            // the match does not matter.
            inCategory |= template.templateId == selected;
        }
        assertTrue(keyword + " has " + selected, inCategory);
    }
}
