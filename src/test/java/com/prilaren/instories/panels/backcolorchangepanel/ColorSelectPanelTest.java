/*
 * Inflates panel_color_select into a FrameLayout backed by an activity and binds a
 * ColorSelectPanel to it, starting at red. Each colour the panel's listener reports is collected.
 * The test checks the numeric readout in RGB mode, then switches to HSV and checks that the same
 * first slider now edits hue. touch gives a single tap at a chosen x, with y fixed at 1.
 */
package com.prilaren.instories.panels.backcolorchangepanel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The three-slider colour picker, read as RGB or HSV.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorSelectPanelTest {

    /**
     * Down then up at the same x, 10 ms apart, with no move event.
     */
    private static void touch(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void theSlidersEditRgbOrHsvAsTheTypeChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View view = LayoutInflater.from(activity).inflate(R.layout.panel_color_select, root, true);
        List<Integer> colors = new ArrayList<>();
        // The panel object is not kept; it works through the inflated view and the lambda
        // listener, whose second argument is ignored here.
        new ColorSelectPanel(view, Color.RED, (color, hsv) -> colors.add(color));
        shadowOf(Looper.getMainLooper()).idle();

        // In RGB mode the first readout is the red channel, 255 for pure red.
        assertEquals("255", ((TextView) view.findViewById(R.id.tv_num_1)).getText().toString());
        View first = view.findViewById(R.id.seek_hu);
        // Tapping the right end of the first slider sets red to its maximum, which it already is,
        // so the reported colour stays red.
        touch(first, first.getWidth());
        assertEquals(Color.RED, (int) colors.get(colors.size() - 1));

        view.findViewById(R.id.rb_hsv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After switching to HSV, the readouts show hue 0 and saturation 100 for red.
        assertEquals("0", ((TextView) view.findViewById(R.id.tv_num_1)).getText().toString());
        assertEquals("100", ((TextView) view.findViewById(R.id.tv_num_2)).getText().toString());
        // The expression reduces to width / 2, the slider's middle; halfway round the hue circle
        // is 180 degrees, which at full saturation and value is cyan.
        touch(first, first.getHeight() / 2f + (first.getWidth() - first.getHeight()) / 2f);
        assertEquals(Color.CYAN, (int) colors.get(colors.size() - 1));
    }
}
