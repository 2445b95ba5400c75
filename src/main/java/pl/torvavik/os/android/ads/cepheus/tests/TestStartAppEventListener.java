/*
 * Logs StartApp ad load failures at error level through the shared root logger; a successfully
 * received ad is ignored and nothing is logged for it.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestStartAppEventListener implements AdEventListener
{
    private static Logger getRootLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onReceiveAd(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        getRootLogger().error("STARTAPP AD LOAD FAILED");
    }
}
