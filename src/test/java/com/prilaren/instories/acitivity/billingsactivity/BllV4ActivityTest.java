/*
 * Drives the VIP purchase page with taps and checks the outcome in DataManager and on screen.
 * Before each test, setUp clears the billing client's marked purchases and the BillingManager
 * listener, then builds a new page with the extras the home screen sends. Every tap is followed by
 * idling the main looper so that billing answers posted back to it are handled before the next
 * step. A VIP template is one from a group with a product identifier. Whether that template is
 * locked, together with the visibility of the rl_vip and rl_no_vip layouts and the latest toast
 * text, shows the access state. A purchase succeeds only for a product marked beforehand.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.prilaren.instories.R;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.configmodel.TemplateGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The VIP page as MainActivity opens it: buying goes through BillingManager to the Play billing
 * stand-in, which answers unpaid, so VIP stays locked; only a purchase the test itself marks in
 * the stand-in unlocks it, through the same flow. Restore finds only such purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class BllV4ActivityTest {

    /**
     * Built again in setUp for each test.
     */
    private BllV4Activity activity;

    @Before
    public void setUp() {
        // Both resets are needed because the billing client and the listener are static and would
        // otherwise carry purchases or callbacks from an earlier test.
        BillingClient.resetForTest();
        BillingManager.listener = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BllV4Activity.class);
        intent.putExtra("billingtype", 5);
        intent.putExtra("enterFrom", "enter_from_index");
        activity = Robolectric.buildActivity(BllV4Activity.class, intent).setup().get();
    }

    /** A template of a group sold with a product id: a VIP template. */
    private static int vipTemplate() {
        // Returns the first template of the first group that has a non-empty product identifier
        // and at least one template. Throws if the config has none.
        for (TemplateGroup group : TemplateManager.getInstance().getTemplateGroups()) {
            if (group.productIdentifier != null && !group.productIdentifier.isEmpty() && !group.templateIds.isEmpty()) {
                return group.templateIds.get(0);
            }
        }
        throw new AssertionError("no VIP template in the config");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Without idling, assertions would run before the billing callbacks posted by the tap are
        // handled.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buyingStaysUnpaidAndVipStaysLocked() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_vip).getVisibility());

        // Continue is pressed for the plan selected at start, then after choosing month, then
        // after choosing forever; none of them is marked, so none is paid.
        click(R.id.rl_continue);
        click(R.id.ll_sub_month);
        click(R.id.rl_continue);
        click(R.id.ll_sub_forever);
        click(R.id.rl_continue);

        assertFalse(DataManager.getInstance().hasPaidAccess());
        assertTrue(DataManager.getInstance().isTemplateLocked(vipTemplate()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_vip).getVisibility());
        // The VIP layout stays INVISIBLE, not GONE, while locked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_vip).getVisibility());
    }

    @Test
    public void aPurchaseTheTestMarksUnlocksVipThroughTheBuyFlow() {
        // Only the yearly subscription is marked, so the month attempt must still fail and the
        // year attempt must succeed.
        BillingClient.markPurchasedForTest("com.garviria.instories.yearly", BillingClient.SkuType.SUBS);

        click(R.id.ll_sub_month);
        click(R.id.rl_continue);
        assertFalse(DataManager.getInstance().hasSubscription());

        click(R.id.ll_sub_year);
        click(R.id.rl_continue);

        assertTrue(DataManager.getInstance().hasSubscription());
        // The marked yearly product is recorded with the type "year".
        assertEquals("year", DataManager.getInstance().getSubscriptionType());
        assertFalse(DataManager.getInstance().isTemplateLocked(vipTemplate()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_vip).getVisibility());
    }

    @Test
    public void restoreFindsOnlyMarkedPurchases() {
        // With nothing marked, restore still loads the inventory but finds nothing, and reports
        // that in a toast.
        click(R.id.tv_restore);
        assertFalse(DataManager.getInstance().hasPaidAccess());
        assertTrue(BillingManager.inventoryLoaded);
        assertEquals("We couldn't find any subscription.", ShadowToast.getTextOfLatestToast());

        // A marked one-time purchase is found on the next restore and unlocks VIP as a one-time
        // purchase, not as a subscription.
        BillingClient.markPurchasedForTest("com.garviria.instories.onetimepurchase", BillingClient.SkuType.INAPP);
        click(R.id.tv_restore);

        assertTrue(DataManager.getInstance().hasOneTimePurchase());
        assertEquals("Restore Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_vip).getVisibility());
    }
}
