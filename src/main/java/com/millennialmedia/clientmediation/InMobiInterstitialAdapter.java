/*
 * Loads an InMobi interstitial while init runs and shows it later on request. init requires an
 * Activity context, then on the UI thread sets up InMobi with the site ID. It creates the
 * interstitial from the numeric space ID with inMobiInterstitialListener and starts loading. A
 * successful load reports initSucceeded, and any validation or load failure reports initFailed off
 * the UI thread. show only displays the ad once InMobi reports it ready.
 */
package com.millennialmedia.clientmediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMLog;
import com.millennialmedia.internal.adadapters.InterstitialAdapter;
import com.millennialmedia.internal.adadapters.MediatedAdAdapter;
import com.millennialmedia.internal.utils.ThreadUtils;

import java.util.Map;

public class InMobiInterstitialAdapter extends InterstitialAdapter implements MediatedAdAdapter {
    private static final String TAG = InMobiInterstitialAdapter.class.getSimpleName();

    private MediationInfo mediationInfo;

    // InMobi object for showing ads interstitially
    private InMobiInterstitial inMobiInterstitial;

    @Override
    public void init(final Context context, InterstitialAdapterListener listener) {
        // Assigns the listener field inherited from InterstitialAdapter, which the InMobi
        // callbacks use.
        this.adapterListener = listener;
        // The context must be an activity
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Unable to initialize, specified context must be an activity");
            onInitFailed();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Initiate InMobi for showing interstitially
                    if (mediationInfo.siteId != null) {
                        // The site ID is checked before the space ID, so a missing site ID fails
                        // without checking the space ID.
                        InMobiMediationAdapter.inMobiSetup(context, mediationInfo.siteId);
                        if (mediationInfo.spaceId != null) {
                            try {
                                // The listener field is set when the object is constructed, so it
                                // is already in place here. The space ID must parse as a long, for
                                // example "12345" gives 12345.
                                inMobiInterstitial = new InMobiInterstitial(context, Long.parseLong(mediationInfo.spaceId), inMobiInterstitialListener);
                                inMobiInterstitial.load();
                            } catch (NumberFormatException e) {
                                MMLog.e(TAG, String.format("Unable to initialize, space ID: %s, is not a valid number", mediationInfo.spaceId));
                                onInitFailed();
                            }
                        } else {
                            MMLog.e(TAG, "Unable to initialize, space ID must be provided.");
                            onInitFailed();
                        }
                    } else {
                        MMLog.e(TAG, "Unable to initialize, site ID must be provided.");
                        onInitFailed();
                    }
                }
            });
        }
    }

    @Override
    public void show(final Context context, InterstitialAd.DisplayOptions displayOptions) {
        // Initiate InMobi to show an interstitial ad
        if (inMobiInterstitial.isReady()) {
            inMobiInterstitial.show();
        }
    }

    @Override
    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    /**
     * Helper method for notifying the adapter listener of an init failure.
     */
    private void onInitFailed() {
        // Shared by the validation paths and the InMobi load-failure callback. The notice is
        // delivered off the UI thread.
        ThreadUtils.runOffUiThread(new Runnable() {

            @Override
            public void run() {
                adapterListener.initFailed();
            }
        });
    }


    /**
     * InMobi interstitial ad listener.
     */
    InMobiInterstitial.InterstitialAdListener inMobiInterstitialListener = new InMobiInterstitial.InterstitialAdListener() {

        // Reward events are not forwarded to the SDK.
        public void onAdRewardActionCompleted(final InMobiInterstitial inMobiInterstitial, final Map<Object, Object> map) {
            // Ignored
        }

        // InMobi's displayed event is reported to the SDK as shown.
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            adapterListener.shown();
        }

        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            adapterListener.onClosed();
        }

        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            adapterListener.onClicked();
        }

        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            // Init only completes when InMobi finishes loading, not when init returns.
            adapterListener.initSucceeded();
        }

        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            onInitFailed();
        }

        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            adapterListener.onAdLeftApplication();
        }
    };
}
