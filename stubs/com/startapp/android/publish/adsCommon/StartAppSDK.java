// Stand-in for StartApp SDK com.startapp.android.publish.adsCommon.StartAppSDK: keeps the app id.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    private static String sAppId;
    private static SDKAdPreferences sPreferences;
    private static boolean sReturnAds;

    public static void init(Activity activity, String appId, SDKAdPreferences prefs, boolean returnAds) {
        sAppId = appId; sPreferences = prefs; sReturnAds = returnAds;
    }

    public static boolean isInitialized() { return sAppId != null; }
}
