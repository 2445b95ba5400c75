/*
 * Each of the seven callbacks writes one fixed line through the root logger, which is fetched on
 * every call. All of them log at info except the failed load.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.smaato.soma.video.RewardedVideoListener;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs Smaato rewarded video lifecycle at info; load failure goes to warn with no reason, since the
 * callback has no arguments.
 */
public class TestSmaatoRewardedVideoListener implements RewardedVideoListener {

    /**
     * The logger is fetched on each call, so the listener holds no logger of its own and needs no
     * setup before the SDK calls it.
     */
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onReadyToShow() {
        getRootLogger().info("SMAATO REWARDED VIDEO READY TO SHOW");
    }

    @Override
    public void onWillShow() {
        getRootLogger().info("SMAATO REWARDED VIDEO WILL SHOW");
    }

    @Override
    public void onWillOpenLandingPage() {
        getRootLogger().info("SMAATO REWARDED VIDEO WILL OPEN LANDING PAGE");
    }

    @Override
    public void onWillClose() {
        getRootLogger().info("SMAATO REWARDED VIDEO WILL CLOSE");
    }

    @Override
    public void onFailedToLoadAd() {
        getRootLogger().warn("SMAATO REWARDED VIDEO LOAD FAILED");
    }

    @Override
    public void onRewardedVideoStarted() {
        getRootLogger().info("SMAATO REWARDED VIDEO STARTED");
    }

    @Override
    public void onRewardedVideoCompleted() {
        getRootLogger().info("SMAATO REWARDED VIDEO COMPLETED");
    }
}
