// Stand-in for HeyZap SDK com.heyzap.sdk.ads.VideoAd: fetch() makes the tag available once the SDK started (fetch
// failure otherwise); display() reports it shown; it hides only when hide() is called.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class VideoAd {
    private static final Set<String> sAvailable = new HashSet<>();
    private static HeyzapAds.OnStatusListener sListener;
    private static String sShowing;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) { sListener = listener; }
    public static void fetch() { fetch("default"); }

    public static void fetch(final String tag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean ok = HeyzapAds.hasStarted() && tag != null;
            if (ok) synchronized (sAvailable) { sAvailable.add(tag); }
            if (sListener != null) { if (ok) sListener.onAvailable(tag); else sListener.onFailedToFetch(tag); }
        });
    }

    public static boolean isAvailable(String tag) { synchronized (sAvailable) { return sAvailable.contains(tag); } }

    public static void display(Activity activity, String tag) {
        boolean had;
        synchronized (sAvailable) { had = sAvailable.remove(tag); }
        if (!had) { if (sListener != null) sListener.onFailedToShow(tag); return; }
        sShowing = tag;
        if (sListener != null) sListener.onShow(tag);
    }

    /** Closes the showing video. */
    public static boolean hide() {
        String tag = sShowing;
        if (tag == null) return false;
        sShowing = null;
        if (sListener != null) sListener.onHide(tag);
        return true;
    }
}
