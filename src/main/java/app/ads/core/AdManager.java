/*
 * Process-wide ad coordinator. init records the shared application context, builds the network
 * configuration, starts each enabled ad SDK, then sets up interstitial loading and lets the popup
 * manager capture the context. Other classes read the config and context back through getConfig
 * and getContext, so both return null until init has run. Popup requests go to PopupAdManager only
 * after init has finished.
 */
package app.ads.core;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.prilaren.utils.AppContextHolder;

import app.ads.core.config.AdNetworkConfig;
import app.ads.interstitial.InterstitialManager;
import app.ads.popup.AdDismissCallback;
import app.ads.popup.PopupAdManager;
import app.ads.popup.PopupCloseCallback;

public class AdManager {

    /**
     * Eagerly created singleton; the private constructor blocks other instances.
     */
    private static AdManager instance = new AdManager();
    private AdNetworkConfig adConfig;
    private Context appContext;
    private boolean initialized = false;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void destroyInterstitialAd() {
        InterstitialManager.getInstance().destroyFacebook();
    }

    public AdNetworkConfig getConfig() {
        return adConfig;
    }

    public Context getContext() {
        return appContext;
    }

    public void init(String admobBannerId, String admobInterstitialId, String admobRewardId,
                     String facebookInterstitialId, String bannerAdId, String cdnAppId, boolean admobEnabled, boolean facebookEnabled, boolean appLovinEnabled) {
        // Read from AppContextHolder, so the caller must set it before this call, as
        // AdsInitializer does.
        appContext = AppContextHolder.context;
        // Built before InterstitialManager.init, which reads every id and flag back through
        // getConfig.
        adConfig = new AdNetworkConfig(appContext, admobBannerId, admobInterstitialId, admobRewardId,
                facebookInterstitialId, cdnAppId, admobEnabled, facebookEnabled, appLovinEnabled);
        if (admobEnabled) {
            MobileAds.initialize(appContext);
        }
        if (facebookEnabled) {
            AudienceNetworkAds.initialize(appContext);
        }
        if (appLovinEnabled) {
            AppLovinSdk.initializeSdk(appContext);
        }
        try {
            InterstitialManager.getInstance().init(appContext);
            PopupAdManager.getInstance().captureContext();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set in finally, so a throw from interstitial or popup setup is only printed and ads
            // still count as initialized.
            initialized = true;
        }

    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean showPopupAd(View view) {
        return showPopupAdWithListeners(view, null, null);
    }

    public boolean showPopupAdWithListeners(View view, PopupCloseCallback closeCallback, AdDismissCallback dismissCallback) {
        // Before init finishes, nothing is shown and the call reports false.
        if (!initialized) {
            return false;
        } else {
            return PopupAdManager.getInstance().showPopup(view, closeCallback, dismissCallback);
        }
    }
}
