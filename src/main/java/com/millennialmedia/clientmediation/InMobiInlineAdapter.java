/*
 * Shows an InMobi banner inside a container supplied by the caller. init only stores the listener
 * and reports success at once. display checks that the container belongs to an Activity, then on
 * the UI thread sets up InMobi with the site ID. It builds a banner from the numeric space ID,
 * adds it at the requested size and loads it. Load and interaction events reach the SDK listener
 * through bannerListener, and display failures are reported off the UI thread.
 */
package com.millennialmedia.clientmediation;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.millennialmedia.MMLog;
import com.millennialmedia.internal.adadapters.InlineAdapter;
import com.millennialmedia.internal.adadapters.MediatedAdAdapter;
import com.millennialmedia.internal.utils.ThreadUtils;

import java.util.Map;

public class InMobiInlineAdapter extends InlineAdapter implements MediatedAdAdapter {
    private static final String TAG = InMobiInlineAdapter.class.getName();

    // Listener for notifying adapter events
    private InlineAdapterListener adapterListener;
    private MediationInfo mediationInfo;

    // InMobi object for showing ads inline
    private InMobiBanner inMobiBanner;

    @Override
    public void init(final Context context, InlineAdapterListener listener) {
        // The listener must be stored before anything else, because bannerListener and
        // onDisplayFailed call it later.
        this.adapterListener = listener;
        // No explicit init operation, InMobi is set up with the site ID when the banner is displayed
        listener.initSucceeded();
    }

    @Override
    public void display(final RelativeLayout container, final int width, final int height) {
        // The container must be attached to an activity
        Context context = container.getContext();
        // An application context fails here before any InMobi setup is attempted.
        if (!(context instanceof Activity)) {
            MMLog.e(TAG, "Unable to display, specified container must be attached to an activity");
            onDisplayFailed();
        } else {
            // mediationInfo is read inside this task, so setMediationInfo must have been called
            // before display.
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Initiate InMobi to display an inline ad
                    if (mediationInfo.siteId != null) {
                        // The site ID is checked before the space ID. A missing site ID therefore
                        // fails without ever checking the space ID.
                        InMobiMediationAdapter.inMobiSetup(context, mediationInfo.siteId);
                        if (mediationInfo.spaceId != null) {
                            try {
                                // The space ID must parse as a long. For example, "12345" gives
                                // 12345, while "abc" throws NumberFormatException and is reported
                                // as a display failure.
                                inMobiBanner = new InMobiBanner(container.getContext(), Long.parseLong(mediationInfo.spaceId));
                                // Auto refresh is turned off, so each display call loads a single
                                // ad.
                                inMobiBanner.setEnableAutoRefresh(false);
                                inMobiBanner.setListener(bannerListener);
                                // The banner fills exactly the requested width and height within
                                // the container.
                                container.addView(inMobiBanner, new RelativeLayout.LayoutParams(width, height));
                                inMobiBanner.load();
                            } catch (NumberFormatException e) {
                                MMLog.e(TAG, String.format("Unable to display, space ID: %s, is not a valid number", mediationInfo.spaceId));
                                onDisplayFailed();
                            }
                        } else {
                            MMLog.e(TAG, "Unable to display, space ID must be provided.");
                            onDisplayFailed();
                        }
                    } else {
                        MMLog.e(TAG, "Unable to display, site ID must be provided.");
                        onDisplayFailed();
                    }
                }
            });
        }
    }

    @Override
    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    /**
     * Helper method for notifying the adapter listener of a display failure.
     */
    private void onDisplayFailed() {
        // Used by both the validation paths and the InMobi load-failure callback.
        ThreadUtils.runOffUiThread(new Runnable() {

            @Override
            public void run() {
                adapterListener.displayFailed();
            }
        });
    }

    /**
     * InMobi inline banner listener
     */
    InMobiBanner.BannerAdListener bannerListener = new InMobiBanner.BannerAdListener() {

        // A successful banner load is what completes display. The other callbacks map InMobi
        // events onto the SDK events: displayed to expanded, dismissed to collapsed, interaction
        // to clicked, and left application to ad left application.
        @Override
        public void onAdLoadSucceeded(final InMobiBanner inMobiBanner) {
            adapterListener.displaySucceeded();
        }

        @Override
        public void onAdLoadFailed(final InMobiBanner inMobiBanner, final InMobiAdRequestStatus inMobiAdRequestStatus) {
            onDisplayFailed();
        }

        @Override
        public void onAdDisplayed(final InMobiBanner inMobiBanner) {
            adapterListener.onExpanded();
        }

        @Override
        public void onAdDismissed(final InMobiBanner inMobiBanner) {
            adapterListener.onCollapsed();
        }

        @Override
        public void onAdInteraction(final InMobiBanner inMobiBanner, final Map<Object, Object> map) {
            adapterListener.onClicked();
        }

        @Override
        public void onUserLeftApplication(final InMobiBanner inMobiBanner) {
            adapterListener.onAdLeftApplication();
        }

        @Override
        public void onAdRewardActionCompleted(final InMobiBanner inMobiBanner, final Map<Object, Object> map) {
            // Ignored
        }
    };
}
