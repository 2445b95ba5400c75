/*
 * Logs InMobi interstitial load outcomes: a failure at error level with the request status
 * message, and receipt and successful load at debug level. The seven display, reward, interaction,
 * dismissal and leave-app callbacks are empty. Each ad is identified by the interstitial's
 * toString(), not by a placement ID.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestInMobiInterstitialListener implements InMobiInterstitial.InterstitialAdListener2 {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }


    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // toString() is called on the interstitial and getMessage() on the status, so the
        // interstitial's text fills the first placeholder and the status message the second.
        getRootLogger().error("INMOBI {} AD LOAD FAILED {}",inMobiInterstitial.toString(),inMobiAdRequestStatus.getMessage());
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        getRootLogger().debug("INMOBI {} AD RECEIVED SUCCESS " ,inMobiInterstitial.toString());
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        getRootLogger().debug("INMOBI {} AD LOAD SUCCESS " , inMobiInterstitial.toString());
    }

    /**
     * The reward map passed here is dropped, so reward details never reach the log.
     */
    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

    }

    /**
     * This nested interface repeats the ten callback signatures. The class's implements clause
     * names InMobiInterstitial.InterstitialAdListener2, so the overrides above satisfy that SDK
     * type, not this one.
     */
    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial interstitial);

        void onAdLoadSucceeded(InMobiInterstitial interstitial);

        void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial interstitial);

        void onAdWillDisplay(InMobiInterstitial interstitial);

        void onAdDisplayed(InMobiInterstitial interstitial);

        void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial interstitial);

        void onUserLeftApplication(InMobiInterstitial interstitial);
    }
}
