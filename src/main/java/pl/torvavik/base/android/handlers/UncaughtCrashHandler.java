package pl.torvavik.base.android.handlers;

import android.os.Handler;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.exceptions.ThreadException;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * <p>Uncaught exception handler that bounces the exception to the UI thread
 * as a {@link ThreadException} and, when rerouting is enabled, passes it on
 * to the default handler.</p>
 *
 * @see android.os.Process#myTid
 */
public class UncaughtCrashHandler implements Thread.UncaughtExceptionHandler {
    
    /** the default handler. */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    
    /** the UIhandler. */
    private final Handler uiHandler;

    /** rerouteToDefaultHandler flag.*/
    private boolean reroute;

    /** get logger. */
    private static Logger getLogger() {return RootLogger.get().getRootLogger();}

    /**
     * Whether to reroute to the default handler.
     * @return the reroute flag
     */
    public boolean rerouteToDefaultHandler(boolean posted) {
        // Reroutes when the reroute field is set, or when posting to the UI thread failed.
        return reroute || !posted;
    }
    /**
     * Instantiates a new uncaught crash handler.
     *
     * @param systemDefaultExHandler the system default ex handler
     * @param handler the handler
     */
    public UncaughtCrashHandler(Thread.UncaughtExceptionHandler systemDefaultExHandler, Handler handler) {
        defaultHandler = systemDefaultExHandler;
        uiHandler = handler;
    }

    /**
     * Uncaught exception.
     *
     * @param thread the thread
     * @param ex the ex
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        boolean posted = false;
        try {
            final int tid = android.os.Process.myTid();
            final String threadName = thread.getName();
            String msg = "Crash while uncaught Exception in THREAD: ..." + threadName;
            getLogger().error(msg);
            // The ThreadException is thrown on uiHandler's looper thread, which makes the
            // background crash surface there with the original as cause. post returns false if
            // that looper is quitting.
            posted = uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    UncaughtCrashHandler.getLogger().error("... propagating background exception to the UI thread...");
                    throw new ThreadException(ex, tid, threadName);
                }
            });
        } finally {
            // Runs from finally, so the default handler is still reached when logging or posting
            // throws.
            if (this.rerouteToDefaultHandler(posted)) {
                getLogger().error("... re-routing uncaught exception to default handler...");
                // re-route
                this.defaultHandler.uncaughtException(thread, ex);
            }
            getLogger().debug("... exiting uncaught exception handler with post state: {}. ", posted);
        }

    }

    /** Getter for the installed handler, null if another one is installed.*/
    @Nullable
    public static UncaughtCrashHandler get() {


        // Returns non-null only when this class is the installed default handler.
        Thread.UncaughtExceptionHandler systemExceptionHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        UncaughtCrashHandler handler =
                (systemExceptionHandler instanceof UncaughtCrashHandler) ?
                        (UncaughtCrashHandler) systemExceptionHandler: null;
        return handler;
    }
}
