/*
 * Logs MobFox interstitial loads at info level and load failures at error level, together with the
 * exception's message. The close, finish, click and show callbacks have empty bodies.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestMobFoxAdListener implements InterstitialAdListener {
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onInterstitialLoaded(InterstitialAd interstitialAd) {
        getRootLogger().info("MOBFOX INTER AD LOADED");
    }

    @Override
    public void onInterstitialFailed(InterstitialAd interstitialAd, Exception e) {
        // Only e.getMessage() is logged, not the stack trace, and an exception without a message
        // makes the placeholder print "null".
        getRootLogger().error("MOBFOX INTER AD LOAD FAILED {}",e.getMessage());
    }

    @Override
    public void onInterstitialClosed(InterstitialAd interstitialAd) {

    }

    @Override
    public void onInterstitialFinished() {

    }

    @Override
    public void onInterstitialClicked(InterstitialAd interstitialAd) {

    }

    @Override
    public void onInterstitialShown(InterstitialAd interstitialAd) {

    }
}
