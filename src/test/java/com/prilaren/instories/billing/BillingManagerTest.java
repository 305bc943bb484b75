/*
 * Checks BillingManager's static buy and restore calls against the test billing client and
 * DataManager's stored state. The test instance registers on the default EventBus in setUp and
 * collects each KeyHolder key in announced, so that list shows what a purchase broadcast. tearDown
 * unregisters and resets the client so no subscriber or purchase outlives a test. Each call is
 * followed by idling the main looper so its callbacks finish before the assertions.
 */
package com.prilaren.instories.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.prilaren.instories.event.KeyHolder;
import com.prilaren.instories.manager.DataManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.billing.model.Subscription;

/**
 * The rules the purchase screens rest on: a finished subscription is stored and announced, a
 * product already owned is restored instead of bought again, and a restore that finds no
 * subscription clears the stored one.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Keys of KeyHolder events in arrival order; a finished subscription must add its product id
     * exactly once.
     */
    private final List<String> announced = new ArrayList<>();
    private Activity activity;

    @Subscribe
    public void onSubscription(KeyHolder holder) {
        announced.add(holder.key);
    }

    @Before
    public void setUp() {
        BillingClient.resetForTest();
        BillingManager.listener = null;
        // A bare Activity is enough as the host the buy calls take.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        BillingClient.resetForTest();
    }

    @Test
    public void finishedSubscriptionIsStoredAndAnnounced() {
        // Before the product is marked, buying announces nothing; the same call after marking
        // announces the id once and stores the type as "month".
        BillingManager.buySubscription(activity, "com.garviria.instories.monthly", 7, "");
        ShadowLooper.idleMainLooper();
        assertTrue(announced.isEmpty());

        BillingClient.markPurchasedForTest("com.garviria.instories.monthly", BillingClient.SkuType.SUBS);
        BillingManager.buySubscription(activity, "com.garviria.instories.monthly", 7, "");
        ShadowLooper.idleMainLooper();

        assertEquals("[com.garviria.instories.monthly]", announced.toString());
        assertEquals("month", DataManager.getInstance().getSubscriptionType());
    }

    @Test
    public void ownedProductIsRestoredInsteadOfBoughtAgain() {
        BillingClient.markPurchasedForTest("com.garviria.instories.onetimepurchase", BillingClient.SkuType.INAPP);
        BillingManager.buyInApp(activity, "com.garviria.instories.onetimepurchase", 7, "");
        ShadowLooper.idleMainLooper();
        // As on a second device: the product is owned at the store but not recorded here.
        activity.getSharedPreferences("data_manager_sp", Context.MODE_PRIVATE).edit().clear().commit();
        // The clear really removed the local record, so the true result below can only come from
        // the second buy restoring the owned product.
        assertFalse(DataManager.getInstance().hasOneTimePurchase());

        BillingManager.buyInApp(activity, "com.garviria.instories.onetimepurchase", 7, "");
        ShadowLooper.idleMainLooper();
        assertTrue(DataManager.getInstance().hasOneTimePurchase());
        // The restore path also leaves the inventory flagged as loaded.
        assertTrue(BillingManager.inventoryLoaded);
    }

    @Test
    public void restoreWithoutSubscriptionClearsTheStoredOne() {
        // A subscription is stored first so that the null after restore shows restore removed it.
        DataManager.getInstance().setSubscription(new Subscription("com.garviria.instories.yearly", System.currentTimeMillis()));
        assertTrue(DataManager.getInstance().hasSubscription());

        // The client was reset in setUp and nothing is marked, so the restore finds no
        // subscription.
        BillingManager.restorePurchases();
        ShadowLooper.idleMainLooper();

        assertNull(DataManager.getInstance().getSubscription());
        assertFalse(DataManager.getInstance().hasPaidAccess());
    }
}
