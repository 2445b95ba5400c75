/*
 * Each callback logs one fixed line through the shared root logger. Loads, shows and closes go to
 * debug, and a failed load goes to error.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.millennialmedia.InterstitialAd;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs AOL (Millennial Media) interstitial events; load failures carry the error code of the status.
 */
public class TestAolInterstitialListener implements InterstitialAd.InterstitialListener {

    /**
     * The logger is looked up on every call rather than cached, so each event goes to whatever
     * root logger RootLogger holds at that moment.
     */
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onLoaded(InterstitialAd interstitialAd) {
        getRootLogger().debug("AOL INTERSTITIAL AD LOADED");
    }

    @Override
    public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
        // A null status logs the text "null" instead of calling getErrorCode.
        getRootLogger().error("AOL INTERSTITIAL AD LOAD FAILED {}",
                errorStatus != null ? errorStatus.getErrorCode() : "null");
    }

    @Override
    public void onShown(InterstitialAd interstitialAd) {
        getRootLogger().debug("AOL INTERSTITIAL AD SHOWN");
    }

    @Override
    public void onClosed(InterstitialAd interstitialAd) {
        getRootLogger().debug("AOL INTERSTITIAL AD CLOSED");
    }
}
