/*
 * Single-method close callback accepted by the popup calls of AdManager and PopupAdManager.
 */
package app.ads.popup;

public interface PopupCloseCallback {

    void onClosed();
}
