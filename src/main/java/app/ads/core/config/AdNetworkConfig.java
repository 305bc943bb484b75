/*
 * Immutable holder of ad unit ids, an app id for the CDN and one on/off switch per ad network;
 * every field is set once in the constructor and read back through getters.
 */
package app.ads.core.config;

import android.content.Context;

/**
 * Unit ids and on/off switches of the ad networks, as AdManager.init received them.
 */
public class AdNetworkConfig {

    private final Context context;
    private final String admobBannerId;
    private final String admobInterstitialId;
    private final String admobRewardId;
    private final String facebookInterstitialId;
    private final String cdnAppId;
    /**
     * The three switches are independent of each other and of the ids: turning one network off
     * leaves its unit ids stored.
     */
    private final boolean admobEnabled;
    private final boolean audienceNetworkEnabled;
    private final boolean appLovinEnabled;

    /**
     * Stores every argument exactly as given, with no null or format check, so a missing id shows
     * up only where it is later used.
     */
    public AdNetworkConfig(Context context, String admobBannerId, String admobInterstitialId, String admobRewardId,
                           String facebookInterstitialId, String cdnAppId,
                           boolean admobEnabled, boolean audienceNetworkEnabled, boolean appLovinEnabled) {
        this.context = context;
        this.admobBannerId = admobBannerId;
        this.admobInterstitialId = admobInterstitialId;
        this.admobRewardId = admobRewardId;
        this.facebookInterstitialId = facebookInterstitialId;
        this.cdnAppId = cdnAppId;
        this.admobEnabled = admobEnabled;
        this.audienceNetworkEnabled = audienceNetworkEnabled;
        this.appLovinEnabled = appLovinEnabled;
    }

    public String getAdmobInterstitialId() {
        return admobInterstitialId;
    }

    public String getFacebookInterstitialId() {
        return facebookInterstitialId;
    }

    public boolean isAdmobEnabled() {
        return admobEnabled;
    }

    public boolean isAudienceNetworkEnabled() {
        return audienceNetworkEnabled;
    }

    public boolean isAppLovinEnabled() {
        return appLovinEnabled;
    }
}
