/*
 * A successful request and a click are logged at debug and a failure at error. Each event writes
 * one fixed line through the root logger, which is fetched on every call.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.millennialmedia.InlineAd;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs AOL (Millennial Media) inline ad requests; failures carry the error code of the status.
 */
public class TestAolListener implements InlineAd.InlineListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onRequestSucceeded(InlineAd inlineAd) {
        getRootLogger().debug("AOL INLINE AD REQUEST SUCCEEDED");
    }

    @Override
    public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
        // A missing status is logged as "null", so the failure line is still written without
        // calling getErrorCode.
        getRootLogger().error("AOL INLINE AD REQUEST FAILED {}",
                inlineErrorStatus != null ? inlineErrorStatus.getErrorCode() : "null");
    }

    @Override
    public void onClicked(InlineAd inlineAd) {
        getRootLogger().debug("AOL INLINE AD CLICKED");
    }
}
