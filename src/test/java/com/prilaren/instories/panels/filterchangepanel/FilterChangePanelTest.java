/*
 * Drives FilterChangePanel through show, Close and Done in a RelativeLayout backed by an activity,
 * logging both callback methods as strings. The panel's view, the root's first child, starts
 * invisible. show makes it visible with the given strength and title, and either button hides it
 * again. Close reports the strength the panel was opened with plus a cancel flag, while Done
 * reports the current strength through onFilterChangeDone only.
 */
package com.prilaren.instories.panels.filterchangepanel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset-strength panel: it opens at the clip's strength, Close reverts to it and Done keeps
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterChangePanelTest {

    @Test
    public void closeRevertsToTheOpeningStrengthAndDoneConfirmsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        List<String> events = new ArrayList<>();
        FilterChangePanel panel = new FilterChangePanel(activity, root, true, new FilterChangePanel.FilterChangeCallback() {
            @Override
            public void filterChange(int value, boolean cancel) {
                events.add("change " + value + " " + cancel);
            }

            @Override
            public void onFilterChangeDone(int value) {
                events.add("done " + value);
            }
        });
        // The constructor already adds the panel's view to root, where it stays hidden until show.
        View panelView = root.getChildAt(0);
        assertEquals(View.INVISIBLE, panelView.getVisibility());

        panel.show(60, "Preset Strength");
        assertEquals(View.VISIBLE, panelView.getVisibility());
        // The strength is shown as plain digits, 60 here.
        assertEquals("60", ((TextView) root.findViewById(R.id.progress_text)).getText().toString());
        assertEquals("Preset Strength", ((TextView) root.findViewById(R.id.title)).getText().toString());

        // Close must hide the panel and report "change 60 true": the opening strength with cancel
        // set.
        root.findViewById(R.id.close_btn).performClick();
        assertEquals(View.INVISIBLE, panelView.getVisibility());

        // Reopening at 80 and pressing Done yields "done 80" and no further change event.
        panel.show(80, "Preset Strength");
        root.findViewById(R.id.done_btn).performClick();
        assertEquals(View.INVISIBLE, panelView.getVisibility());
        assertEquals(List.of("change 60 true", "done 80"), events);
    }
}
