// Stand-in for MoPub SDK com.mopub.mobileads.MoPubInterstitial: load() reports loaded; show() reports shown.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Load() makes no network request: the inner view reports loaded whenever an ad unit id is set,
 * and show() displays nothing and only reports shown, so dismissed is never reported, unlike
 * MoPub, which fetches the ad and shows it full screen until closed.
 */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public class MoPubInterstitialView extends MoPubView {
        public MoPubInterstitialView(Activity activity) { super(activity); }
    }

    private final Activity mActivity;
    private final MoPubInterstitialView mInterstitialView;
    private InterstitialAdListener mInterstitialAdListener;
    private boolean mReady, mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mInterstitialView = new MoPubInterstitialView(activity);
        mInterstitialView.setAdUnitId(adUnitId);
    }

    public Activity getActivity() { return mActivity; }
    public InterstitialAdListener getInterstitialAdListener() { return mInterstitialAdListener; }
    public void setInterstitialAdListener(InterstitialAdListener listener) { mInterstitialAdListener = listener; }
    public boolean isReady() { return mReady; }

    public void load() {
        mReady = false;
        mInterstitialView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override public void onBannerLoaded(MoPubView banner) {
                mReady = true;
                if (!mDestroyed && mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
            }
            @Override public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                if (!mDestroyed && mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
            }
            @Override public void onBannerClicked(MoPubView banner) {
                if (mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialClicked(MoPubInterstitial.this);
            }
            @Override public void onBannerExpanded(MoPubView banner) { }
            @Override public void onBannerCollapsed(MoPubView banner) { }
        });
        mInterstitialView.loadAd();
    }

    public void forceRefresh() { load(); }

    public boolean show() {
        if (!mReady || mDestroyed) return false;
        mReady = false;
        if (mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
        mInterstitialView.destroy();
    }
}
