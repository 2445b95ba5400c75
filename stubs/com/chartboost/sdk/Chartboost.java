// Stand-in for Chartboost SDK com.chartboost.sdk.Chartboost: cacheInterstitial() reports the location cached;
// showInterstitial() reports a cached one displayed (no ad found otherwise).
package com.chartboost.sdk;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static CBLogging.Level sLoggingLevel = CBLogging.Level.NONE;
    private static ChartboostDelegate sDelegate;
    private static boolean sAutoCacheAds = true;
    private static final Set<String> sCached = new HashSet<>();

    public static void setLoggingLevel(CBLogging.Level level) { sLoggingLevel = level; }
    public static void setDelegate(ChartboostDelegate delegate) { sDelegate = delegate; }
    public static void setAutoCacheAds(boolean autoCache) { sAutoCacheAds = autoCache; }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (sCached) { sCached.add(location); }
            if (sDelegate != null) sDelegate.didCacheInterstitial(location);
        });
    }

    /**
     * Never calls didClickInterstitial or didDismissInterstitial, unlike Chartboost, which reports
     * the click and the close when the user acts on the shown ad.
     */
    public static void showInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean cached;
            synchronized (sCached) { cached = sCached.remove(location); }
            if (sDelegate == null) return;
            if (cached) sDelegate.didDisplayInterstitial(location);
            else sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            if (cached && sAutoCacheAds) cacheInterstitial(location);
        });
    }
}
