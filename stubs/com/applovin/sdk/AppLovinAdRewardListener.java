// Stand-in for AppLovin SDK com.applovin.sdk.AppLovinAdRewardListener.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);
    void userDeclinedToViewAd(AppLovinAd ad);
}
