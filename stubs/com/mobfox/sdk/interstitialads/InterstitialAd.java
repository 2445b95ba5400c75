// Stand-in for MobFox SDK com.mobfox.sdk.interstitialads.InterstitialAd: load() loads its inner banner and reports
// loaded (failed without an ad); show() reports shown.
package com.mobfox.sdk.interstitialads;

import android.content.Context;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.webview.MobFoxWebView;
import com.mobfox.sdk.webview.MobFoxWebViewLoadAdListener;

import org.json.JSONObject;

/**
 * Show() opens nothing and only reports shown once per load, and closed, clicked and finished are
 * never reported, unlike MobFox, which displays the ad full screen.
 */
public class InterstitialAd {
    private final Banner mBanner;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Context context) {
        mBanner = new Banner(context);
        mBanner.setLoadAdListener(new MobFoxWebViewLoadAdListener() {
            @Override public void onAdResponse(MobFoxWebView view, JSONObject ad) {
                mReady = true;
                if (mListener != null) mListener.onInterstitialLoaded(InterstitialAd.this);
            }
            @Override public void onError(MobFoxWebView view, Exception e) {
                if (mListener != null) mListener.onInterstitialFailed(InterstitialAd.this, e);
            }
            @Override public void onNoAd(MobFoxWebView view) {
                if (mListener != null) mListener.onInterstitialFailed(InterstitialAd.this, new Exception("no ad"));
            }
        });
    }

    public void setInventoryHash(String hash) { mBanner.setInventoryHash(hash); }
    public void setListener(InterstitialAdListener listener) { mListener = listener; }
    public Banner getBanner() { return mBanner; }

    public void load() {
        mReady = false;
        mBanner.load();
    }

    public void show() {
        if (!mReady) return;
        mReady = false;
        if (mListener != null) mListener.onInterstitialShown(this);
    }
}
