// Stand-in for AppLovin SDK com.applovin.adview.AppLovinInterstitialAd: makes the interstitial dialog, which preloads
// an ad by itself (received once the SDK is enabled, failed otherwise) and preloads the next after each show.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static final int NO_FILL = 204;

    public static AppLovinInterstitialAdDialog create(final AppLovinSdk sdk, final Activity activity) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdLoadListener mListener;
            private AppLovinAd mAd;

            { preload(); }

            private void preload() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (sdk != null && sdk.isEnabled()) {
                        mAd = new AppLovinAd("REGULAR");
                        if (mListener != null) mListener.adReceived(mAd);
                    } else if (mListener != null) {
                        mListener.failedToReceiveAd(NO_FILL);
                    }
                });
            }

            @Override public void setAdLoadListener(AppLovinAdLoadListener listener) { mListener = listener; }
            @Override public boolean isAdReadyToDisplay() { return mAd != null; }

            // Shows nothing here, unlike the AppLovin SDK, which displays the interstitial; it
            // only drops the ready ad and preloads another.
            @Override
            public void show(String placement) {
                if (mAd == null) return;
                mAd = null;
                preload();
            }
        };
    }
}
