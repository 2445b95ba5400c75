/*
 * Logs Smaato interstitial lifecycle callbacks at info level, from ready-to-show through opening
 * the landing page to closing. The callbacks take no arguments, so the log lines cannot say which
 * ad they refer to.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.smaato.soma.interstitial.InterstitialAdListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestSmaatoInterstitialListener implements InterstitialAdListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onReadyToShow() {
        getRootLogger().info("SMAATO INTER AD READY TO SHOW");
    }

    @Override
    public void onWillShow() {
        getRootLogger().info("SMAATO INTER AD WILL SHOW ");
    }

    @Override
    public void onWillOpenLandingPage() {
        getRootLogger().info("SMAATO  INTER AD WILL OPEN LANDING PAGE");
    }

    @Override
    public void onWillClose() {
        getRootLogger().info("SMAATO INTER AD WILL CLOSE");
    }

    @Override
    public void onFailedToLoadAd() {
        // Load failure is logged at warn rather than error level, so a logger filtered to error
        // only would not show it.
        getRootLogger().warn("SMAATO INTER AD LOAD FAILED ");
    }
}
