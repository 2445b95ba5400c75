// Stand-in for Google Mobile Ads com.google.android.gms.ads.reward.RewardedVideoAd: loadAd() reports loaded
// (failed without a unit id), show() reports opened and started; the reward and close come only from completeVideo().
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Context mContext;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded, mPlaying;

    public RewardedVideoAd(Context context) { mContext = context; }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { mListener = listener; }
    public boolean isLoaded() { return mLoaded; }

    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = adUnitId != null;
            if (mListener == null) return;
            if (mLoaded) mListener.onRewardedVideoAdLoaded(); else mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mPlaying = true;
        if (mListener != null) { mListener.onRewardedVideoAdOpened(); mListener.onRewardedVideoStarted(); }
    }

    /** Ends the playing video as watched: grants the reward, then closes it. */
    public boolean completeVideo(RewardItem reward) {
        if (!mPlaying) return false;
        mPlaying = false;
        if (mListener != null) { mListener.onRewarded(reward); mListener.onRewardedVideoAdClosed(); }
        return true;
    }
}
