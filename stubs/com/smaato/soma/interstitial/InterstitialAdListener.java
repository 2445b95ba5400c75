// Stand-in for Smaato SDK com.smaato.soma.interstitial.InterstitialAdListener.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onReadyToShow();
    void onWillShow();
    void onWillOpenLandingPage();
    void onWillClose();
    void onFailedToLoadAd();
}
