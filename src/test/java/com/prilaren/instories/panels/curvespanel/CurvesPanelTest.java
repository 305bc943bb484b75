/*
 * Builds CurvesPanel in a RelativeLayout backed by an activity and checks its channel tabs and
 * buttons through the CurvesCallback events and the tabs' selected state. The first test expects
 * the following: the all-colours tab is selected from construction and reported before any click,
 * only one tab is selected at a time, reset leaves the selection alone, and done is reported last.
 * The second test passes a null callback and expects the panel's view to be invisible once the
 * close slide has had time to finish.
 */
package com.prilaren.instories.panels.curvespanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.OKCurvesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The curves panel the video editor opens: one channel tab is selected at a time, starting with
 * all colours, and reset, done and close reach the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CurvesPanelTest {

    @Test
    public void channelTabsSelectOneCurveAndTheButtonsReachTheEditor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        List<String> events = new ArrayList<>();
        // Each event is logged as a string, channel types by their enum name, so the whole
        // sequence can be compared in one assertion.
        CurvesPanel panel = new CurvesPanel(activity, root, new CurvesPanel.CurvesCallback() {
            @Override public void onCurvesTypeSelect(OKCurvesView.OKCurvesColor type) { events.add(type.name()); }
            @Override public void onCurvesClose() { events.add("close"); }
            @Override public void onCurvesReset() { events.add("reset"); }
            @Override public void onCurvesDone() { events.add("done"); }
        });
        View all = root.findViewById(R.id.all_type);
        View red = root.findViewById(R.id.red_type);
        // The all-colours tab is already selected before show, making it the starting channel.
        assertTrue(all.isSelected());

        panel.show();
        // The panel's view is the root's first child, made visible by show.
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        red.performClick();
        // Picking red deselects all-colours, so only one tab is selected at a time.
        assertTrue(red.isSelected());
        assertFalse(all.isSelected());
        root.findViewById(R.id.reset_btn).performClick();
        // Reset is reported but does not change which channel tab is selected.
        assertTrue(red.isSelected());
        root.findViewById(R.id.blue_type).performClick();
        root.findViewById(R.id.done_btn).performClick();

        // "AllColor" comes first although no tab was clicked, so the starting channel is reported
        // before the user acts.
        assertEquals(List.of("AllColor", "Red", "reset", "Blue", "done"), events);
    }

    @Test
    public void aClosedPanelIsHiddenOnceItHasSlidOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        // A null callback means the close path must work with nobody to report to.
        CurvesPanel panel = new CurvesPanel(activity, root, null);
        panel.show();

        root.findViewById(R.id.close_btn).performClick();
        // Runs main-looper work due within 400 ms; the test expects the slide-out to have ended
        // and the view to be hidden by then.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        assertEquals(View.INVISIBLE, root.getChildAt(0).getVisibility());
    }
}
