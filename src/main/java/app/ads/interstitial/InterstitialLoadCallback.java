/*
 * Receives the result of one AdMob interstitial request and stores it in the manager's
 * package-private fields.
 */
package app.ads.interstitial;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final InterstitialManager manager;
    final Context context;

    InterstitialLoadCallback(InterstitialManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        // On success the ad is cached and the failure flag cleared, so the next show call plays
        // it.
        manager.admobInterstitial = interstitialAd;
        manager.loadFailed = false;
        // The dismissal handler is attached only when the ad has none yet, and it keeps a
        // reference to this callback for the manager and the context.
        if (manager.admobInterstitial.getFullScreenContentCallback() == null) {
            manager.admobInterstitial.setFullScreenContentCallback(new FullScreenCallback(this));
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Clearing the cached ad makes showInterstitial request again and use a fallback network.
        manager.admobInterstitial = null;
        manager.loadFailed = true;
    }
}
