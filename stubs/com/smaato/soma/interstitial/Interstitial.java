// Stand-in for Smaato SDK com.smaato.soma.interstitial.Interstitial: asyncLoadNewBanner() reports ready for a valid
// ad space (failed otherwise); show() reports it shown.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class Interstitial {
    private final Context mContext;
    private AdSettings mAdSettings = new AdSettings();
    private InterstitialAdListener mListener;
    private boolean mReady, mDestroyed;

    public Interstitial(Context context) { mContext = context; }

    public void setAdSettings(AdSettings settings) { mAdSettings = settings; }
    public void setInterstitialAdListener(InterstitialAdListener listener) { mListener = listener; }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            mReady = mAdSettings.isValid();
            if (mListener == null) return;
            if (mReady) mListener.onReadyToShow(); else mListener.onFailedToLoadAd();
        });
    }

    /**
     * This stub reports onWillShow but puts nothing on screen, unlike the Smaato SDK, which
     * displays the loaded ad full screen.
     */
    public void show() {
        if (!mReady || mDestroyed) return;
        mReady = false;
        if (mListener != null) mListener.onWillShow();
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }
}
