/*
 * Opens FilterTrimPanel over a FilterParam whose exposure is set to 0.25. The tests check its
 * function list, the level shown for each function, and the undo, redo and reset buttons. One
 * anonymous callback logs every event as a string into the shared events list, and open builds a
 * fresh activity, root and panel for each test. The function list has 12 rows when musicHide is
 * false and 11 when it is true. Undo and redo follow what updateUndoRedoState sets, and each click
 * on an enabled one reaches the callback.
 */
package com.prilaren.instories.panels.filtertrimpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The adjustment panel the video editor opens over a clip: picking a function, undo/redo and the
 * levels it shows for a clip's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTrimPanelTest {

    /**
     * Starts empty for each test, since JUnit creates a new instance of the class for every test
     * method.
     */
    private final List<String> events = new ArrayList<>();

    private final FilterTrimPanel.FilterTrimCallback callback = new FilterTrimPanel.FilterTrimCallback() {
        @Override public void onTrimFunctionSelect(String functionName) { events.add("select " + functionName); }
        @Override public void onTrimFunctionReset() { events.add("reset"); }
        @Override public void onTrimFunctionClose() { events.add("close"); }
        @Override public void onTrimFunctionDone() { events.add("done"); }
        @Override public void onUndo() { events.add("undo"); }
        @Override public void onRedo() { events.add("redo"); }
    };

    /**
     * Set by open, so the tests can call updateUndoRedoState on it directly.
     */
    private FilterTrimPanel panel;

    private RelativeLayout open(boolean musicHide) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        panel = new FilterTrimPanel(activity, root, callback, musicHide);
        FilterParam param = new FilterParam();
        // Only exposure departs from a fresh FilterParam, so only its row is expected to show a
        // level.
        param.exposureVlaue = 0.25f;
        panel.show(param);
        // Lets the RecyclerView bind its rows before the tests look them up by position.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    public void pickingAFunctionReportsItsNameAndShowsTheClipsLevel() {
        RelativeLayout root = open(false);
        RecyclerView list = root.findViewById(R.id.trim_func_list);
        assertEquals(12, list.getAdapter().getItemCount());

        View exposure = list.getLayoutManager().findViewByPosition(0);
        TextView level = exposure.findViewById(R.id.filter_level);
        assertEquals(View.VISIBLE, level.getVisibility());
        // The test pins an exposure of 0.25 to a displayed level of 75.
        assertEquals("75", level.getText().toString());
        View contrast = list.getLayoutManager().findViewByPosition(1);
        // Contrast keeps its FilterParam default, and its level view is hidden.
        assertEquals(View.INVISIBLE, contrast.findViewById(R.id.filter_level).getVisibility());

        contrast.performClick();
        // The callback receives the function's display name, "Contrast".
        assertEquals("select Contrast", events.get(0));
    }

    @Test
    public void undoAndRedoWorkOnlyOnceHistoryAllowsThem() {
        RelativeLayout root = open(true);
        RecyclerView list = root.findViewById(R.id.trim_func_list);
        // With musicHide true, the list has one function row fewer.
        assertEquals(11, list.getAdapter().getItemCount());
        View undo = root.findViewById(R.id.undo_btn);
        View redo = root.findViewById(R.id.redo_btn);
        assertFalse(undo.isEnabled());
        // Undo starts disabled but selected.
        assertTrue(undo.isSelected());

        root.findViewById(R.id.reset_btn).performClick();
        // The caller passes the history state in; here undo becomes possible and redo does not.
        panel.updateUndoRedoState(true, false);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        // Flipping the state lets redo take the next click; the log must show reset, undo and redo
        // each reached once, in that order.
        panel.updateUndoRedoState(false, true);
        redo.performClick();
        assertEquals(List.of("reset", "undo", "redo"), events);
    }
}
