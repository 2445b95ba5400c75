// Stand-in for HeyZap SDK com.heyzap.sdk.ads.HeyzapAds: start() records the publisher id and status listener.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {
    public interface OnStatusListener {
        void onShow(String tag);
        void onClick(String tag);
        void onHide(String tag);
        void onFailedToShow(String tag);
        void onAvailable(String tag);
        void onFailedToFetch(String tag);
        void onAudioStarted();
        void onAudioFinished();
    }

    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String event);
    }

    private static String sPublisherId;
    private static int sFlags;
    private static OnStatusListener sStatusListener;
    private static NetworkCallbackListener sNetworkCallbackListener;

    public static void start(String publisherId, Activity activity, int flags, OnStatusListener listener) {
        sPublisherId = publisherId; sFlags = flags; sStatusListener = listener;
    }

    public static boolean hasStarted() { return sPublisherId != null; }
    /**
     * The listener is only stored here and never called, while Heyzap reports mediated network
     * events to it.
     */
    public static void setNetworkCallbackListener(NetworkCallbackListener listener) { sNetworkCallbackListener = listener; }
}
