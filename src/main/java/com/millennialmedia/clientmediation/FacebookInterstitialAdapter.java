/*
 * Loads and shows a Facebook interstitial as a mediated interstitial ad. init rejects a null
 * context, then builds a listener that maps Facebook events onto the adapter listener: load
 * success and error become initSucceeded and initFailed, and display, dismiss and click become
 * shown, onClosed and onClicked. A UI-thread runnable then creates the InterstitialAd for the
 * placement id, sets the child-directed flag and mediation service, and starts loading. show
 * displays the ad only if it has loaded.
 */
package com.millennialmedia.clientmediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.millennialmedia.AppInfo;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.millennialmedia.internal.adadapters.InterstitialAdapter;
import com.millennialmedia.internal.adadapters.MediatedAdAdapter;
import com.millennialmedia.internal.utils.ThreadUtils;

public class FacebookInterstitialAdapter extends InterstitialAdapter implements MediatedAdAdapter {
    private static final String TAG = FacebookInterstitialAdapter.class.getSimpleName();
    private InterstitialAdListener adListener;
    /**
     * Assigned only when init's UI runnable runs; show dereferences it, so that runnable must have
     * run first.
     */
    private InterstitialAd interstitialAd;
    private MediationInfo mediationInfo;

    @Override
    public void init(final Context context, final InterstitialAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
        // A null context fails at once, before any listener or ad is created.
        if (context == null) {
            MMLog.e(TAG, "Could not initialize Interstitial, context is null");
            onInitFailed();
            return;
        }
        // The callbacks use the adapterListener parameter captured here, which is the same object
        // stored in the field above.
        this.adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (MMLog.isDebugEnabled()) {
                    MMLog.d(FacebookInterstitialAdapter.TAG, "onInterstitialDisplayed called by Facebook");
                }
                adapterListener.shown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (MMLog.isDebugEnabled()) {
                    MMLog.d(FacebookInterstitialAdapter.TAG, "onInterstitialDismissed called by Facebook");
                }
                adapterListener.onClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (MMLog.isDebugEnabled()) {
                    MMLog.d(FacebookInterstitialAdapter.TAG, "onError called by Facebook with errorCode: " + adError.getErrorCode());
                }
                // Every Facebook onError is reported as initFailed.
                FacebookInterstitialAdapter.this.onInitFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (MMLog.isDebugEnabled()) {
                    MMLog.d(FacebookInterstitialAdapter.TAG, "onAdLoaded called by Facebook");
                }
                adapterListener.initSucceeded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (MMLog.isDebugEnabled()) {
                    MMLog.d(FacebookInterstitialAdapter.TAG, "onAdClicked called by Facebook");
                }
                adapterListener.onClicked();
                // A click is reported both as a click and as leaving the application, as in the
                // inline adapter.
                adapterListener.onAdLeftApplication();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mediationInfo is read when this runnable executes, so setMediationInfo must have
                // been called by then.
                FacebookInterstitialAdapter.this.interstitialAd = new InterstitialAd(context, FacebookInterstitialAdapter.this.mediationInfo.spaceId);
                AppInfo appInfo = MMSDK.getAppInfo();
                // The child-directed flag comes from the app's COPPA setting, and defaults to
                // false when either is missing.
                if (appInfo == null || appInfo.getCoppa() == null) {
                    AdSettings.setIsChildDirected(false);
                } else {
                    AdSettings.setIsChildDirected(appInfo.getCoppa());
                }
                AdSettings.setMediationService(FacebookMediationAdapter.MEDIATION_SERVICE);
                FacebookInterstitialAdapter.this.interstitialAd.setAdListener(FacebookInterstitialAdapter.this.adListener);
                FacebookInterstitialAdapter.this.interstitialAd.loadAd();
            }
        });
    }

    @Override
    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    @Override
    public void show(Context context, com.millennialmedia.InterstitialAd.DisplayOptions displayOptions) {
        // If the ad has not loaded, only a warning is logged and the listener is not told.
        if (this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        } else {
            MMLog.w(TAG, "Facebook interstitial is not ready to be shown.");
        }
    }

    /**
     * initFailed is always delivered on a background thread.
     */
    private void onInitFailed() {
        ThreadUtils.runOffUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookInterstitialAdapter.this.adapterListener.initFailed();
            }
        });
    }
}
