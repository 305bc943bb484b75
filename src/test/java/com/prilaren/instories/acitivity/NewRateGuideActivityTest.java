/*
 * Drives the rate-guide page through a full rating round trip under Robolectric. The review button
 * must start a view intent for the app's market page and clear the rate-us prompt. A pause and
 * resume then plays the return from the store, which must start the rating week and show a tip
 * dialog whose save button closes the page.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewRateGuideActivityTest {

    @Test
    public void comingBackFromRatingStartsTheWeekAndTellsSo() {
        ActivityController<NewRateGuideActivity> controller = Robolectric.buildActivity(NewRateGuideActivity.class).setup();
        NewRateGuideActivity activity = controller.get();
        // The week must not have started yet; otherwise the later assertTrue would pass without
        // the return doing anything.
        assertFalse(DataManager.getInstance().isRateTimeWithinWeek());

        activity.findViewById(R.id.review_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so this reads exactly the one
        // started by the review click.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertFalse(DataManager.getInstance().isRateUsDue()); // rated: the rate guide is not offered again

        // Pausing and resuming is how the test acts out coming back from the store; the resume is
        // what must start the week.
        controller.pause().resume();
        // Runs the tasks posted during resume, so the flag and the dialog are checked only after
        // that work has happened.
        ShadowLooper.idleMainLooper();
        assertTrue(DataManager.getInstance().isRateTimeWithinWeek());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.new_rate_unlock_tip),
                ((TextView) tip.findViewById(R.id.tip_text)).getText().toString());
        // Dismissing the tip with its save button must also finish the activity.
        tip.findViewById(R.id.save_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
