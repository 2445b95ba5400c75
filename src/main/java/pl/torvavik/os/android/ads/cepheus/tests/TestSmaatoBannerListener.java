/*
 * Success and failure arrive through one callback, so the error code picks the level: NO_ERROR
 * logs at info, and any other code logs at warn with the code in the line.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ErrorCode;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs each Smaato banner load: a received banner at info, any error code at warn.
 */
public class TestSmaatoBannerListener implements AdListenerInterface {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onReceiveAd(BannerView bannerView, ErrorCode errorCode) {
        // Any code other than NO_ERROR, whatever its cause, counts as a failed load.
        if (errorCode == ErrorCode.NO_ERROR) {
            getRootLogger().info("SMAATO BANNER AD RECEIVED");
        } else {
            getRootLogger().warn("SMAATO BANNER AD LOAD FAILED {}", errorCode);
        }
    }
}
