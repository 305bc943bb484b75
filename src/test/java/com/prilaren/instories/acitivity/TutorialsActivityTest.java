/*
 * Lists the tutorials page and checks its single toggle that expands or collapses every card. It
 * waits until the card count matches TemplateManager's tutorial list, compares the second card's
 * title and then taps the toggle twice. After each tap the label and the visibility of every
 * card's step area must agree: all GONE under "Expand All" and all VISIBLE under "Collapse All".
 */
package com.prilaren.instories.acitivity;

import static com.prilaren.instories.acitivity.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialsActivityTest {

    @Test
    public void tutorialsAreListedAndExpandOrCollapseTogether() {
        TutorialsActivity activity = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.ll_tutorials);
        int count = TemplateManager.getInstance().getTutorials().size();
        // count is read once before the wait. The test needs at least two tutorials so that index
        // 1 exists, and then waits for the list to build exactly that many cards.
        waitFor(() -> count > 1 && list.getChildCount() == count);
        // Index 1 is used, so the check covers order beyond the first card.
        assertEquals(TemplateManager.getInstance().getTutorials().get(1).title,
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // every card starts closed under "Expand All"; one tap opens them all
        TextView all = activity.findViewById(R.id.tv_collapse_all);
        assertEquals("Expand All", all.getText().toString());
        for (int i = 0; i < count; i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.ll_tutorial_step).getVisibility());
        }
        all.performClick();
        assertEquals("Collapse All", all.getText().toString());
        for (int i = 0; i < count; i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.ll_tutorial_step).getVisibility());
        }
        // A second tap must return every card and the label to the starting state, so the toggle
        // flips both ways.
        all.performClick();
        assertEquals("Expand All", all.getText().toString());
        for (int i = 0; i < count; i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.ll_tutorial_step).getVisibility());
        }
    }
}
