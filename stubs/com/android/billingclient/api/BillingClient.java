package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play billing's BillingClient (1.x API). No Play Store can be reached here,
 * so the store answers unpaid: a purchase flow ends with USER_CANCELED and no purchase, and
 * queryPurchases finds nothing. The only way a product becomes owned is a test's own call to
 * {@link #markPurchasedForTest}; a flow for such a product then completes with OK and its
 * Purchase, and queryPurchases lists it. Results arrive on the main thread, as from the library.
 */
public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Products a test has marked as bought, by id; each with its type. */
    private static final Map<String, String> testPurchases = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the stand-in store treats this product as paid from now on. */
    public static synchronized void markPurchasedForTest(String sku, String skuType) {
        testPurchases.put(sku, skuType);
    }

    /** Test hook: forget every marked and owned product. */
    public static synchronized void resetForTest() {
        testPurchases.clear();
        owned.clear();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (owned.containsKey(params.sku)) {
                code = BillingResponse.ITEM_ALREADY_OWNED;
                purchases = null;
            } else if (params.skuType != null && params.skuType.equals(testPurchases.get(params.sku))) {
                Purchase purchase = new Purchase(params.sku, System.currentTimeMillis(),
                        "test-" + params.sku + "-" + System.nanoTime());
                owned.put(params.sku, purchase);
                code = BillingResponse.OK;
                purchases = new ArrayList<>();
                purchases.add(purchase);
            } else {
                code = BillingResponse.USER_CANCELED;
                purchases = null;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, purchases);
            }
        });
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_UNAVAILABLE, null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, String> e : testPurchases.entrySet()) {
                if (e.getValue().equals(skuType)) {
                    Purchase p = owned.get(e.getKey());
                    if (p == null) {
                        p = new Purchase(e.getKey(), System.currentTimeMillis(), "test-" + e.getKey());
                        owned.put(e.getKey(), p);
                    }
                    list.add(p);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
