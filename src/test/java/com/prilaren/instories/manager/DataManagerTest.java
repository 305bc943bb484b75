/*
 * Checks DataManager's locks on paid template groups, a paid group being one with a non-empty
 * productIdentifier. Without a purchase, every lock query must stay locked, even after a rating
 * time is recorded. After one product is marked bought in BillingClient and
 * BillingManager.buyInApp runs, only that group may open. Overall VIP and every other paid group
 * must stay locked.
 */
package com.prilaren.instories.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.TemplateGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.cache.VipManager;

/**
 * The VIP lock: paid groups stay locked until the billing layer reports the purchase, and a
 * purchase opens only what was bought.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @After
    public void tearDown() {
        // Clears purchases marked through BillingClient so one test's purchase does not unlock
        // groups in the other.
        BillingClient.resetForTest();
    }

    /**
     * Returns the first group in TemplateManager's order that has a product id; a config with none
     * fails with a clear AssertionError instead of a null.
     */
    private static TemplateGroup firstPaidGroup() {
        for (TemplateGroup group : TemplateManager.getInstance().getTemplateGroups()) {
            if (group.productIdentifier != null && !group.productIdentifier.isEmpty()) {
                return group;
            }
        }
        throw new AssertionError("no paid group in the config");
    }

    @Test
    public void paidGroupsStayLockedWithoutAPurchase() {
        TemplateGroup paid = firstPaidGroup();
        DataManager data = DataManager.getInstance();
        assertFalse(data.isVip());
        assertFalse(data.isVipProduct(paid.productIdentifier));
        assertTrue(data.isTemplateLocked(paid.templateIds.get(0)));
        // The first group in the list must be free, so its first template is unlocked.
        assertFalse(data.isTemplateLocked(TemplateManager.getInstance().getTemplateGroups().get(0).templateIds.get(0)));
        assertFalse(VipManager.getInstance().isFreeAccess());
        assertFalse(VipManager.getInstance().isGoodsUnlockedById("Filters"));
        // Recording a rating time of now must not grant use of a paid product.
        data.setRateTime(System.currentTimeMillis());
        assertFalse(data.canUseProduct(paid.productIdentifier));
    }

    @Test
    public void aPurchaseThroughBillingUnlocksOnlyThatGroup() {
        TemplateGroup paid = firstPaidGroup();
        // The product is marked bought as an in-app item before buyInApp starts the purchase flow
        // for it; 1 and "test" are passed as they stand.
        BillingClient.markPurchasedForTest(paid.productIdentifier, BillingClient.SkuType.INAPP);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager.buyInApp(activity, paid.productIdentifier, 1, "test");
        // Lets work queued on the main looper during buyInApp run before DataManager is queried.
        ShadowLooper.idleMainLooper();

        DataManager data = DataManager.getInstance();
        assertTrue(data.isVipProduct(paid.productIdentifier));
        assertFalse(data.isTemplateLocked(paid.templateIds.get(0)));
        assertFalse(data.isVip());
        for (TemplateGroup group : TemplateManager.getInstance().getTemplateGroups()) {
            // Compared by identity: only the bought group is skipped, and each other paid group's
            // first template must still be locked.
            if (group != paid && group.productIdentifier != null && !group.productIdentifier.isEmpty()) {
                assertTrue(data.isTemplateLocked(group.templateIds.get(0)));
            }
        }
    }
}
