// Stand-in for Smaato SDK com.smaato.soma.mediation.MediationEventBanner: a custom banner adapter.
package com.smaato.soma.mediation;

import android.content.Context;
import android.view.View;

import com.smaato.soma.ErrorCode;

import java.util.Map;

public abstract class MediationEventBanner {
    public interface MediationEventBannerListener {
        void onReceiveAd(View view);
        void onBannerFailed(ErrorCode errorCode);
        void onBannerClicked();
        void onBannerExpanded();
        void onBannerCollapsed();
        void onLeaveApplication();
    }

    public abstract void loadBanner(Context context, MediationEventBannerListener listener, Map<String, String> serverExtras);

    public abstract void onInvalidate();
}
