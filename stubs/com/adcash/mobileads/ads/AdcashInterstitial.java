// Stand-in for AdCash SDK com.adcash.mobileads.ads.AdcashInterstitial: loadAd() reports loaded once the SDK is
// initialised and a zone is set (failure otherwise); show() reports opened.
package com.adcash.mobileads.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adcash.mobileads.Adcash;
import com.adcash.mobileads.listeners.AdcashListener;
import com.adcash.mobileads.models.AdcashError;

public class AdcashInterstitial {
    private final String mZoneId;
    private AdcashListener mListener;
    private boolean mReady, mDestroyed;

    public AdcashInterstitial(String zoneId) { mZoneId = zoneId; }

    public void setAdListener(AdcashListener listener) { mListener = listener; }
    public boolean isAdReady() { return mReady; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            mReady = Adcash.isInitialized() && mZoneId != null;
            if (mListener == null) return;
            if (mReady) mListener.onAdLoaded();
            else mListener.onAdFailedToLoad(new AdcashError(mZoneId == null ? "no zone id" : "AdCash not initialised"));
        });
    }

    /**
     * Nothing is drawn here: the ad is only marked used and onAdOpened fires, and onAdClosed never
     * does, whereas the SDK shows the ad full screen until it is dismissed.
     */
    public void show(Activity activity) {
        if (!mReady || mDestroyed) return;
        mReady = false;
        if (mListener != null) mListener.onAdOpened();
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }
}
