/*
 * Registers the three Facebook adapters (native, inline and interstitial) with the SDK under the
 * FACEBOOK key. It also holds the mediation-service tag that both the inline and interstitial
 * adapters pass to AdSettings.
 */
package com.millennialmedia.clientmediation;

import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMSDK;
import com.millennialmedia.NativeAd;

public class FacebookMediationAdapter extends MediationAdapter {
    /**
     * Passed to AdSettings.setMediationService by the inline and interstitial adapters before each
     * load.
     */
    public static final String MEDIATION_SERVICE = "MM";
    public static final String VERSION = "1.2.0-6749628";

    @Override
    public void register() {
        MMSDK.registerMediatedAdAdapter("FACEBOOK", NativeAd.class, FacebookNativeAdapter.class);
        MMSDK.registerMediatedAdAdapter("FACEBOOK", InlineAd.class, FacebookInlineAdapter.class);
        MMSDK.registerMediatedAdAdapter("FACEBOOK", InterstitialAd.class, FacebookInterstitialAdapter.class);
    }
}
