/*
 * Logs each Unity Ads listener callback at info level through the root logger, naming the callback
 * and its arguments; the class keeps no state and does nothing else with the events.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import pl.torvavik.base.common.logging.core.RootLogger;

public class SimpleUnityListener implements IUnityAdsListener {

    /**
     * The logger is looked up through RootLogger on every call instead of being held in a field,
     * so each message goes to whatever logger that lookup returns at the time.
     */
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }
    // Implement IUnityAdsListener interface methods:
    @Override
    public void onUnityAdsReady (String zoneId) {
        getRootLogger().info("onUnityAdsReady: "+zoneId);
    }
    @Override
    public void onUnityAdsStart(String zoneId) {
        getRootLogger().info("onUnityAdsStart: "+zoneId);
    }
    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
        getRootLogger().info("onUnityAdsFinish: "+zoneId+" - " + result);
    }
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        getRootLogger().info("onUnityAdsError: "+error+" - "+message);
    }
}
