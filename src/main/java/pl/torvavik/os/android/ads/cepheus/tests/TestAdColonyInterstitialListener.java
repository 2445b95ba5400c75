/*
 * Extends the AdColony interstitial listener to log three request outcomes, each identified by its
 * zone ID: a filled request at debug level, and an unfilled or expiring zone at error level.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestAdColonyInterstitialListener extends AdColonyInterstitialListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }


    @Override
    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
        getRootLogger().debug("ADCOLONY ZONE {} FILLED",adColonyInterstitial.getZoneID());
    }




    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        // The base implementation runs first, so its default handling is kept and happens before
        // the error line is written.
        super.onRequestNotFilled(zone);
        getRootLogger().error("ADCOLONY ZONE {} NOT FILLED",zone.getZoneID());
    }

    @Override
    public void onExpiring(AdColonyInterstitial ad) {
        super.onExpiring(ad);
        // The guard skips the error call when error level is disabled for the root logger.
        if(getRootLogger().isErrorEnabled()) {
            getRootLogger().error("ADCOLONY ZONE {} EXPIRED!!!", ad.getZoneID());
        }
    }
}
