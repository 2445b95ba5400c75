/*
 * Logs every AdMob rewarded-video callback at debug level. Each message starts with the runtime
 * class's simple name, passed through the first placeholder, so a subclass would log under its own
 * name.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestAdMobRewardedVideoListener implements RewardedVideoAdListener{

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Currency and amount are joined into the pattern by string concatenation, so only the
        // class name fills the placeholder; a reward of type "coins" with amount 5 logs
        // "TestAdMobRewardedVideoListener:onRewarded! currency: coins  amount: 5".
        getRootLogger().debug("{}:onRewarded! currency: " + reward.getType() +
                        "  amount: " + reward.getAmount(),
                        this.getClass().getSimpleName());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        getRootLogger().debug("{}:onRewardedVideoAdLeftApplication", this.getClass().getSimpleName());
    }

    @Override
    public void onRewardedVideoAdClosed() {
        getRootLogger().debug("{}:onRewardedVideoAdClosed", this.getClass().getSimpleName());
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // There are two placeholders: the class name first, then the raw error code, which is
        // logged as a number without any interpretation.
        getRootLogger().debug("{}:onRewardedVideoAdFailedToLoad  error: {} ",
                        this.getClass().getSimpleName(),
                        errorCode);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        getRootLogger().debug("{}:onRewardedVideoAdLoaded", this.getClass().getSimpleName());
    }

    @Override
    public void onRewardedVideoAdOpened() {
        getRootLogger().debug("{}:onRewardedVideoAdOpened", this.getClass().getSimpleName());
    }

    @Override
    public void onRewardedVideoStarted() {
        getRootLogger().debug("{}:onRewardedVideoStarted", this.getClass().getSimpleName());
    }
}
