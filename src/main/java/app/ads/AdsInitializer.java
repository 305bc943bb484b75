/*
 * Starts the app's SDKs in one fixed sequence: store the context globally, set up the shader
 * utility, record privacy consent as granted, start analytics, then initialize the CDN, ad and
 * feedback managers from an AdsConfig. The two shorter entry points only default the CDN listeners
 * they lack to null and delegate, so each path runs the same sequence. The context has to be
 * stored first, because AdManager.init reads it back from AppContextHolder rather than taking it
 * as an argument. Consent is recorded before the ad SDKs start.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.Nullable;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.cdn.OnCdnLocalVersionConfigLoadCompleteListener;
import com.prilaren.cdn.OnCdnOnlineVersionConfigLoadCompleteListener;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;

import app.ads.core.AdManager;
import app.ads.consent.PrivacyConsent;
import app.analytics.AnalyticsTracker;

/**
 * Ads SDK initialization.
 */
public class AdsInitializer {

    /**
     * Initializes all ad SDKs (AdMob, Facebook, AppLovin).
     */
    public static void initialize(Context context, AdsConfig config) {
        // Delegates with no online listener, and that method passes no local listener either, so
        // the CDN receives two nulls.
        initializeWithOnlineListener(context, config, null);
    }

    /**
     * Initializes the SDK with additional CDN callback hooks.
     */
    public static void initializeWithCdn(
            Context context,
            AdsConfig config,
            @Nullable OnCdnLocalVersionConfigLoadCompleteListener localListener,
            @Nullable OnCdnOnlineVersionConfigLoadCompleteListener onlineListener) {
        // Save context
        AppContextHolder.context = context;

        // Initialize shader util
        EncryptShaderUtil.instance.init(context);

        // Privacy consent
        PrivacyConsent.setConsent(context, true);

        // Analytics
        AnalyticsTracker.init(AppContextHolder.context);

        // CDN init
        CdnResManager.getInstance().init(
                config.cdnAppId,
                config.cdnServerUrl,
                config.cdnChannel,
                localListener,
                onlineListener
        );

        // Ads init
        AdManager.getInstance().init(
                config.admobBannerId,
                config.admobInterstitialId,
                config.admobRewardId,
                config.facebookInterstitialId,
                config.bannerPlacementId,
                config.cdnAppId,
                config.admobEnabled,
                config.audienceNetworkEnabled,
                config.appLovinEnabled
        );

        // Feedback init
        FeedbackManager.getInstance().init(
                config.cdnAppId,
                config.feedbackConfig
        );
    }

    /**
     * Initializes the SDK with callback for online config.
     */
    public static void initializeWithOnlineListener(
            Context context,
            AdsConfig config,
            @Nullable OnCdnOnlineVersionConfigLoadCompleteListener onlineListener) {
        // Only the local CDN listener is defaulted to null here.
        initializeWithCdn(context, config, null, onlineListener);
    }
}
