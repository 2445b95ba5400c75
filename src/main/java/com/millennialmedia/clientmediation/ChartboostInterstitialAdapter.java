/*
 * Adapts Chartboost's static interstitial API to the mediation InterstitialAdapter contract. init
 * stores the listener, and for an Activity context it configures Chartboost on the UI thread and
 * starts caching an interstitial for the placement in mediationInfo. The inner delegate turns
 * Chartboost callbacks into listener events: cached becomes initSucceeded, a load failure becomes
 * initFailed, and display, click and dismiss become shown, onClicked and onClosed.
 * setMediationInfo must run before init and show, since both read spaceId.
 */
package com.millennialmedia.clientmediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.internal.adadapters.InterstitialAdapter;
import com.millennialmedia.internal.adadapters.MediatedAdAdapter;
import com.millennialmedia.internal.utils.ThreadUtils;

public class ChartboostInterstitialAdapter extends InterstitialAdapter implements MediatedAdAdapter {
    private static final String TAG = ChartboostInterstitialAdapter.class.getSimpleName();
    /**
     * One delegate per adapter, installed globally through Chartboost.setDelegate in init.
     */
    private ChartboostDelegate chartboostDelegate = new InterstitialDelegate();
    private MediationInfo mediationInfo;

    /**
     * A non-static inner class, so each callback reaches this adapter's adapterListener; every
     * override calls super first and then forwards the event.
     */
    class InterstitialDelegate extends ChartboostDelegate {
        InterstitialDelegate() {
        }

        @Override
        public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);
            // A cached interstitial counts as a successful init; show can then display it.
            ChartboostInterstitialAdapter.this.adapterListener.initSucceeded();
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);
            // A load failure is reported as an init failure, delivered off the UI thread.
            ChartboostInterstitialAdapter.this.onInitFailed();
        }

        @Override
        public void didDismissInterstitial(String location) {
            super.didDismissInterstitial(location);
            ChartboostInterstitialAdapter.this.adapterListener.onClosed();
        }

        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);
            ChartboostInterstitialAdapter.this.adapterListener.onClicked();
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            ChartboostInterstitialAdapter.this.adapterListener.shown();
        }
    }

    @Override
    public void init(Context context, InterstitialAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
        // Only an Activity context is accepted; any other context logs an error and fails without
        // touching Chartboost.
        if (context instanceof Activity) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Chartboost.setLoggingLevel(ChartboostMediationAdapter.getLogLevel());
                    Chartboost.setDelegate(ChartboostInterstitialAdapter.this.chartboostDelegate);
                    // With auto-caching off, only the explicit cacheInterstitial call below loads
                    // an ad, and its result drives initSucceeded or initFailed.
                    Chartboost.setAutoCacheAds(false);
                    // mediationInfo is read when the runnable executes, so it must already be set;
                    // a null value throws on the UI thread.
                    Chartboost.cacheInterstitial(ChartboostInterstitialAdapter.this.mediationInfo.spaceId);
                }
            });
            return;
        }
        Log.e(TAG, "Unable to initialize, specified context must be an activity");
        onInitFailed();
    }

    @Override
    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    @Override
    public void show(Context context, InterstitialAd.DisplayOptions displayOptions) {
        Chartboost.showInterstitial(this.mediationInfo.spaceId);
    }

    /**
     * Failures are always delivered on a background thread through runOffUiThread, whichever
     * thread detected them.
     */
    private void onInitFailed() {
        ThreadUtils.runOffUiThread(new Runnable() {
            @Override
            public void run() {
                ChartboostInterstitialAdapter.this.adapterListener.initFailed();
            }
        });
    }
}
