/*
 * Drives the offer pages through Robolectric and checks the purchase state that DataManager
 * reports afterwards. setUp resets the billing client's recorded purchases and clears
 * BillingManager's static listener before each test, so no purchase or callback carries over. The
 * helpers open a page with its group name under the extra key that page reads, then press buttons,
 * idling the main looper after each press so whatever the click posted has run before the next
 * step. A purchase counts only when the test marks it on BillingClient before clicking.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.prilaren.instories.R;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.manager.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The offer pages the editor and the locked templates open (a group's unlock page, the
 * subscription-only page, the subscription details): buying goes to the unpaid billing stand-in,
 * so the group stays locked unless the test marks the purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class VipOffersTest {

    /**
     * Product id the tests mark as bought; the assertions tie it to template index 5 and not to
     * index 11.
     */
    private static final String GROUP_PRODUCT = "com.garviria.instories.group3";

    @Before
    public void setUp() {
        // Both are static, so they outlive a test instance; resetting them stops one test's marked
        // purchase or listener from changing the next test.
        BillingClient.resetForTest();
        BillingManager.listener = null;
    }

    /**
     * The extra key is a parameter because the two pages are opened with different spellings,
     * "templateName" and "templatename", as the calls below show; billingtype is fixed at 0 here,
     * and the highlight test builds its own Intent to pass 4.
     */
    private static Activity open(Class<? extends Activity> page, String key, String groupName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        intent.putExtra(key, groupName);
        intent.putExtra("billingtype", 0);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        // Idling runs what the click posted, so the next click or assertion sees settled state.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offersBuyThroughTheStandInAndStayLocked() {
        // Nothing is marked purchased, so the unlock, month and year buttons all end without a
        // purchase; the assertions then find neither the group product nor paid access.
        Activity unlock = open(BllV3Activity.class, "templateName", "Smoke");
        click(unlock, R.id.item_unlock_view);
        click(unlock, R.id.sub_month_btn);
        Activity onlyPro = open(BllOnlyProActivity.class, "templatename", "Smoke");
        click(onlyPro, R.id.sub_year_btn);

        assertFalse(DataManager.getInstance().isVipProduct(GROUP_PRODUCT));
        assertFalse(DataManager.getInstance().hasPaidAccess());
        assertTrue(DataManager.getInstance().isTemplateLocked(5));
        // The details page is built after the unfinished purchases, so its status text must be the
        // no-VIP string.
        Activity details = Robolectric.buildActivity(VipSubscriptionActivity.class).setup().get();
        assertEquals(details.getString(R.string.store_vip_none), ((TextView) details.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void aGroupPurchaseTheTestMarksUnlocksThatGroupOnly() {
        // Marking before the click makes the product owned when the unlock flow checks it.
        BillingClient.markPurchasedForTest(GROUP_PRODUCT, BillingClient.SkuType.INAPP);
        click(open(BllV3Activity.class, "templateName", "Smoke"), R.id.item_unlock_view);

        assertTrue(DataManager.getInstance().isVipProduct(GROUP_PRODUCT));
        assertFalse(DataManager.getInstance().isTemplateLocked(5));
        assertTrue(DataManager.getInstance().isTemplateLocked(11));
    }

    @Test
    public void aLockedHighlightGroupSellsItsOwnProduct() {
        String product = "com.garviria.instories.highlight106";
        BillingClient.markPurchasedForTest(product, BillingClient.SkuType.INAPP);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BllV3Activity.class);
        intent.putExtra("templateName", "Music");
        // Unlike the helper, this passes billingtype 4 with the "Music" group, and the check is
        // that the marked highlight product is the one recorded.
        intent.putExtra("billingtype", 4);
        click(Robolectric.buildActivity(BllV3Activity.class, intent).setup().get(), R.id.item_unlock_view);

        assertTrue(DataManager.getInstance().isVipProduct(product));
    }
}
