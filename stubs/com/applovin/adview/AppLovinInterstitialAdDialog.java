// Stand-in for AppLovin SDK com.applovin.adview.AppLovinInterstitialAdDialog.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdLoadListener;

public interface AppLovinInterstitialAdDialog {
    void setAdLoadListener(AppLovinAdLoadListener listener);
    boolean isAdReadyToDisplay();
    void show(String placement);
}
