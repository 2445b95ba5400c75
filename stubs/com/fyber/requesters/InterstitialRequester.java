// Stand-in for Fyber SDK com.fyber.requesters.InterstitialRequester.
package com.fyber.requesters;

import com.fyber.ads.AdFormat;
import com.fyber.h.f;

public class InterstitialRequester extends Requester<InterstitialRequester> {
    private InterstitialRequester(f callback) { super(callback, AdFormat.INTERSTITIAL); }
    public static InterstitialRequester create(f callback) { return new InterstitialRequester(callback); }
}
