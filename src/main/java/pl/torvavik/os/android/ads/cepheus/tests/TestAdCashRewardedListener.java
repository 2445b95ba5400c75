/*
 * Logs the callbacks of an Adcash rewarded ad, from load through opening, reward, closing and
 * leaving the app. Load failures go to error level and the other events to info.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.adcash.mobileads.listeners.AdcashRewardedListener;
import com.adcash.mobileads.models.AdcashError;
import com.adcash.mobileads.models.AdcashReward;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestAdCashRewardedListener implements AdcashRewardedListener {
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * The AdcashReward passed on load is not read; only the fact that the ad loaded is logged.
     */
    @Override
    public void onAdLoaded(AdcashReward adcashReward) {
        getRootLogger().info("ADCASH REWARDED AD LOADED");
    }

    @Override
    public void onAdFailedToLoad(AdcashError adcashError) {
        getRootLogger().error("ADCASH AD LOAD FAILED {}",adcashError.getErrorMessage());
    }

    @Override
    public void onAdOpened() {
        getRootLogger().info("ADCASH REWARDED AD OPENED");
    }

    /**
     * Only the event is logged; the reward object's contents never reach the log.
     */
    @Override
    public void onAdReward(AdcashReward adcashReward) {
        getRootLogger().info("ADCASH REWARDED AD REWARDED");
    }

    @Override
    public void onAdClosed() {
        getRootLogger().info("ADCASH REWARDED AD CLOSED");
    }

    @Override
    public void onAdLeftApplication() {
        getRootLogger().info("ADCASH REWARDED AD LEFT APP");
    }
}
