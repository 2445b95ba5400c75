// Stand-in for Smaato SDK com.smaato.soma.mediation.MediationEventInterstitial: a custom interstitial adapter.
package com.smaato.soma.mediation;

import android.content.Context;

import com.smaato.soma.ErrorCode;

import java.util.Map;

public abstract class MediationEventInterstitial {
    public interface MediationEventInterstitialListener {
        void onInterstitialLoaded();
        void onInterstitialFailed(ErrorCode errorCode);
        void onInterstitialShown();
        void onInterstitialClicked();
        void onInterstitialDismissed();
        void onLeaveApplication();
    }

    public abstract void loadInterstitial(Context context, MediationEventInterstitialListener listener, Map<String, String> serverExtras);

    public abstract void showInterstitial();

    public abstract void onInvalidate();
}
