package pl.torvavik.base.android.utils.intents;

import android.os.Bundle;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Writes an intent's extras to the log.
 */
public class IntentLogger {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Logs every key=value of the extras; null extras log nothing.
     */
    public static void dumpExtras(Bundle extras) {
        UtilsIntent.dumpExtras(getLogger(), extras);
    }
}
