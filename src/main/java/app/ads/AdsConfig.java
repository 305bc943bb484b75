/*
 * Immutable bundle of ad unit ids, per-network enable flags, CDN settings and a feedback setting,
 * which AdsInitializer unpacks field by field into the CDN, ad and feedback managers.
 */
package app.ads;

import com.prilaren.feedback.FeedbackVersion;

/**
 * Configuration holder for ads SDK initialization.
 */
public final class AdsConfig {
    /**
     * These fields are package-private so that AdsInitializer, in the same package, can read them
     * directly, because the class has no getters.
     */
    final String admobBannerId;
    final String admobInterstitialId;
    final String admobRewardId;
    final String facebookInterstitialId;
    /**
     * These three flags pass through AdManager.init, which uses them to decide which SDKs start,
     * and into AdNetworkConfig, where InterstitialManager reads them to pick the networks it
     * preloads.
     */
    final boolean admobEnabled;
    final boolean audienceNetworkEnabled;
    final boolean appLovinEnabled;
    final String bannerPlacementId;
    /**
     * cdnAppId is handed to the CDN, ad and feedback managers alike.
     */
    final String cdnAppId;
    final String cdnServerUrl;
    final String cdnChannel;
    final FeedbackVersion feedbackConfig;

    public AdsConfig(
            String admobBannerId,
            String admobInterstitialId,
            String admobRewardId,
            String facebookInterstitialId,
            boolean admobEnabled,
            boolean audienceNetworkEnabled,
            boolean appLovinEnabled,
            String bannerPlacementId,
            String cdnAppId,
            String cdnServerUrl,
            String cdnChannel,
            FeedbackVersion feedbackConfig) {
        this.admobBannerId = admobBannerId;
        this.admobInterstitialId = admobInterstitialId;
        this.admobRewardId = admobRewardId;
        this.facebookInterstitialId = facebookInterstitialId;
        this.admobEnabled = admobEnabled;
        this.audienceNetworkEnabled = audienceNetworkEnabled;
        this.appLovinEnabled = appLovinEnabled;
        this.bannerPlacementId = bannerPlacementId;
        this.cdnAppId = cdnAppId;
        this.cdnServerUrl = cdnServerUrl;
        this.cdnChannel = cdnChannel;
        this.feedbackConfig = feedbackConfig;
    }
}
