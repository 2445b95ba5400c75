// Stand-in for MobFox SDK com.mobfox.sdk.interstitialads.InterstitialAdListener.
package com.mobfox.sdk.interstitialads;

public interface InterstitialAdListener {
    void onInterstitialLoaded(InterstitialAd interstitial);
    void onInterstitialFailed(InterstitialAd interstitial, Exception e);
    void onInterstitialClosed(InterstitialAd interstitial);
    void onInterstitialFinished();
    void onInterstitialClicked(InterstitialAd interstitial);
    void onInterstitialShown(InterstitialAd interstitial);
}
