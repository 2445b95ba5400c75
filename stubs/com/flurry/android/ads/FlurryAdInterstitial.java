// Stand-in for Flurry SDK com.flurry.android.ads.FlurryAdInterstitial: fetchAd() reports fetched (fetch error without
// the agent initialised); displayAd() reports displayed.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;

public class FlurryAdInterstitial {
    private final Context mContext;
    private final String mAdSpaceName;
    private FlurryAdInterstitialListener mListener;
    private boolean mReady, mDestroyed;

    public FlurryAdInterstitial(Context context, String adSpaceName) { mContext = context; mAdSpaceName = adSpaceName; }

    public void setListener(FlurryAdInterstitialListener listener) { mListener = listener; }
    public boolean isReady() { return mReady; }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            mReady = FlurryAgent.isInitialized() && mAdSpaceName != null;
            if (mListener == null) return;
            if (mReady) mListener.onFetched(this); else mListener.onError(this, FlurryAdErrorType.FETCH, 0);
        });
    }

    public void displayAd() {
        if (!mReady || mDestroyed) return;
        mReady = false;
        // Nothing is put on screen and onClose never follows, whereas the Flurry SDK opens a
        // full-screen ad and reports its close.
        if (mListener != null) { mListener.onRendered(this); mListener.onDisplay(this); }
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }
}
