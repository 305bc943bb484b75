/*
 * Keeps at most one ready interstitial per network (AdMob, Audience Network, AppLovin) and shows
 * one on request. init reads the enable flags from AdManager's config, so it must follow
 * AdManager.init, and it preloads each enabled network. show stores the shared dismiss callback,
 * then plays the cached AdMob ad; without one it starts a new AdMob load and falls back to a
 * loaded Facebook ad, then to a cached AppLovin ad. Package-private fields let the two AdMob
 * callback classes update state.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.ads.core.AdManager;
import app.ads.popup.AdDismissCallback;

public class InterstitialManager {

    private static final InterstitialManager instance = new InterstitialManager();
    /**
     * Null means no AdMob ad is ready; the load callbacks fill and clear it.
     */
    InterstitialAd admobInterstitial = null;
    private com.facebook.ads.InterstitialAd facebookInterstitial = null;
    boolean loadFailed;
    /**
     * The three flags stay true until init copies the configured values over them.
     */
    private boolean admobEnabled = true;
    private boolean facebookEnabled = true;
    private boolean appLovinEnabled = true;
    private AppLovinAd appLovinAd = null;
    private AppLovinSdk appLovinSdk;
    /**
     * Replaced on every show call, so only the latest caller is notified, whichever network's ad
     * closes.
     */
    AdDismissCallback dismissListener;
    private InterstitialAdListener facebookListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (InterstitialManager.this.dismissListener != null) {
                InterstitialManager.this.dismissListener.onDismissed();
            }

            // Reload so that a Facebook ad is ready for the next fallback.
            InterstitialManager.this.loadFacebook();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            String errorMessage = "Facebook InterstitialAd Ad onError:" + adError.getErrorMessage();
        }
    };
    private AppLovinAdDisplayListener appLovinDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // This path only notifies: appLovinAd keeps the ad just shown, and no new AppLovin
            // load starts here.
            if (InterstitialManager.this.dismissListener != null) {
                InterstitialManager.this.dismissListener.onDismissed();
            }
        }
    };

    private void addTestDevices() {
        for (String id : InterstitialTestIds.ids) {
            AdSettings.addTestDevice(id);
        }
    }

    private AdRequest.Builder newAdRequestBuilder() {
        return new AdRequest.Builder();
    }

    public static InterstitialManager getInstance() {
        return instance;
    }

    /**
     * The stored SDK instance is required for the AppLovin fallback in showFallbackAd.
     */
    private void initAppLovin(Context context) {
        appLovinSdk = AppLovinSdk.getInstance(context);
        loadAppLovin(context);
    }

    private void initFacebook(Context context) {
        // The placement id comes from AdManager's config, which must already exist.
        this.facebookInterstitial = new com.facebook.ads.InterstitialAd(context, AdManager.getInstance().getConfig().getFacebookInterstitialId());
        this.facebookInterstitial.setAdListener(this.facebookListener);
        this.addTestDevices();
        this.loadFacebook();
    }

    private void loadAppLovin(Context context) {
        // On failure appLovinAd is left as it was, which is null if no ad was ever received.
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                InterstitialManager.this.appLovinAd = ad;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
            }
        });
    }

    private void loadFacebook() {
        // No-op when initFacebook has not run, for example when Audience Network is disabled.
        if (this.facebookInterstitial != null) {
            this.facebookInterstitial.loadAd();
        }
    }

    /* package */ final void loadAdmob(Context context) {
        // Each request gets a new InterstitialLoadCallback holding this context, which
        // FullScreenCallback reuses to reload after a dismissal.
        InterstitialAd.load(
                context,
                AdManager.getInstance().getConfig().getAdmobInterstitialId(),
                newAdRequestBuilder().build(),
                new InterstitialLoadCallback(this, context));
    }

    private boolean showInterstitial(Activity act) {
        if (admobInterstitial != null) {
            admobInterstitial.show(act);
            return true;
        } else {
            // Loading is asynchronous, so the ad requested here serves a later call; this call
            // tries the fallbacks right away.
            this.loadAdmob(act);
            return this.showFallbackAd(act);
        }
    }

    private boolean showFallbackAd(Activity act) {
        // Facebook wins when its ad has finished loading. AppLovin then needs a cached ad, an
        // activity and an SDK set by initAppLovin.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
            return true;
        }
        if (appLovinAd != null && act != null && appLovinSdk != null) {
            AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(appLovinSdk, act);
            interstitialAdDialog.showAndRender(appLovinAd);
            interstitialAdDialog.setAdDisplayListener(appLovinDisplayListener);
            return true;
        }
        return false;
    }

    public AdRequest buildAdRequest() {
        return newAdRequestBuilder().build();
    }

    public void destroyFacebook() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
    }

    public boolean show(AdDismissCallback dismissListener, Activity context) {
        this.dismissListener = dismissListener;

        // The fallbacks are reached only through showInterstitial, so with AdMob disabled this
        // returns false even when Facebook or AppLovin is enabled and loaded.
        if (admobEnabled) {
            return showInterstitial(context);
        }

        return false;
    }

    public void init(Context context) {
        admobEnabled = AdManager.getInstance().getConfig().isAdmobEnabled();
        facebookEnabled = AdManager.getInstance().getConfig().isAudienceNetworkEnabled();
        appLovinEnabled = AdManager.getInstance().getConfig().isAppLovinEnabled();

        // Each enabled network starts preloading now, so an ad may be ready by the first show
        // call.
        if (admobEnabled) {
            loadAdmob(context);
        }
        if (facebookEnabled) {
            initFacebook(context);
        }
        if (appLovinEnabled) {
            initAppLovin(context);
        }
    }
}
