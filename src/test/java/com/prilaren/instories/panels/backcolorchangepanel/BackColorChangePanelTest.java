/*
 * Drives BackColorChangePanel inside a bare RelativeLayout under Robolectric and records every
 * colour its callback reports, so each step can check the most recent one. The test opens the
 * panel on green and reads the saturation bar. It then moves hue, saturation and brightness in
 * turn, expecting blue, white and black. Finally Done must both reach the callback and hide the
 * panel. The drag and root helpers supply the synthetic touches and a fresh container backed by an
 * activity.
 */
package com.prilaren.instories.panels.backcolorchangepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The background-colour panel the DIY editor opens: hue, saturation and brightness bars.
 */
@RunWith(RobolectricTestRunner.class)
public class BackColorChangePanelTest {

    /**
     * Sends a down and an up at the same point 10 ms apart with no move in between, so a bar that
     * reacts to the touch position jumps straight to x.
     */
    private static void drag(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Builds and fully sets up a throwaway Activity and makes an empty RelativeLayout its content,
     * giving the panel a parent that is attached to a window.
     */
    private static RelativeLayout root() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        return root;
    }

    @Test
    public void theBarsChangeTheBackgroundColour() {
        RelativeLayout root = root();
        List<Integer> colors = new ArrayList<>();
        // One-element array so the anonymous callback can set a flag that the test method reads
        // afterwards.
        final boolean[] done = new boolean[1];
        BackColorChangePanel panel = new BackColorChangePanel(root.getContext(), root, new BackColorChangePanel.BackColorChangeCallback() {
            @Override
            public void onBackColorChange(int color) {
                colors.add(color);
            }

            @Override
            public void onBackColorDone() {
                done[0] = true;
            }
        });
        panel.show(Color.GREEN);
        // Runs main-looper work queued up to 200 ms ahead, so whatever show posted has finished
        // before the bars are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ColorSeekBar saturation = root.findViewById(R.id.seek_sa);
        // Green is fully saturated, so the saturation bar starts at its top value of 100.
        assertEquals(100f, saturation.getProgress(), 0.01f);
        ((SeekBar) root.findViewById(R.id.seek_hu)).setProgress(240);
        // The hue set on the previous line is 240, which with full saturation and brightness must
        // be reported as pure blue.
        assertEquals(Color.BLUE, (int) colors.get(colors.size() - 1));
        // x = 0 is the bar's left edge; with saturation at zero and brightness still full the
        // colour becomes white.
        drag(saturation, 0, 1);
        assertEquals(Color.WHITE, (int) colors.get(colors.size() - 1));
        // Dropping brightness to its left edge yields black, whatever hue and saturation hold.
        drag(root.findViewById(R.id.seek_br), 0, 1);
        assertEquals(Color.BLACK, (int) colors.get(colors.size() - 1));

        // Done must call onBackColorDone and leave the panel hidden.
        root.findViewById(R.id.done_btn).performClick();
        assertTrue(done[0]);
        assertTrue(panel.isHide());
    }
}
