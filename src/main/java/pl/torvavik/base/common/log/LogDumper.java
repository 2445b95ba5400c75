/*
 * Writes multi-line text to the root Logback logger one line at a time, so each line becomes its
 * own log event. The convenience methods pick a level and an optional header and all delegate to
 * dumpForLevel. No state is kept, and get simply builds a new instance.
 */
package pl.torvavik.base.common.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.slf4j.Marker;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;

public class LogDumper {

    private static Logger getLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    public void dumpTrace(String stringToDump) {
        dumpForLevel(Level.TRACE,null, stringToDump);
    }

    public void dumpTracePre(String pre, String stringToDump) {
        dumpForLevel(Level.TRACE,pre, stringToDump);
    }

    public void dumpDebug(String stringToDump) {
        dumpForLevel(Level.DEBUG, null, stringToDump);
    }

    public void dumpDebug(String pre,String stringToDump) {
        dumpForLevel(Level.DEBUG, pre ,stringToDump);
    }

    public void dumpDebug(Throwable stringToDumpThrowable){
        dumpForLevel(Level.DEBUG, null, StackTraceInfo.stackTraceToString(stringToDumpThrowable));
    }

    public void dumpForLevel(Level level, String pre, String stringToDump) {
        // The level check runs first so nothing is split or logged when the level is disabled.
        // stringToDump must be non-null, since it is split without a check.
        if (getLogger().isEnabledFor(level)) {
            int levelInt = Level.toLocationAwareLoggerInteger(level);
            // The header line goes out unprefixed, before the body lines; the simple class name is
            // passed as the caller class name.
            if (pre != null) getLogger().log((Marker) null, getClass().getSimpleName(), levelInt, pre,null, null);
            // String.split drops trailing empty pieces, so blank lines at the end are not logged.
            for (String item : stringToDump.split(ByteSymbols.CRLF) ) {
                getLogger().log((Marker) null, getClass().getSimpleName(), levelInt, "» " +item,null, null);
            }
        }
    }

    public static LogDumper get() {
        return new LogDumper();
    }
}
