/*
 * Opens HueChangePanel in a RelativeLayout backed by an activity, drags the cursor of its hue bar
 * to both ends and logs each hue the listener receives. The panel's view starts invisible, and
 * after show the panel must report that it is not hidden. Dragging far past either end must report
 * the clamped values 100 and 0, and Close must hide the panel again. drag sends a down at the
 * cursor's origin, one move by dx, and an up.
 */
package com.prilaren.instories.panels.huechangepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The hue panel the story editor opens over a template: dragging its bar reports the hue on the
 * 0..100 scale, and Close hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class HueChangePanelTest {

    /**
     * Coordinates are relative to the cursor, so dx is how far the move lies from where the touch
     * began.
     */
    private static void drag(View cursor, float dx) {
        long t = SystemClock.uptimeMillis();
        cursor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        cursor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, dx, 0, 0));
        cursor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    @Test
    public void draggingTheBarReportsTheHueAndCloseHidesThePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        List<Integer> hues = new ArrayList<>();
        // The listener is a method reference that appends each reported hue.
        HueChangePanel panel = new HueChangePanel(activity, root, hues::add);
        assertTrue(root.getChildAt(0).getVisibility() == View.INVISIBLE);

        panel.show(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isHide());

        ViewGroup bar = root.findViewById(R.id.hue_bar);
        // The cursor is taken as the bar's second child.
        View cursor = bar.getChildAt(1);
        // 10000 px is far beyond the bar's width, so the hue must stop at the top of its 0..100
        // range.
        drag(cursor, 10000);
        assertEquals(100, (int) hues.get(hues.size() - 1));
        // Dragging the same distance back must stop at 0, not go negative.
        drag(cursor, -10000);
        assertEquals(0, (int) hues.get(hues.size() - 1));

        root.findViewById(R.id.close_btn).performClick();
        assertTrue(panel.isHide());
    }
}
