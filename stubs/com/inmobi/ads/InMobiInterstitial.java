// Stand-in for InMobi SDK com.inmobi.ads.InMobiInterstitial: load() reports received and loaded (failed without the
// SDK initialised); show() reports displayed.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdDismissed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onUserLeftApplication(InMobiInterstitial ad);
    }

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onAdReceived(InMobiInterstitial ad);
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
        void onAdDisplayFailed(InMobiInterstitial ad);
        void onAdWillDisplay(InMobiInterstitial ad);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onAdDismissed(InMobiInterstitial ad);
        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final Context mContext;
    private final long mPlacementId;
    private final InterstitialAdListener mListener;
    private final InterstitialAdListener2 mListener2;
    private boolean mReady;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        mContext = context; mPlacementId = placementId; mListener = listener; mListener2 = null;
    }

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        mContext = context; mPlacementId = placementId; mListener = null; mListener2 = listener;
    }

    public boolean isReady() { return mReady; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mReady = InMobiSdk.isInitialized();
            if (!mReady) {
                InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialised");
                if (mListener != null) mListener.onAdLoadFailed(this, status);
                if (mListener2 != null) mListener2.onAdLoadFailed(this, status);
                return;
            }
            if (mListener != null) mListener.onAdLoadSucceeded(this);
            if (mListener2 != null) { mListener2.onAdReceived(this); mListener2.onAdLoadSucceeded(this); }
        });
    }

    public void show() {
        if (!mReady) {
            if (mListener2 != null) mListener2.onAdDisplayFailed(this);
            return;
        }
        mReady = false;
        // No ad screen is opened and onAdDismissed is never called in this stub, whereas InMobi
        // shows a full-screen ad and reports its dismissal when the user closes it.
        if (mListener != null) mListener.onAdDisplayed(this);
        if (mListener2 != null) { mListener2.onAdWillDisplay(this); mListener2.onAdDisplayed(this); }
    }
}
