/*
 * Extends the RevMob listener to log ad receipt, display and click at info level, and failure to
 * receive an ad at error level with the SDK's message.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.revmob.RevMobAdsListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestRevMobAdsListener extends RevMobAdsListener {
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onRevMobAdNotReceived(String s) {
        // Each override calls super first, so the base class's handling still runs before the log
        // line.
        super.onRevMobAdNotReceived(s);
        getRootLogger().error("REVMOB ad load failed {}",s);
    }

    @Override
    public void onRevMobAdReceived() {
        super.onRevMobAdReceived();
        getRootLogger().info("REVMOB ad received");
    }

    @Override
    public void onRevMobAdDisplayed() {
        super.onRevMobAdDisplayed();
        getRootLogger().info("REVMOB ad displayed");
    }

    @Override
    public void onRevMobAdClicked() {
        super.onRevMobAdClicked();
        getRootLogger().info("REVMOB ad clicked");
    }
}
