package com.prilaren.instories.acitivity;

import static com.prilaren.instories.acitivity.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
public class TemplateGroupActivityTest {

    private static TemplateGroupActivity open(int groupId, int templateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateGroupActivity.class)
                .putExtra("groupId", groupId).putExtra("templateId", templateId);
        return Robolectric.buildActivity(TemplateGroupActivity.class, intent).setup().get();
    }

    @Test
    public void editingATemplateOfAnUnboughtGroupKeepsItLocked() {
        TemplateGroup paid = null;
        for (TemplateGroup group : TemplateManager.getInstance().getTemplateGroups()) {
            if (!TextUtils.isEmpty(group.productIdentifier) && !group.isDynamic && !group.templateIds.isEmpty()) {
                paid = group;
                break;
            }
        }
        int templateId = paid.templateIds.get(paid.templateIds.size() - 1);
        TemplateGroupActivity page = open(paid.groupId, templateId);
        TextView name = page.findViewById(R.id.tv_group_name);
        waitFor(() -> name.getText().length() > 0);
        ViewPager templates = page.findViewById(R.id.viewpager_group_templates);
        View current = templates.findViewWithTag(templates.getCurrentItem());
        current.findViewById(R.id.ll_container).performClick();

        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(templateId, edit.getIntExtra("templateId", -1));
        assertEquals(paid.groupName, edit.getStringExtra("groupName"));
        assertTrue(edit.getBooleanExtra("isLock", false));
    }

    @Test
    public void anUnknownGroupClosesThePage() {
        TemplateGroupActivity page = open(-5, 0);
        waitFor(page::isFinishing);
    }
}
