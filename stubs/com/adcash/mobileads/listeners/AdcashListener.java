// Stand-in for AdCash SDK com.adcash.mobileads.listeners.AdcashListener.
package com.adcash.mobileads.listeners;

import com.adcash.mobileads.models.AdcashError;

public interface AdcashListener {
    void onAdLoaded();
    void onAdFailedToLoad(AdcashError error);
    void onAdOpened();
    void onAdClosed();
    void onAdLeftApplication();
}
