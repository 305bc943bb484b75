/*
 * Reacts to the full-screen lifecycle of a loaded AdMob interstitial, reaching the manager and the
 * context through the load callback that attached it.
 */
package app.ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class FullScreenCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback loadCallback;

    FullScreenCallback(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // Notify the listener stored by the latest show call, then drop the used ad and request a
        // fresh one with the original load context.
        if (loadCallback.manager.dismissListener != null) {
            loadCallback.manager.dismissListener.onDismissed();
        }
        loadCallback.manager.admobInterstitial = null;
        loadCallback.manager.loadAdmob(loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        // Only sets the failure flag; the ad that failed to show stays cached in
        // admobInterstitial.
        loadCallback.manager.loadFailed = true;
    }
}
