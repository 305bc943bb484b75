package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.UserWorkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * A highlight cover opened from the home list, edited and closed: it is saved into the highlight
 * works with its cover image.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightEditActivityTest {

    @Test
    public void editedCoverIsSavedIntoHighlightWorks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightEditActivity.class)
                .putExtra("type", 0)
                .putExtra("highlightId", 1001);
        HighlightEditActivity activity = Robolectric.buildActivity(HighlightEditActivity.class, intent).setup().get();
        int before = UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits.size();

        activity.findViewById(R.id.bt_text).performClick();
        // taps closer than 200 ms are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.findViewById(R.id.bt_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        java.util.List<UserWorkUnit> works = UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits;
        assertEquals(before + 1, works.size());
        assertEquals(1001, works.get(0).templateId);
        assertTrue(works.get(0).isHighlight);
        assertTrue(new File(works.get(0).cover).exists());
    }
}
