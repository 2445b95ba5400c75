// Stand-in for Facebook Audience Network com.facebook.ads.InterstitialAd: loadAd() reports loaded (no fill without
// a placement id); show() reports displayed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mLoaded, mDestroyed;

    public InterstitialAd(Context context, String placementId) { mContext = context; mPlacementId = placementId; }

    @Override public String getPlacementId() { return mPlacementId; }
    public void setAdListener(InterstitialAdListener listener) { mListener = listener; }
    public boolean isAdLoaded() { return mLoaded; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            mLoaded = mPlacementId != null;
            if (mListener == null) return;
            if (mLoaded) mListener.onAdLoaded(this); else mListener.onError(this, AdError.NO_FILL);
        });
    }

    /**
     * Opens no full-screen ad and never calls onInterstitialDismissed, unlike Audience Network,
     * which displays the ad and reports when it is closed.
     */
    public boolean show() {
        if (!mLoaded || mDestroyed) return false;
        mLoaded = false;
        if (mListener != null) { mListener.onInterstitialDisplayed(this); mListener.onLoggingImpression(this); }
        return true;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }
}
