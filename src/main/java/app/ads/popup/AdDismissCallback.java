/*
 * Called when an interstitial from any of the three networks is closed.
 */
package app.ads.popup;

public interface AdDismissCallback {

    void onDismissed();
}
