/*
 * Opens StickerEditPanel for the sticker_beauty.json group, taps the second category, then taps
 * the first sticker on the page that category shows, and checks what onStickerClick reports. The
 * callback is a dynamic proxy, so only onStickerClick needs handling and every other callback
 * method simply returns null. The test expects the pager on page 1 and exactly one pick: the
 * sticker's image file name joined by "@" to its category, here line_wave.png in Lines.
 */
package com.prilaren.instories.panels.stickerpanel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker panel of the highlight editor, listing the stickers its group's file names.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerEditPanelTest {

    @Test
    public void aStickerPickedFromTheSecondCategoryIsReportedWithThatCategory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        List<String> picked = new ArrayList<>();
        // A proxy spares the test from stubbing each callback method; it records the Sticker's
        // stickerImage together with the second argument, the category name.
        StickerEditPanel.StickerEditPanelCallback callback = (StickerEditPanel.StickerEditPanelCallback) Proxy.newProxyInstance(
                StickerEditPanel.class.getClassLoader(), new Class<?>[]{StickerEditPanel.StickerEditPanelCallback.class}, (p, m, args) -> {
                    if (m.getName().equals("onStickerClick")) {
                        picked.add(((com.prilaren.instories.configmodel.Sticker) args[0]).stickerImage + "@" + args[1]);
                    }
                    // Null serves as the return value of every intercepted method.
                    return null;
                });
        // show is passed null, and the idle that follows lets the category list and the pager lay
        // out.
        new StickerEditPanel(activity, root, callback, true, "sticker_beauty.json").show(null);
        ShadowLooper.idleMainLooper();

        RecyclerView categories = root.findViewById(R.id.category_list);
        categories.getLayoutManager().findViewByPosition(1).performClick();
        // Idles again so the pager has switched to the tapped category before its page is read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = root.findViewById(R.id.sticker_viewpager);
        // The page shown is a RecyclerView of that category's stickers.
        RecyclerView page = (RecyclerView) pager.getChildAt(pager.getCurrentItem());
        page.getLayoutManager().findViewByPosition(0).performClick();

        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of("line_wave.png@Lines"), picked);
    }
}
