/*
 * Receives AppLovin ad-load results. A received ad is logged at debug level with its type and ID
 * number, and a failure is logged at error level with its integer code.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestAppLovinListener implements AppLovinAdLoadListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        // The ad's type fills the first placeholder and its ID number the second.
        getRootLogger().debug("APPLOVIN {} AD {} RECEIVED",appLovinAd.getType(),appLovinAd.getAdIdNumber());
    }

    @Override
    public void failedToReceiveAd(int errorInt) {
        getRootLogger().error("APPLOVIN AD LOAD FAILED {}",errorInt);
    }
}
