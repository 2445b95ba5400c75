/*
 * Registers ChartboostInterstitialAdapter with the SDK as the CHARTBOOST adapter for
 * InterstitialAd, and maps the SDK's log level onto Chartboost's.
 */
package com.millennialmedia.clientmediation;

import com.chartboost.sdk.Libraries.CBLogging;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;

public class ChartboostMediationAdapter extends MediationAdapter {
    public static final String VERSION = "1.0.3-231952d";

    @Override
    public void register() {
        MMSDK.registerMediatedAdAdapter("CHARTBOOST", InterstitialAd.class, ChartboostInterstitialAdapter.class);
    }

    /**
     * MMLog level 2 maps to ALL, level 3 to INTEGRATION, and any other value to NONE.
     */
    static CBLogging.Level getLogLevel() {
        if (MMLog.logLevel == 2) {
            return CBLogging.Level.ALL;
        }
        return MMLog.logLevel == 3 ? CBLogging.Level.INTEGRATION : CBLogging.Level.NONE;
    }
}
