/*
 * Builds a TextPanel inside a FrameLayout in a Robolectric activity, attaches an EditText and
 * clicks its TabBar tabs by title. One test shows the Style and Color tabs before
 * setAnimatable(true), then returns to Style. It checks that Style ends selected and that the
 * container's first child ends at translationX 0. The other gives the panel text info of size 20
 * and presses right once on the size slider. It checks that the last size sent to the callback
 * moved by exactly the slider's step.
 */
package com.garviria.animatedstory.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.garviria.instories.R;
import com.welmerel.hgy.view.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The text panel under the text being edited: its tabs slide their sub-panels in.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPanelTest {

    /**
     * Scans the TabBar items for an exact title match and throws AssertionError when none matches,
     * so a renamed tab fails loudly.
     */
    private static TabBar.Item tab(TextPanel panel, String title) {
        for (TabBar.Item item : ((TabBar) panel.findViewById(R.id.tabBar)).getItems()) {
            if (title.equals(item.title)) {
                return item;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static TextPanel shownPanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        TextPanel panel = new TextPanel(activity);
        root.addView(panel);
        // Every panel a test gets already has an EditText attached.
        panel.setEditText(new EditText(activity));
        return panel;
    }

    @Test
    public void aPanelShownBeforeTheAnimationTabCameSlidesInAgainAfterIt() {
        TextPanel panel = shownPanel();
        shadowOf(Looper.getMainLooper()).idle();

        tab(panel, "Style").view.performClick();
        tab(panel, "Color").view.performClick();
        // The looper is paused, so 200 ms of idling lets the tab switch animations run to their
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Animation is turned on only after Style and Color have each been shown once; clicking
        // Style again must still bring it fully back.
        panel.setAnimatable(true);
        tab(panel, "Style").view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(tab(panel, "Style").view.isSelected());
        FrameLayout container = panel.findViewById(R.id.panel_container);
        // A translationX of 0 means the container's first child has finished sliding in.
        assertEquals(0f, container.getChildAt(0).getTranslationX(), 0.01f);
    }

    @Test
    public void theTextSizeSliderKeepsTheSizeItShows() {
        TextPanel panel = shownPanel();
        List<Float> sizes = new ArrayList<>();
        panel.setCallback(new TextPanel.TextPanelCallback() {
            // Only onTextChanged matters here; it records each size the panel reports.
            @Override
            public void onPanelVisibilityChanged(boolean animating) {
            }

            @Override
            public void onTextChanged(TextInfo info) {
                sizes.add(info.textSize);
            }

            @Override
            public android.graphics.Bitmap createBitmap() {
                return null;
            }
        });
        TextInfo info = new TextInfo();
        info.alignment = TextInfo.TextAlignment.CENTER;
        // Start from size 20 so the expected value below can be worked out from the slider's
        // movement.
        info.textSize = 20;
        panel.setTextInfo(info);
        shadowOf(Looper.getMainLooper()).idle();

        tab(panel, "Style").view.performClick();
        SeekBar size = panel.findViewById(R.id.seek_bar_text_size);
        // Progress before the key press, taken after the Style tab has been opened.
        int shown = size.getProgress();
        // A right key press moves the SeekBar by its key step, which depends on its range.
        size.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        // For example, if progress went from 10 to 11, the last reported size must be 20 + 1 = 21.
        assertEquals(20f + size.getProgress() - shown, sizes.get(sizes.size() - 1), 0.01f);
    }
}
