/*
 * Both outcomes are logged with the ad's id number: a verified reward at debug and a declined view
 * at warn.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs AppLovin reward outcomes; the verified reward's server response is logged as is.
 */
public class TestApplovinRewardListener implements AppLovinAdRewardListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
        // The response map is passed as a log argument, so its toString output appears in the
        // line.
        getRootLogger().debug("APPLOVIN AD {} REWARD VERIFIED {}", appLovinAd.getAdIdNumber(), map);
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        getRootLogger().warn("APPLOVIN AD {} DECLINED BY USER", appLovinAd.getAdIdNumber());
    }
}
