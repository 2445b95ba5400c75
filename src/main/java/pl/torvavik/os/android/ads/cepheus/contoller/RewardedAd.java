/*
 * Rewarded kind of on-demand ad unit; getAsRewardedAd returns this same object, cast to whatever
 * RewardedAd subtype the caller's assignment asks for.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import android.content.Context;

public abstract class RewardedAd<T> extends IntVidAd<T> {


    public RewardedAd(String networkName, String adUnitName, String adUnitId, Context context) {
        super(networkName, adUnitName, adUnitId, context);
    }

    @SuppressWarnings("unchecked")
    public <I extends RewardedAd<T>> I getAsRewardedAd() {
        return (I) this;
    }
}
