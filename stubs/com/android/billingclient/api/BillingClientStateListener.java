package com.android.billingclient.api;

/** Stand-in for Google Play billing's BillingClientStateListener (1.x API). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
