/*
 * Runs the app's startup checks as a state machine on one worker thread, and shares the components
 * those checks build with listeners through a second helper thread. create makes the single
 * instance and get returns it. doWork moves _postTask through error checks (network, settings,
 * crypto, session, update, license), then warning checks (phone options, services, permissions,
 * reachability, tags), then a login step. Along the way it sends progress, warnings, errors and
 * login permission as Messages to the worker handler. Built components go to HelperThread, which
 * stores them in a map and calls InitializationListener callbacks from tasks on its own queue;
 * shared state is guarded by the static _bootLock.
 */
package pl.torvavik.os.android.threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import ch.qos.logback.classic.Logger;

import com.google.firebase.perf.metrics.AddTrace;

import java.io.NotSerializableException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.messaging.service.ExchangeHandler;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Blocking;
import pl.torvavik.base.common.annotations.NonBlocking;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.refs.WeakStateRef;
import pl.torvavik.base.common.threads.WorkerHandlerThread;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.crash.BootExchangeHandler;
import pl.torvavik.os.android.facebook.KatanaProviderDetector;
import pl.torvavik.os.android.google.GsfStatus;
import pl.torvavik.os.android.performance.PerformanceMeasure;
import pl.torvavik.os.client.PasswordStorage2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.License;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.database.AppDatabase;
import pl.torvavik.projects.android.datezone.tables.storage.AppStorage;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AppSettings;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.uncleaned.updates.UpdateApplier;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.datezone.uncleaned.utils.VersionLogUtils;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

import static pl.torvavik.base.common.constrains.constants.ByteSymbols.AMPERSAND_STRING;
import static pl.torvavik.base.common.constrains.constants.ByteSymbols.EMPTY;

/**
 * A singleton worker whose doWork handles exactly one state per call and leaves the next state in
 * _postTask; the static fields near the end hold the instance and the watchers told about its
 * creation and finish.
 */
public class BootThread extends WorkerHandlerThread {

    /**
     *
     * @return true if boot thread is initialized
     * */
    public static boolean isInitialized() {
        // Reflects the static flag that create sets and finish clears, so it is true between those
        // two calls and false before create ever runs.
        return isInitialized;
    }

    private static boolean isInitialized = false;
    /**
     *  add initialization listener
     *
     * @param bootThreadWatcher a BootThreadWatcher instance
     * */
    public static void addInitializationWatcher(BootThreadWatcher bootThreadWatcher) {
        // A null watcher is ignored. A watcher is added once, judged by contains and so by equals,
        // and stays in the static list across finish and a later create, so it hears every cycle.
        // If an instance already exists it is also told at once through onInitialized.
        if(bootThreadWatcher!=null) {
            if (_bootThreadWatcherList != null && !_bootThreadWatcherList.contains(bootThreadWatcher)) {
                _bootThreadWatcherList.add(bootThreadWatcher);
            }
            if (isInitialized()) {
                bootThreadWatcher.onInitialized(BootThread.get());
            }
        }
    }

    /**
     * Set by enforceCheckErrors and cleared by checkEnforceOnErrors in the IDLE step. While it is
     * true, startPost and onPermissionResultInfo refuse their work, and activityAskStatus reports
     * enforce mode instead of boot progress.
     */
    private boolean _enforceCheckErrors;

    /**
     * Helper worker that owns the component map and the listener list. Each store and each
     * listener callback runs inside a task posted to its own queue, so callbacks reach listeners
     * on this thread in posting order.
     */
    private class HelperThread extends WorkerHandlerThread {


        /**
         * Keyed by BootComponent id, one component per id; a later store under the same id
         * replaces the earlier one. Invalidation clears the listeners but leaves the stored
         * components in place.
         */
        private HashMap<Integer, Initializable> components;

        /**
         * Registered listeners wrapped in WeakStateRef; when callbacks are made, entries whose
         * referent is gone are skipped rather than removed.
         */
        private List<WeakStateRef<InitializationListener>> listeners;

        boolean isAnyBootComponentInitialized() {
            // True only when the map holds at least one component. A newly added listener gets the
            // stored components replayed only when this is true.
            boolean result = true;
            synchronized (_bootLock) {
                result &= (components != null);
                result &= !components.isEmpty();
            }
            return result;
        }

        /**
         * @return list of OnBootComponentInitializedListeners
         */
        public List<WeakStateRef<InitializationListener>> getOnBootComponentInitializedListeners() {
            return listeners;
        }

        private boolean initialized = false;

        /**
         * Guarded by the initialized flag, so the map and list are built a single time even if
         * this is called again.
         */
        private void initOnce() {
            if (!initialized) {
                initialized = true;

                components = new HashMap<>();

                listeners = new ArrayList<>();
            }
        }

        public HelperThread(String name) {
            super(name);
            initOnce();
        }

        @Override
        protected void doWork() throws InterruptedException {
            // Pauses when no posted tasks are waiting; each post method here calls resumeAction
            // afterwards, which matches this pause-on-empty rule.
            if (isPostPollEmpty()) {
                pauseAction();
            }
        }

        private void callAllBootComponentStateInvalid(List<WeakStateRef<InitializationListener>> onBootComponentInitializedListeners) {
            // Under _bootLock, copies the listeners and empties the live list, so every current
            // listener is unregistered at once. The copy then receives onInvalidated with reason
            // -1 from a posted task, and by the rule in callAllBootComponentState that reason
            // skips the per-component replay.
            synchronized (_bootLock) {
                List<WeakStateRef<InitializationListener>> copyOnBootComponentInitializedListeners =
                        new ArrayList<>(onBootComponentInitializedListeners);
                onBootComponentInitializedListeners.clear();
                callAllBootComponentState(-1, copyOnBootComponentInitializedListeners);
            }
        }

        private void callAllBootComponentStateValid(WeakStateRef<InitializationListener>
                                                            iOnBootComponentInitializedListenerHoldWeakReference) {
            // Replays to this one listener only, using reason 1. That sends each stored component
            // with notify true, then calls onInvalidated on the same listener with the stored ids
            // and reason 1.
            synchronized (_bootLock) {
                getLogger().debug("BOOT-CALLING_ALL_COMPONENTS_STATE_VALID by {} ",
                        Thread.currentThread().getName());
                List<WeakStateRef<InitializationListener>> holdWeakReferences =
                        Collections.singletonList(iOnBootComponentInitializedListenerHoldWeakReference);
                callAllBootComponentState(1, holdWeakReferences);
            }
        }

        public void addOnBootComponentInitializedStrongListener(InitializationListener onBootComponentInitializedListener) {
            // Passes false as asWeak to WeakStateRef, while the single-argument overload below
            // passes true.
            addOnBootComponentInitializedListener(onBootComponentInitializedListener,false);
        }

        public void addOnBootComponentInitializedListener(InitializationListener onBootComponentInitializedListener) {
            addOnBootComponentInitializedListener(onBootComponentInitializedListener, true);
        }

        public void addOnBootComponentInitializedListener(final InitializationListener onBootComponentInitializedListener,
                                                          final boolean asWeak) {
            // Registration happens inside a posted task, so the listener is not in the list until
            // the helper runs that task. A listener equal to one already registered keeps its old
            // reference, and its asWeak flag is not changed. Either way, if any component is
            // stored, this listener gets all of them replayed.
            post(null, new Runnable() {
                @Override
                public void run() {
                    final List<WeakStateRef<InitializationListener>> obiWeak = getOnBootComponentInitializedListeners();
                    WeakStateRef<InitializationListener> weakRefByOnBootComponentInitializedListener =
                            getWeakRefByOnBootComponentInitializedListener(onBootComponentInitializedListener);
                    if (weakRefByOnBootComponentInitializedListener == null) {
                        weakRefByOnBootComponentInitializedListener =
                                new WeakStateRef<>(onBootComponentInitializedListener, asWeak);
                        obiWeak.add(weakRefByOnBootComponentInitializedListener);
                    }
                    if (isAnyBootComponentInitialized()) {
                          /* sending back */
                        callAllBootComponentStateValid(weakRefByOnBootComponentInitializedListener);
                    }
                }
            });
            // Each post in this helper is followed by resumeAction, because doWork pauses the
            // helper whenever its queue is empty.
            resumeAction();
        }

        protected void callBootComponentInitialized(@BootComponent int bootComponent, Initializable component, boolean notify) {
            // The live list is passed, so the posted task notifies whatever the list holds when it
            // runs, not what it held when this call was made.
            final List<WeakStateRef<InitializationListener>> onBootComponentInitializedListeners =
                    getOnBootComponentInitializedListeners();
            callBootComponentState(onBootComponentInitializedListeners, bootComponent, component, notify);
        }

        /**
         * For a reason other than -1, re-sends every stored component to the given listeners
         * with notify=true, then calls
         * onInvalidated with all stored keys. The per-component calls are posted as separate
         * tasks, while onInvalidated is called directly inside this task.
         */
        private void callAllBootComponentState(@Initializable.InvalidationReason final int internalState,
                                               final List<WeakStateRef<InitializationListener>>
                                                       iOnBootComponentInitializedListeners) {

            post(null, new Runnable() {
                @Override
                public void run() {
                    // The map and its entries are read here without _bootLock. Each replay call
                    // only posts a further task, so the actual stores and callbacks run after this
                    // task has finished.
                    final Set<Map.Entry<Integer, Initializable>> entries = (components!= null
                            ? components.entrySet() : null);
                    Iterator<Map.Entry<Integer, Initializable>> iterator = (entries != null
                            ? entries.iterator() : null);
                    while (iterator != null && iterator.hasNext()) {
                        Map.Entry<Integer, Initializable> next = iterator.next();
                        final Integer componentId = next.getKey();
                        final Initializable component = next.getValue();
                        // A null listener list, or reason -1, skips the per-component replay.
                        // callOnInvalidated below still runs.
                        if (iOnBootComponentInitializedListeners != null && internalState != -1) {
                            callBootComponentState(iOnBootComponentInitializedListeners,
                                    componentId, component,true);
                        }
                    }
                    // keySet is the map's live view; it becomes an array only inside
                    // callAllOnInvalidatedComponent, in this same task, so it lists the ids stored
                    // at that moment.
                    final Set keySet = (components!= null ? components.keySet() : null);
                    callOnInvalidated(internalState, iOnBootComponentInitializedListeners, keySet);
                }
            });
            resumeAction();
        }


        private void callOnInvalidated(@Initializable.InvalidationReason final int internalState,
                                            final List<WeakStateRef<InitializationListener>> holdWeakReferences,
                                            final Set<Integer> keys) {
            callAllOnInvalidatedComponent(internalState, holdWeakReferences, keys);
        }


        /**
         * get weak ref by on boot component initialized listener
         *
         * @param onBootComponentInitializedListener a listener which weak ref is searched
         * @return WeakRef by listener or null if no found
         */
        public WeakStateRef<InitializationListener> getWeakRefByOnBootComponentInitializedListener(
                InitializationListener onBootComponentInitializedListener) {
            // Matches by equals on the referent, not by reference identity. A WeakStateRef whose
            // referent is gone never matches, so re-adding an equal listener afterwards creates a
            // new entry.
            synchronized (_bootLock) {
                final List<WeakStateRef<InitializationListener>> obiWeak = getOnBootComponentInitializedListeners();

                for (WeakStateRef<InitializationListener> weakRef : obiWeak) {
                    InitializationListener iOnBootComponentInitializedListener = weakRef.get();
                    if
                            (iOnBootComponentInitializedListener != null &&
                            iOnBootComponentInitializedListener.equals(onBootComponentInitializedListener)) {
                        return weakRef;
                    }
                }
                return null;
            }
        }

        private void callAllOnInvalidatedComponent(int internalState, List<WeakStateRef<InitializationListener>>
                holdWeakReferences, Set<Integer> keys) {
            // For each listener still reachable, passes the ids as an Integer array, or null when
            // keys is null, together with the reason. The array is built again for each listener.
            Iterator<WeakStateRef<InitializationListener>> iterator = (holdWeakReferences!=null?
                    holdWeakReferences.iterator() : null);
            while (iterator.hasNext()) {
                WeakReference<InitializationListener> next = iterator.next();
                InitializationListener iOnBootComponentInitializedListener = next.get();
                if (iOnBootComponentInitializedListener != null) {
                    iOnBootComponentInitializedListener.onInvalidated(keys!=null?
                            keys.toArray(new Integer[keys.size()]) : null, internalState);
                }
            }
        }


        protected void callBootComponentState(final List<WeakStateRef<InitializationListener>>
                                                       onBootComponentInitializedListeners,
                                                   @BootComponent final int bootComponent,
                                                   final Initializable component, final boolean notify) {
            // Runs in a posted task under _bootLock. A component counts as initialized only if it
            // is non-null and its isInitialized() is true, and only then is it stored, so a failed
            // component never replaces or removes a good one already under that id. With notify,
            // each reachable listener gets the valid or not-valid callback for this id while the
            // lock is held.
            post(null, new Runnable() {
                @Override
                public void run() {
                    synchronized (_bootLock) {
                        final boolean isInitialized =
                                (component != null && component.isInitialized());

                        if (isInitialized) {
                            components.put(bootComponent, component);
                        }

                        if (notify) {
                            Iterator<WeakStateRef<InitializationListener>> iterator = onBootComponentInitializedListeners.iterator();
                            while (iterator.hasNext()) {
                                WeakReference<InitializationListener> next = iterator.next();
                                InitializationListener iOnBootComponentInitializedListener = next.get();
                                if (iOnBootComponentInitializedListener != null) {
                                    callBootComponentStateListener(isInitialized, bootComponent,
                                            component, iOnBootComponentInitializedListener);
                                }
                            }
                        }
                    }
                }
            });
            resumeAction();
        }

        private void callBootComponentStateListener(boolean isInitialized, final int bootComponent,
                                                    Initializable component,
                                                    InitializationListener iOnBootComponentInitializedListener) {
            // Casts the component to the type tied to the id and calls one of that id's two
            // callbacks. The not-valid callbacks can receive null, because callBootComponentState
            // passes null components through. An id outside the four cases calls nothing. Example:
            // SETTINGS with isInitialized false calls settingsNotValid(settings).
            switch (bootComponent) {
                case BootComponent.CRYPTO: {
                    PasswordStorage crypto = (PasswordStorage) component;
                    if (isInitialized) {
                        iOnBootComponentInitializedListener.cryptoInitialized(crypto);
                    } else {
                        iOnBootComponentInitializedListener.cryptoNotValid(crypto);
                    }
                }
                break;
                case BootComponent.SESSION: {
                    SessionManager session = (SessionManager) component;
                    if (isInitialized) {
                        iOnBootComponentInitializedListener.sessionManagerInitialized(session);
                    } else {
                        iOnBootComponentInitializedListener.sessionManagerNotValid(session);
                    }
                }
                break;
                case BootComponent.SETTINGS: {
                    Settings settings = (Settings) component;
                    if (isInitialized) {
                        iOnBootComponentInitializedListener.settingsInitialized(settings);
                    } else {
                        iOnBootComponentInitializedListener.settingsNotValid(settings);
                    }
                }
                break;
                case BootComponent.PERMISSIONS: {
                    PermissionsInfo permissionsInfo = (PermissionsInfo) component;
                    if (isInitialized) {
                        iOnBootComponentInitializedListener.permissionsInfoInitialized(permissionsInfo);
                    } else {
                        iOnBootComponentInitializedListener.permissionsInfoNotValid(permissionsInfo);
                    }
                }
                break;
            }
        }

        /**
         * Reads the map under _bootLock rather than through a post, so a component set moments ago
         * may not be visible yet, but a store in progress is never read half done.
         */
        public <C> C getComponent(@BootComponent int componentType) {
            // Only an exact class match is returned. A stored value whose runtime class is a
            // subclass of the mapped class yields null, and so does a known id with nothing
            // stored.
            Class classFor = getClassFor(componentType);
            Object value;
            synchronized (_bootLock) {
                value = components.get(componentType);
            }
            if (value != null) {
                if (!classFor.equals(value.getClass())) {
                    value = null;
                }
            }
            //noinspection unchecked
            return (C) value;
        }

        /**
         * Maps each BootComponent id to the class that getComponent requires; any other id gives
         * null.
         */
        private Class getClassFor(@BootComponent int componentType) {
            Class variant = null;
            switch (componentType) {
                case BootComponent.CRYPTO:
                    variant = PasswordStorage.class;
                    break;
                case BootComponent.SESSION:
                    variant = SessionManager.class;
                    break;
                case BootComponent.SETTINGS:
                    variant = Settings.class;
                    break;
                case BootComponent.PERMISSIONS:
                    variant = PermissionsInfo.class;
                    break;
            }
            return variant;
        }

        public boolean setComponent(@BootComponent int componentType, Initializable component, boolean notify) {
            // Always returns true because the store is only posted. Whether the component is
            // actually stored is decided later, by isInitialized() inside the posted task.
            callBootComponentInitialized(componentType, component, notify);
            return true;
        }

        public void invalidate(boolean finishing) {
            // Unregisters every listener and sends each one onInvalidated with reason -1; the
            // stored components stay in the map.
            final List<WeakStateRef<InitializationListener>> onBootComponentInitializedListeners =
                    getOnBootComponentInitializedListeners();
            callAllBootComponentStateInvalid(onBootComponentInitializedListeners);
        }
    }

    /**
     * Created lazily by initBootHelperCaller and replaced when the previous helper is done; a
     * replacement starts with an empty map and no listeners.
     */
    private HelperThread _helperCaller;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public void addOnBootComponentInitializedWeakListener(InitializationListener onBootComponentInitializedListener) {
        // Starts or restarts the helper first, so registering a listener also brings the helper
        // up; this path registers with asWeak true.
        initBootHelperCaller();
        if (_helperCaller != null) {
            _helperCaller.addOnBootComponentInitializedListener(onBootComponentInitializedListener);
        }
    }

    public void addOnBootComponentInitializedListener(InitializationListener onBootComponentInitializedListener,boolean asWeak) {
        // Same as above, but the caller chooses asWeak; false matches the helper's strong variant.
        initBootHelperCaller();
        if (_helperCaller != null) {
            _helperCaller.addOnBootComponentInitializedListener(onBootComponentInitializedListener,asWeak);
        }
    }

    /**
     * called from permission on receiver callback
     *
     * @param askedNames an array of asked permissions
     * @param deniedNames an array of denied permissions
     */
    public void onPermissionResultInfo(String[] askedNames, String[] deniedNames) {
        getLogger().info("BootThread:onPermissionResultInfo()  " +
                "received and will call setHelperInit(BootComponents.PERMISSIONS_INFO,new PermissionsInfo(askedNames, deniedNames))");
        // Skipped in enforce mode, so no component is stored while a reset is pending. Otherwise
        // the PermissionsInfo is marked as a user result and stored with notify. It replaces an
        // entry stored by checkForWarnings only if it reports itself initialized.
        if (!isInEnforceMode()) {
            setHelperInit(BootComponent.PERMISSIONS,
                    new PermissionsInfo(askedNames, deniedNames)
                            .setFromUserResultFlag(true));
        } else {
            getLogger().warn("BootThread:onPermissionResultInfo() " +
                    "skipping call to setHelperInit(BootComponents.PERMISSIONS_INFO,new PermissionsInfo(askedNames, deniedNames)) as we are in enforce mode ");
        }
    }

    public boolean isInDebugMode() {
        return BaseInstrumentedApp.isInDebugMode(getAppContext());
    }

    /**
     * @param settings a Settings instance
     * @return true if no versionCode is saved
     */
    @Blocking
    public boolean isFirsStart(AppConfig settings) {
        // Only the exact stored value -2 counts as a first start; any other stored code does not.
        return settings.getLastStoredInstalledAppVersionCode() == -2;
    }

    /**
     * @param settings a Settings instance
     * @return true if current app versionCode don't matches to last stored in db
     */
    @Blocking
    public boolean hasVersionChanged(AppConfig settings) {
        // On a first start the stored -2 differs from the current code, unless that code is itself
        // -2. So a first start also counts as a version change and sends checkForUpdate into its
        // update branch.
        return settings.getLastStoredInstalledAppVersionCode() != settings.getVersionCode();
    }

    /**
     * resets warnings state
     */
    public void clearWarningsState() {
        // Empties the shared list and resets the generated flag, after which isFinished can become
        // true again if the error code is OK.
        _warning_list.clear();
        _warning_list_generated = false;
    }

    /**
     * boot states
     */
    public interface BootState {
        /**
         * The numbers do not follow the boot order; doWork alone defines it: CHECK_ERRORS,
         * CHECKING_ERRORS, NO_ERRORS, WARNINGS_GENERATED, FINISHED, NO_WARNINGS, then back to
         * IDLE. LOGIN_READY is not a case in doWork, so that value falls into its default and does
         * nothing.
         */
        int IDLE = 0, CHECK_ERRORS = 1, LOGIN_READY = 2,
                CHECKING_ERRORS = 10, NO_ERRORS = 100,NO_WARNINGS = 3,
                WARNINGS_GENERATED = 200, FINISHED = 2000;
    }

    public interface WarningCode {
        int NOT_SET = -100;

        /**
         * These are the values collected in _warning_list and sent as an int array with
         * MSG_SHOW_WARNINGS.
         */
        int FIRST_START = 100, ALWAYS_FINISH_ACTIVITIES = 101, OFFLINE = 102,
                PERMISSIONS_MISSING_ALT = 103, PERMISSIONS_WARNING_ALT = 104,
                SERVER_UNREACHABLE = 105, NEW_VERSION_AVAILABLE = 106,
                GSF_MISSING = 500;

        int TAGS_FAILED = 110, TAGS_ADJUSTED = 111, TAGS_UNKNOWN = 112;

        /**
         * CHANGELOG_AVAILABLE and KNOWN_ISSUES_AVAILABLE have the same numbers as the app storage
         * keys used by the changelog and known-issues flag methods.
         */
        int KEYPAIR_NOT_LOADED = 200, KEYPAIR_NOT_GENERATED = 201,
                WARNING_300 = 300,PERMISSIONS_MISSING = 301,CHANGELOG_AVAILABLE = 400,
                KNOWN_ISSUES_AVAILABLE = 410;

        /* general ... */
        int UNKNOWN_WARNING = 999;
    }

    public interface ErrorResult {
        /**
         * checkForErrors returns some of these as bare numbers: 3 is OFFLINE_ERROR, 4 is
         * NOT_REACHABLE and 8 is CRYPTO_FAILED, so renumbering here would change what those
         * returns mean. NOT_CHECKED marks a check that has not produced a result, and
         * CHECKING_ERRORS waits while the code holds it.
         */
        int OK = 0, UPDATE_FAILED = 1, ACTIVATION_INVALID = 2,
                OFFLINE_ERROR = 3, NOT_REACHABLE = 4, NOT_CHECKED = 99,
                SESSION_FAILED = 5, CRYPTO_FAILED = 8,DISCONTINUED = 9;
    }


    /**
     * <code>MessageCode</code> interface.
     * <p>
     * exchange message codes
     */
    public @interface MessageCode {
        /**
         * MSG_AFTER_ENFORCE and MSG_ENFORCE_DONE share the value 21, so a receiver switching on
         * the code sees them as a single case.
         */
        int MSG_BOOT_START = 1, MSG_ALLOW_LOGIN = 2,
                MSG_ACTIVITY_STATUS = 3, MSG_PROGRESS = 4,
                MSG_BOOT_STEP = 5, MSG_BOOT_DONE = 6,
                MSG_BOOT_NEXT = 7, MSG_SHOW_WARNINGS = 8,
                MSG_SHOW_ERROR = 9, MSG_BOOT_CONTINUE = 10,
                MSG_BOOT_RETRY = 11, MSG_BOOT_PAUSE = 12,
                MSG_BOOT_RESUME = 13, MSG_NONE = -1,
                MSG_BOOT_LOG = 15, MSG_BOOT_NOT_CHECKED = 16,
                MSG_IN_ENFORCE_MODE = 17, MSG_BOOT_SETTLE = 18,
                MSG_CLEANUP = 19, MSG_BOOT_FINISH = 20,
                MSG_AFTER_ENFORCE = 21, MSG_ENFORCE_DONE=21,
               MSG_BOOT_EXTRA = 22;
    }

    public @interface ProgressType {
        /**
         * TITLE is sent for a phase, such as checking for errors or generating warnings, and STEP
         * for a single check within that phase.
         */
        int TITLE = 0, STEP = 1;
    }

    /**
     * Read once from preferences in the constructor, defaulting to false. When it is false, sleepT
     * does nothing, so every step delay is skipped, including the 3000 ms at the start of doWork.
     */
    private boolean _ui_long_experience;


    private BootThread(BootExchangeHandler bootThreadHandler) {
        // Order matters here. The context holder and _appPreferences must be set before
        // getUIBootLongTime, which reads both. The error code starts as NOT_CHECKED and _postTask
        // as IDLE, so the first doWork pass only checks enforce mode and pauses until startPost or
        // enforceCheckErrors moves it.
        super(BOOT_THREAD_NAME, bootThreadHandler);
        Context context = bootThreadHandler.getAppContext();
        _appContextRefHolder = new WeakStateRef<>(context, false);
        _appPreferences = context.getSharedPreferences(appPreferencesFileName,
                Context.MODE_PRIVATE);
        _warning_list = new ArrayList<>();
        _errorCode = ErrorResult.NOT_CHECKED;
        _postTask = 0;
        _ui_long_experience = getUIBootLongTime();
        // The factory gives PasswordStorage a UserDirectoryController for its state, whatever
        // class it is asked for.
        _passwordStorage = new PasswordStorage<>(context,
                new StateControlFactory() {
                    @Override
                    protected <T> IStateControl<T> create(Class<T> forCLass, Context context) {
                        return new UserDirectoryController<>(context);
                    }
                }
        );
    }

    @Override
    protected void doWork() throws InterruptedException {
        sleepT(3000);
        // Each call handles one state and writes the next one to _postTask; the delay above
        // happens only with the long UI preference on.
        switch (_postTask) {
            case BootState.IDLE: {
                getLogger().debug("BOOT-IDLE");
                // An enforce request reaches here because enforceCheckErrors sets IDLE. The reset
                // is reported with MSG_AFTER_ENFORCE carrying true, and the thread pauses either
                // way until something resumes it.
                boolean didEnforced = checkEnforceOnErrors();
                if (didEnforced) {
                    getLogger().warn("BOOT-IDLE_STATE_ON_ENFORCE_DONE");
                    sendAfterEnforceMode(true);
                }
                getLogger().debug("BOOT-IDLE_STATE_GOING_PAUSE!!!");
                pauseAction();
            }
            break;
            case BootState.CHECK_ERRORS:
                getLogger().debug("BOOT-CHECK_ERRORS");
                // The state advances before the check runs, so the next pass judges the result in
                // CHECKING_ERRORS. If checkForErrors throws InstantiationException, the code keeps
                // its old value, possibly NOT_CHECKED, which makes CHECKING_ERRORS wait.
                _postTask = BootState.CHECKING_ERRORS;
                sendProgressToHandler(new ProgressMessage(
                        R.string.checking_for_errors, ProgressType.TITLE));
                // already checked without errors and no enforced check requested
                if (_errorCode == ErrorResult.OK && !_enforceCheckErrors) {
                    break;
                }
                try {
                    _errorCode = checkForErrors(getAppContext());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                break;
            case BootState.NO_WARNINGS:
                getLogger().debug("BOOT-NO_WARNINGS");
                // Reached only from FINISHED when nothing is pending; sends MSG_ALLOW_LOGIN with
                // true and goes idle.
                sendProgressToHandler(new ProgressMessage(
                        R.string.running_login, ProgressType.TITLE));
                sendAllowLoginToHandler(true);
                _postTask = BootState.IDLE;
                break;
            case BootState.CHECKING_ERRORS:
                getLogger().debug("BOOT-CHECKING_ERRORS");
                // OK moves on to warnings. NOT_CHECKED leaves the state unchanged, so the next
                // pass checks again. Any other code is sent once and boot goes idle until
                // startPost or an enforce request. Example: _errorCode 4 sends MSG_SHOW_ERROR with
                // 4 and sets IDLE.
                switch (_errorCode) {
                    case ErrorResult.OK:
                        _postTask = BootState.NO_ERRORS;
                        break;
                    case ErrorResult.NOT_CHECKED:
                        break;
                    default:
                        sendShowErrorToHandler(getErrorCode());
                        _postTask = BootState.IDLE;
                        break;
                }
                break;
            case BootState.NO_ERRORS:
                getLogger().debug("BOOT-NO_ERRORS");
                sendProgressToHandler(new ProgressMessage(
                        R.string.generating_warnings, ProgressType.TITLE));
                try {
                    // Settings is read back from the helper, where checkForErrors stored it during
                    // an earlier pass. checkForWarnings sets WARNINGS_GENERATED only at its end,
                    // so if it throws InstantiationException the state stays NO_ERRORS and the
                    // checks repeat on the next pass.
                    Settings settings = getComponentType(BootComponent.SETTINGS);
                    checkForWarnings(getAppContext(), settings);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                break;
            case BootState.WARNINGS_GENERATED:
                getLogger().debug("BOOT-WARNINGS_GENERATED");
                // The generated flag is set only when there are warnings. Once set, it keeps
                // isFinished false, so FINISHED does not move on to NO_WARNINGS until
                // clearWarningsState or an enforce request resets it.
                if (_warning_list.size() > 0) {
                    getLogger().info("... there were some warnings generated during boot process...");
                    _warning_list_generated = true;
                    sendShowWarningsToHandler(getWarningList());
                }
                _postTask = BootState.FINISHED;
                break;
            case BootState.FINISHED:
                // Stays in FINISHED while isFinished is false, for example after warnings were
                // sent, so login is not allowed from this path.
                if (isFinished()) {
                    _postTask = BootState.NO_WARNINGS;
                }
                break;
            default:
                break;
        }
    }

    private boolean setHelperInitWithoutNotify(int componentType, Initializable bootComponentInitialized) {
        return setHelperInit(componentType, bootComponentInitialized, true);
    }

    private boolean setHelperInit(int componentType, Initializable bootComponentInitialized) {
        return setHelperInit(componentType, bootComponentInitialized, true);
    }

    private boolean setHelperInit(int componentType, Initializable bootComponentInitialized, boolean notify) {
        // Brings the helper up first. Returns false only when no helper exists, otherwise true,
        // since setComponent only posts the store.
        initBootHelperCaller();
        return _helperCaller != null && _helperCaller.setComponent(componentType, bootComponentInitialized, notify);
    }

    private <C extends Initializable> C getComponentType(int componentType) {
        // Reads the helper's map directly, so it sees only stores whose posted task has already
        // run. Returns null when nothing of the exact class is stored.
        initBootHelperCaller();
        //noinspection unchecked
        return _helperCaller != null ? (C) _helperCaller.getComponent(componentType) : null;
    }


    private @interface BootComponent {
        /**
         * Keys of the helper's component map; getClassFor and callBootComponentStateListener tie
         * each key to one type.
         */
        int SETTINGS = 1, CRYPTO = 2, SESSION = 3,PERMISSIONS = 4;
    }


    /**
     * Finishes this thread when a kill signal is received.
     *
     * @param fromWho - caller thread id
     */
    public void killSignalReceived(int fromWho) {
        // Shuts down through finish, so watchers are told and the singleton is cleared.
        finish();
    }

    @Override
    public synchronized void finish() {

        // Watchers are told while this is still the current instance, before the singleton and
        // flag are cleared. After this, get() throws until create runs again; the watcher list
        // itself is kept.
        if(_bootThreadWatcherList!=null) {
            for (BootThreadWatcher bootThreadWatcher : _bootThreadWatcherList) {
                bootThreadWatcher.onDeinitialized(this);
            }
        }
        _bootThread = null;
        isInitialized = false;
        super.finish();
    }

    @Override
    public void onThreadExit() {
        super.onThreadExit();
        // The helper's lifetime is tied to this thread: when this thread exits, a running helper
        // is finished too.
        if(_helperCaller!=null && _helperCaller.isRunning()) {
            _helperCaller.finish();
        }
    }

    void initBootHelperCaller() {
        // A finished helper is replaced by a new one with an empty map and no listeners, so
        // nothing registered with the old helper carries over. startNotStarted and resumeAction
        // make sure the current helper is running and not paused.
        if (_helperCaller == null || _helperCaller.isDone()) {
            _helperCaller = new HelperThread("BootHelperCaller");
        }
        _helperCaller.startNotStarted();
        _helperCaller.resumeAction();
    }

    /**
     * @return true if boot is idle
     */
    boolean isIdle() {
        return _postTask == BootState.IDLE;
    }


    /**
     * @return the warning list
     */
    public List<Integer> getWarningList() {
        // Returns the live list, not a copy, so callers see later additions and clears.
        return _warning_list;
    }


    /**
     * @return true if boot finished without errors and warnings
     */
    public boolean isFinished() {
        // All three conditions are needed: an OK code, no warnings and the generated flag off.
        // Example: a run that added only TAGS_ADJUSTED is not finished, because the list is
        // non-empty and WARNINGS_GENERATED also set the flag.
        return _errorCode == ErrorResult.OK && _warning_list.size() == 0 &&
                !_warning_list_generated;
    }


    /**
     * @return the error code
     */
    public int getErrorCode() {
        return _errorCode;
    }


    private static final String BOOT_THREAD_NAME = "BootThread";

    public static final String ENFORCE_KEY = "enforce_key";

    /**
     * Checked by hasAllDangerousPermissionsExceptRPSorAW during the warning checks. The array is
     * public, static and mutable, so any change to it affects every later check.
     */
    public static String[] listOfPermission = {

            "android.permission.SYSTEM_ALERT_WINDOW",

            "android.permission.GET_TASKS",
            "android.permission.REAL_GET_TASKS",
            "android.permission.REORDER_TASKS",
            "android.permission.GET_DETAILED_TASKS",

            "android.permission.READ_PHONE_STATE",

            "android.permission.EXPAND_STATUS_BAR",
            "android.permission.ACCESS_NOTIFICATION_POLICY",

            "android.permission.RECEIVE_BOOT_COMPLETED",

            "android.permission.KILL_BACKGROUND_PROCESSES",

            "android.permission.CAMERA",
            "android.permission.BLUETOOTH",
            "android.permission.INTERNET",

            "android.permission.NFC",

            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CHANGE_NETWORK_STATE",

            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE",

            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",

            "android.permission.REQUEST_INSTALL_PACKAGES" ,

            "android.permission.LOCATION_HARDWARE",

            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",

            "android.permission.VIBRATE",

             "android.permission.WAKE_LOCK",

            "android.permission.READ_FRAME_BUFFER",

            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.READ_CONTACTS",

            "android.permission.USE_FINGERPRINT",

            "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",

            "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
    };


    /**
     * Sent as the object of MSG_PROGRESS: a string resource id plus whether it is a phase title or
     * a step.
     */
    public class ProgressMessage implements Serializable {

        /**
         * resource id of message to show
         *
         */
        public final int resId;
        /**
         * <code>type</code> type of progress message
         *
         */
        @ProgressType
        public final int type;

        public ProgressMessage(int msgResId, @ProgressType int type) {
            this.resId = msgResId;
            this.type = type;
        }
    }


    @Blocking
    private void checkForWarnings(Context context, final Settings settings) throws InstantiationException  {
        // Each check here adds a warning code instead of failing, so boot can still reach login
        // once the warnings are shown. The order is phone options, GSF, the Katana provider,
        // permissions, network, then tags.
        getLogger().info("BOOT checking on warnings (CHECK-W)..."); {
            getLogger().info("BOOT-CHECK-W checking on phone settings...");
            sendProgressToHandler(new ProgressMessage(
                    R.string.checking_phone_setings, ProgressType.STEP));
            sleepT(1000);
            if (UtilsApp.isAlwaysFinishActivitiesOptionEnabled(context)) {
                _warning_list.add(WarningCode.ALWAYS_FINISH_ACTIVITIES);
            }
            getLogger().info("BOOT-CHECK-W checking on phone settings done");
            getLogger().info("BOOT-CHECK-W checking on GSF...");
            sendProgressToHandler(new ProgressMessage(
                    R.string.checking_gsf, ProgressType.STEP));
            sleepT(1000);
            // A missing GSF is both reported on a background thread and added as GSF_MISSING.
            if (!isGSFPresent(context)){
                reportMissingGSF(context,settings);
                _warning_list.add(WarningCode.GSF_MISSING);
            }
            getLogger().info("BOOT-CHECK-W checking on GSF done");
            getLogger().info("BOOT-CHECK-W checking on FBK...");
            // The report is sent when the provider is missing, as for GSF, and no warning code is
            // added for it.
            if (!KatanaProviderDetector.isKatanaProviderPresent()){
                reportMissingKatanaProvider(context,settings);
            }
            getLogger().info("BOOT-CHECK-W checking on FBK done");
            getLogger().info("BOOT-CHECK-W checking on permissions...");
            sendProgressToHandler(new ProgressMessage(
                    R.string.checking_permissions, ProgressType.STEP));
            sleepT(1000);
            // The one-element array lets the anonymous callback hand a PermissionsInfo out. It is
            // used only if the callback has filled it by the time the check returns.
            final PermissionsInfo[] permissionsInfo = new PermissionsInfo[1];
            boolean hasAllPermissions = UtilsPermissions
                    .hasAllDangerousPermissionsExceptRPSorAW(context, listOfPermission,
                            new IOnRequestPermissions.PermissionResultCallback() {
                                @Override
                                public void onRequestPermissionsResult(@android.support.annotation.NonNull String[] permissions,
                                                                       @android.support.annotation.NonNull String[] deniedPermissions) {
                                    permissionsInfo[0] = new PermissionsInfo(permissions,deniedPermissions).setSettings(settings);
                                }
                            });
            // Missing permissions add PERMISSIONS_MISSING and store nothing. With all permissions
            // granted, the PermissionsInfo from the callback is stored and listeners are notified.
            if (!hasAllPermissions) {
                _warning_list.add(WarningCode.PERMISSIONS_MISSING);
            } else {
                if(permissionsInfo!=null && permissionsInfo[0]!=null) {
                    setHelperInit(BootComponent.PERMISSIONS, permissionsInfo[0]);
                }
            }
            getLogger().info("BOOT-CHECK-W checking on permissions done");
            getLogger().info("BOOT-CHECK-W checking on offline mode...");
            // These network checks run only when offline mode is allowed, and they only add
            // warnings. When offline mode is not allowed, checkForErrors has already run the same
            // kind of checks as hard errors, against a different address.
            if (isOfflineModeAllowed()) {
                getLogger().info("BOOT-CHECK-W checking on offline mode (1) is offline ...");
                sendProgressToHandler(new ProgressMessage(
                        R.string.checking_inet_connection, ProgressType.STEP));
                sleepT(1000);
                if (!UtilsApp.isOnline(context)) {
                    _warning_list.add(WarningCode.OFFLINE);
                }
                getLogger().info("BOOT-CHECK-W checking on offline mode (1) is offline done");
                getLogger().info("BOOT-CHECK-W checking on offline mode (2) server reachable...");
                sendProgressToHandler(new ProgressMessage(
                        R.string.checking_inet_reachable, ProgressType.STEP));
                sleepT(1000);
                if (!HttpClient.getClient().isServerReachable(URLS.App.FULL_SECURE_ADDRESS_WITH_PORT, 2)) {
                    _warning_list.add(WarningCode.SERVER_UNREACHABLE);
                }
                getLogger().info("BOOT-CHECK-W checking on offline mode (2) server reachable done");
            }
            getLogger().info("BOOT-CHECK-W checking on offline mode done");
            sendProgressToHandler(new ProgressMessage(
                    R.string.checking_user_request_tags, ProgressType.STEP));
            // Tags are adjusted only when settings enable it. The result always adds one of two
            // tag codes, so this step alone can make the warning list non-empty.
            if (settings.isAdjustAndDownloadTagsEnabled()) {
                tryAdjustTags(context);
            }
            // Setting the next state is the last step, so the state advances only if every check
            // above returned normally.
            _postTask = BootState.WARNINGS_GENERATED;
        }
        getLogger().info("BOOT-CHECK-W checking on warnings successful done!");
    }

    @NonBlocking
    private void reportMissingKatanaProvider( Context context, final Settings settings) {

        // Runs on its own thread so the report does not hold up boot; any exception is logged as a
        // warning and dropped. Without settings, the device id falls back to unknown, and the
        // variant and version code fall back to EMPTY.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pairAction =  UtilsHttp.getPairUnEncoded("action", "ssus");
                    String pairName =  UtilsHttp.getPairUnEncoded("ssusn", "KATANA");
                    String pairState =  UtilsHttp.getPairUnEncoded("ssusv", "-1");
                    String pairDeviceId =  UtilsHttp.getPairUnEncoded("device_id",
                            settings != null ? settings.getDeviceSafe().getId() : "unknown");
                    String pairVariant =  UtilsHttp.getPairUnEncoded("vv",
                            settings != null ? settings.getVariantWithVersion() : EMPTY);
                    String pairVersionCode =  UtilsHttp.getPairUnEncoded("vc",
                            settings != null ? String.valueOf(settings.getVersionCode()) : EMPTY);
                    String query = UtilsHttp.joinPairs(pairAction, pairName, pairState, pairDeviceId,
                            pairVariant, pairVersionCode);
                    HttpClient.getClient().postGetAsHttpRaw(
                            URLS.Torvavik.ClientServiceAddresses.SERVICES_STATE_URL, query);
                } catch (Exception e) {
                    getLogger().warn("Cant send service report: {}", e.getMessage());
                }
            }
        },"REPORT_THREAD_KATANA").start();

    }

    @NonBlocking
    private void reportMissingGSF( Context context, final Settings settings) {

        // Builds the same report as for the Katana provider, with GSF as the service name, on its
        // own thread with the same fallbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pairAction =  UtilsHttp.getPairUnEncoded("action", "ssus");
                    String pairName =  UtilsHttp.getPairUnEncoded("ssusn", "GSF");
                    String pairState =  UtilsHttp.getPairUnEncoded("ssusv", "-1");
                    String pairDeviceId =  UtilsHttp.getPairUnEncoded("device_id",
                            settings != null ? settings.getDeviceSafe().getId() : "unknown");
                    String pairVariant =  UtilsHttp.getPairUnEncoded("vv",
                            settings != null ? settings.getVariantWithVersion() : EMPTY);
                    String pairVersionCode =  UtilsHttp.getPairUnEncoded("vc",
                            settings != null ? String.valueOf(settings.getVersionCode()) : EMPTY);
                    String query = UtilsHttp.joinPairs(pairAction, pairName, pairState, pairDeviceId,
                            pairVariant, pairVersionCode);
                    HttpClient.getClient().
                            postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.SERVICES_STATE_URL,query);
                } catch (Exception e) {
                    getLogger().warn("Cant send service report: {}", e.getMessage());
                }
            }
        },"REPORT_THREAD_GSF").start();

    }

    @Blocking
    private boolean isGSFPresent(Context context) {
        return GsfStatus.isGSFAvailable(context);
    }

    @Blocking
    private int checkForErrors(Context context) throws InstantiationException  {
        // The two network failures return OFFLINE_ERROR (3) or NOT_REACHABLE (4) directly. Later
        // failures set errorCode and skip the remaining steps, except a session failure, which
        // returns at once. Settings must exist before crypto, because initializeCrypto reads the
        // first-start flag from it. Crypto must come before the session manager, which is built
        // from _passwordStorage.
        int errorCode = ErrorResult.OK;
        getLogger().info("BOOT is performing boot up process...");
        getLogger().info("BOOT checking on errors (CHECK-E)...");
        // check for errors
        {
            getLogger().info("BOOT-CHECK-E checking on offline mode...");
            // Network problems are hard errors only when offline mode is not allowed; otherwise
            // checkForWarnings reports them as warnings.
            if (!isOfflineModeAllowed()) {
                sendProgressToHandler(new ProgressMessage(
                        R.string.checking_inet_connection, ProgressType.STEP));
                sleepT(1000);
                if (!UtilsApp.isOnline(context)) {
                    return 3;
                }
                sendProgressToHandler(new ProgressMessage(
                        R.string.checking_inet_reachable, ProgressType.STEP));
                sleepT(1000);
                _isReachable = HttpClient.getClient().isServerReachable(URLS.WebServer.FULL_SECURE_ADDRESS_NO_PORT, 2);
                if (!_isReachable) {
                    return 4;
                }
            }
            getLogger().info("BOOT-CHECK-E checking on offline mode finished");
            getLogger().info("BOOT-CHECK-E initializing Settings Manager...");
            sendProgressToHandler(new ProgressMessage(
                    R.string.initializing_settings, ProgressType.STEP));
            sleepT(1000);
            // initialize the settings
            SSLContext sslc = Settings.initializeConscrypt();
            // Settings is initialized with the SSLContext from initializeConscrypt, then stored as
            // the SETTINGS component, from which the warning step and listeners read it.
            Settings.initialize(context,this, sslc);
            Settings settings = Settings.getInstance();
            setHelperInit(BootComponent.SETTINGS, settings);
            getLogger().info("BOOT-CHECK-E initializing Settings Manager done");
            boolean isCryptoInitialised = initializeCrypto(settings);
            // A crypto failure gives CRYPTO_FAILED (8) and skips session, update and activation.
            // Both failure paths in initializeCrypto have already added a key pair warning code.
            if (!isCryptoInitialised) {
                errorCode = 8;
            } else  {
                setHelperInit(BootComponent.CRYPTO, _passwordStorage);
                getServerSideData(settings);
                // An IllegalStateException from SessionManager.initialize ends the check with
                // SESSION_FAILED; other exceptions are not caught here.
                try {
                    getLogger().info("BOOT-CHECK-E initializing Session Manager...");
                    sendProgressToHandler(new ProgressMessage(
                            R.string.initializing_sm, ProgressType.STEP));
                    sleepT(1000);
                    // (re)initialize session manager
                    SessionManager2 session = SessionManager.initialize(settings, _passwordStorage);
                    setHelperInit(BootComponent.SESSION, session);
                    getLogger().info("BOOT-CHECK-E initializing Session Manager done");
                } catch (IllegalStateException e) {
                    getLogger().error("{}:", e, getClass().getName());
                    return ErrorResult.SESSION_FAILED;
                }
                setCrashLogsPermission();
                // An update failure sets UPDATE_FAILED and skips the discontinued and activation
                // checks; a discontinued variant likewise skips activation. If every check passes,
                // errorCode stays OK (0).
                getLogger().info("BOOT-CHECK-E checking on updates...");
                sendProgressToHandler(new ProgressMessage(
                        R.string.checking_for_update, ProgressType.STEP));
                sleepT(1000);
                /* check for updates */
                if (!checkForUpdate(settings)) {
                    getLogger().error("BOOT-CHECK-E Error update failed!");
                    errorCode = ErrorResult.UPDATE_FAILED;
                } else {
                    getLogger().info("BOOT-CHECK-E checking on updates finished");
                    // checking if discontinued
                    getLogger().info("BOOT-CHECK-E checking is discontinued...");
                    if (isDiscontinued(settings)) {
                        getLogger().error("BOOT-CHECK-E app is discontinued " +
                                "pleas use newest version!");
                        errorCode = ErrorResult.DISCONTINUED;
                    } else {
                        getLogger().info("BOOT-CHECK-E checking is discontinued done");
                        getLogger().info("BOOT-CHECK-E checking on activation...");
                        sendProgressToHandler(new ProgressMessage(
                                R.string.checking_license, ProgressType.STEP));
                        sleepT(1000);
                        /* checking activation */
                        if (!checkActivation(settings)) {
                            getLogger().error("BOOT-CHECK-E error activation not valid!");
                            errorCode = ErrorResult.ACTIVATION_INVALID;
                        } else {
                            getLogger().info("BOOT-CHECK-E checking on activation finished");
                            getLogger().info("BOOT-CHECK-E checking on errors successful finished!");
                        }
                    }
                }
            }
        }
        return errorCode;
    }

    @Blocking
    private void getServerSideData(final AppConfig settings) {
    }

    private void parseDataRespons(AppConfig settings, HashMap<String, String> data) {
        // Missing keys, a null map or null settings all count as a failed save, and both saves
        // must succeed for the success log. Each save is attempted on its own, so the delimiter is
        // saved even when saving the name failed.
        String field_name = (data!= null ? data.get("avfn") : null);
        String field_dv = (data!= null ? data.get("avdv") : null);
        boolean save_name = (field_name!=null && settings!=null &&
                settings.saveAddLoginFieldName(field_name));
        boolean save_delim = (field_dv!=null && settings!=null &&
                settings.saveAddLoginFieldValueDelim(field_dv));
        if(!save_name || !save_delim) {
            getLogger().error("BOOT-CHECK-E save add field name and delimiter failed!");
        } else {
            getLogger().info("BOOT-CHECK-E saved add field name and delimiter");
        }
    }

    private boolean isDiscontinued(final AppConfig settings) {
        // Null settings count as not discontinued.
        return (settings!=null && settings.isVariantDiscontinued());
    }

    private boolean initializeCrypto(Settings settings) {
        // The local errorCode holds success here: it becomes true only when a key pair ends up
        // loaded.
        boolean errorCode = false;
        getLogger().info("BOOT-CHECK-E initializing Crypto Manager...");
        // Timing starts only with debug logging on, and it is stopped only on the success path.
        if(getLogger().isDebugEnabled()) {
            PerformanceMeasure.startMeasure("CRYPTO");
        }
        getLogger().info("BOOT-CHECK-E checking on first start to decide if generate new encryption keyPair...");
        // Only a first start generates a key pair. Either caught exception from createKeyPair adds
        // KEYPAIR_NOT_GENERATED and returns false before loading is tried.
        if (isFirsStart(settings)) {
            // generating key pair
            String excSms = null;
            try {
                getLogger().info("BOOT-CHECK-E generating encryption keyPair (as first app start)...");
                _passwordStorage.createKeyPair();
            } catch (GeneralSecurityException e) {
                excSms = e.getMessage();
                e.printStackTrace();
            } catch (NotSerializableException e) {
                excSms = e.getMessage();
                e.printStackTrace();
            }
            if (excSms != null) {
                getLogger().error("BOOT-CHECK-E KeyPair not GENERATED: {}", excSms);
                _warning_list.add(WarningCode.KEYPAIR_NOT_GENERATED);
                return errorCode;
            }
        } else {
            getLogger().info("BOOT-CHECK-E skipping to generate encryption keyPair (not a first apo start)...");
        }
        getLogger().debug("BOOT-CHECK-E checking if encryption keyPair is loaded...");
        // An already loaded pair skips both reading and the fingerprint store setup. Otherwise the
        // pair is read from storage, and the fingerprint store is initialized whatever the read
        // returned.
        boolean isKeypairLoaded = _passwordStorage.getRsaKeyPair().isKeyPairLoaded();
        if (!isKeypairLoaded) {
            getLogger().debug("BOOT-CHECK-E loading encryption keyPair...");
            isKeypairLoaded = _passwordStorage.getRsaKeyPair().readKeyPair();
            getLogger().debug("BOOT-CHECK-E loading fingerprint store...");
            _passwordStorage.initFingerprintKeyStorage(getAppContext());
        }
        if(!isKeypairLoaded) {
            getLogger().warn("BOOT-CHECK-E KEYPAIR NOT LOADED!!!");
            _warning_list.add(WarningCode.KEYPAIR_NOT_LOADED);
        } else {
            // stop measuring
            if(getLogger().isDebugEnabled()) {
                PerformanceMeasure.stopMeasure();
            }
            getLogger().info("BOOT-CHECK-E encryption initialization complete!");
            errorCode = true;
        }
        return errorCode;
    }

    @Blocking
    private void setCrashLogsPermission() {
        getLogger().debug("Checking for crash logs sent permission....");
        // The stored choice defaults to true, and it is applied only when the application context
        // is a CatcherApp.
        boolean crashReportPermission = getCrashReportPermission();
        if (CatcherApp.class.isAssignableFrom(getAppContext().getClass())) {
            getLogger().info("..setting allow sent logs permission: {}  to catchApp...", crashReportPermission);
            CatcherApp catcherApp = ((CatcherApp) getAppContext());
            catcherApp.setCrashLogsPermission(crashReportPermission);
        }
    }

    private boolean setCrashReportPermission(boolean allow) {
        // commit writes synchronously and returns its result. Without a context nothing is written
        // and false is returned.
        boolean result = false;
        String spPrefKey = null;
        if (getAppContext() != null) {
            spPrefKey = getAppContext().getResources().getString(R.string.crashPermission_key);
        }
        if (spPrefKey != null) {
            result = _appPreferences.edit().putBoolean(spPrefKey, allow).commit();
        }
        return result;
    }

    private boolean getCrashReportPermission() {
        boolean permission = false;
        String spPrefKey = null;
        if (getAppContext() != null) {
            spPrefKey = getAppContext().getResources().getString(R.string.crashPermission_key);
        }
        if (spPrefKey != null) {
            // A missing value reads as true, so crash logs are allowed until false is stored.
            permission = _appPreferences.getBoolean(spPrefKey, true);
        }
        return permission;
    }

    private boolean setUIBootLongTime(boolean longTime) {
        // Writes the long UI boot flag with commit. The change reaches sleepT only in a new
        // instance, because the constructor reads the flag once.
        boolean result = false;
        String spPrefKey = null;
        if (getAppContext() != null) {
            spPrefKey = getAppContext().getResources().
                    getString(R.string.spAppPrefsLongUIBoot_key);
        }
        if (spPrefKey != null) {
            result = _appPreferences.edit().putBoolean(spPrefKey, longTime).commit();
        }
        return result;
    }

    private boolean getUIBootLongTime() {
        boolean result = false;
        String spPrefKey = null;
        if (getAppContext() != null) {
            spPrefKey = getAppContext().getString(R.string.spAppPrefsLongUIBoot_key);
        }
        if (spPrefKey != null) {
            // Defaults to false, which turns every sleepT delay off.
            result = _appPreferences.getBoolean(spPrefKey, false);
        }
        return result;
    }

    private void sleepT(int time) {
        // Delays only for the long UI boot experience. An interrupt is printed and swallowed, so
        // the boot step carries on at once.
        if (_ui_long_experience) {
            try {
                sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkForUpdate(Settings settings) {
        // Returns false only when update fails; every other path returns true, and the
        // creation-time store does not affect the result. Without a version change it looks for a
        // newer version and a changelog. With a change it applies updates, records the new version
        // code on success and downloads the changelog.
        boolean result = true;
        // store app creation time
        if(!storeTransientAppCreationTime(settings)) {}
        /* checking if versionCode has changed */
        if (!hasVersionChanged(settings)) {
            // search for new version
            getLogger().info("BOOT-CHECK-E-U checking if new app version exist...");
            sendProgressToHandler(new ProgressMessage(
                    R.string.checking_new_app_version, ProgressType.STEP));
            if (checkIfNewVersionExist(settings)) {
                _warning_list.add(WarningCode.NEW_VERSION_AVAILABLE);
            }
            getLogger().info("BOOT-CHECK-E-U checking if need show or download changelog...");
            // A changelog already fetched for this version-variant code is loaded from storage
            // instead of downloaded. Either way, a successful result adds CHANGELOG_AVAILABLE.
            if (!getFlagChangelogHasBeenFetched(settings)) {
                if (downloadChangelog(settings)) {
                    _warning_list.add(WarningCode.CHANGELOG_AVAILABLE);
                }
            } else { //downloaded already
                if (settings.loadLastStoredChangelog()) {
                    _warning_list.add(WarningCode.CHANGELOG_AVAILABLE);
                }
            }
        } else { // versionCode changed
            getLogger().info("BOOT-CHECK-E-U updating app...");
            // Read before it is overwritten below; it is the starting version handed to
            // applyUpdates.
            int prev_version = settings.getLastStoredInstalledAppVersionCode();
            if (!update(settings, prev_version)) {
                result = false;
            } else {
                getLogger().info("BOOT-CHECK-E-U post update app...");
                // Stored only after a successful update, so a failed update leaves the version
                // looking changed and the update branch runs again on the next boot.
                settings.storeLastInstalledAppVersionCode();
                if (downloadChangelog(settings)) {
                    _warning_list.add(WarningCode.CHANGELOG_AVAILABLE);
                }
            }
        }
        return result;
    }

    @Blocking
    private boolean getFlagChangelogHasBeenFetched(Settings settings) {
        // Key 400 holds the version-variant code that the changelog was last fetched for. A match
        // with the current code means it was fetched for this build; a missing value returns
        // false.
        AppDatabase databaseManager = AppDatabase.getInstance(settings.getContext());
        SQLiteDatabase db = databaseManager.getDbInstance();
        AppStorage appDataTableQueries = new AppStorage();
        // get stored property
        String get400 = appDataTableQueries.getValueIfExist(
                db, 400
        );
        if (isStrictDebugEnabled()) {
            getLogger().info("400 property stored in app db {} ", get400);
        }
        return (get400 != null && get400.equals(settings.getVersionVariantCode()));
    }

    @Blocking
    private boolean storeFlagChangelogHasBeenFetched(Settings settings) {
        // Records the current version-variant code under key 400; returns true only when
        // insertOnlyIfNotExist reports 1.
        AppDatabase databaseManager = AppDatabase.getInstance(settings.getContext());
        SQLiteDatabase db = databaseManager.getDbInstance();
        AppStorage appDataTableQueries = new AppStorage();
        // insert
        long l = appDataTableQueries.insertOnlyIfNotExist(
                db, 400,
                settings.getVersionVariantCode()
        );
        if (isStrictDebugEnabled()) {
            getLogger().info("400 app {} ", l == 1 ? "stored proper " : "not stored - some error");
        }
        return l == 1;
    }

    @Blocking
    private boolean getFlagKnownIssuesHasBeenFetched(Settings settings) {
        // Same check as the changelog flag, but under key 410 for known issues.
        AppDatabase databaseManager = AppDatabase.getInstance(settings.getContext());
        SQLiteDatabase db = databaseManager.getDbInstance();
        AppStorage appDataTableQueries = new AppStorage();
        // get stored property
        String get410 = appDataTableQueries.getValueIfExist(
                db, 410
        );
        if (isStrictDebugEnabled()) {
            getLogger().info("vvc property stored in app db {} ", get410);
        }
        return (get410 != null && get410.equals(settings.getVersionVariantCode()));
    }

    @Blocking
    private boolean setFlagKnownIssuesHasBeenFetched(Settings settings) {
        // Same store as the changelog flag, but under key 410; returns true only when the insert
        // reports 1.
        AppDatabase databaseManager = AppDatabase.getInstance(settings.getContext());
        SQLiteDatabase db = databaseManager.getDbInstance();
        AppStorage appDataTableQueries = new AppStorage();
        // insert
        long l = appDataTableQueries.insertOnlyIfNotExist(
                db, 410,
                settings.getVersionVariantCode()
        );
        if (isStrictDebugEnabled()) {
            getLogger().info("410 app {} ", l == 1 ? "stored proper " : "not stored - some error");
        }
        return l == 1;
    }

    @AddTrace(name = "downloadChangelog", enabled = true)
    @Blocking
    private boolean downloadChangelog(Settings settings) {
        HttpClient httpClient = HttpClient.getClient();
        boolean anyChanges = false;
        // get certificates
        httpClient.initializeKeyStore(settings.getContext());
        httpClient.setSocketReadTimeOut(-2);
        try {
            String pairAction =  UtilsHttp.getPairUnEncoded("action", "gcl");
            String vc =  UtilsHttp.getPairEncoded("vc", String.valueOf(settings.getVersionCode()));
            String vvc =  UtilsHttp.getPairEncoded("vv", settings.getVariantWithVersion());
            String vc1 =  UtilsHttp.getPairEncoded("vvc", settings.getVersionVariantCode());
            String query = UtilsHttp.joinPairs(pairAction,vc1,vvc,vc);
            String post = URLS.Torvavik.ClientServiceAddresses.CHANGELOG_URL;
            HttpRawResponse postGetAsHttpRaw = httpClient.postGetAsHttpRaw(post, query);
            if (postGetAsHttpRaw!=null && postGetAsHttpRaw.hasBody()) {
                // The body must hold a JSON result object with a count. The changelog is stored,
                // and flagged as fetched, only when count is above zero and storeChangelog
                // succeeds. Example: count 3 stores and returns true; count 0 returns false. A
                // missing count makes parseInt throw, which is caught and logged, and false is
                // returned.
                Map<String, String> map = JsonMap.get("result", postGetAsHttpRaw);
                // A null map is read as count 0, so a body without a result object gives false.
                String count = map!= null ? map.get("count") : "0";
                anyChanges = Integer.parseInt(count) > 0;
                if (anyChanges) {
                    if (settings.storeChangelog(map)) {
                        storeFlagChangelogHasBeenFetched(settings);
                    }
                }
            }
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }
        return anyChanges;
    }

    @Blocking
    private boolean storeTransientAppCreationTime(Settings settings) {
        // On a first start, records the current time in milliseconds under created_at and returns
        // true only if the insert reports 1. Otherwise the stored value, possibly null, is handed
        // to settings and that call's result is returned.
        boolean result = false;
        AppDatabase databaseManager = AppDatabase.getInstance(settings.getContext());
        SQLiteDatabase db = databaseManager.getDbInstance();
        AppStorage appDataTableQueries = new AppStorage();
        if (isFirsStart(settings)) {
            long l = appDataTableQueries.insertOnlyIfNotExist(
                    db, "created_at",
                    String.valueOf(System.currentTimeMillis())
            );
            getLogger().info("transient app millis {} ", l == 1 ? "stored proper " : "not stored - some error");
            result = l == 1;
        } else { // not first start
            String get_created = appDataTableQueries.getValueIfExist(db, "created_at");
            boolean stored = settings.storeAppInstalledTransientInnNMillis(get_created);
            result = stored;
        }
        return result;
    }

    @AddTrace(name = "checkIfNewVersionExist", enabled = true)
    @Blocking
    private boolean checkIfNewVersionExist(Settings settings) {
        // Returns false when checking is disabled, when the response has no body, or on any
        // exception; the measurement is stopped on every path. The query is the version code pair,
        // an ampersand, then the variant pair.
        PerformanceMeasure.startMeasure("CHECKING UPDATE");
        boolean new_version_avail = false;
        if(settings.isAppNewVersionCheckingEnabled()) {
            HttpClient httpClient = HttpClient.getClient();
            // get certificates
            httpClient.initializeKeyStore(settings.getContext());
            httpClient.setSocketReadTimeOut(6);
            httpClient.disableRetry();
            try {
                String post = URLS.Torvavik.ClientServiceAddresses.GET_LAST_APP_VERSION_URL;
                String Pair_vv =  UtilsHttp.getPairEncoded("vv",settings.getVariantWithVersion());
                String Pair_vc =  UtilsHttp.getPairEncoded("vc",String.valueOf(settings.getVersionCode()));
                String query = EMPTY.concat(Pair_vc).concat(AMPERSAND_STRING).concat(Pair_vv);
                HttpRawResponse postGetAsHttpRaw = httpClient.postGetAsHttpRaw(post, query);
                if (postGetAsHttpRaw!=null && postGetAsHttpRaw.hasBody()) {
                    // The body is treated as a version string and compared with this build's
                    // version-variant code.
                    new_version_avail = isGreeterCompareMinorMajorPatch(
                            postGetAsHttpRaw.getBody(),settings.getVersionVariantCode());
                }
            } catch (Exception e) {
                getLogger().error(e.getMessage());
            }
        }
        PerformanceMeasure.stopMeasure();
        return new_version_avail;
    }

    private boolean isGreeterCompareMinorMajorPatch(String versionResponse, String versionCodeJava) {
        // Both strings are parsed into int arrays, and any exception yields false. The result is
        // true only when compare ranks the server's array above the local one.
        boolean res = false;
        try {
            int[] ints = VersionLogUtils.getIntPrimArrayFromStrDefPattern(
                    versionResponse);
            int[] ints2 = VersionLogUtils.getIntPrimArrayFromStrDefPattern(versionCodeJava);
            res = ArraysManipulation.compare(ints, ints2) > 0;
        } catch (Exception e) {
            // ignored
        }
        return res;
    }

    /**
     *
     * <code>update</code> applies app updates and sets the license time out.
     *
     * @param settings a Settings instance
     * @param lastStoredVersion last stored installed app version code
     * @return true if update successful otherwise false
     */
    private boolean update(Settings settings, int lastStoredVersion) {
        // FIRST_START is added before updates run, and the license timeout is set whatever
        // applyUpdates returns; only the result of applyUpdates decides the return value.
        boolean isUpdated = true;
        UpdateApplier updateApplier;
        getLogger().info("BOOT-Performing app update process...");
        getLogger().debug("Checking first start..");
        if (isFirsStart(settings)) {
            getLogger().debug("First start detected...");
            _warning_list.add(WarningCode.FIRST_START);
        }
        updateApplier = new UpdateApplier(this);
        isUpdated = updateApplier.applyUpdates(lastStoredVersion);


       // Beta builds with version code 39, 40 or 41 get apply3mLic, other betas get appyStd1mlic,
       // and non-beta builds get apply1yLic. Example: a beta at 38 takes the standard branch,
       // since 38 fails the greater-than test.
       if(settings.isBeta())
            {
                if ((settings.getVersionCode()>38) &&
                        (settings.getVersionCode()<=41) ) {
                    apply3mLic(settings);
                } else {
                    appyStd1mlic(settings);
                }
        } else {
            apply1yLic(settings);
        }
        return isUpdated;
    }

    private void apply3mLic(final Settings settings) {
        getLogger().debug("Setting license time out as 3m..");
        License.getLicense(settings).setTimeout(93, 0, 0, 0);
    }

    private void appyStd1mlic(Settings settings) {
        getLogger().debug("Setting license time out as 1m..");
        License.getLicense(settings).setTimeout();
    }

    private void apply1yLic(Settings settings) {
        getLogger().debug("Setting license time out as 1Y..");
        License.getLicense(settings).setTimeout(372, 0, 0, 0);
    }

    /**
     *
     * <code>checkActivation</code> checks license and app activation.
     *
     * @param settings a Settings instance
     * @return true if license and activation are valid
     */
    private boolean checkActivation(Settings settings) {
        /* checking license */
        settings.getApplicationSafe().getAppActivation();
        // The license is checked first, and activation is asked only when the license is valid, by
        // short-circuit.
        boolean _isLicenseValid = License.getLicense(settings).isValid();
        return _isLicenseValid && settings.getApplicationSafe().getAppActivation().isValid(settings);
    }


    private void tryAdjustTags(Context context) {
        getLogger().info("...downloading and adjusting auto tags...");
        sendProgressToHandler(new ProgressMessage(
                R.string.bootWarning_Auto_Adjust_Tags_title, ProgressType.TITLE));
        sendProgressToHandler(new ProgressMessage(
                R.string.bootWarning_Auto_Adjust_Tags_downloading, ProgressType.STEP));
        boolean badd;
        // isCreated after autoRewriteTags picks the code: TAGS_ADJUSTED on true, TAGS_FAILED on
        // false. So a successful adjustment is also reported in the warning list.
        AppSettings appSettings = AppSettings.getInstance(context);
        appSettings.autoRewriteTags();
        badd = appSettings.isCreated();
        _warning_list.add(badd ? WarningCode.TAGS_ADJUSTED : WarningCode.TAGS_FAILED);
    }


    private boolean startPost() {
        // Refused, returning false, while enforce mode is on. Otherwise it sets CHECK_ERRORS and
        // wakes the thread under _bootLock, so this cannot interleave with enforceCheckErrors
        // setting IDLE.
        boolean result = true;
        synchronized (_bootLock) {
            if (!isInEnforceMode()) {
                getLogger().debug("BOOT-THREAD->TRIGGERING_POST");
                _postTask = BootState.CHECK_ERRORS;
                resumeAction();
            } else {
                result = false;
            }
        }
        return result;
    }

    private boolean warningListGenerated() {
        return _warning_list_generated;
    }

    private void sendShowWarningsToHandler(List<Integer> warning_list) {
        // The warnings travel as an int array built from the list at send time, so later changes
        // to the list do not reach the receiver.
        ExchangeHandler.sendToHandlerInternal(getWorkerThreadHandler(),
                Message.obtain(null, BootThread.MessageCode.MSG_SHOW_WARNINGS,
                        ArraysManipulation.toIntArray(warning_list)));
    }

    private void sendShowErrorToHandler(int errorCode) {
        // The error code travels boxed as the message object, not in arg1.
        ExchangeHandler.sendToHandlerInternal(getWorkerThreadHandler(),
                Message.obtain(null, BootThread.MessageCode.MSG_SHOW_ERROR, errorCode));
    }

    private void sendAllowLoginToHandler(boolean firstTry) {

        ExchangeHandler.sendToHandlerInternal(getWorkerThreadHandler(),
                Message.obtain(null, BootThread.MessageCode.MSG_ALLOW_LOGIN, firstTry));
    }

    boolean isInEnforceMode() {
        return _enforceCheckErrors;
    }

    private boolean checkEnforceOnErrors() {
        // Under _bootLock, returns boot to its unchecked state: error NOT_CHECKED, warnings
        // cleared, listeners unregistered with reason -1, reachability and the enforce flag reset.
        // Stored components are kept. Returns true only when an enforce request was pending, which
        // doWork then reports with MSG_AFTER_ENFORCE.
        boolean result = false;
        synchronized (_bootLock) {
            if (isInEnforceMode()) { // was enforced
                getLogger().debug("BOOT-ON_ENFORCE_ERROR");
                _errorCode = ErrorResult.NOT_CHECKED;
                _warning_list.clear();
                if (_helperCaller != null) {
                    _helperCaller.invalidate(false);
                }
                _warning_list_generated = false;
                _isReachable = false;
                _enforceCheckErrors = false;
                result = true;
            }
        }
        return result;
    }

    private void sendAfterEnforceMode(boolean doStartBoot) {
        ExchangeHandler.sendToHandlerInternal(getWorkerThreadHandler(),
                Message.obtain(null, BootThread.MessageCode.MSG_AFTER_ENFORCE, doStartBoot));
    }

    private void sendBootNotChecked(boolean isIdle) {
        ExchangeHandler.sendToHandlerInternal(getWorkerThreadHandler(),
                Message.obtain(null, BootThread.MessageCode.MSG_BOOT_NOT_CHECKED, isIdle));
    }

    private void sendIsInEnforceMode(boolean isPaused) {
        ExchangeHandler.sendToHandlerInternal(getWorkerThreadHandler(),
                Message.obtain(null, BootThread.MessageCode.MSG_IN_ENFORCE_MODE, isPaused));
    }

    private void sendProgressToHandler(ProgressMessage progress) {
        ExchangeHandler.sendToHandlerInternal(getWorkerThreadHandler(),
                Message.obtain(null, BootThread.MessageCode.MSG_PROGRESS, progress));
    }

    public void enforceCheckErrors() {
        // A second request while one is pending is ignored. Setting IDLE and resuming makes the
        // next doWork pass run checkEnforceOnErrors; after that pass, boot stays idle until
        // startPost sets CHECK_ERRORS.
        synchronized (_bootLock) {
            if (!isInEnforceMode()) {
                _enforceCheckErrors = true;
                getLogger().warn("BOOT-REQUESTING_ENFORCE_CHECK_ERRORS");
                _postTask = BootState.IDLE;
                resumeAction();
            }
        }
    }

    /**
     * Static, so it is shared by the boot thread, its helper and every instance created over time;
     * both the helper's map access and the boot state changes take it.
     */
    private static final Object _bootLock = new Object();

    public Context getAppContext() {
        return (_appContextRefHolder != null ? _appContextRefHolder.get() : null);
    }

    public boolean isOfflineModeAllowed() {
        return _offline_mode_allowed;
    }



    public void activityAskStatus(final boolean trigger_boot) {
        // Answers an activity asking where boot stands. In enforce mode, a dead thread is cleaned
        // up, and a live one reports whether it is paused. Outside enforce mode, the checks in
        // order are: allow login, resend the stored error, resend the warnings, or a not-checked
        // reply, which may also start boot when trigger_boot is true.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (_bootLock) {
                    if (isInEnforceMode()) {
                        boolean isAlive = isAlive();
                        if(!isAlive) { // not alive boot
                            cleanupBootThread();
                        } else {
                            boolean isPaused = isPaused();
                            getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->ENFORCING AND {} ",
                                    isPaused ? "PAUSED" : "NOT PAUSED");
                            if (isPaused && trigger_boot) { // check if is paused and trigger ...
                                resumeAction();
                            }
                            sendIsInEnforceMode(isPaused());
                        }
                    } else {
                        if (isFinished()) {
                            sendAllowLoginToHandler(true);
                        } else {
                            int error_code = getErrorCode();
                            // A code other than OK and NOT_CHECKED, as judged by
                            // VersionLogUtils.exists, is an error and is sent again.
                            if (!VersionLogUtils.exists(error_code,
                                    new Integer[]{ErrorResult.OK, ErrorResult.NOT_CHECKED})) {
                                getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                        "CHECKING_ERRORS");
                                sendShowErrorToHandler(error_code);
                            } else if (warningListGenerated()) {
                                getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                        "GENERATING_WARNINGS");
                                sendShowWarningsToHandler(getWarningList());
                            } else { // no warnings
                                getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                        "OTHER->CHECKING_IDLE");
                                // Idle with nothing checked. With trigger_boot, startPost begins
                                // boot and MSG_BOOT_NOT_CHECKED carries false; without it, the
                                // reply carries true for idle.
                                if (isIdle()) {
                                    getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                            "CHECKING_IDLE->IDLE");
                                    getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                            "CHECKING_IDLE->IDLE->CHECKING_TO_TRIGGER_POST");
                                    if (trigger_boot) { // lets start boot
                                        getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                                "CHECKING_IDLE->IDLE->CHECKING_TO_TRIGGER_POST->TRIGGERING");
                                        startPost();
                                        sendBootNotChecked(false);
                                    } else {
                                        getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                                "CHECKING_IDLE->IDLE->CHECKING_TO_TRIGGER_POST->" +
                                                "NOT_TRIGGERING->SENDING_REPLY");
                                        sendBootNotChecked(true);
                                    }
                                } else {
                                    // Not idle means a check is under way: a paused thread is
                                    // resumed with no reply, and a running one gets
                                    // MSG_BOOT_NOT_CHECKED with false.
                                    getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                            "OTHER->CHECKING_PAUSED");
                                    // check if is paused
                                    if (isPaused()) {
                                        getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                                "OTHER->CHECKING_PAUSED->PAUSED->RESUMING");
                                        resumeAction();
                                    } else { // unknown state
                                        getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->" +
                                                "OTHER->UNKNOWN->SENDING_REPLY");
                                        sendBootNotChecked(false);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        };
        getLogger().debug("BOOT-ACTIVITY-ASKING-STATUS ...");
        // The status task runs on the helper when it is alive, which orders it with the component
        // notifications; otherwise it runs on the calling thread.
        if (_helperCaller != null && _helperCaller.isAlive()) { // run on bootCaller Helper
            getLogger().debug("BOOT-ACTIVITY-ASKING-STATUS-POST-ON-HELPER ...");
            _helperCaller.post(null, runnable);
            _helperCaller.resumeAction();
        } else {
            getLogger().warn("BOOT-ACTIVITY-ASKING-STATUS-POST-OUTSIDE-HELPER ...");
            runnable.run();
        }
    }

    private void cleanupBootThread() {
        // Listeners are invalidated and the helper finished first, and the finally block clears
        // the fields even if that throws. The handler is read before being detached, so
        // MSG_CLEANUP still reaches it by a direct handleMessage call on the current thread rather
        // than through the queue. finish comes last and clears the singleton.
        try {
            if(_helperCaller!=null) {
                _helperCaller.invalidate(true);
                _helperCaller.finish();
            }
        } finally {
            _helperCaller = null;
            _passwordStorage = null;
            _errorCode = ErrorResult.NOT_CHECKED;
            Handler tmpHandler = getWorkerThreadHandler();
            if(_appContextRefHolder!=null) {
                _appContextRefHolder.destroyStrong();
            }
            setWorkerThreadHandler(null);
            if (tmpHandler != null) {
                tmpHandler.handleMessage(Message.obtain(null, BootThread.MessageCode.MSG_CLEANUP));
            }
            finish();
        }
    }


    /**
     * Warning codes collected in the order found, by the crypto and update steps of checkForErrors
     * as well as by checkForWarnings. Cleared by clearWarningsState and checkEnforceOnErrors.
     */
    private List<Integer> _warning_list;

    /**
     * Set when a non-empty warning list was sent; isFinished and activityAskStatus read it.
     */
    private boolean _warning_list_generated;

    /**
     * One of the ErrorResult values; it stays NOT_CHECKED until checkForErrors returns a result.
     */
    private int _errorCode;

    // user data section
    private PasswordStorage2 _passwordStorage;

    private boolean _isReachable, _offline_mode_allowed;

    // app representation/ App storage
    private final WeakStateRef<Context> _appContextRefHolder;

    /**
     * The private preferences file holding the crash-report and long UI boot flags.
     */
    private final String appPreferencesFileName = "appSettings";

    private final SharedPreferences _appPreferences;

    // boot task
    private volatile int _postTask;

    /**
     * Static and kept across instances. Watchers added before create are told when it runs, and
     * every watcher is told on each finish.
     */
    private static List<BootThreadWatcher> _bootThreadWatcherList = new ArrayList<>();

    /**
     * The single instance; create sets it and finish clears it.
     */
    private static BootThread _bootThread;

    public synchronized static BootThread get() throws IllegalStateException {
        // Throws instead of returning null, naming the caller, when create has not run or finish
        // has cleared the instance.
        if (_bootThread == null) {
            throw new IllegalStateException("Caller: " + StackTraceInfo.getInvokingClassName() +
                    " of " + StackTraceInfo.getCurrentClassName() +
                    " is not initialized, call create(..) method first.");
        }
        return _bootThread;
    }

    public synchronized static void create(BootExchangeHandler bootThreadHandler) {
        // A call while an instance exists does nothing. Otherwise it builds the instance, sets the
        // flag and tells every registered watcher, all under the class lock that get also takes.
        if (_bootThread == null) {
            _bootThread = new BootThread(bootThreadHandler);
            isInitialized = true;
            if(_bootThreadWatcherList!=null) {
                for (BootThreadWatcher bootThreadWatcher : _bootThreadWatcherList) {
                    bootThreadWatcher.onInitialized(_bootThread);
                }
            }
        }
    }

}
