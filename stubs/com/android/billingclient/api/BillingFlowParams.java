package com.android.billingclient.api;

/** Stand-in for Google Play billing's BillingFlowParams (1.x API: a product id and its type). */
public class BillingFlowParams {

    String sku;
    String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
