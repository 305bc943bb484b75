/*
 * Tracks which paid content and subscriptions the user owns and broadcasts changes to the VIP
 * state. initialize stores the context and builds the subscription and one-time SKU lists on a
 * background thread, then calls refresh, which runs queryPurchases. handlePurchaseQueryResult
 * takes a map of purchases keyed by SKU and marks matching GoodsCatalog entries as purchased. It
 * also writes the subscription flag and expiry time to AppPrefs and posts a VipStateChangeEvent on
 * the default EventBus. All state lives in static fields, so every caller shares one copy.
 */
package com.garviria.animatedstory.util.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.garviria.animatedstory.bean.event.VipStateChangeEvent;

import app.util.AppPrefs;
import app.util.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingUtil {
    public static final String TAG = "BillingUtil";
    public static int requestCode = 888;
    public static String PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
    public static final String PURCHASE_KEY = "isPurchase";

    /**
     * Both SKU lists are filled only by initialize and stay null until its background task has
     * run.
     */
    private static List<String> subscriptionSkus;
    private static List<String> inAppSkus;
    public static final String MONTHLY_SKU = "com.garviria.animatedstorymaker.monthly";//one month
    public static final String YEARLY_SKU = "com.garviria.animatedstorymaker.yearly";//one year
    /**
     * Assigned inside the background task of initialize, so it can still be null right after
     * initialize returns.
     */
    public static Context appContext;

    private static Activity activity;


    static void refresh() {
        queryPurchases();
    }

    private static void updateCount(String key, int val) {
    }

    private static void savePurchaseState(String key, String alias, boolean isPurchase) {
    }

    private static void queryPurchases() {
    }

    /**
     * Expects a map keyed by SKU string. With a non-empty map, each catalog entry whose sku is a
     * key gets purchased set to true, and nothing here resets an entry that is already true. An
     * empty map leaves the catalog and preferences unchanged, but the event is still posted.
     */
    private static void handlePurchaseQueryResult(Map<String, Purchase> purchases) {
        String message = "handlePurchaseQueryResult: " + purchases.size();
        if (purchases != null && purchases.size() > 0) {
            Set<String> keySet = GoodsCatalog.goodsByName.keySet();
            for (String key : keySet) {
                Goods good = GoodsCatalog.getGoods(key);
                if (purchases.containsKey(good.sku)) {
                    good.purchased = true;
                }
            }

            // If both subscriptions are present, the monthly one sets subTime because it is
            // checked first.
            if (purchases.containsKey(MONTHLY_SKU) || purchases.containsKey(YEARLY_SKU)) {
                AppPrefs.putBoolean(PURCHASE_KEY, true);
                // subTime = purchase time plus 31 days (monthly) or 366 days (yearly)
                if (purchases.containsKey(MONTHLY_SKU)) {
                    // The 1000L literal keeps the product in long arithmetic. 31 days is
                    // 2,678,400,000 ms, which is past the int limit of 2,147,483,647, and 366 days
                    // is 31,622,400,000 ms.
                    AppPrefs.putLong("subTime", (purchases.get(MONTHLY_SKU).getPurchaseTime() + 1000L * 60 * 60 * 24 * 31));
                } else if (purchases.containsKey(YEARLY_SKU)) {
                    AppPrefs.putLong("subTime", (purchases.get(YEARLY_SKU).getPurchaseTime() + 1000L * 60 * 60 * 24 * 366));
                }
            } else {
                // A non-empty result with no subscription SKU clears the flag and sets subTime to
                // 0.
                AppPrefs.putBoolean(PURCHASE_KEY, false);
                AppPrefs.putLong("subTime", 0L);
            }
        }
        //通知vip状态改变了
        EventBus.getDefault().post(new VipStateChangeEvent(""));
    }
    // 初始化
    public static void initialize(final Context context) {
        // The context and both lists are assigned on the worker thread before refresh runs there,
        // so the purchase query starts only after the lists exist.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                appContext = context;

                subscriptionSkus = new ArrayList<>();
                subscriptionSkus.add(MONTHLY_SKU);
                subscriptionSkus.add(YEARLY_SKU);

                // Seventeen one-time SKUs are added; the Love and Indonesia catalog entries are
                // not among them.
                inAppSkus = new ArrayList<>();
                inAppSkus.add(Goods.SKU_POLAROID_PRO);
                inAppSkus.add(Goods.SKU_DIGITAL);
                inAppSkus.add(Goods.SKU_ELEGANT);
                inAppSkus.add(Goods.SKU_PHOTOGRAPHY);
                inAppSkus.add(Goods.SKU_PAPER);
                inAppSkus.add(Goods.SKU_SHOP);
                inAppSkus.add(Goods.SKU_FASHION);
                inAppSkus.add(Goods.SKU_SHADOW);
                inAppSkus.add(Goods.SKU_FLORA);
                inAppSkus.add(Goods.SKU_CINEMA);
                inAppSkus.add(Goods.SKU_LIFESTYLE);
                inAppSkus.add(Goods.SKU_FILTERS);
                inAppSkus.add(Goods.SKU_TEXT_ANIMATION);
                inAppSkus.add(Goods.SKU_MARKETING_ANIMATION);
                inAppSkus.add(Goods.SKU_BRUSH);
                inAppSkus.add(Goods.SKU_XMAS_TEMPLATES);
                inAppSkus.add(Goods.SKU_2020_TEMPLATES);

                refresh();
            }
        });
    }

    private static void handlePurchase(Purchase purchase, String alias) {
    }

    //subscribe
    public static void subscribe(Activity activity, String alias) {
    }

    //Online purchase
    public static void purchase(Activity activity, String alias) {

    }

    //Restore transactions
    public static void restore() {

    }

}
