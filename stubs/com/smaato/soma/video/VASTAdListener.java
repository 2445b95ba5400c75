// Stand-in for Smaato SDK com.smaato.soma.video.VASTAdListener.
package com.smaato.soma.video;

public interface VASTAdListener {
    void onReadyToShow();
    void onWillShow();
    void onWillOpenLandingPage();
    void onWillClose();
    void onFailedToLoadAd();
}
