package com.millennialmedia.clientmediation;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;
import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;

public class InMobiMediationAdapter extends MediationAdapter {
    /**
     * The site ID InMobi was last set up with; null until the first setup.
     */
    private static String initializedSiteId;

    @Override
    public void register() {
        // Both InMobi adapters share the "INMOBI" key, one per ad type.
        MMSDK.registerMediatedAdAdapter("INMOBI", InlineAd.class, InMobiInlineAdapter.class);
        MMSDK.registerMediatedAdAdapter("INMOBI", InterstitialAd.class, InMobiInterstitialAdapter.class);
    }

    /**
     * Initializes InMobi with the site ID (the InMobi account ID). The adapters call this before
     * every ad, so InMobi is initialized again only when the site ID changes. The InMobi log level
     * follows MMLog: debug when MMLog debug is enabled, otherwise errors only.
     */
    static synchronized void inMobiSetup(Context context, String siteId) {
        if (!siteId.equals(initializedSiteId)) {
            InMobiSdk.init(context, siteId);
            initializedSiteId = siteId;
        }
        InMobiSdk.setLogLevel(MMLog.isDebugEnabled() ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.ERROR);
    }
}
