/*
 * Android Application base that records an optional BaseAppInstrumentation and branches its
 * startup hooks on whether one is set. attachBaseContext checks the debug session, registers a
 * boot-complete receiver, installs MultiDex, runs the spoof hooks and then the with- or
 * without-instrumentation attach hook, all before the superclass stores the base context. onCreate
 * runs the superclass, then the matching create hook, then onPostCreate, which returns true only
 * when instrumented. A boot-complete broadcast, through the inner receiver, sets a flag that
 * onPostCreate reads. Static helpers find this app from a Context, and the log helpers write both
 * to Logcat and to LoggableApp.
 */
package pl.torvavik.base.android.applications.specialized;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Process;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;

import pl.torvavik.base.android.activities.crash.CrashActivity;
import pl.torvavik.base.android.applications.LoggableApp;
import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import pl.torvavik.base.android.instrumentations.SuperContext;
import pl.torvavik.base.android.receivers.BootCompleteReceiver;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;

/**
 * Applies Instrumentation to application
 */
@SuppressWarnings("unused")
public class BaseInstrumentedApp extends Application implements IInstrumentedApp {

    /**
     * Logcat tag used by every log helper in this class.
     */
    private final static String TAG = "iApp";

    /**
     * Null means not instrumented. attachBaseContext and onCreate read it when they run, so
     * setFromInstrumentation must be called before attach for the attach hooks to take the
     * instrumented branch.
     */
    private BaseAppInstrumentation instrumentation;

    private boolean debugModeStored;
    /**
     * Changed only through setInDebugMode; while false, checkDebuggingSession never blocks waiting
     * for a debugger.
     */
    private boolean inDebugMode;

    /**
     * Set true by onBootCompleteReceived and read on the non-instrumented onPostCreate path.
     */
    private boolean wokenByBootComplete = false;
    /**
     * Starts true and is only returned by isOnBootCompleteRestartAllowed.
     */
    private boolean restartOnBootCompleteAllowed = true;

    /**
     * Passed by SessionUserStateApp to tryLogoutUser and to closeAllSublimeActivities.
     */
    public final static int LOGOUT_CODE = 1112223333;

    /**
     * Name of the Application field that holds the registered activity lifecycle callbacks;
     * getActivityLifecycleCallbacks reads it by reflection.
     */
    private String activityLifecycleCallbacksField = "mActivityLifecycleCallbacks";

    /**
     * Logs the calling method and process id, so each process that constructs the app can be
     * traced.
     */
    public BaseInstrumentedApp() {
        logi("CONSTRUCTING APP CLASS OBJECT FROM " +
                StackTraceInfo.getInvokingMethodName() + "  CONTEXT PID" + Process.myPid());
    }

    @Override
    public @Nullable BaseAppInstrumentation getInstrumentation() {
        return instrumentation;
    }

    @Override
    public void setFromInstrumentation(BaseAppInstrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    @Override
    public boolean isFromInstrumentation() {
        return getInstrumentation() != null;
    }

    /**
     * Captures the debugger state only once; after the first call debugModeStored makes later
     * calls do nothing, even if a debugger attaches later.
     */
    private void storeDebugMode() {
        if (!debugModeStored) {
            boolean isInDebugMode = Debug.isDebuggerConnected();
            setInDebugMode(isInDebugMode);
            debugModeStored = true;
        }
    }

    protected final boolean isInDebugMode() {
        return inDebugMode;
    }

    /**
     * Logs the invoking method at several stack depths before storing the flag, so the log shows
     * the call chain that changed debug mode.
     */
    protected final void setInDebugMode(boolean inDebugMode) {
        loge("SET DEBUG MODE!!!! FROM " +
                StackTraceInfo.getInvokingMethodName() + "  CONTEXT PID" + Process.myPid());
        loge("SET DEBUG MODE!!!! FROM " +
                StackTraceInfo.getInvoking2NdMethodName() + "  CONTEXT PID" + Process.myPid());
        loge("SET DEBUG MODE!!!! FROM " +
                StackTraceInfo.getInvoking3NdMethodName() + "  CONTEXT PID" + Process.myPid());
        loge("SET DEBUG MODE!!!! FROM " +
                StackTraceInfo.getInvoking4NdMethodName() + "  CONTEXT PID" + Process.myPid());
        loge("SET DEBUG MODE!!!! FROM " +
                StackTraceInfo.getInvoking5NdMethodName() + "  CONTEXT PID" + Process.myPid());
        loge("SET DEBUG MODE!!!! FROM " +
                StackTraceInfo.getInvoking2NdMethodName() + "  CONTEXT PID" + Process.myPid());
        this.inDebugMode = inDebugMode;
    }

    /**
     * Returns false for null or for a context that is not this class; unlike getAs, it does not
     * call getApplicationContext, so an Activity context gives false.
     */
    public static boolean isInDebugMode(Context appContext) {
        return appContext != null &&
                BaseInstrumentedApp.class.isAssignableFrom(appContext.getClass()) &&
                ((BaseInstrumentedApp) appContext).isInDebugMode();
    }

    /**
     * Final so the attach order cannot be changed: the debug check runs first so a wait for the
     * debugger happens before any other setup, and the hooks run before super.attachBaseContext.
     */
    @Override
    protected final void attachBaseContext(Context base) {
        logi("ATTACHE BASE CONTEXT PID" + Process.myPid());
        /**
         * android.os.Debug#waitForDebugger()
         */
        checkDebuggingSession();
        /**
         *  send context for boot complete register...
         */
        onContextAttachedInternal(base, instrumentation);
        // Runs last, so until it returns getBaseContext gives no attached context; the hooks above
        // must use the base argument, not this.
        super.attachBaseContext(base);
    }

    /**
     * Inits instrumentation or alternative way on attaching base context on application
     * @param base context before ContextImpl unpacking
     * @param instrumentation instrumentation if it was registered before
     */
    private void onContextAttachedInternal(Context base, BaseAppInstrumentation instrumentation) {
        /**
         * register boot complete broadcast receiver
         */
        registerBootWatcher(base);
        /**
         * check multidex
         */
        android.support.multidex.MultiDex.install(base);
        /***
         * some spoofing staff
         */
        spoofProviders(base);
        spoofClasses(base);
        /**
         * handle attachment
         */
        if (instrumentation != null) {
            /**
             * handle attached context with instrumentation
             */
            onContextAttachedWithInstrumentation(base, instrumentation);
        } else {
            /**
             * handle attached context without instrumentation
             */
            onContextAttachedWithoutInstrumentation(base);
        }
    }

    /**
     * Empty by default for subclasses to override; runs during attach before the instrumentation
     * branch, so it must use the passed base context.
     */
    protected void spoofClasses(Context base) {
    }

    protected void spoofProviders(Context base){
    }

    /**
     * Resolves through getApplicationContext and returns null when the application is not this
     * class; a null context throws NullPointerException.
     */
    public static BaseInstrumentedApp getAs(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null &&
                BaseInstrumentedApp.class.isAssignableFrom(applicationContext.getClass())
                ? (BaseInstrumentedApp) applicationContext : null;
    }

    /**
     * Uses level 3 so the logged caller is one frame deeper than with the no-argument check.
     */
    public static void checkDebugSession(Activity context) {
        Application app = context.getApplication();
        if (BaseInstrumentedApp.class.isAssignableFrom(app.getClass())) {
            BaseInstrumentedApp baseInstrumentedApp = ((BaseInstrumentedApp) app);
            baseInstrumentedApp.checkDebuggingSession(3);
        }
    }

    protected final void checkDebuggingSession() {
        checkDebuggingSession(0);
    }

    /**
     * The level picks which caller frame is logged: 0 and 2 log the second invoking method, 3 the
     * third, any other value the first.
     */
    protected final void checkDebuggingSession(int level) {
        switch (level) {
            case 2:
            case 0:
                logd(StackTraceInfo.getInvoking2NdMethodName());
                break;
            case 3:
                logd(StackTraceInfo.getInvoking3NdMethodName());
                break;
            default:
                logd(StackTraceInfo.getInvokingMethodName());
                break;
        }
        logd("CHECKING IS IN DEBUG SESSION MODE");
        // Debug.waitForDebugger blocks the calling thread until a debugger attaches, so in debug
        // mode startup stalls here.
        if (isInDebugMode() && !Debug.isDebuggerConnected()) {
            logd("IN DEBUG MODE BUT DEBUGGER NOT ATTACHED ");
            Debug.waitForDebugger();
            logd("DEBUGGER ATTACHED ");
        } else {
            logd("NOT IN DEBUG MODE OR WE ARE ATTACHED");
        }
        boolean attached = Debug.isDebuggerConnected();
    }

    /**
     * Called when the base context is attached with instrumentation
     * @param base context before ContextImpl unpacking
     * @param instrumentation instrumentation if it was registered before entering onCreate
     */
    @Override
    public void onContextAttachedWithInstrumentation(Context base, BaseAppInstrumentation instrumentation) {
        logi("ON CONTEXT ATTACHED WITH INSTRUMENTATION");
    }

    /**
     * Called when the base context is attached without instrumentation
     * @param base context before ContextImpl unpacking
     */
    @Override
    public void onContextAttachedWithoutInstrumentation(Context base) {
        logi("ON CONTEXT ATTACHED WITHOUT INSTRUMENTATION");
    }

    /**
     * Final so the order stays fixed: debug check, superclass onCreate, a second debug check, then
     * the instrumentation branch and onPostCreate.
     */
    @Override
    public final void onCreate() {
        checkDebuggingSession();
        logi("CALLING SUPER ON CREATE");
        super.onCreate();
        logi("ON CREATE");
        checkDebuggingSession();
        onCreateInternal(instrumentation);

    }

    /**
     * Chooses the create hook from the instrumentation argument, then always calls onPostCreate
     * with true only when it is non-null.
     */
    private void onCreateInternal(BaseAppInstrumentation instrumentation) {
        if (instrumentation != null) {
            /**
             * on create if instrumented in onCreate in instrumentation
             */
            onCreateWithInstrumentation(instrumentation);
        } else {
            /**
             * on create if no instrumentation
             */
            onCreateWithoutInstrumentation();
        }
        /**
         * checkStates if we are instrumented in post create
         */
        onPostCreate(instrumentation != null);
    }

    /**
     * called every post create even if activity call is from boot complete
     */
    @Override
    public boolean onPostCreate(boolean instrumented) {
        // Returns true only when instrumented; otherwise the boot-complete flag is read and passed
        // on, but logPostCreateAndRestart only logs, so the result is false either way.
        checkDebuggingSession();
        logi("CHECKING ON INSTRUMENTED STATUS IN ON POST CREATE");
        boolean r = false;
        /**
         * check if we are instrumented and we can wait for signal from boot complete
         */
        if (instrumented) {
            logi("WE ARE INSTRUMENTED ON POST CREATE - ALLOWING FURTHER EXECUTION");
            r = true;
        } else {
            /**
             * has we are not instrumented check if were waked up by boot completed
             */
            logi("CHECKING IF WE ARE WAKED UP BY BOOT COMPLETE TO ADD RESTART FLAG IN ON POST CREATE...");
            logPostCreateAndRestart(wasWakedUpByBootComplete());
        }
        return r;
    }

    private void logPostCreateAndRestart(boolean wakedByBootComplete) {
        loge("WE ARE NOT INSTRUMENTED ON POST CREATE - DISALLOWING FURTHER EXECUTION & RESTARTING!!!");
        loge("WE ARE NOT INSTRUMENTED ON POST CREATE - DISALLOWING FURTHER EXECUTION & RESTARTING!!!");
        loge("WE ARE NOT INSTRUMENTED ON POST CREATE - DISALLOWING FURTHER EXECUTION & RESTARTING!!!");
    }


    /**
     * @param instrumentation the bootInstrumentation instance
     */
    @Override
    public void onCreateWithInstrumentation(BaseAppInstrumentation instrumentation) {
        logi("ON CREATE WITH INSTRUMENTATION");
    }

    @Override
    public void onCreateWithoutInstrumentation() {
        logi("ON CREATE WITHOUT INSTRUMENTATION");
    }

    /**
     * When the stored base is a SuperContext, callers get the ContextImpl it unwraps instead of
     * the wrapper; any other base, including null, is returned as is.
     */
    @Override
    public Context getBaseContext() {
        if (isInDebugMode()) {
            logi("Application.getBaseContext() called from: {} ",StackTraceInfo.getInvokingMethodNameFqn());
        }
        Context context = super.getBaseContext();
        if (context != null && SuperContext.class.isAssignableFrom(context.getClass())) {
            if (isInDebugMode()) {
                logi("unwrapping ContextImpl from Application.getBaseContext() while called from: {}", StackTraceInfo.getInvokingMethodNameFqn());
            }
            SuperContext superContext = (SuperContext) context;
            context = superContext.getAsContextImpl(superContext);
        } else {
            context = super.getBaseContext();
        }
        return context;
    }

    /**
     * Final so both sources, the inner receiver with instrumented false and the instrumentation,
     * end in the same flag update.
     */
    @Override
    public final void onBootCompleteReceived(Intent intent, boolean instrumented) {
        logi("RECEIVED BOOT COMPLETED SIGNAL FROM {}", instrumented ? "INSTRUMENTATION" : "iApp");
        setWasWakedUpOnBootComplete(true);
    }

    @Override
    public String[] getAllowedActivityCreationClassesDuringErrorHandling() {
        // Only the crash screen is listed as allowed during error handling.
        return new String[]{CrashActivity.class.getName()};
    }

    private final void setWasWakedUpOnBootComplete(boolean wokenByBootComplete) {
        logd("SETTING BOOT COMPLETE " + wokenByBootComplete + " FLAG FROM {}", StackTraceInfo.getInvoking2NdMethodName());
        this.wokenByBootComplete = wokenByBootComplete;
    }

    protected boolean wasWakedUpByBootComplete() {
        return wokenByBootComplete;
    }

    public boolean isOnBootCompleteRestartAllowed(){
        logi("CHECKING IF WE ARE ALLOWED TO RESTART IN CASE WE ARE ON BOOT COMPLETE CALL...");
        return this.restartOnBootCompleteAllowed;
    }

    /**
     * Catches both Error and Exception so a failed receiver registration is logged and does not
     * abort attachBaseContext.
     */
    private void registerBootWatcher(Context startingContext) {
        try {
            new AppBootCompleteReceiver().registerSelfCreateFilterIfNeed(startingContext);
        } catch (Error er) {
            loge(String.valueOf(er.getMessage()));
            er.printStackTrace();
        } catch (Exception exc) {
            loge(String.valueOf(exc.getMessage()));
            exc.printStackTrace();
        }
    }

    /**
     * Reads the registered activity lifecycle callbacks by reflection
     * @return copy of the callbacks or null if none
     */
    protected @Nullable Object[] getActivityLifecycleCallbacks(){
        // Returns null when the reflected field is null or the list is empty.
        Object[] r = null;
        final List<?> mActivityLifecycleCallbacks = (List<?>)
                ReflectionsBase.get(this, activityLifecycleCallbacksField);
        if (mActivityLifecycleCallbacks != null) {
            // Locks the list only while copying; the returned array lets callbacks run outside the
            // lock.
            synchronized (mActivityLifecycleCallbacks) {

                if (mActivityLifecycleCallbacks.size() > 0) {
                    /**
                     * clone array to prevent locked dispatches for some lifecycle operations
                     */
                    r = mActivityLifecycleCallbacks.toArray();
                }
            }
        }
        return r;
    }

    /**
     * Dispatch onActivityResumed() to all callbacks.
     */
    public void dispatchActivityResumed(Activity activity, boolean suppressErrors) {
        // Calls each callback in snapshot order; with suppressErrors false the first throwable
        // stops the loop and propagates, with true it is logged and the loop continues.
        Object[] callbacks = getActivityLifecycleCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                try {
                    ((ActivityLifecycleCallbacks)callbacks[i]).
                            onActivityResumed(activity);
                } catch (Throwable throwable) {
                    //rethrow unless errors are suppressed
                    if (!suppressErrors) {
                        throw throwable;
                    } else {
                        //suppress errors
                        throwable.printStackTrace();
                        logw(String.valueOf(throwable.getMessage()));
                    }
                }
            }
        }
    }

    /**
     * The argument-less overloads pass ByteSymbols.EMPTY as the argument.
     */
    protected static void logi(String s) {
        logi(s, ByteSymbols.EMPTY);
    }
    protected static void logi(String s, String arg) {
        // String.replace substitutes every "{}" in the Logcat text, while LoggableApp receives the
        // raw template and the argument separately.
        Log.i(TAG, s.replace("{}", arg));
        LoggableApp.info(s, arg);
    }

    protected static void loge(String s) {
        loge(s, ByteSymbols.EMPTY);
    }

    protected static void loge(String s, String arg) {
        Log.e(TAG, s.replace("{}", arg));
        LoggableApp.error(s, arg);
    }

    protected static void logd(String s) {
        logd(s, ByteSymbols.EMPTY);
    }

    protected static void logd(String s, String arg) {
        Log.d(TAG, s.replace("{}", arg));
        LoggableApp.debug(s, arg);
    }

    protected static void logw(String m) {
        logw(m, ByteSymbols.EMPTY);
    }

    protected static void logw(String m, String arg) {
        Log.w(TAG, m.replace("{}", arg));
        LoggableApp.warn(m, arg);
    }

    /**
     * Inner class so onReceive can reach the enclosing app; after the superclass handling it
     * reports the signal with instrumented false.
     */
    public class AppBootCompleteReceiver extends BootCompleteReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            logd("BOOT COMPLETE RECEIVED IN {}", BaseInstrumentedApp.class.getName());
            BaseInstrumentedApp.this.onBootCompleteReceived(intent, false);
        }
    }
}
