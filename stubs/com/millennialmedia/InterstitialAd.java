// Stand-in for Millennial Media SDK com.millennialmedia.InterstitialAd: load() reports loaded (failed without a
// placement id); show() reports shown.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static class InterstitialAdMetadata {
    }

    public static class DisplayOptions {
    }

    public static class InterstitialErrorStatus {
        public static final int LOAD_FAILED = 2, NOT_LOADED = 3;
        private final int mErrorCode;
        public InterstitialErrorStatus(int errorCode) { mErrorCode = errorCode; }
        public int getErrorCode() { return mErrorCode; }
    }

    public interface InterstitialListener {
        void onLoaded(InterstitialAd ad);
        void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);
        void onShown(InterstitialAd ad);
        void onClosed(InterstitialAd ad);
    }

    private final String mPlacementId;
    private InterstitialListener mListener;
    private boolean mReady, mDestroyed;

    private InterstitialAd(String placementId) { mPlacementId = placementId; }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        return new InterstitialAd(placementId);
    }

    public void setListener(InterstitialListener listener) { mListener = listener; }
    public boolean isReady() { return mReady; }

    public void load(Context context, InterstitialAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            mReady = mPlacementId != null;
            if (mListener == null) return;
            if (mReady) mListener.onLoaded(this);
            else mListener.onLoadFailed(this, new InterstitialErrorStatus(InterstitialErrorStatus.LOAD_FAILED));
        });
    }

    public void show(Context context) throws MMException {
        if (!mReady) throw new MMException("interstitial not loaded");
        mReady = false;
        // Nothing is put on screen and onClosed is never sent in this stub, while Millennial Media
        // opens the full-screen ad and reports onClosed when the user closes it.
        if (mListener != null) mListener.onShown(this);
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
        mListener = null;
    }
}
