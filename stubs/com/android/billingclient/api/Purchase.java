package com.android.billingclient.api;

/**
 * Stand-in for Google Play billing's Purchase (com.android.billingclient): one owned product as
 * the stand-in store reports it.
 */
public class Purchase {

    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;

    /**
     * Builds the purchase directly from its fields, whereas the library's Purchase is built from
     * the purchase JSON and its signature.
     */
    public Purchase(String sku, long purchaseTime, String purchaseToken) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Result of {@link BillingClient#queryPurchases(String)}. */
    public static class PurchasesResult {
        private final int responseCode;
        private final java.util.List<Purchase> purchases;

        PurchasesResult(int responseCode, java.util.List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public java.util.List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
