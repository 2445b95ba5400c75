/*
 * Interstitial kind of on-demand ad unit, adding nothing beyond passing the constructor arguments
 * to IntVidAd.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import android.content.Context;

public abstract class InterstitialAd<V> extends IntVidAd<V> {
    public InterstitialAd(String networkName, String adUnitName, String adUnitId, Context context) {
        super(networkName, adUnitName, adUnitId, context);
    }
}
