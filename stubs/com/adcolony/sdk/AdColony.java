// Stand-in for AdColony SDK com.adcolony.sdk.AdColony: configure() records the app id and zones; requestInterstitial()
// fills a configured zone and reports an unconfigured one not filled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdColony {
    private static String sAppId;
    private static AdColonyAppOptions sAppOptions;
    private static final Set<String> sZones = new HashSet<>();

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (appId == null) return false;
        sAppId = appId;
        sAppOptions = options;
        synchronized (sZones) { for (String z : zoneIds) if (z != null) sZones.add(z); }
        return true;
    }

    /**
     * Fills every zone handed to configure, while the real SDK requests an ad and can report a
     * configured zone not filled.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean configured;
            synchronized (sZones) { configured = sAppId != null && sZones.contains(zoneId); }
            if (configured) listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            else listener.onRequestNotFilled(new AdColonyZone(zoneId));
        });
        return true;
    }
}
