// Stand-in for Fyber SDK com.fyber.requesters.RewardedVideoRequester.
package com.fyber.requesters;

import com.fyber.ads.AdFormat;
import com.fyber.h.f;

public class RewardedVideoRequester extends Requester<RewardedVideoRequester> {
    private RewardedVideoRequester(f callback) { super(callback, AdFormat.REWARDED_VIDEO); }
    public static RewardedVideoRequester create(f callback) { return new RewardedVideoRequester(callback); }
}
