/*
 * Logs every Flurry interstitial callback at info level: fetch, render, display, close, app exit,
 * click and video completion. Errors go to error level. The class holds no state and never reads
 * the FlurryAdInterstitial argument, so the log lines do not say which interstitial raised them.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestFlurryInterstitialListener implements FlurryAdInterstitialListener {
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
        getRootLogger().info("FLURRY INTER AD FETCHED");
    }

    @Override
    public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
        getRootLogger().info("FLURRY INTER AD RENDERED");
    }

    @Override
    public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
        getRootLogger().info("FLURRY INTER AD DISPLAYED");
    }

    @Override
    public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
        getRootLogger().info("FLURRY INTER AD CLOSED");
    }

    @Override
    public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
        getRootLogger().info("FLURRY INTER AD APP EXIT");
    }

    @Override
    public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
        getRootLogger().info("FLURRY INTER AD CLICKED");
    }

    @Override
    public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
        getRootLogger().info("FLURRY INTER AD VIDEO COMPLETE");
    }

    @Override
    public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
        // The argument order matches the banner listener, with the integer first and then the
        // error type's text, so a line reads "FLURRY INTER AD LOAD FAILED <int> <type> ".
        getRootLogger().error("FLURRY INTER AD LOAD FAILED {} {} ", i,flurryAdErrorType.toString());
    }
}
