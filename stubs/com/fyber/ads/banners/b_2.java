// Stand-in for Fyber SDK com.fyber.ads.banners.b_2 (obfuscated BannerAdListener).
package com.fyber.ads.banners;

public interface b_2 {
    void onAdError(a_2 bannerAd, String message);
    void onAdLoaded(a_2 bannerAd);
    void onAdClicked(a_2 bannerAd);
    void onAdLeftApplication(a_2 bannerAd);
}
