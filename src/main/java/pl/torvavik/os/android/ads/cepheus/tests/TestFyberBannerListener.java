/*
 * Logs Fyber banner callbacks received through b_2 and names each one by placement ID. Errors go
 * to error level together with the SDK's message; load, click and leaving the app go to debug.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.fyber.ads.banners.a_2;
import com.fyber.ads.banners.b_2;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestFyberBannerListener implements b_2 {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Accepts a null a_2: it returns the placement ID when the argument is present and "placement
     * is null" otherwise, so onAdLoaded(null) logs "FYBER BANNER placement is null LOADED ".
     */
    private String getPlacementId(a_2 bannerAd){
        return bannerAd!=null?
                bannerAd.getPlacementId():
                "placement is null";
    }
    @Override
    public void onAdError(a_2 bannerAd, String s) {
        getRootLogger().error("FYBER BANNER {} FAILED  TO LOAD {}",getPlacementId(bannerAd),s);
    }

    @Override
    public void onAdLoaded(a_2 bannerAd) {
        getRootLogger().debug("FYBER BANNER {} LOADED " , getPlacementId(bannerAd));
    }

    @Override
    public void onAdClicked(a_2 bannerAd) {
        getRootLogger().debug("FYBER BANNER {} CLICKED " , getPlacementId(bannerAd));
    }

    @Override
    public void onAdLeftApplication(a_2 bannerAd) {
        getRootLogger().debug("FYBER BANNER {} LEFT APP " , getPlacementId(bannerAd));
    }
}
