/*
 * Overrides only the AdMob load-failure callback and logs its integer error code at error level;
 * every other AdListener event keeps the base class behaviour.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.google.android.gms.ads.AdListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestAdMobListener extends AdListener{

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onAdFailedToLoad(int i) {
        getRootLogger().error("ADMOB AD LOAD FAILED {}",i);
    }
}
