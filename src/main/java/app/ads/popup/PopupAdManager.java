/*
 * Routes popup requests to InterstitialManager. showPopup resolves the activity behind the given
 * view and asks for an interstitial, returning whether one was shown. captureContext, which
 * AdManager.init calls, copies AdManager's context.
 */
package app.ads.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilaren.utils.ActivityUtils;

import app.ads.core.AdManager;
import app.ads.interstitial.InterstitialManager;

public class PopupAdManager {
    private static PopupAdManager instance = new PopupAdManager();
    private static final String popupTag = "POPUP_AD";
    private static final String popupIndexKey = "popup_ad_index";
    private static final String admobPopupIndexKey = "admob_popup_ad_index";
    private static final int popupIndexLimit = 3;

    private Context appContext;

    public static PopupAdManager getInstance() {
        return instance;
    }

    public void captureContext() {
        appContext = AdManager.getInstance().getContext();
    }

    public boolean showPopup(View rootView, PopupCloseCallback closeCallback, AdDismissCallback dismissCallback) {
        Context context = rootView.getContext();
        // The activity may come back null, in which case showFallbackAd skips AppLovin.
        Activity act = ActivityUtils.getActivity(context);
        boolean showed = InterstitialManager.getInstance().show(dismissCallback, act);

        return showed;
    }

}
