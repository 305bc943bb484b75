/*
 * Opens StoryDetailActivity for the "Smoke" group and walks the two rate dialogs in order, reading
 * each from ShadowDialog's latest dialog and following each recorded Intent. The order matters:
 * the unlock page Intent exists only after the first dialog is cancelled, and the second dialog
 * shows only after a result is delivered for that Intent.
 */
package com.prilaren.instories.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.StoryDetailActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.manager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rate dialogs as a locked group's page opens them: buying first offers rating (closing it
 * goes to the unlock page), and coming back from that page offers rating to unlock; rating opens
 * the store listing, and the group stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogsTest {

    @Test
    public void aLockedGroupOffersRatingBeforeAndAfterItsUnlockPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class)
                .putExtra("groupName", "Smoke").putExtra("groupType", StoryDetailActivity.TEMPLATE_NORMAL);
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();

        // On a locked group the free trial button shows RateProDialog instead of starting the
        // unlock page straight away.
        detail.findViewById(R.id.free_trial_btn).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ratePro = ShadowDialog.getLatestDialog();
        assertTrue(ratePro instanceof RateProDialog);
        ratePro.findViewById(R.id.btn_cancel).performClick();

        // The page must be started for a result; delivering RESULT_OK through receiveResult stands
        // for coming back from it, after which RateTipDialog shows.
        Intent unlock = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(BllV3Activity.class.getName(), unlock.getComponent().getClassName());
        shadowOf(detail).receiveResult(unlock, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        Dialog rateTip = ShadowDialog.getLatestDialog();
        assertTrue(rateTip instanceof RateTipDialog);
        rateTip.findViewById(R.id.btn_rate_now).performClick();

        assertEquals("market://details?id=" + detail.getPackageName(), shadowOf(detail).getNextStartedActivity().getDataString());
        assertTrue(DataManager.getInstance().isTemplateLocked(5));
    }
}
