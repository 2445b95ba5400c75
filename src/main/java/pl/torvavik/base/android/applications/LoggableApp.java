package pl.torvavik.base.android.applications;

import android.content.Context;

import java.io.File;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Application that sets up the root logger (its log file lives under the app's files dir) as soon
 * as the base context is attached, and lets the application bootstrap log to it through the static
 * helpers.
 */
public class LoggableApp extends BaseInstrumentedApp {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Every "{}" in the template is replaced by arg.
     */
    public static void info(String template, String arg) {
        getRootLogger().info(template, arg);
    }

    public static void error(String template, String arg) {
        getRootLogger().error(template, arg);
    }

    public static void debug(String template, String arg) {
        getRootLogger().debug(template, arg);
    }

    public static void warn(String template, String arg) {
        getRootLogger().warn(template, arg);
    }

    @Override
    public void onContextAttachedWithInstrumentation(Context base, BaseAppInstrumentation instrumentation) {
        initializeLogging(base);
        super.onContextAttachedWithInstrumentation(base, instrumentation);
    }

    @Override
    public void onContextAttachedWithoutInstrumentation(Context base) {
        initializeLogging(base);
        super.onContextAttachedWithoutInstrumentation(base);
    }

    /**
     * Points the root logger at the files dir of the attached context and configures it; the root
     * logger configures itself only once, so a second attach changes nothing.
     */
    private void initializeLogging(Context base) {
        RootLogger rootLogger = RootLogger.get();
        if (!rootLogger.isInitialized()) {
            File filesDir = base != null ? base.getFilesDir() : null;
            if (filesDir != null) {
                rootLogger.setRootLoggerBaseDir(filesDir.getAbsolutePath());
            }
            rootLogger.initializeRootLogger();
        }
    }
}
