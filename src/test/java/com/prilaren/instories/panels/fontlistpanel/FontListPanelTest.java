/*
 * Opens FontListPanel with null as its argument in a RelativeLayout backed by an activity, then
 * taps the second row of its list. The callback must receive that row's name from
 * TemplateManager's font list with isChange false, logged as "name:false". The test reads false as
 * the flag for a font not yet downloaded. Done is not exercised.
 */
package com.prilaren.instories.panels.fontlistpanel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The font list of the highlight editor: a font not yet on the device is reported as not ready.
 */
@RunWith(RobolectricTestRunner.class)
public class FontListPanelTest {

    @Test
    public void aFontNotYetDownloadedIsReportedNotReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        List<String> picks = new ArrayList<>();
        FontListPanel panel = new FontListPanel(activity, root, new FontListPanel.FontListPanelCallback() {
            @Override
            public void onFontListPanelSelect(String fontName, boolean isChange) {
                picks.add(fontName + ":" + isChange);
            }

            @Override
            public void onFontListPanelDone() {
            }
        });
        panel.show(null);
        // Drains the main looper so the list has laid out and bound its rows before one is looked
        // up by position.
        ShadowLooper.idleMainLooper();

        RecyclerView list = root.findViewById(R.id.font_list);
        list.getLayoutManager().findViewByPosition(1).performClick();

        // Exactly one pick is logged, and row 1 of the list must match entry 1 of the font list.
        assertEquals(List.of(TemplateManager.getInstance().getFontList().get(1) + ":false"), picks);
    }
}
