/*
 * Logs each Smaato VAST ad lifecycle callback to the shared root logger: trace level for the
 * normal show and close steps, error level when loading fails. It holds no state and does not act
 * on the ad.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.smaato.soma.video.VASTAdListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestSmaatoVastListener implements VASTAdListener
{
    /**
     * Looks up the root logger again on every callback instead of caching it.
     */
    private static Logger getRootLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onReadyToShow() {
        getRootLogger().trace("SMAATO VAST ADAD READY TO SHOW");
    }

    @Override
    public void onWillShow() {
        getRootLogger().trace("SMAATO VAST ADAD WILL SHOW");
    }

    @Override
    public void onWillOpenLandingPage() {
        getRootLogger().trace("SMAATO VAST ADAD WILL OPEN LANDING PAGE");
    }

    @Override
    public void onWillClose() {
        getRootLogger().trace("SMAATO VAST ADAD WILL CLOSE");
    }

    @Override
    public void onFailedToLoadAd() {
        getRootLogger().error("SMAATO VAST ADAD FAILED TO LOAD");
    }
}
