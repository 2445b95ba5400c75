/*
 * Logs Facebook interstitial events (load, display, dismissal, click, impression and error), each
 * tagged with the ad's placement ID. Errors go to error level and the rest to debug.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestFbInterstitialAdListener implements InterstitialAdListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        getRootLogger().debug("FB AD {} DISPLAYED",ad.getPlacementId());
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        getRootLogger().debug("FB AD {} DISMISSED",ad.getPlacementId());
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // onError is the only failure callback; it logs the placement ID followed by the SDK's
        // error text, under the LOAD FAILED label.
        getRootLogger().error("FB AD {} LOAD FAILED {}",ad.getPlacementId(),adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        getRootLogger().debug("FB AD {} LOADED",ad.getPlacementId());
    }

    @Override
    public void onAdClicked(Ad ad) {
        getRootLogger().debug("FB AD {} CLICKED",ad.getPlacementId());
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        getRootLogger().debug("FB AD {} LOGGED IMPRESSION ",ad.getPlacementId());
    }
}
