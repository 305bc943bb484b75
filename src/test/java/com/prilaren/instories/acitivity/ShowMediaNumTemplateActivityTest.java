/*
 * Sets a selection of two photos and one empty slot, then checks the template list page. The page
 * must show the templates that fit two photos plus a footer row, and tapping the first one must
 * open the multi-edit editor for it. The expected ids come from TemplateManager's groups for a
 * count of two, merged without repeats in first-seen order.
 */
package com.prilaren.instories.acitivity;

import static com.prilaren.instories.acitivity.HomeTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.SelectTemplateGroup;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.mediaselector.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowMediaNumTemplateActivityTest {

    @Test
    public void listsTheTemplatesForTheChosenPhotosAndOpensTheEditorWithThem() {
        // two chosen photos and an empty slot, as the picker's strip hands them over
        SelectedMedia.getInstance().setSelected(new ArrayList<>(Arrays.asList(
                new LocalMedia("/sdcard/a.jpg", 0, 1, "image/jpeg"), null, new LocalMedia("/sdcard/b.jpg", 0, 1, "image/jpeg"))));
        // Merging keeps each id at its first place: groups [3, 5] and [5, 7] give [3, 5, 7], so
        // four adapter items with the footer.
        List<Integer> expected = new ArrayList<>();
        for (SelectTemplateGroup group : TemplateManager.getInstance().getSelectTemplateGroups(2)) {
            for (Integer id : group.templateIds) {
                if (!expected.contains(id)) expected.add(id);
            }
        }

        ShowMediaNumTemplateActivity activity = Robolectric.buildActivity(ShowMediaNumTemplateActivity.class).setup().get();
        // The layout pass gives the list real children, so its first row can be clicked.
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.rv_templates);
        // the templates and the footer row
        assertEquals(expected.size() + 1, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.iv_content).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), opened.getComponent().getClassName());
        // The cast makes both arguments primitive, so the numeric assertEquals overload is chosen.
        assertEquals((int) expected.get(0), opened.getIntExtra("templateId", -1));
        assertEquals(EditActivity.TYPE_MULTI_EDIT, opened.getIntExtra("type", -1));
    }
}
