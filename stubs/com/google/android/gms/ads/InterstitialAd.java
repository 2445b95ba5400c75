// Stand-in for Google Mobile Ads com.google.android.gms.ads.InterstitialAd: loadAd() reports loaded (failed
// without a unit id); show() reports opened.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) { mContext = context; }

    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public void setAdListener(AdListener listener) { mAdListener = listener; }
    public boolean isLoaded() { return mLoaded; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Without a unit id this reports a failed load, where the Google Mobile Ads SDK throws
            // IllegalStateException.
            mLoaded = mAdUnitId != null;
            if (mAdListener == null) return;
            if (mLoaded) mAdListener.onAdLoaded(); else mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        if (mAdListener != null) mAdListener.onAdOpened();
    }
}
