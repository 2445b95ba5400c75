// Stand-in for Tappx SDK com.tappx.sdk.android.TappxInterstitial: loadAd() reports loaded for a set app key (no fill
// otherwise); obfuscated names as called: a(boolean) auto show, c() show, d() destroy.
package com.tappx.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TappxInterstitial {
    private final Activity mActivity;
    private final String mAppKey;
    private TappxInterstitialListener mListener;
    private boolean mAutoShow = true, mReady, mDestroyed;

    public TappxInterstitial(Activity activity, String appKey) { mActivity = activity; mAppKey = appKey; }

    public void setListener(TappxInterstitialListener listener) { mListener = listener; }
    public void a(boolean autoShow) { mAutoShow = autoShow; }
    public boolean isReady() { return mReady; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            mReady = mAppKey != null;
            if (mListener != null) {
                if (mReady) mListener.onInterstitialLoaded(this); else mListener.onInterstitialLoadFailed(this, TappxAdError.NO_FILL);
            }
            if (mReady && mAutoShow) c();
        });
    }

    public void c() {
        if (!mReady || mDestroyed) return;
        mReady = false;
        // Nothing is displayed in this stub, and clicked or dismissed is never reported, unlike
        // Tappx, which reports dismissal when the ad closes.
        if (mListener != null) mListener.onInterstitialShown(this);
    }

    public void d() {
        mDestroyed = true;
        mReady = false;
    }
}
