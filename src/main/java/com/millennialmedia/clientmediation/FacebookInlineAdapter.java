/*
 * Shows a Facebook AdView banner inside a caller's container as a mediated inline ad. init only
 * stores the listener and reports success; the real work happens in display. display checks the
 * container, context, size and placement id, then on the UI thread builds the AdView, sets the
 * child-directed flag and mediation service, and loads the ad. Facebook callbacks map to the
 * adapter listener. A loaded view is added to the container and, while it is attached, registered
 * with ActivityListenerManager so that destroying the host activity destroys the AdView. Every
 * failure is reported through displayFailed, off the UI thread.
 */
package com.millennialmedia.clientmediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.millennialmedia.AppInfo;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.millennialmedia.internal.ActivityListenerManager;
import com.millennialmedia.internal.adadapters.InlineAdapter;
import com.millennialmedia.internal.adadapters.MediatedAdAdapter;
import com.millennialmedia.internal.utils.EnvironmentUtils;
import com.millennialmedia.internal.utils.ThreadUtils;
import com.millennialmedia.internal.utils.Utils;
import com.millennialmedia.internal.utils.ViewUtils;

public class FacebookInlineAdapter extends InlineAdapter implements MediatedAdAdapter {
    private static final String TAG = FacebookInlineAdapter.class.getName();
    /**
     * The host activity's hash, taken from containerLayout. It keys the lifecycle listener's
     * registration and unregistration, and -1 means no activity was found.
     */
    private int activityHash;
    private ActivityListenerManager.ActivityListener activityListener;
    private AdListener adListener;
    private AdView adView;
    private InlineAdapterListener adapterListener;
    private MediationInfo mediationInfo;

    @Override
    public void init(Context applicationContext, InlineAdapterListener listener) {
        this.adapterListener = listener;
        listener.initSucceeded();
    }

    @Override
    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    /**
     * Converts pixels to dp by dividing by display density and rounding up, then picks the tallest
     * Facebook size whose height fits; width is only logged. At density 2.0, a height of 500 px
     * gives 250 dp and RECTANGLE_HEIGHT_250, and 180 px gives 90 dp and BANNER_HEIGHT_90. Anything
     * under 50 dp returns null.
     */
    private AdSize getAdSize(int requestedWidth, int requestedHeight) {
        int width = (int) Math.ceil(requestedWidth / EnvironmentUtils.getDisplayDensity());
        int height = (int) Math.ceil(requestedHeight / EnvironmentUtils.getDisplayDensity());
        AdSize adSize = null;
        if (height >= 250) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        } else if (height >= 90) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else if (height >= 50) {
            adSize = AdSize.BANNER_HEIGHT_50;
        }
        if (MMLog.isDebugEnabled()) {
            MMLog.d(TAG, "Selected AdSize = " + adSize + " for requested width = " + width + " and requested height = " + height);
        }
        return adSize;
    }

    @Override
    public void display(RelativeLayout containerLayout, int requestedWidth, int requestedHeight) {
        // Each guard below reports displayFailed and stops before any Facebook call.
        if (containerLayout == null) {
            MMLog.e(TAG, "Unable to display, containerLayout is null.");
            onDisplayFailed();
            return;
        }
        final Context context = containerLayout.getContext();
        if (context == null) {
            MMLog.e(TAG, "Unable to display, context is null.");
            onDisplayFailed();
            return;
        }
        final AdSize adSize = getAdSize(requestedWidth, requestedHeight);
        if (adSize == null) {
            MMLog.e(TAG, "Unable to determine compatible ad size for placement.");
            onDisplayFailed();
        } else if (this.mediationInfo == null || Utils.isEmpty(this.mediationInfo.spaceId)) {
            MMLog.e(TAG, "Facebook Ad placement Id was not specified in the Mediation Info.");
            onDisplayFailed();
        } else {
            // The host activity must be found before loading, because the lifecycle listener is
            // keyed by it.
            this.activityHash = ViewUtils.getActivityHashForView(containerLayout);
            if (this.activityHash == -1) {
                MMLog.e(TAG, "Could locate host activity needed to manage AdView lifecycle.");
                onDisplayFailed();
                return;
            }
            // When the host activity is destroyed, the AdView is destroyed before the base
            // handling runs.
            this.activityListener = new ActivityListenerManager.ActivityListener() {
                @Override
                public void onDestroyed(Activity activity) {
                    if (FacebookInlineAdapter.this.adView != null) {
                        FacebookInlineAdapter.this.adView.destroy();
                    }
                    super.onDestroyed(activity);
                }
            };
            // The listener is built here and attached to the AdView inside the UI runnable below.
            this.adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if (MMLog.isDebugEnabled()) {
                        MMLog.d(FacebookInlineAdapter.TAG, "onError called from Facebook with error code: " + adError.getErrorCode());
                    }
                    FacebookInlineAdapter.this.onDisplayFailed();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (MMLog.isDebugEnabled()) {
                        MMLog.d(FacebookInlineAdapter.TAG, "onAdLoaded called from Facebook");
                    }
                    // Registration follows window attachment: attaching registers the activity
                    // listener and detaching unregisters it, so it is held only while the view is
                    // on screen.
                    FacebookInlineAdapter.this.adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {
                            ActivityListenerManager.registerListener(FacebookInlineAdapter.this.activityHash, FacebookInlineAdapter.this.activityListener);
                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            ActivityListenerManager.unregisterListener(FacebookInlineAdapter.this.activityHash, FacebookInlineAdapter.this.activityListener);
                        }
                    });
                    // Success is reported before the view is added to the container.
                    FacebookInlineAdapter.this.adapterListener.displaySucceeded();
                    containerLayout.addView(FacebookInlineAdapter.this.adView);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (MMLog.isDebugEnabled()) {
                        MMLog.d(FacebookInlineAdapter.TAG, "onAdClicked called from Facebook");
                    }
                    // A click is reported both as a click and as leaving the application.
                    FacebookInlineAdapter.this.adapterListener.onClicked();
                    FacebookInlineAdapter.this.adapterListener.onAdLeftApplication();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            // adView is assigned in this runnable before loadAd, so the callbacks that read it run
            // after it is set.
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookInlineAdapter.this.adView = new AdView(context, FacebookInlineAdapter.this.mediationInfo.spaceId, adSize);
                    AppInfo appInfo = MMSDK.getAppInfo();
                    // The child-directed flag follows the app's COPPA setting, and is false when
                    // app info or the setting is absent; it is a static AdSettings call.
                    if (appInfo == null || appInfo.getCoppa() == null) {
                        AdSettings.setIsChildDirected(false);
                    } else {
                        AdSettings.setIsChildDirected(appInfo.getCoppa());
                    }
                    AdSettings.setMediationService(FacebookMediationAdapter.MEDIATION_SERVICE);
                    // The AdView keeps the single ad loaded here and does not refresh itself.
                    FacebookInlineAdapter.this.adView.disableAutoRefresh();
                    FacebookInlineAdapter.this.adView.setAdListener(FacebookInlineAdapter.this.adListener);
                    FacebookInlineAdapter.this.adView.loadAd();
                }
            });
        }
    }

    /**
     * displayFailed is always delivered on a background thread.
     */
    private void onDisplayFailed() {
        ThreadUtils.runOffUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookInlineAdapter.this.adapterListener.displayFailed();
            }
        });
    }
}
