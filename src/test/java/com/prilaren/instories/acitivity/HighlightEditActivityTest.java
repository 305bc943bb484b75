package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.UserWorkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A highlight cover opened from the home list, edited and closed: it is saved into the highlight
 * works with its cover image.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightEditActivityTest {

    @Test
    public void editedCoverIsSavedIntoHighlightWorks() throws Exception {
        int before = UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits.size();
        HighlightEditActivity activity = addTextAndGoBack(1001);

        assertTrue(activity.isFinishing());
        java.util.List<UserWorkUnit> works = UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits;
        assertEquals(before + 1, works.size());
        assertEquals(1001, works.get(0).templateId);
        assertTrue(works.get(0).isHighlight);
        assertTrue(new File(works.get(0).cover).exists());
    }

    @Test
    public void coverWithAnUnownedVipTextureClosesWithoutSaving() throws Exception {
        int before = UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits.size();
        HighlightEditActivity activity = addTextAndGoBack(1004);

        assertTrue(activity.isFinishing());
        assertEquals(before, UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits.size());
    }

    /** Opens a cover as the home list does, adds a text and taps back. */
    private static HighlightEditActivity addTextAndGoBack(int highlightId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightEditActivity.class)
                .putExtra("type", 0)
                .putExtra("highlightId", highlightId);
        HighlightEditActivity activity = Robolectric.buildActivity(HighlightEditActivity.class, intent).setup().get();
        activity.findViewById(R.id.bt_text).performClick();
        // taps closer than 200 ms (wall clock) are dropped
        Thread.sleep(250);
        activity.findViewById(R.id.bt_back).performClick();
        return activity;
    }
}
