/*
 * Each callback writes one line through the root logger, which is fetched on every call. Only load
 * success and load failure name the banner, through its toString, and a failed load is the only
 * event logged at error.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs InMobi banner loads; failures carry the status message. The other banner callbacks are only
 * logged at debug.
 */
public class TestInMobiBannerListener implements InMobiBanner.BannerAdListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        getRootLogger().debug("INMOBI BANNER {} AD LOAD SUCCESS", inMobiBanner.toString());
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // A null status logs "null" in place of the message, so the failure line is still written.
        getRootLogger().error("INMOBI BANNER {} AD LOAD FAILED {}", inMobiBanner.toString(),
                inMobiAdRequestStatus != null ? inMobiAdRequestStatus.getMessage() : "null");
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
        // This callback and the ones after it ignore their banner and map arguments and log only
        // the name of the event.
        getRootLogger().debug("INMOBI BANNER AD DISPLAYED");
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
        getRootLogger().debug("INMOBI BANNER AD DISMISSED");
    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        getRootLogger().debug("INMOBI BANNER AD INTERACTION");
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
        getRootLogger().debug("INMOBI BANNER USER LEFT APPLICATION");
    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        getRootLogger().debug("INMOBI BANNER AD REWARD ACTION COMPLETED");
    }
}
