/*
 * Handles Fyber ad request outcomes through f. An available ad is logged at info level without
 * reading its Intent, while no-fill and request errors are logged at error level.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import android.content.Intent;

import ch.qos.logback.classic.Logger;

import com.fyber.ads.AdFormat;
import com.fyber.h.f;
import com.fyber.requesters.RequestError;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestFyberRequestCallback implements f {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onAdAvailable(Intent intent) {
        getLogger().info("FYBER AD AVAILABLE");
    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat) {
        // The ad format's enum name fills the placeholder.
        getLogger().error("FYBER {} NO AD AVAILABLE",adFormat.name());
    }

    @Override
    public void onRequestError(RequestError requestError) {
        getLogger().error("FYBER AD REQUEST ERROR {}",requestError.a());
    }
}
