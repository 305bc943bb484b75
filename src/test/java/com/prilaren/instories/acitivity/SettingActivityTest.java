/*
 * Builds the settings page, clicks its entries and reads back the intent each click starts through
 * Robolectric's shadow. clickAndGetStarted handles the plain entries. rateWithStars drives the
 * rate dialog from opening to submit. The star count chooses where the submit leads: the store for
 * five stars and feedback for three.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.instories.R;
import com.prilaren.instories.dialog.rateus.RateUsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each settings entry opens its target: the store, feedback, the invite pages, the rate dialog,
 * the share sheet and the privacy page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.restartMainThreadEvents();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Clicks the view with the given id and returns the intent it started. getNextStartedActivity
     * removes that intent from the queue, so each call sees only its own click, and a click that
     * starts nothing fails the assertNotNull.
     */
    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void entriesOpenTheirScreens() {
        assertEquals(StoreActivity.class.getName(), clickAndGetStarted(R.id.store).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), clickAndGetStarted(R.id.feedback).getComponent().getClassName());
        assertEquals(InviteFriendInfoActivity.class.getName(), clickAndGetStarted(R.id.invite_friends).getComponent().getClassName());

        // Share goes through a chooser, so the send intent carrying the text sits in the chooser's
        // EXTRA_INTENT extra.
        Intent share = clickAndGetStarted(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));

        Intent privacy = clickAndGetStarted(R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("/privacy.html"));
    }

    /**
     * Opens the rate dialog from its settings entry, taps one star and submits. The main looper is
     * idled after each step, so posted work such as showing the dialog and applying the star runs
     * before the next step. The dialog is returned for further checks.
     */
    private Dialog rateWithStars(int starId) {
        activity.findViewById(R.id.rateus).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateUsDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(starId).performClick();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void rateUsSendsFiveStarsToTheStoreAndFewerToFeedback() {
        // Five stars must lead to a view intent naming this package, and the dialog must be
        // dismissed after submit.
        Dialog dialog = rateWithStars(R.id.star_5);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains("id=" + activity.getPackageName()));
        assertTrue(!dialog.isShowing());

        // The entry reopens the dialog; with three stars the submit starts the feedback page
        // instead.
        rateWithStars(R.id.star_3);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
