/*
 * Records Adcash ad lifecycle events (load, load failure, open, close and leaving the app) in the
 * root logger, with the failure at error level and everything else at info.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.adcash.mobileads.listeners.AdcashListener;
import com.adcash.mobileads.models.AdcashError;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestAdCashListener  implements AdcashListener {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onAdLoaded() {
        getRootLogger().info("ADCASH AD LOADED");
    }

    @Override
    public void onAdFailedToLoad(AdcashError adcashError) {
        // A null error is accepted here: the placeholder then gets the literal text "null", so the
        // line reads "ADCASH AD LOAD FAILED null".
        getRootLogger().error("ADCASH AD LOAD FAILED {}",adcashError!=null?adcashError.getErrorMessage():"null");
    }

    @Override
    public void onAdOpened() {
        getRootLogger().info("ADCASH AD OPENED");
    }

    @Override
    public void onAdClosed() {
        getRootLogger().info("ADCASH AD CLOSED");
    }

    @Override
    public void onAdLeftApplication() {
        getRootLogger().info("ADCASH AD LEFT APP");
    }
}
