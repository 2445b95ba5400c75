/*
 * Logs Flurry banner events at info level (fetch, render, full-screen show and click) and errors
 * at error level. The full-screen close, app exit and video completion callbacks have empty
 * bodies, so those events are not logged.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestFlurryBannerListener implements FlurryAdBannerListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onFetched(FlurryAdBanner flurryAdBanner) {
        getRootLogger().info("FLURRY BANNER AD DETCHED");
    }

    @Override
    public void onRendered(FlurryAdBanner flurryAdBanner) {
        getRootLogger().info("FLURRY BANNER AD RENDERED");
    }

    @Override
    public void onShowFullscreen(FlurryAdBanner flurryAdBanner) {
        getRootLogger().info("FLURRY BANNER AD FULLSCREEN SHOW");
    }

    @Override
    public void onCloseFullscreen(FlurryAdBanner flurryAdBanner) {

    }

    @Override
    public void onAppExit(FlurryAdBanner flurryAdBanner) {

    }

    @Override
    public void onClicked(FlurryAdBanner flurryAdBanner) {
        getRootLogger().info("FLURRY BANNER AD CLICKED");
    }

    @Override
    public void onVideoCompleted(FlurryAdBanner flurryAdBanner) {

    }

    @Override
    public void onError(FlurryAdBanner flurryAdBanner, FlurryAdErrorType flurryAdErrorType, int i) {
        // The integer argument fills the first placeholder and the error type's text the second,
        // so an int of 7 gives a line starting "FLURRY BANNER AD LOAD FAILED 7" followed by the
        // type's toString().
        getRootLogger().error("FLURRY BANNER AD LOAD FAILED {} {} ", i,flurryAdErrorType.toString());
    }
}
