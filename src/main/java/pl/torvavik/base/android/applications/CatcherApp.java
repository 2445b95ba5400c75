package pl.torvavik.base.android.applications;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import pl.torvavik.base.android.messaging.service.ServiceManager;
import pl.torvavik.base.common.log.LogDumper;
import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.crash.BootExchangeHandler;
import pl.torvavik.os.android.crash.CrashActivityHandler;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.services.ExchangeService;

/**
 * Application that catches uncaught exceptions of every thread and starts the boot.
 * <p>
 * On create it installs itself as the default uncaught exception handler, starts the boot thread
 * through a {@link BootExchangeHandler} and calls {@link #onCatcherAppStarted(boolean)}; a later
 * start of the boot in the same process (after a handled crash) calls
 * {@link #onCatcherAppReStarted(boolean)} instead. An uncaught exception starts a
 * {@link ShutdownThread} which cleans up, shows the crash screen, asks to send the logs and
 * requests the restart; exceptions thrown while it runs are passed to it.
 */
public abstract class CatcherApp extends ThreadMapApp implements Thread.UncaughtExceptionHandler {

    private BootExchangeHandler bootExchangeHandler;

    /**
     * Starts the exchange service and registers the boot handler (101) with it, so the boot
     * screen's handler (100) can reach the boot thread.
     */
    private ServiceManager bootExchangeClient;

    private ShutdownThread shutdownThread;

    private boolean catcherStarted;

    /**
     * Set while the shutdown thread for a crash is being started.
     */
    private boolean shutdownStarting;

    private boolean includeLogCat;

    private boolean crashLogsPermission;

    private String appVersion;

    private boolean appIsHandlingException;

    private boolean restartOnHandledExceptionRequested;

    public static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public boolean isIncludeLogCat() {
        return includeLogCat;
    }

    /**
     * @param includeLogCat true to append the system log to the app log when a crash is caught
     */
    public void setIncludeLogCat(boolean includeLogCat) {
        this.includeLogCat = includeLogCat;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @param appVersion version sent with crash reports
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean hasCrashLogsPermission() {
        return crashLogsPermission;
    }

    /**
     * @param crashLogsPermission true when the user allowed sending crash logs without asking
     */
    public void setCrashLogsPermission(boolean crashLogsPermission) {
        this.crashLogsPermission = crashLogsPermission;
    }

    /**
     * Takes the crash reporting options from the settings: the version reported and whether the
     * system log goes with the report.
     */
    public void initializeRollbar(AppConfig settings) {
        if (settings != null) {
            getLogger().debug("Initializing crash reporting from settings...");
            setAppVersion(settings.getVersionString());
            setIncludeLogCat(settings.getIncludeLogcat());
        } else {
            getLogger().warn("Crash reporting not initialized: null settings!");
        }
    }

    public boolean isAppHandlingException() {
        return appIsHandlingException;
    }

    public boolean wasRestartOnHandledExceptionRequested() {
        return restartOnHandledExceptionRequested;
    }

    /**
     * Marks that the crash is being handled: while it is, only the crash screen may be created
     * under the instrumentation. Only the shutdown thread started by this app may set it.
     *
     * @return true when the flag was set
     */
    public boolean setAppIsHandlingException(Object requester) {
        if (requester == null || requester != shutdownThread) {
            return false;
        }
        appIsHandlingException = true;
        BaseAppInstrumentation instrumentation = getInstrumentation();
        if (instrumentation != null) {
            instrumentation.setAppIsHandlingException(true);
        }
        return true;
    }

    /**
     * Ends the crash handling and requests the restart of the app: under the instrumentation the
     * app is restarted through it; without it the boot is started again in this process. Only the
     * shutdown thread started by this app may request it.
     *
     * @return true when the restart was requested
     */
    public boolean setRestartOnHandledException(Object requester) {
        if (requester == null || requester != shutdownThread) {
            return false;
        }
        appIsHandlingException = false;
        restartOnHandledExceptionRequested = true;
        BaseAppInstrumentation instrumentation = getInstrumentation();
        if (instrumentation != null) {
            instrumentation.setAppIsHandlingException(false);
            instrumentation.setRestartFromHandledException(true);
        } else {
            // the boot's handlers are made on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    restartCatcher();
                }
            });
        }
        return true;
    }

    @Override
    public void onCreateWithInstrumentation(BaseAppInstrumentation instrumentation) {
        super.onCreateWithInstrumentation(instrumentation);
        startCatcher();
    }

    @Override
    public void onCreateWithoutInstrumentation() {
        super.onCreateWithoutInstrumentation();
        startCatcher();
    }

    /**
     * Installs the catcher and starts the boot; the first start in the process reports
     * {@link #onCatcherAppStarted(boolean)}, any later one {@link #onCatcherAppReStarted(boolean)}.
     */
    protected final synchronized void startCatcher() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        boolean restarted = catcherStarted;
        catcherStarted = true;
        if (!restarted) {
            // listeners of the boot components are registered in onCatcherAppStarted, before
            // the boot thread is made, so they get its first initialization
            onCatcherAppStarted(isInDebugMode());
            startBoot();
        } else {
            startBoot();
            onCatcherAppReStarted(isInDebugMode());
        }
    }

    private void restartCatcher() {
        getLogger().info("Restarting catcher app after handled exception...");
        shutdownThread = null;
        restartOnHandledExceptionRequested = false;
        startCatcher();
    }

    /**
     * Starts the boot thread unless one is running.
     */
    private void startBoot() {
        if (!BootThread.isInitialized()) {
            getLogger().debug("Starting boot thread from catcher app...");
            bootExchangeHandler = new BootExchangeHandler(this);
            if (bootExchangeClient != null) {
                bootExchangeClient.unbind();
            }
            bootExchangeClient = new ServiceManager(this, ExchangeService.class, false, bootExchangeHandler);
            bootExchangeClient.start();
        }
    }

    /**
     * Called once when the app is created, before the boot thread starts.
     */
    public void onCatcherAppStarted(boolean inDebugMode) {
        getLogger().debug("Catcher app started in debug mode: {}", inDebugMode);
    }

    /**
     * Called when the boot was started again in the same process after a handled crash.
     */
    public void onCatcherAppReStarted(boolean inDebugMode) {
        getLogger().debug("Catcher app restarted in debug mode: {}", inDebugMode);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleCrash(thread, ex);
        if (thread == Looper.getMainLooper().getThread()) {
            // keep the main thread looping so the crash screen can be shown
            keepMainLooperRunning();
        }
    }

    private void handleCrash(Thread thread, Throwable ex) {
        String stackTrace = StackTraceInfo.stackTraceToString(ex);
        getLogger().error("Uncaught exception in thread {}: {}", thread != null ? thread.getName() : null, ex.getMessage());
        LogDumper.get().dumpDebug(ex);
        if (isIncludeLogCat()) {
            dumpLogCat();
        }
        synchronized (this) {
            if (shutdownThread != null && !shutdownThread.isDone()) {
                // already handling a crash
                shutdownThread.informChildOccurred(ex);
            } else if (!shutdownStarting) {
                shutdownStarting = true;
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    startShutdown(stackTrace);
                } else {
                    // the crash handlers are made on the main thread
                    final String mainStackTrace = stackTrace;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            startShutdown(mainStackTrace);
                        }
                    });
                }
            }
        }
    }

    private synchronized void startShutdown(String stackTrace) {
        Context appContext = getApplicationContext();
        CrashActivityHandler crashActivityHandler = new CrashActivityHandler(appContext);
        ShutdownThread shutdown = new ShutdownThread(appContext, crashActivityHandler);
        shutdownThread = shutdown;
        if (bootExchangeHandler != null) {
            crashActivityHandler.registerOnSessionManagerInitializedComponentListener(bootExchangeHandler);
        }
        shutdown.setUncaught();
        shutdown.setStackTrace(stackTrace);
        shutdown.setAppVersionForReporting(getAppVersion());
        shutdown.setSendingCrashLogsAllowed(hasCrashLogsPermission());
        shutdown.startNotStarted();
        shutdownStarting = false;
    }

    private void keepMainLooperRunning() {
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable t) {
                handleCrash(Looper.getMainLooper().getThread(), t);
            }
        }
    }

    /**
     * Appends the system log of this process to the app log.
     */
    private void dumpLogCat() {
        StringBuilder logCat = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    logCat.append(line).append("\r\n");
                }
            } finally {
                process.destroy();
                reader.close();
            }
        } catch (IOException e) {
            getLogger().warn("Reading logcat failed: " + e.getMessage());
        }
        if (logCat.length() > 0) {
            LogDumper.get().dumpDebug("LOGCAT:", logCat.toString());
        }
    }
}
