/*
 * A received ad and a click are logged at debug and a failed receive at error. Each line is fixed
 * text and ignores the banner view passed in.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import android.view.View;

import ch.qos.logback.classic.Logger;

import com.startapp.android.publish.ads.banner.BannerListener;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs StartApp banner events; a banner that got no ad goes to error.
 */
public class TestStartAppBannerListener implements BannerListener {

    /**
     * The logger is fetched on each call, so the listener keeps no state and one instance can
     * serve several banners.
     */
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onReceiveAd(View view) {
        getRootLogger().debug("STARTAPP BANNER AD RECEIVED");
    }

    @Override
    public void onFailedToReceiveAd(View view) {
        getRootLogger().error("STARTAPP BANNER AD LOAD FAILED");
    }

    @Override
    public void onClick(View view) {
        getRootLogger().debug("STARTAPP BANNER AD CLICKED");
    }
}
