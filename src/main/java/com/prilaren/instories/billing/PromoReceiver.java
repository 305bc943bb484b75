package com.prilaren.instories.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for the Play Store's "purchases updated" broadcast (a promo code
 * redeemed outside the app): the owned purchases are queried again.
 */
public class PromoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BillingManager.restorePurchases();
    }
}
