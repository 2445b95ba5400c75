// Stand-in for AdCash SDK com.adcash.mobileads.ads.AdcashRewardedVideo: loadAd() reports loaded once the SDK is
// initialised and a zone is set (failure otherwise); show() reports opened; the reward and close come only from
// completeVideo().
package com.adcash.mobileads.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adcash.mobileads.Adcash;
import com.adcash.mobileads.listeners.AdcashRewardedListener;
import com.adcash.mobileads.models.AdcashError;
import com.adcash.mobileads.models.AdcashReward;

public class AdcashRewardedVideo {
    private final String mZoneId;
    private AdcashRewardedListener mListener;
    private AdcashReward mReward;
    private boolean mReady, mPlaying, mDestroyed;

    public AdcashRewardedVideo(String zoneId) { mZoneId = zoneId; }

    public void setAdListener(AdcashRewardedListener listener) { mListener = listener; }
    public boolean isAdReady() { return mReady; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            mReady = Adcash.isInitialized() && mZoneId != null;
            if (mListener == null) return;
            if (mReady) mListener.onAdLoaded(mReward = new AdcashReward(mZoneId, 1));
            else mListener.onAdFailedToLoad(new AdcashError(mZoneId == null ? "no zone id" : "AdCash not initialised"));
        });
    }

    public void show(Activity activity) {
        if (!mReady || mDestroyed) return;
        mReady = false;
        mPlaying = true;
        if (mListener != null) mListener.onAdOpened();
    }

    /** Ends the playing video as watched: grants the reward, then closes it. */
    public boolean completeVideo() {
        if (!mPlaying) return false;
        mPlaying = false;
        if (mListener != null) { mListener.onAdReward(mReward); mListener.onAdClosed(); }
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mReady = mPlaying = false;
    }
}
