// Stand-in for Google Mobile Ads com.google.android.gms.ads.MobileAds: keeps the app id and the rewarded instance.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String sAppId;
    private static RewardedVideoAd sRewardedVideoAd;

    public static void initialize(Context context, String applicationCode) { sAppId = applicationCode; }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null) sRewardedVideoAd = new RewardedVideoAd(context);
        return sRewardedVideoAd;
    }
}
