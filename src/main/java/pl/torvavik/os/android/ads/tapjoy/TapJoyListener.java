/*
 * Receives the Tapjoy SDK's connection result and only logs success or failure at debug level
 * through the shared root logger, keeping no state.
 */
package pl.torvavik.os.android.ads.tapjoy;

import ch.qos.logback.classic.Logger;

import com.tapjoy.TJConnectListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TapJoyListener implements TJConnectListener {

    public TapJoyListener()
    {

    }

    /**
     * get logger to log some informations
     * @return root logger
     */
    private static Logger getLogger() {
        // Fetches the root logger on every call instead of caching it in a field.
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onConnectSuccess() {
        getLogger().debug("TapJoy session successful started :)");

    }

    @Override
    public void onConnectFailure() {
        getLogger().debug("TapJoy session start failure!");
    }
}
