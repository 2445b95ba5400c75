// Stand-in for StartApp SDK com.startapp.android.publish.adsCommon.StartAppAd: loadAd() reports received once the SDK
// is initialised (failed otherwise); showAd() shows a loaded ad once.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

public class StartAppAd extends Ad {
    public enum AdMode { AUTOMATIC, FULLPAGE, OFFERWALL, VIDEO }

    private static boolean sSplashDisabled;

    private final Context mContext;
    private AdMode mMode;
    private boolean mReady;

    public StartAppAd(Context context) { mContext = context; }

    public static void disableSplash() { sSplashDisabled = true; }

    public void loadAd(AdMode mode, AdPreferences prefs, final AdEventListener listener) {
        mMode = mode;
        new Handler(Looper.getMainLooper()).post(() -> {
            mReady = StartAppSDK.isInitialized();
            if (!mReady) setErrorMessage("StartApp SDK not initialised");
            if (listener == null) return;
            if (mReady) listener.onReceiveAd(this); else listener.onFailedToReceiveAd(this);
        });
    }

    public boolean isReady() { return mReady; }

    /**
     * This stub returns true for a loaded ad but displays nothing, unlike the StartApp SDK, which
     * shows the ad full screen.
     */
    public boolean showAd() {
        if (!mReady) return false;
        mReady = false;
        return true;
    }
}
