// Stand-in for AppLovin SDK AppLovinInterstitialAd: the stand-in ad service never delivers an ad,
// so the dialog it creates has nothing to render; rendering one reports it displayed and hidden.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener listener;

            @Override
            public void showAndRender(AppLovinAd ad) {
                if (listener != null) {
                    listener.adDisplayed(ad);
                    listener.adHidden(ad);
                }
            }

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                this.listener = listener;
            }
        };
    }
}
