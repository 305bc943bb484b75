package com.prilaren.instories.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.event.KeyHolder;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.VisibilityState;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.billing.model.Subscription;

/**
 * The app's one door to Google Play billing. Screens start a purchase with buyInApp or
 * buySubscription (the int is the screen's request code, the string a tag for the analytics
 * event), pass their activity results to onActivityResult, and ask for the owned purchases with
 * restorePurchases. A finished in-app purchase is unlocked in DataManager and announced with a
 * NameHolder; a finished subscription is stored in DataManager and announced with a KeyHolder
 * (then a NameHolder). Only purchases the store reports unlock anything.
 */
public class BillingManager {

    public interface StatusListener {
        void onQueryStart();

        void onQuerySuccess();

        void onQueryFailed();

        void onNotReady();
    }

    /** Told about the next restore query; screens replace it before calling restorePurchases. */
    public static StatusListener listener;
    /** True once the store connection is set up and the owned purchases were queried once. */
    public static boolean inventoryLoaded;
    /** Time left on the limited offer, in ms; BllV2Activity counts it down. */
    public static long timeOffset;
    /** When timeOffset was last brought up to date, in ms since the epoch. */
    public static long offsetUpdateTime;

    private static BillingClient client;
    private static boolean connected;
    private static final List<Runnable> waiting = new ArrayList<>();

    /** Request code and tag of the purchase flow in progress, -1 when none. */
    private static int pendingRequestCode = -1;
    private static String pendingTag;
    private static boolean pendingTracked;

    private static final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            boolean tracked = pendingTracked;
            String tag = pendingTag;
            pendingRequestCode = -1;
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    recordPurchase(purchase, isSubscription(purchase.getSku()));
                    if (tracked) {
                        Analytics.logEventWithParam("内购_购买成功", TextUtils.isEmpty(tag) ? purchase.getSku() : tag);
                    }
                }
            } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                restorePurchases();
            } else if (responseCode != BillingClient.BillingResponse.USER_CANCELED) {
                ToastUtils.showToast("There was a problem with the Play Store.");
            }
        }
    };

    private static void connect(Runnable whenReady) {
        if (connected && client != null && client.isReady()) {
            whenReady.run();
            return;
        }
        waiting.add(whenReady);
        if (client != null) {
            return;
        }
        client = BillingClient.newBuilder(MyApplication.appContext).setListener(purchasesListener).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                List<Runnable> runs = new ArrayList<>(waiting);
                waiting.clear();
                if (responseCode == BillingClient.BillingResponse.OK) {
                    connected = true;
                    for (Runnable run : runs) {
                        run.run();
                    }
                } else {
                    client = null;
                    if (listener != null) {
                        listener.onNotReady();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                client = null;
            }
        });
    }

    private static boolean isSubscription(String productId) {
        return "com.garviria.instories.monthly".equals(productId)
                || "com.garviria.instories.yearly".equals(productId);
    }

    private static void recordPurchase(Purchase purchase, boolean subscription) {
        if (subscription) {
            DataManager.getInstance().setSubscription(new Subscription(purchase.getSku(), purchase.getPurchaseTime()));
            EventBus.getDefault().post(new KeyHolder(purchase.getSku()));
        } else {
            DataManager.getInstance().unlockProduct(purchase.getSku());
        }
        EventBus.getDefault().post(new NameHolder(purchase.getSku()));
    }

    private static void launch(final Activity activity, final String productId, final String skuType,
                               int requestCode, String tag, boolean tracked) {
        if (activity == null || TextUtils.isEmpty(productId)) {
            return;
        }
        pendingRequestCode = requestCode;
        pendingTag = tag;
        pendingTracked = tracked;
        connect(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productId).setType(skuType).build();
                client.launchBillingFlow(activity, params);
            }
        });
    }

    public static void buyInApp(Activity activity, String productId, int requestCode, String tag) {
        launch(activity, productId, BillingClient.SkuType.INAPP, requestCode, tag, true);
    }

    public static void buySubscription(Activity activity, String productId, int requestCode, String tag) {
        launch(activity, productId, BillingClient.SkuType.SUBS, requestCode, tag, true);
    }

    /** A subscription bought without the purchase-success event (the template name is only a tag). */
    public static void subscribeWithoutTrack(Activity activity, String productId, String templateName) {
        launch(activity, productId, BillingClient.SkuType.SUBS, 0, templateName, false);
    }

    /**
     * Screens pass every activity result here. The store reports the purchase itself through its
     * listener, so this only tells whether the result belonged to the purchase flow in progress.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return pendingRequestCode != -1 && requestCode == pendingRequestCode;
    }

    /**
     * Queries the owned subscriptions and in-app products: each in-app product is unlocked, the
     * newest subscription found is stored (none found clears it). The listener hears the start and
     * the outcome; a VisibilityState tells screens that the query ended (true) or failed (false).
     */
    public static void restorePurchases() {
        if (listener != null) {
            listener.onQueryStart();
        }
        connect(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult subs = client.queryPurchases(BillingClient.SkuType.SUBS);
                Purchase.PurchasesResult inApp = client.queryPurchases(BillingClient.SkuType.INAPP);
                if (subs.getResponseCode() != BillingClient.BillingResponse.OK
                        || inApp.getResponseCode() != BillingClient.BillingResponse.OK) {
                    if (listener != null) {
                        listener.onQueryFailed();
                    }
                    EventBus.getDefault().post(new VisibilityState(false));
                    return;
                }
                Purchase newest = null;
                for (Purchase purchase : subs.getPurchasesList()) {
                    if (newest == null || purchase.getPurchaseTime() > newest.getPurchaseTime()) {
                        newest = purchase;
                    }
                }
                DataManager.getInstance().setSubscription(
                        newest == null ? null : new Subscription(newest.getSku(), newest.getPurchaseTime()));
                for (Purchase purchase : inApp.getPurchasesList()) {
                    DataManager.getInstance().unlockProduct(purchase.getSku());
                }
                inventoryLoaded = true;
                if (listener != null) {
                    listener.onQuerySuccess();
                }
                EventBus.getDefault().post(new VisibilityState(true));
                EventBus.getDefault().post(new NameHolder(""));
            }
        });
    }
}
