// Stand-in for AppLovin SDK AppLovinInterstitialAdDialog.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Has fewer methods than the SDK's dialog interface.
 */
public interface AppLovinInterstitialAdDialog {

    void showAndRender(AppLovinAd ad);

    void setAdDisplayListener(AppLovinAdDisplayListener listener);
}
