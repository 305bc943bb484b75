package com.garviria.animatedstory.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garviria.instories.R;
import com.welmerel.hgy.view.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The text panel under the text being edited: its tabs slide their sub-panels in.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPanelTest {

    private static TabBar.Item tab(TextPanel panel, String title) {
        for (TabBar.Item item : ((TabBar) panel.findViewById(R.id.tabBar)).getItems()) {
            if (title.equals(item.title)) {
                return item;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void aPanelShownBeforeTheAnimationTabCameSlidesInAgainAfterIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        TextPanel panel = new TextPanel(activity);
        root.addView(panel);
        panel.setEditText(new EditText(activity));
        shadowOf(Looper.getMainLooper()).idle();

        tab(panel, "Style").view.performClick();
        tab(panel, "Color").view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        panel.setAnimatable(true);
        tab(panel, "Style").view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(tab(panel, "Style").view.isSelected());
        FrameLayout container = panel.findViewById(R.id.panel_container);
        assertEquals(0f, container.getChildAt(0).getTranslationX(), 0.01f);
    }
}
