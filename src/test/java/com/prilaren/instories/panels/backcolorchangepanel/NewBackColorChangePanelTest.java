/*
 * Attaches NewBackColorChangePanel to a RelativeLayout backed by an activity and records each
 * colour its callback reports. Tapping the third swatch must produce the panel's first report: the
 * colour parsed from TemplateManager's text colour list at the same index. A touch on the picker's
 * corner must then report white. drag delivers a down and an up at one point, without a move.
 */
package com.prilaren.instories.panels.backcolorchangepanel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The swatches-and-picker background-colour panel the DIY editor opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBackColorChangePanelTest {

    /**
     * Down then up at (x, y), 10 ms apart, which is enough for a view that reads the touch
     * position on down or up.
     */
    private static void drag(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aSwatchSetsTheColourAndThePickerChangesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        List<Integer> colors = new ArrayList<>();
        NewBackColorChangePanel panel = new NewBackColorChangePanel(root.getContext(), root, new NewBackColorChangePanel.NewBackColorChangeCallback() {
            @Override
            public void onNewBackColorChange(int color) {
                colors.add(color);
            }

            @Override
            public void onNewBackColorDone() {
            }
        });
        // Lets the RecyclerView lay out its swatches so that findViewByPosition can find a row.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView swatches = root.findViewById(R.id.recycler_view);
        // Position 2 needs at least three swatches laid out; otherwise findViewByPosition gives
        // null.
        swatches.getLayoutManager().findViewByPosition(2).performClick();
        // The swatch strings carry no leading '#', so one is added before Color.parseColor.
        String swatch = TemplateManager.getInstance().getTextColors().get(2);
        // Reading index 0 requires that nothing was reported before the swatch tap.
        assertEquals(Color.parseColor("#" + swatch), (int) colors.get(0));

        // The top-left corner of the picker's square is full brightness with no saturation.
        drag(root.findViewById(R.id.color_picker_view), 0, 0);
        assertEquals(Color.WHITE, (int) colors.get(colors.size() - 1));
    }
}
