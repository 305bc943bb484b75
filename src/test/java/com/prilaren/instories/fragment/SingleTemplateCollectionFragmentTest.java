/*
 * Checks that tapping a highlight template's row in the single-template list posts a
 * TemplateGroupItem whose group is the one TemplateManager maps that template to. The test hosts
 * the fragment in a bare FragmentActivity and polls the main looper until the list has an adapter.
 * It then scrolls to the first highlight template and lays out the window so that row's view
 * holder exists. Finally it clicks the row while the test object is registered on the default
 * EventBus.
 */
package com.prilaren.instories.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.event.TemplateGroupItem;
import com.prilaren.instories.manager.TemplateManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleTemplateCollectionFragmentTest {

    /**
     * Set by onTemplateGroupItem while the test is registered; it stays null if no event arrives
     * during the click, which the first assertion catches.
     */
    private TemplateGroupItem posted;

    @Subscribe
    public void onTemplateGroupItem(TemplateGroupItem item) {
        posted = item;
    }

    @Test
    public void tappingAHighlightTemplateOpensItsHighlightGroup() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SingleTemplateCollectionFragment fragment = new SingleTemplateCollectionFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.result_Group_list);
        // The adapter may not be set right after commitNow, so this polls up to 300 rounds of 10
        // ms, idling the main looper each round, and stops as soon as it appears.
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        List<SingleTemplate> templates = TemplateManager.getInstance().getTemplates();
        int index = 0;
        // Stops at the first template flagged isHighlight; if none is flagged, get eventually
        // throws IndexOutOfBoundsException and the test fails here.
        while (!templates.get(index).isHighlight) {
            index++;
        }
        SingleTemplate highlight = templates.get(index);
        // the first row is the search header
        list.scrollToPosition(index + 1);
        // Measuring and laying out the decor view at a fixed 720 by 1280 makes the RecyclerView
        // bind rows, so findViewHolderForAdapterPosition can return the holder for index + 1
        // instead of null.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);

        // Registration covers only the click, and the finally block unregisters even if the click
        // throws, so the default bus keeps no reference to this object; posted is read right
        // after, so the event must arrive during the click.
        EventBus.getDefault().register(this);
        try {
            list.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertNotNull(posted);
        assertNotNull(posted.group);
        // assertSame needs the very group instance TemplateManager holds, not an equal copy.
        assertSame(TemplateManager.getInstance().getGroupByTemplateId(highlight.templateId), posted.group);
        assertTrue(posted.group.templateIds.contains(highlight.templateId));
    }
}
