/*
 * Extends the platform Instrumentation so the app's own lifecycle runs through it. In onCreate it
 * reads the instrumentation arguments and, if asked, starts the target package's launch intent.
 * newApplication builds the application itself and hands itself to IInstrumentedApp apps, whose
 * base context is attached by reflection. It then registers a boot-complete receiver. The activity
 * hooks tag intents with a marker flag and refuse creation while the app is handling an exception.
 * They also track activities started for a result, so registered IStateWatchers hear when those
 * stop or are destroyed. Activity starts go through ActivityManagerDefault on API levels 17 to 26
 * and through the framework elsewhere.
 */
package pl.torvavik.base.android.instrumentations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.AppBaseActivity;
import pl.torvavik.base.android.annotations.IsOverride;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.applications.specialized.IInstrumentedApp;
import pl.torvavik.base.android.receivers.BootCompleteReceiver;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.annotations.Unsafe;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * Kept by the shrinker because the class is named from outside the code (as an instrumentation
 * class) and its methods are also reached by reflection.
 */
@Keep
public class BaseAppInstrumentation extends Instrumentation {


    /**
     * Marker OR-ed into intent flags by insertInstrumentationFlag; isIntentInstrumented treats an
     * intent as instrumented only when every bit of this constant is set in its flags.
     */
    private static final int DRIVEN_BY_INSTRUMENTATION_FLAG = 0x6666;

    /**
     * Records of activities whose calling activity was non-null at creation, added in
     * callActivityOnCreate and removed in callActivityOnDestroy; dispatchWatcherForState reads
     * them to decide which watchers to notify.
     */
    List<ActivityRecord> _activitiesForResult = new ArrayList<>();

    /**
     * Class names taken from the IInstrumentedApp when it is attached; null until then, and while
     * null no activity passes the allow list.
     */
    private String[] _allowedActivitiesClassName;

    /**
     * Set by the app while it deals with an exception; while true, onException reports the
     * exception as handled and newActivity only creates allow-listed activities.
     */
    public void setAppIsHandlingException(boolean appIsHandlingException) {
        this._appIsHandlingException = appIsHandlingException;
    }

    public boolean isAppHandlingException() {
        return _appIsHandlingException;
    }
    /**
     * Defaults to false, so exceptions are not reported as handled until the app sets it.
     */
    private  boolean _appIsHandlingException = false;

    /**
     * Once set, onException restarts the app as soon as an exception arrives while
     * _appIsHandlingException is false, and newActivity stays restricted to the allow list.
     */
    public void setRestartFromHandledException(boolean restartFromHandledException) {
        this._restartFromHandledExceptionRequested = restartFromHandledException;
    }

    public boolean wasRestartFromHandledExceptionRequested() {
        return _restartFromHandledExceptionRequested;
    }
    private boolean _restartFromHandledExceptionRequested = false;

    public boolean isStrictDebugEnabled() {
        return _strictDebugEnabled;
    }

    /**
     * Only read by isStrictDebugEnabled and defaults to false, so the per-call trace logging stays
     * off unless this field is set.
     */
    private boolean _strictDebugEnabled;
    /**
     * Called at the top of almost every hook; when strict debug is on it logs the name of the hook
     * two frames up the stack (the method that called this one), under the tag iInst.
     */
    protected void logAndCheckWaitForDebugger() {
        if(isStrictDebugEnabled()) {
            Log.d("iInst", StackTraceInfo.getInvoking2NdMethodName());
        }
    }

    /**
     * Logs four levels of the calling stack between separator lines, then blocks the thread in
     * Debug.waitForDebugger until a debugger attaches.
     */
    @SuppressLint("LongLogTag")
    private void debug() {
        Log.e("iInstDEBUGGING >>>>>>>>>>>","--------------------------------------------");
        Log.e("iInstDEBUGGING >>>>>>>", StackTraceInfo.getInvoking4NdMethodName());
        Log.e("iInstDEBUGGING >>>>>>>>>>>", StackTraceInfo.getInvoking3NdMethodName());
        Log.e("iInstDEBUGGING >>>>>>>", StackTraceInfo.getInvoking2NdMethodName());
        Log.e("iInstDEBUGGING >>>>>>>", StackTraceInfo.getInvokingMethodName());
        Log.e("iInstDEBUGGING >>>>>>>>>>>", "---------------------------------------------");
        // Execution stops here until a debugger connects; the following isDebuggerConnected result
        // is not used.
        Debug.waitForDebugger();
        Debug.isDebuggerConnected();
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * Passes straight to the framework after the optional trace log; this class takes no
     * test-runner action of its own here.
     */
    @Override
    public void onStart() {
        logAndCheckWaitForDebugger();
        super.onStart();
    }

    /**
     * Bundle key to enforce app restart from instrumentation
     */
    public static final String RESTART_ENFORCE_KEY = "enforce_key";
    /**
     * Bundle key to check if app is waked up after boot complete
     */
    public static final String WAKED_UP_BY_BOOT_COMPLETE_KEY = "from_boot_complete_key";
    /**
     * Bundle key to instruct Subsequent instrumentations restarted to start launch intent
     */
    public static final String LAUNCH_KEY = "launch_key";
    /**
     * Prefix to log tag
     */
    private static final String INST = "iInst";

    /**
     * Results of starting an activity
     */
    public static final int START_VOICE_HIDDEN_SESSION = -10;
    /**
     * Non-negative codes mean the start went ahead; checkStartActivityResult returns quietly for
     * them and maps each negative code to an exception.
     */
    public static final int START_VOICE_NOT_ACTIVE_SESSION = -9;
    public static final int START_NOT_CURRENT_USER_ACTIVITY = -8;
    public static final int START_NOT_VOICE_COMPATIBLE = -7;
    public static final int START_CANCELED = -6;
    public static final int START_NOT_ACTIVITY = -5;
    public static final int START_PERMISSION_DENIED = -4;
    public static final int START_FORWARD_AND_REQUEST_CONFLICT = -3;
    public static final int START_CLASS_NOT_FOUND = -2;
    public static final int START_INTENT_NOT_RESOLVED = -1;
    public static final int START_SUCCESS = 0;
    public static final int START_RETURN_INTENT_TO_CALLER = 1;
    public static final int START_TASK_TO_FRONT = 2;
    public static final int START_DELIVERED_TO_TOP = 3;
    public static final int START_SWITCHES_CANCELED = 4;
    public static final int START_RETURN_LOCK_TASK_MODE_VIOLATION = 5;

    /**
     * Start flags
     */
    public static final int START_FLAG_ONLY_IF_NEEDED = 1;
    /**
     * Distinct single bits, so several flags can be OR-ed into one start-flags value.
     */
    public static final int START_FLAG_DEBUG = 2;
    public static final int START_FLAG_TRACK_ALLOCATION = 4;
    public static final int START_FLAG_NATIVE_DEBUGGING = 8;


    /**
     * The framework's onCreate runs first; then the arguments passed to this instrumentation
     * decide whether the launch intent is started.
     */
    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        logAndCheckWaitForDebugger();
        // Only a true LAUNCH_KEY in the arguments starts the launch intent; e.g. arguments
        // {launch_key=true, enforce_key=true} start it, while {enforce_key=true} alone only logs a
        // warning.
        checkAndStartLaunchIntent(arguments);
    }

    /**
     * Runs during onCreate, before any activity exists, so the launch intent is the first activity
     * start made from this process by this class.
     */
    private void checkAndStartLaunchIntent(Bundle arguments) {
        logAndCheckWaitForDebugger();
        Log.i(INST, "checkAndStartLaunchIntent: checking if we need start launch intent...");
        // Only the launch flag decides; the boot-complete and enforce flags are read and logged
        // but do not change the result.
        boolean startLaunchIntent = checkStartBundle(arguments);
        if (startLaunchIntent) {
            Log.i(INST, "checkAndStartLaunchIntent: we are restarted and need start launch intent...");
            startLaunchIntent();
            Log.i(INST, "checkAndStartLaunchIntent: start launch intent done!");
        } else {
            Log.w(INST, "checkAndStartLaunchIntent: we are restarted and we not allowed to start launch intent - dropping!");
        }
    }


    /**
     * Builds the package's launch intent from the target context, marks it as instrumented and
     * starts it through the target context.
     */
    private void startLaunchIntent() {
        logAndCheckWaitForDebugger();
        Log.i(INST, "startLaunchIntent: constructing launch intent");
        Context targetCtx = getTargetContext();
        PackageManager packageManager = targetCtx != null ? targetCtx.getPackageManager() : null;
        String packageName = targetCtx != null ? targetCtx.getPackageName() : null;
        // A null package manager or name is passed on when there is no target context; UtilsIntent
        // decides what intent, if any, comes back.
        Intent launchIntent = UtilsIntent.getLaunchingIntentForPackage(packageManager, packageName);
        if (launchIntent != null) {
            Log.i(INST, "startLaunchIntent: starting launch intent");
            // Marking the intent lets code that calls isIntentInstrumented tell this start apart
            // from a launch made outside the instrumentation.
            insertInstrumentationFlag(launchIntent);
            targetCtx.startActivity(launchIntent);
            Log.i(INST, "startLaunchIntent: start of launch intent done!");
        } else {
            Log.e(INST, "startLaunchIntent: start of launch intent failed as intent null!!");
        }
    }

    /**
     * Reads the three boolean keys, logs each value and the full key set, and returns only the
     * LAUNCH_KEY value.
     */
    private boolean checkStartBundle(Bundle arguments) {
        logAndCheckWaitForDebugger();
        Log.i(INST, "checkStartBundle: processing passed to instrumentation arguments...");
        // A missing key reads as false, and so does every key when the bundle itself is null.
        boolean fromBootComplete = getBundleSafe(arguments, WAKED_UP_BY_BOOT_COMPLETE_KEY, false);
        Log.i(INST, "checkStartBundle: restart after boot complete: " + fromBootComplete);
        boolean enforce = getBundleSafe(arguments, RESTART_ENFORCE_KEY, false);
        Log.i(INST, "checkStartBundle: restart enforced: " + enforce);
        boolean launch = getBundleSafe(arguments, LAUNCH_KEY, false);
        Log.i(INST, "checkStartBundle: launch: " + launch);
        // The key set is joined with commas for the log; a null bundle gives a null array to the
        // join helper.
        Log.i(INST, "checkStartBundle: printing all keys passed: " +
                getSetContent(arguments != null ? arguments.keySet() : null));
        Log.i(INST, "checkStartBundle: processing passed to instrumentation arguments done!");
        // With null arguments every flag is false, so no launch intent is started.
        return launch;
    }

    /**
     * Returns false exactly when fromBootComplete is true, because the second operand of the AND
     * is the constant true; e.g. true gives disAllowStart = true and a result of false.
     */
    private boolean isAllowedByUserOptionStart(boolean fromBootComplete) {
        Log.i(INST, "isAllowedByUserOptionStart: boot complete flag: " +
                fromBootComplete + " to start launch intent");
        getTargetContext();
        // The AND with true leaves fromBootComplete as the only input to the result.
        boolean disAllowStart = fromBootComplete &&
                true;
        Log.i(INST, "isAllowedByUserOptionStart: final combined result of flags: " +
                (!disAllowStart) + " to start launch intent");
        return !disAllowStart;
    }

    /**
     * Converts the set to an array for UtilsManipulation.join; a null set is passed on as a null
     * array.
     */
    private String getSetContent(Set<String> setToPrint) {
        String args[] = setToPrint != null ? setToPrint.toArray(new String[setToPrint.size()]) : null;
        return UtilsManipulation.join(ByteSymbols.COMMA_STRING, args);
    }

    /**
     * With a null bundle the result is false whatever defaultValue is; with a bundle,
     * Bundle.getBoolean returns the default for an absent key.
     */
    private boolean getBundleSafe(Bundle arguments, String key, boolean defaultValue) {
        return arguments != null ? arguments.getBoolean(key, defaultValue) : false;
    }

    /**
     * Creates the application itself rather than through the framework helper, so the attach steps
     * in newApplicationInternal are the only ones applied here.
     */
    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        logAndCheckWaitForDebugger();
        return newApplicationInternal(cl, className, context);
    }

    /**
     * Loads and instantiates the class, wires instrumented apps to this instrumentation, then
     * starts watching for boot complete; the app's onCreate comes later, through
     * callApplicationOnCreate.
     */
    private Application newApplicationInternal(ClassLoader cl, String className, Context context)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        logAndCheckWaitForDebugger();
        // ClassNotFoundException from the loader propagates to the framework unchanged.
        Class<?> appCls = cl.loadClass(className);
        Application appInstance = (Application) appCls.newInstance();
        // Apps that do not implement IInstrumentedApp get no base context from this method.
        tryAttachSuperContext(appInstance, context);
        // Registered once the application has its base context, so a sticky boot-complete intent
        // that is already present is forwarded to the application before its onCreate.
        registerWatchBootComplete(appInstance instanceof BaseInstrumentedApp ? appInstance : context);
        return appInstance;
    }

    /**
     * For IInstrumentedApp instances it stores this instrumentation in the app, copies the allow
     * list used during exception handling, and calls attachBaseContext with a SuperContext
     * wrapping the given context.
     */
    private void tryAttachSuperContext(Application appInstance, Context context) throws IllegalAccessException {
        logAndCheckWaitForDebugger();
        // The isAssignableFrom check also covers subclasses of classes that implement
        // IInstrumentedApp.
        if (appInstance != null && IInstrumentedApp.class.isAssignableFrom(appInstance.getClass())) {
            // add instrumentation to instrumented app
            IInstrumentedApp instrumented = (IInstrumentedApp) appInstance;
            instrumented.setFromInstrumentation(this);
            // Read before attachBaseContext runs, so the allow list is in place before the app has
            // a base context.
            _allowedActivitiesClassName = instrumented.getAllowedActivityCreationClassesDuringErrorHandling();
            // The app receives the wrapper, not the framework context, as its base context.
            SuperContext superCnt = new SuperContext(context);
            try {
                // attachBaseContext is normally protected and declared in a framework superclass,
                // so it is found by walking the class chain and made accessible; failures inside
                // the helper are printed and make it return false.
                invokeMethodRecursive("attachBaseContext",
                        instrumented, new Class[]{Context.class}, new Object[]{superCnt});
            } catch (Exception e) {
                throw new IllegalAccessException(e.getMessage());
            }
        }
    }

    /**
     * The receiver's callback and any sticky intent found at registration both go to
     * onBootCompleteReceived with the context captured here, not the receiver's own context.
     */
    private void registerWatchBootComplete(final Context context) {
        logAndCheckWaitForDebugger();
         try {
            // Anonymous subclass so the base receiver logic runs first and then the
            // instrumentation forwards the broadcast to the app.
            BootCompleteReceiver receiver = new BootCompleteReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    super.onReceive(receiverContext, intent);
                    Log.d(INST,":BootCompleteReceiver:onReceive(Context,Intent) boot complete received so processing...");
                    logAndCheckWaitForDebugger();
                    onBootCompleteReceived(context, intent);
                }
            };
            // try self create and register
            Intent stickyIntent = receiver.registerSelfCreateFilterIfNeed(context);
            // A non-null result means a boot-complete broadcast was already present at
            // registration, so it is handled at once instead of waiting for a new broadcast.
            if (stickyIntent != null) {
                Log.d(INST,":registerWatchBootComplete(...) sticky intent found while registering boot complete receiver so processing...");
                onBootCompleteReceived(context, stickyIntent);
            }
        } catch (Throwable t) {
            // Any failure while registering is printed and swallowed, so application creation goes
            // on without boot-complete tracking.
            t.printStackTrace();
        }
    }

    /**
     * called when receive boot complete broadcast, both could be null
     * @param context       the context which registered
     * @param stiickyIntent the received intent
     */
    private void onBootCompleteReceived(Context context, Intent stiickyIntent) {
        // Forwards the intent to the app only when the captured context is itself a
        // BaseInstrumentedApp; a plain base context is logged and ignored.
        logAndCheckWaitForDebugger();
        Log.d(INST,":onBootCompleteReceived(Context, Intent) processing intent action: " + (stiickyIntent!=null ? stiickyIntent.getAction():"null"));
        // newApplicationInternal passes the application only when it is a BaseInstrumentedApp, so
        // this is the case in which forwarding happens.
        if(context!=null && BaseInstrumentedApp.class.isAssignableFrom(context.getClass())) {
            ((BaseInstrumentedApp)context).onBootCompleteReceived(stiickyIntent,true);
        }
    }


    /**
     * Invoke method with all args via setAccessible(true) on declared methods recursively
     *
     * @param methodName method name looked for in super classes
     * @param obj        instance class on witch method should be looked for
     * @param argsTypes  argument types
     * @param params     parameter
     * @return true if method was invoked, false otherwise
     */
    protected static boolean invokeMethodRecursive(String methodName, Object obj, Class argsTypes[], Object params[]) {
        // Any exception on the way, including a missing method, is printed and leaves the result
        // false rather than propagating.
        boolean result = false;
        try {
            // A null type array means a method with no parameters.
            if (argsTypes == null) argsTypes = new Class[]{};
            // Returns null when no class in the chain declares a matching method; the next line
            // then throws on the null, and the catch turns that into false.
            Class declaredHere = getDeclaringClass(methodName, obj, argsTypes);
            Method method = declaredHere.getDeclaredMethod(methodName, argsTypes);
            method.setAccessible(true);

            // Null params calls the method with no arguments; otherwise the array is spread as the
            // argument list.
            if (params == null)
                method.invoke(obj);
            else
                method.invoke(obj, params);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Searches the runtime class first and then each superclass up to, but not including, Object;
     * returns the first class that declares the method itself.
     */
    protected static Class<?> getDeclaringClass(String methodName, Object lookIn, Class arguments[]) {
        if (lookIn != null) {
            Class<?> cm = lookIn.getClass();
            if (containsMethod(methodName, cm, arguments)) return cm;
            // Stopping before Object means methods declared only on Object are never found here.
            while (cm.getSuperclass() != null && (cm.getSuperclass() != Object.class)) {
                cm = cm.getSuperclass();
                if (containsMethod(methodName, cm, arguments)) return cm;
            }
        }
        return null;
    }

    /**
     * Matches on name plus exact parameter-type arrays, so a method taking a subtype or supertype
     * of the requested type does not count.
     */
    @Unsafe("Throws NoClassDefFoundError when use Method.getParameterTypes() on Android libart")
    private static boolean containsMethod(String methodName, Class<?> clazz, Class[] arguments) throws NoClassDefFoundError {
        boolean result = false;
        Method methods[] = clazz.getDeclaredMethods();
        for (Method mth : methods) {
            if (mth.getName().equals(methodName)) {
                Class tByte[] = mth.getParameterTypes();
                // Arrays.equals compares element by element; e.g. a declared (Context) matches a
                // request of {Context.class} but not {ContextWrapper.class}.
                if (Arrays.equals(tByte, arguments)) {
                    return true;
                }
            }
        }
        return result;
    }


    /**
     * Calls onCreate directly, after the receiver registration done during newApplication.
     */
    @Override
    public void callApplicationOnCreate(Application app) {
        logAndCheckWaitForDebugger();
        app.onCreate();
    }

    /**
     * This overload marks the intent and delegates without the allow-list check done in the
     * ClassLoader overload below.
     */
    @Override
    public Activity newActivity(Class<?> clazz,
                                Context context,
                                IBinder token,
                                Application application,
                                Intent intent,
                                ActivityInfo info,
                                CharSequence title,
                                Activity parent,
                                String id,
                                Object lastNonConfigurationInstance) throws InstantiationException, IllegalAccessException {
        logAndCheckWaitForDebugger();
        // Marks the intent before the activity is created, so the activity later sees the flag
        // through getIntent.
        insertInstrumentationFlag(intent);
        return super.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
    }

    /**
     * Creation is gated: while the app handles an exception or a restart was requested, only class
     * names in the allow list are created.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // The trace log and the flag insertion happen only on the allowed path.
        if(isActivityCreationAllowed(cl,className,intent)) {
            logAndCheckWaitForDebugger();
            insertInstrumentationFlag(intent);
            return super.newActivity(cl, className, intent);
        }
        // Refused creation surfaces as an IllegalStateException to the framework's activity
        // launch.
        throw new IllegalStateException("iInst:isActivityCreationAllowed() return false! Activity creation was not allowed!");
    }

    /**
     * Parsed as (!handling && !restartRequested) || allowed; e.g. handling=true and a class not in
     * the list gives false, while handling=false and restartRequested=false gives true for any
     * class.
     */
    private boolean isActivityCreationAllowed(ClassLoader cl, String className, Intent intent) {
        return !isAppHandlingException() && !wasRestartFromHandledExceptionRequested() ||
               isActivityCreationInListOfAllowed(className);
    }

    /**
     * Exact, case-sensitive string comparison of fully qualified names; a null list allows
     * nothing.
     */
    private boolean isActivityCreationInListOfAllowed(String activityClassName) {
        if(_allowedActivitiesClassName != null) {
            for (String cn:_allowedActivitiesClassName){
                if(cn.equals(activityClassName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * addFlags ORs the bits in, so calling this twice on one intent leaves the same flags.
     */
    private void insertInstrumentationFlag(Intent intent) {
        logAndCheckWaitForDebugger();
        intent.addFlags(DRIVEN_BY_INSTRUMENTATION_FLAG);
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        logAndCheckWaitForDebugger();
        return super.startActivitySync(intent);
    }

    /**
     * The activity is recorded before its onCreate runs, so watchers can match it from the start
     * of its life.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        logAndCheckWaitForDebugger();
        // Only activities with a calling activity are kept; the rest are ignored.
        addToMonitoredForResultCreatedActivity(activity);
        super.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        logAndCheckWaitForDebugger();
        addToMonitoredForResultCreatedActivity(activity);
        super.callActivityOnCreate(activity, icicle, persistentState);
    }

    /**
     * Stores a record holding the activity and the intent it had at this moment.
     */
    private void addToMonitoredForResultCreatedActivity(Activity activity) {
        boolean isStartedForResult =  isStartedForResult(activity);
        if (isStartedForResult && _activitiesForResult!=null) {
            _activitiesForResult.add(new ActivityRecord(activity));
        }
    }

    /**
     * Asks the activity manager for the calling activity of the activity's token; a non-null
     * answer means it was started for a result.
     */
    private boolean isStartedForResult(Activity activity) {
        IBinder token;
        // AppBaseActivity exposes its token; other activities are read through the framework's
        // mToken field by reflection.
        if (activity != null && AppBaseActivity.class.isAssignableFrom(activity.getClass())) {
            token = ((AppBaseActivity) activity).getToken();
        } else {
            token = (IBinder) ReflectionsBase.get(activity, "mToken");
        }
        boolean isStartedForResult;
        try {
            // Any exception from the lookup is printed and the activity is treated as not started
            // for a result.
            ComponentName calling = ActivityManagerDefault.getCallingActivity(token);
            isStartedForResult = calling != null;
        } catch (Exception e) {
            e.printStackTrace();
            isStartedForResult = false;
        }
        return isStartedForResult;
    }

    /**
     * Watchers are notified before the record is removed, since dispatch needs the record to match
     * watcher intents.
     */
    @Override
    public void callActivityOnDestroy(Activity activity) {
        logAndCheckWaitForDebugger();
        removeFromMonitoredForResultDestroyedActivity(activity);
        super.callActivityOnDestroy(activity);
    }

    /**
     * Dispatches DESTROYING first, then drops every record for this activity, duplicates included.
     */
    private void removeFromMonitoredForResultDestroyedActivity(Activity activity) {
        dispatchResultWatchersIsBeingDestroyed(activity);
        if (_activitiesForResult!=null)  {
            // removeAll with the extracted records removes exactly those entries; an activity
            // without records changes nothing.
            _activitiesForResult.removeAll(extractActivityFromRecord(_activitiesForResult, activity));
        }
    }

    /**
     * Wrappers that fix the State value passed to dispatchWatcherForState.
     */
    private void dispatchResultWatchersIsBeingDestroyed(Activity activity) {
        dispatchWatcherForState(activity,State.DESTROYING);
    }

    private void dispatchResultWatchersIsBeingStop(Activity activity) {
        dispatchWatcherForState(activity,State.STOPING);
    }

    private void dispatchResultWatchersIsBeingPaused(Activity activity) {
        dispatchWatcherForState(activity,State.PAUSING);
    }

    /**
     * Notifies each watcher whose match intent equals the starting intent of a record for this
     * activity; a watcher is called once per matching record.
     */
    private void dispatchWatcherForState(Activity activity,@State int state) {
        if(_stateWatchers !=null){
            synchronized(_stateWatchers) {
                // Only activities recorded as started for a result can match, so other activities
                // never reach watchers.
                List<ActivityRecord> ar = extractActivityFromRecord(_activitiesForResult, activity);
                for (IStateWatcher isw:_stateWatchers) {
                    Intent intent = isw.getMatchIntent();
                    for (ActivityRecord a:ar) {
                        // A null starting intent never matches, because ActivityRecord.isIntent
                        // returns false for it.
                        if(a.isIntent(intent)) {
                            isw.onNewState(activity,state);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new list, so callers can remove its items from the source list without changing
     * the list they iterate.
     */
    private List<ActivityRecord> extractActivityFromRecord(List<ActivityRecord> records, Activity activity) {
            List<ActivityRecord> extracted = new ArrayList<>();
            if(records!=null) {
                for (ActivityRecord r:records) {
                    if(r.isActivity(activity)) extracted.add(r);
                }
            }
            return extracted;
    }

    /**
     * Pairs an activity with the intent it had at creation; later calls to setIntent on the
     * activity do not change the stored one.
     */
    private class ActivityRecord {
        private final  Intent _startingIntent;
        private final  Activity _activity;

        public ActivityRecord(Activity activity) {
            // The constructor reads the intent eagerly, so the activity must be non-null.
            _startingIntent = activity.getIntent();
            _activity = activity;
        }

        public boolean isActivity(Activity another) {
            return _activity != null && _activity.equals(another);
        }

        public boolean isIntent(Intent another){
            return (_startingIntent!=null && _startingIntent.equals(another));
        }
    }

    /**
     * Negative codes passed to IStateWatcher.onNewState; only STOPING and DESTROYING are
     * dispatched by the lifecycle hooks.
     */
    public @interface State {
        int PAUSING = -1, STOPING = -2, DESTROYING = -3;
    }

    /**
     * Registered through addStateWatcher; getMatchIntent is read on every dispatch, so the intent
     * it returns may change between calls.
     */
    public interface IStateWatcher {
        Intent getMatchIntent();
        void onNewState(Activity activity, @State int state);
    }

    /**
     * Dispatch iterates this list while holding its lock; adding and removing here do not take
     * that lock.
     */
    private List<IStateWatcher> _stateWatchers = new ArrayList<>();

    /**
     * The same watcher can be added more than once and is then notified once per entry.
     */
    public void addStateWatcher(IStateWatcher stateWatcher) {
        if(_stateWatchers!=null) _stateWatchers.add(stateWatcher);
    }

    public void removeStateWatcher(IStateWatcher stateWatcher) {
        if(_stateWatchers!=null) {
            _stateWatchers.remove(stateWatcher);
        }
    }


    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        logAndCheckWaitForDebugger();
        super.callActivityOnPostCreate(activity, icicle);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnPostCreate(activity, icicle, persistentState);
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        logAndCheckWaitForDebugger();
        super.callActivityOnNewIntent(activity, intent);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        logAndCheckWaitForDebugger();
        super.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        logAndCheckWaitForDebugger();
        super.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        logAndCheckWaitForDebugger();
        super.callActivityOnResume(activity);
    }


    @Override
    public void callActivityOnStop(Activity activity) {
        logAndCheckWaitForDebugger();
        dispatchResultWatchersIsBeingStop(activity);
        super.callActivityOnStop(activity);
    }


    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        logAndCheckWaitForDebugger();
        super.callActivityOnPause(activity);
    }


    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        logAndCheckWaitForDebugger();
        super.callActivityOnUserLeaving(activity);
    }

    /**
     * Returning true tells the framework the exception was handled so it goes on; that happens
     * only while the app says it is handling exceptions.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        logAndCheckWaitForDebugger();
        e.printStackTrace();
        Log.e(INST, "INSTRUMENTATION EXCEPTION:" + e.getMessage());
        // This may start a restart before the handled or not-handled answer is returned.
        checkAppWasNotRequestedRestart();
        // With the default false the exception is not treated as handled by the framework.
        return isAppHandlingException();
    }

    /**
     * Restarts only when a restart was requested and the app is no longer handling the exception;
     * e.g. requested=true and handling=false restarts, requested=true and handling=true does not.
     */
    private void checkAppWasNotRequestedRestart() {
        if(wasRestartFromHandledExceptionRequested() && !isAppHandlingException()){
            ActivityManagerDefault.restartAppViaUInstrumentationAdLaunch(getTargetContext());
        }
    }

    @Override
    public void sendStatus(int resultCode, Bundle results) {
        super.sendStatus(resultCode, results);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        super.finish(resultCode, results);
    }


    @Override
    public void onDestroy() {
        logAndCheckWaitForDebugger();
        super.onDestroy();
    }

    /**
     * Checks the marker bits on the intent and, if they are missing and ifNotCreate is set, asks
     * ActivityManagerDefault to restart the app under instrumentation from the given context.
     */
    public static boolean isIntentInstrumented(Context otherInstrumentedContext, Intent intent, boolean ifNotCreate) {
        int flags = intent.getFlags();
        // All bits of the marker must be present; a partial overlap does not count as
        // instrumented.
        boolean instrumented = (flags & DRIVEN_BY_INSTRUMENTATION_FLAG) == DRIVEN_BY_INSTRUMENTATION_FLAG;
        // A failed restart is only logged; the method still returns the flag result.
        if (!instrumented && ifNotCreate) {
            boolean isCreated = ActivityManagerDefault.restartAppViaUInstrumentationAdLaunch(otherInstrumentedContext);
            if(!isCreated) {
                Log.e(INST,"isIntentInstrumented: failed restart with instrumentation while check intent!");
            }
        }
        // The return reflects the intent as passed in, not whether a restart took place.
        return instrumented;
    }


    /**
     * Checks the result of starting an activity and throws the matching exception when it failed
     *
     * @param res    result of executing activity {@link android.app.Instrumentation#execStartActivity(Context, IBinder, IBinder, Activity, Intent, int, Bundle)}
     * @param intent passed intent which failed
     */

    @IsOverride
    public static void checkStartActivityResult(int res, Object intent) {
        // Success and the positive codes, such as START_TASK_TO_FRONT = 2, return without error.
        if (res >= START_SUCCESS) {
            return;
        }
        // Codes with no case, such as START_NOT_CURRENT_USER_ACTIVITY (-8), fall through to the
        // generic AndroidRuntimeException at the end.
        switch (res) {
            case START_VOICE_HIDDEN_SESSION:
                throw new IllegalStateException(
                        "Cannot start voice activity on a hidden session");
            case START_VOICE_NOT_ACTIVE_SESSION:
                throw new IllegalStateException(
                        "Session calling startVoiceActivity does not match active session");
            case START_NOT_VOICE_COMPATIBLE:
                throw new SecurityException(
                        "Starting under voice control not allowed for: " + intent);
            case START_CANCELED:
                throw new AndroidRuntimeException("Activity could not be started for "
                        + intent);
            case START_NOT_ACTIVITY:
                throw new IllegalArgumentException(
                        "PendingIntent is not an activity");
            case START_PERMISSION_DENIED:
                throw new SecurityException("Not allowed to start activity "
                        + intent);
            case START_FORWARD_AND_REQUEST_CONFLICT:
                throw new AndroidRuntimeException(
                        "FORWARD_RESULT_FLAG used while also requesting a result");
            // Both codes share one branch: an explicit component gives a message naming the class,
            // anything else a message showing the whole intent.
            case START_CLASS_NOT_FOUND:
            case START_INTENT_NOT_RESOLVED:
                if (intent instanceof Intent && ((Intent) intent).getComponent() != null)
                    throw new ActivityNotFoundException(
                            "Unable to find explicit activity class "
                                    + ((Intent) intent).getComponent().toShortString()
                                    + "; have you declared this activity in your AndroidManifest.xml?");
                throw new ActivityNotFoundException(
                        "No Activity found to handle " + intent);
        }

        // Reached only for negative codes not listed above, e.g. -8 gives "Unknown error code -8
        // when starting ...".
        throw new AndroidRuntimeException("Unknown error code "
                + res + " when starting " + intent);
    }

    /**
     * Replaces the framework start on API levels 17 to 26 by calling the activity manager through
     * ActivityManagerDefault and checking the result code here.
     */
    @Override
    @IsOverride
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
        // The context thread binder is cast to IInterface, the type the ActivityManagerDefault
        // start methods take.
        IInterface whoThread = (IInterface) contextThread;
        Uri referrer;
        // Referrers exist from API 23 on and only when a target activity is given; a non-null one
        // is added to the intent as EXTRA_REFERRER.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && target != null) {
            referrer = target.onProvideReferrer();
        } else {
            referrer = null;
        }
        if (referrer != null) {
            intent.putExtra(Intent.EXTRA_REFERRER, referrer);
        }
        doActivityMonitor();

        try {
            // The SDK level picks the signature of the activity manager start call, since its
            // parameter list differs between levels.
            int sdkInt = Build.VERSION.SDK_INT;
            String basePackageName = UtilsContextImpl.getBasePackageName(who);
            // Computed only on API 23 and up with a target; getEmbeddedID returns null in every
            // case.
            String embbededID = sdkInt >= Build.VERSION_CODES.M && target != null ? getEmbeddedID(target) : null;
            String resolvedType = intent.resolveTypeIfNeeded(who.getContentResolver());
            ActivityManagerDefault activityManager = ActivityManagerDefault.get();
            int result;
            // API 17 to 19 use the older startActivity4 form; API 21 to 26 use startActivity5,
            // which takes one argument fewer before the options bundle.
            switch (sdkInt) {
                case Build.VERSION_CODES.JELLY_BEAN_MR1:
                case Build.VERSION_CODES.JELLY_BEAN_MR2:
                case Build.VERSION_CODES.KITKAT:
                        result = activityManager.startActivity4(whoThread, basePackageName, intent, resolvedType,
                                token, embbededID, requestCode, 0, null, null, options);
                    break;

                case Build.VERSION_CODES.LOLLIPOP:
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                case Build.VERSION_CODES.M:
                case Build.VERSION_CODES.N:
                case Build.VERSION_CODES.N_MR1:
                case Build.VERSION_CODES.O:
                    result = activityManager.startActivity5(whoThread, basePackageName, intent, resolvedType,
                            token, embbededID, requestCode, 0, null, options);
                    break;
                // Other levels, including any above 26, return the framework's own result
                // directly, without checkStartActivityResult.
                default:
                    // other levels start the activity the framework's own way
                    return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            }

            // Turns a negative result into an exception; only ActivityNotFoundException and
            // SecurityException leave this method, the others are printed by the last catch.
            checkStartActivityResult(result, intent);

        } catch (RemoteException e) {
            // Remote failures from the system process are wrapped in an unchecked exception for
            // the caller.
            throw new RuntimeException("Failure from system app instrumentation:", e);
        } catch (ActivityNotFoundException | SecurityException e) {
            // Rethrown unchanged so callers see the same exception types as a framework start.
            throw e;
        } catch (Exception e) {
            // Any other exception is printed and the start counts as done, with a null result.
            e.printStackTrace();
        }
        // A null ActivityResult means no immediate result is returned to the caller.
        return null;
    }

    /**
     * Always returns null, so the embedded-ID argument of the start calls is null.
     */
    private String getEmbeddedID(Activity target) {
        return null;
    }

    private void doActivityMonitor() {


    }
}
