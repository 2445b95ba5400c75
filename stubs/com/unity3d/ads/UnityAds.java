// Stand-in for Unity Ads com.unity3d.ads.UnityAds: every placement is ready once initialised with a game id;
// show() reports the start; the ad finishes only when finish() is called.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }
    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR }

    private static String sGameId;
    private static IUnityAdsListener sListener;
    private static boolean sDebugMode;
    private static String sShowing;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        if (gameId == null) {
            if (listener != null) listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id is null");
            return;
        }
        sGameId = gameId;
    }

    public static boolean isInitialized() { return sGameId != null; }
    public static void setDebugMode(boolean debug) { sDebugMode = debug; }
    public static void setListener(IUnityAdsListener listener) { sListener = listener; }
    public static boolean isReady(String placementId) { return sGameId != null && placementId != null && sShowing == null; }

    public static void show(Activity activity, String placementId) {
        IUnityAdsListener l = sListener;
        if (!isReady(placementId)) {
            if (l != null) l.onUnityAdsError(sGameId == null ? UnityAdsError.NOT_INITIALIZED : UnityAdsError.SHOW_ERROR, placementId);
            return;
        }
        sShowing = placementId;
        if (l != null) l.onUnityAdsStart(placementId);
    }

    /** Finishes the showing ad with the given result; the placement is ready again. */
    public static boolean finish(FinishState result) {
        String placementId = sShowing;
        if (placementId == null) return false;
        sShowing = null;
        IUnityAdsListener l = sListener;
        if (l != null) { l.onUnityAdsFinish(placementId, result); l.onUnityAdsReady(placementId); }
        return true;
    }
}
