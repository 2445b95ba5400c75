/*
 * Holds one process-wide instance that owns the current user, the conversation and message sets,
 * the service connection and two lists of user-state listeners. It drives login, web
 * authorization, logout and shutdown by starting activities and notifying those listeners.
 * initialize builds the instance and must succeed before getInstance returns it; while the static
 * initialized flag is false, getInstance throws and getInstanceNoThrow returns null. setToLogin
 * makes a user current and creates its session, then checkLogin chooses between the login screen,
 * web authorization and the home screen, and onAuthorizedFromWeb feeds back into checkLogin.
 * Logout and cleanup destroy the session and install the empty user as current, while the nested
 * SessionGuard uses static lists to decide whether an activity may keep running when the manager
 * is missing or the session is invalid.
 */
package pl.torvavik.projects.android.datezone.usermgm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.IBaseActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.refs.WeakStateRef;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.monitoring.RemoteUserSession;
import pl.torvavik.os.android.crash.InformHandler;
import pl.torvavik.os.android.firebase.IFirebaseApp;
import pl.torvavik.os.client.ConversationSet2;
import pl.torvavik.os.client.MessageSet2;
import pl.torvavik.os.client.PasswordStorage2;
import pl.torvavik.os.client.RemoteUserSession2;
import pl.torvavik.os.client.ServicesConnection;
import pl.torvavik.os.client.Session;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.SettingsProvider;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.UserStateMarker;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.location.FavoritesManager;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.activities.BootActivity;
import pl.torvavik.projects.android.common.activities.RegistrationVerifyMainViewActivity;
import pl.torvavik.projects.android.common.activities.VerifyMainViewActivity;
import pl.torvavik.projects.android.datezone.dao.ConversationSet;
import pl.torvavik.projects.android.datezone.dao.MessageSet;
import pl.torvavik.projects.android.datezone.dao.UserSet;
import pl.torvavik.projects.android.datezone.dao.basic.ILock;
import pl.torvavik.projects.android.datezone.dao.usr.Activation;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.gui.registration.RegistrationActivityMainView;
import pl.torvavik.projects.android.datezone.services.ServiceController;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionUserEvents;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionUserEvents.ComponentUserListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionUserEvents.UserStateListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.TargetedMessageHandler;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ComponentManager;
import pl.torvavik.projects.android.datezone.uncleaned.utils.VersionLogUtils;

/**
 * Singleton managing the current user session, its DAO sets and user state observers.
 *
 * User state codes passed to observers: -1 logged out, 1 logged in, 2 paused, 3 resumed, 4 entered, 5 left.
 */
public class SessionManager implements SessionManager2<User2,AppConfig,PasswordStorage2>,SettingsProvider
{

    /**
     * Backs the four lock methods below. Callers must pair every lockForWrite or lockForRead with
     * its release on the same thread, because ReentrantReadWriteLock throws
     * IllegalMonitorStateException when a thread releases a lock it does not hold.
     */
    private final ReentrantReadWriteLock _smLock = new ReentrantReadWriteLock();
    /**
     * Flag telling if the user has to authorize again on the web
     */
    private boolean _isAuthorizationRequired = true;

    /**
     * Blocks until no other thread holds either the read or the write lock. The lock is reentrant,
     * so the owning thread may call this again, but each call then needs its own releaseWriteLock.
     */
    public void lockForWrite()
    {
        _smLock.writeLock().lock();
    }

    /**
     * Decrements the write hold count of the calling thread; the lock becomes free to others only
     * after the last matching release.
     */
    public void releaseWriteLock()
    {
        _smLock.writeLock().unlock();
    }

    /**
     * Shared lock: any number of threads may hold it together, but it waits while another thread
     * holds the write lock.
     */
    @Override
    public void lockForRead()
    {
        _smLock.readLock().lock();
    }

    /**
     * Must be called once per lockForRead on the same thread.
     */
    @Override
    public void releaseReadLock()
    {
        _smLock.readLock().unlock();
    }
    /**
     * object caching observers for user state change;
     */
    private List<WeakStateRef<UserStateListener>> _userStateCallerList;
    /**
     * object caching observers for user state change with callerComponent;
     */
    private List<WeakStateRef<ComponentUserListener>> _userStateCallerListWithComponent;

    /**
     * All state of the guard is static; the single instance held by sessionGuardian exists because
     * guardOnSettings is an instance method. Objects in the non-guarded list pass when the manager
     * is missing, objects in the non-guarded-session list skip the session check, and activities
     * the guard finishes are remembered so later checks report them as pending finishing.
     */
    public static class SessionGuard {

        /**
         * Global restart switch read by onGuardedIllegalState; it starts as true through
         * initialize and is set back to true whenever clean runs.
         */
        private static boolean _allowRestart;

        /**
         * A restart needs this to be true and also the restart argument of the calling check.
         */
        public static boolean isAllowingRestart()
        {
            return _allowRestart;
        }

        /**
         * Setting this to false stops onGuardedIllegalState from calling startBoot, while
         * finishing the activity still happens.
         */
        public static void setAllowRestart(boolean allowRestart)
        {
            _allowRestart = allowRestart;
        }

        /**
         * Activities finished by the guard. Weak references let finished activities be garbage
         * collected; cleared entries stay in the list and are skipped during searches until
         * initialize replaces the list.
         */
        private static List<WeakReference<Activity>> _finishingActivityWeakReferences;
        /**
         * Objects registered through setDontGuardSession; isSessionValid lets them pass without
         * asking for the current user's session.
         */
        private static List<WeakReference<IActivityGuarded>> _nonGuardedSessionObjectsList;
        /**
         * Objects registered through setDontGuard; checkAccessAllowed lets them pass even when the
         * session manager is not initialized.
         */
        private static List<WeakReference<IActivityGuarded>> _nonGuardedObjectsList;

        public interface IActivityGuarded extends IBaseActivity, UserStateMarker
        {

        }

        public interface IExtendedSettingsGuarded extends SettingsProvider
        {

        }

        /**
         * Runs once when the class loads, so the three lists exist before any static check reads
         * them.
         */
        static
        {
            initialize();
        }

        /**
         * Creates fresh lists, so any reference to the old lists held elsewhere stops seeing later
         * registrations.
         */
        private static void initialize()
        {
            _finishingActivityWeakReferences = new ArrayList<>();
            _nonGuardedSessionObjectsList = new ArrayList<>();
            _nonGuardedObjectsList = new ArrayList<>();
            _allowRestart = true;
        }

        /**
         * Drops every registration made with setDontGuard and setDontGuardSession, forgets every
         * remembered finishing activity and turns restart back on.
         */
        public void clean(SessionManager sessionManager)
        {
            initialize();
        }

        private SessionGuard()
        {
        }


        /**
         * No session check and no restart: a denied object is finished but the app is not
         * restarted.
         */
        public static boolean checkAccessAllowedNoCheckSessionNoRestart(IActivityGuarded IActivityGuarded)
        {
            return checkAccessAllowed(IActivityGuarded, false, false);
        }

        /**
         * No session check, restart allowed: this is the variant guardExceptSession uses.
         */
        public static boolean checkAccessAllowedNoCheckSessionRestart(IActivityGuarded IActivityGuarded)
        {
            return checkAccessAllowed(IActivityGuarded, false, true);
        }

        /**
         * Both the session check and the restart are requested.
         */
        protected static boolean checkAccessAllowedCheckSessionRestart(IActivityGuarded IActivityGuarded)
        {
            return checkAccessAllowed(IActivityGuarded, true, true);
        }

        /**
         * checks if session manager is initialized and optionally if the session is valid;
         * when not initialized, access is allowed only for non guarded objects
         */
        private static <G extends IActivityGuarded> boolean checkAccessAllowed(G guarded, boolean checkHasSession, boolean restart)
        {
            // Worked cases: with checkHasSession false an initialized manager always yields true;
            // with checkHasSession true and hasSession false the result is false but nothing is
            // finished, since only the catch branch calls onGuardedIllegalState.
            boolean isAllowed;
            SessionManager2 sessionManager;
            try
            {
                // getInstance throws IllegalStateException while not initialized, and
                // isSessionValid can throw the same type through getCurrentUser when there is no
                // current user, so both cases land in the catch branch.
                sessionManager = SessionManager.getInstance();
                // Evaluates to false only when a session check was requested and the session is
                // not valid; a non-guarded-session object passes here without getCurrentUser being
                // called.
                isAllowed = !(checkHasSession && !isSessionValid(guarded, sessionManager));
            } catch (IllegalStateException ise)
            {
                // When the manager is unusable, only membership in the non-guarded list allows
                // access; that same value is passed on so non-guarded objects are merely logged
                // while the others are shut down.
                isAllowed = isNonGuardedObject(guarded);
                onGuardedIllegalState(guarded, restart, ise, isAllowed);
            }
            return isAllowed;
        }


        /**
         * method checks if {@link SettingsProvider#getSettings()} of guarded object is not null
         * if allow == true missing settings are only logged, otherwise guarded object is processed as illegal state
         * @param guarded - guarded object
         * @param restart - should restart
         * @param allow - only log missing settings
         * @return flag
         */
        private  <ES extends SettingsProvider> boolean guardOnSettings(ES guarded,boolean restart, boolean allow)
        {
            // Returns true only when the guarded object is non-null and returns non-null settings;
            // both failure paths return false, and allow only decides whether the object is also
            // finished.
            boolean isAllowed;
            AppConfig settings;
            try
            {
                // A null guarded object is treated exactly like an object without settings.
                settings = guarded != null ? guarded.getSettings() : null;
                if(settings == null)
                {
                    // Throwing here routes missing settings into the same catch branch as an
                    // IllegalStateException raised inside getSettings, so both get the same
                    // handling.
                    throw new IllegalStateException(SessionManager.class.getSimpleName() + ":guardOnSettings(ES guarded," + allow + ") not allowed null settings");
                }
                isAllowed = true;
            } catch (IllegalStateException ise)
            {
                String m = SessionManager.class.getSimpleName()+":guardOnSettings(ES guarded,"+allow+"from {} caught exception {}";
                // With allow true the failure is logged with the name of the method three frames
                // up the stack; with allow false it goes to onGuardedIllegalState with
                // nonGuardedObject false, which runs the shutdown path.
                if(allow){
                    getLogger().error(m ,StackTraceInfo.getInvoking3NdMethodName(),ise.getMessage());
                } else
                {
                    onGuardedIllegalState(guarded,restart,ise,allow);
                }
                isAllowed = false;
            }
            return isAllowed;
        }

        /**
         * finishes guarded activity and optionally restarts app when object is guarded
         */
        private static <G extends UserStateMarker> void onGuardedIllegalState(G guarded, boolean restart, IllegalStateException ise, boolean nonGuardedObject)
        {
            // The two trace lines record why the shutdown path was entered before any activity is
            // touched.
            getLogger().trace("{}:onGuardedIllegalState(G,boolean," +
                            "IllegalStateException,boolean)"
                            + " processing due to {}",
                    SessionGuard.class.getSimpleName(),
                    ise.getMessage());
            getLogger().trace("{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) checking is object guarded...",
                    SessionGuard.class.getSimpleName());
            // nonGuardedObject true means the caller decided access is allowed, so nothing is
            // finished and only a trace is written.
            if (!nonGuardedObject)
            {
                getLogger().error("{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) object guarded so processing shutdown...",
                        SessionGuard.class.getSimpleName());
                // Only IActivityGuarded objects expose an activity to finish; a plain
                // SettingsProvider that reaches this point is logged and otherwise left alone.
                if (guarded != null && IActivityGuarded.class.isAssignableFrom(guarded.getClass()))
                {
                    IActivityGuarded iActivityGuarded = (IActivityGuarded) guarded;


                    // The activity obtained here is used for the restart, for the weak record and
                    // for finish.
                    Activity guardedActivity = iActivityGuarded.getActivity(); // temp GuardedActivity instance

                    getLogger().error("{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) processing activity finish()...",
                            SessionGuard.class.getSimpleName());


                    getLogger().trace("{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) checking if restart is allowed and requested...",
                            SessionGuard.class.getSimpleName());
                    // The restart requires both the caller's restart flag and the global switch;
                    // checkPendingFinishing passes false, so checks made from there do not restart
                    // the app.
                    if (restart && isAllowingRestart())
                    {
                        getLogger().error(" {}:onGuardedIllegalState(G,boolean," +
                                        "IllegalStateException,boolean) calling startBoot on from {} !!!",
                                SessionGuard.class.getSimpleName(),
                                guardedActivity.toString());

                        // The boot restart is started from the guarded activity's context before
                        // that activity is finished.
                        startBoot(guardedActivity);

                    }
                    // A weak reference so that remembering the activity does not keep it in memory
                    // after it is destroyed.
                    WeakReference<Activity> finishingActivityWeakReference = new WeakReference<>(guardedActivity);

                    getLogger().trace("{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) storing {} weak ref() ",
                            SessionGuard.class.getSimpleName(),
                            guardedActivity.toString());

                    // The activity is recorded even when it is already finishing, so
                    // checkPendingFinishing reports it from now on.
                    _finishingActivityWeakReferences.add(finishingActivityWeakReference);

                    // finish is skipped for an activity that is already finishing, so a repeated
                    // guard failure does not call it twice.
                    if (!guardedActivity.isFinishing())
                    {
                        getLogger().trace("{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) calling finish() for {} ... ",
                                SessionGuard.class.getSimpleName(),
                                guardedActivity.toString());
                        guardedActivity.finish();
                    }
                }
                getLogger().trace("{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) finished !!!",
                        SessionGuard.class.getSimpleName());
            } else
            {
                getLogger().trace("{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) object not guarded so skipping shutdown...",
                        SessionGuard.class.getSimpleName());
            }
        }

        /**
         * checks if session is allready created for this user
         */
        private static boolean isSessionValid(IActivityGuarded IActivityGuarded, SessionManager2 sessionManager)
        {
            // Short-circuits: objects registered with setDontGuardSession pass without calling
            // getCurrentUser, so they pass even when there is no current user to ask.
            return isNonGuardedSessionObject(IActivityGuarded) ||
                    sessionManager
                            .getCurrentUser()
                            .getSession()
                            .hasSession();
        }

        /**
         * checks only if object is pending finishing but not if user session is running (valid)
         */
        protected static <G extends IActivityGuarded> boolean checkOnlyPendingFinishing(G GuardedObj)
        {
            // With check false the second half of checkPendingFinishing is skipped, so only the
            // finishing list is consulted.
            return checkPendingFinishing(GuardedObj, false, false);
        }

        /**
         * checks if activity of object is finishing, or when check is requested, if access is not allowed
         */
        protected static <G extends IActivityGuarded> boolean checkPendingFinishing(G Obj, boolean check, boolean checkHasSession)
        {
            // The type test holds for any non-null argument, since G already extends
            // IActivityGuarded; in effect it is a null check.
            if (Obj != null && IActivityGuarded.class.isAssignableFrom(Obj.getClass()))
            {
                G iActivityGuarded = Obj;
                // Linear scan of the finishing list, comparing each live activity with equals
                // against the object's current activity.
                for (WeakReference<Activity> faRef : _finishingActivityWeakReferences)
                {
                    if (faRef != null)
                    {
                        Activity finishingActivity = faRef.get();
                        if (finishingActivity != null)
                        {
                            if (finishingActivity.equals(iActivityGuarded.getActivity()))
                            {
                                // Once a match is found the access check below is skipped
                                // entirely.
                                return true;
                            }
                        }
                    }
                }
            }
            // Worked case: with check true and the manager not initialized, checkAccessAllowed
            // finishes the activity of a guarded object without a restart and returns false, so
            // this returns true; with check false the result is false.
            return check && !checkAccessAllowed(Obj, checkHasSession, false);
        }

        /**
         * restart
         */
        protected static void startBoot(Context context)
        {
            // The guard restarts the app through the same path as the outer class, so that
            // method's caller logging applies here too.
            SessionManager.restartViaInstrumentation(context);
        }

        /**
         * dont check session os activity
         */
        protected static <N extends IActivityGuarded> void setDontGuard(N obj)
        {
            // Appends without checking for duplicates; registering the same object twice leaves
            // two entries, and each unSetDontGuard call removes one of them.
            _nonGuardedObjectsList.add(new WeakReference<>(obj));
        }

        /**
         * unset dont check session os activity
         */
        protected static <N extends IActivityGuarded> boolean unSetDontGuard(N obj)
        {
            // Looks up the exact stored reference so that the removal below targets that entry.
            WeakReference<N> nonguardedObjectRef = getNonGuardedObjectRef(obj);
            // WeakReference does not override equals, so ArrayList.remove deletes exactly the
            // entry that was found; an object that was never registered yields false.
            return nonguardedObjectRef != null ? _nonGuardedObjectsList.remove(nonguardedObjectRef) : false;
        }

        /**
         * don't check for session of activity
         */
        protected static <N extends IActivityGuarded> void setDontGuardSession(N obj)
        {
            // Same duplicate behaviour as setDontGuard, but on the session list.
            _nonGuardedSessionObjectsList.add(new WeakReference<>(obj));
        }

        /**
         * unset dont check for session of activity
         */
        protected static <N extends IActivityGuarded> boolean unSetDontGuardSession(N obj)
        {
            // Removes the first matching entry only, mirroring unSetDontGuard.
            WeakReference<N> nonguardedObjectRef = getNonGuardedSessionObjectRef(obj);
            return nonguardedObjectRef != null ? _nonGuardedSessionObjectsList.remove(nonguardedObjectRef) : false;
        }

        /**
         * check if object is in object set of non guarded session objects
         */
        protected static <N> WeakReference<N> getNonGuardedSessionObjectRef(N toCheck)
        {
            // Holds the list's monitor while scanning and returns the first live entry whose
            // referent equals the argument; cleared references are skipped, not removed.
            synchronized (_nonGuardedSessionObjectsList)
            {
                WeakReference<IActivityGuarded> weakRef;
                for (Iterator<WeakReference<IActivityGuarded>> iterator = _nonGuardedSessionObjectsList.iterator();
                     iterator.hasNext(); )
                {
                    weakRef = iterator.next();
                    IActivityGuarded o = weakRef.get();
                    if (o != null && o.equals(toCheck))
                    {
                        // The cast is unchecked; callers use the result only for a null test or
                        // for removal from the list.
                        return (WeakReference<N>) weakRef;
                    }
                }
                // Falls through to null when no live entry matches, including when the list is
                // empty.
                weakRef = null;
                return (WeakReference<N>) weakRef;
            }
        }

        /**
         * check if object is in object set of non guarded objects
         */
        protected static <N> WeakReference<N> getNonGuardedObjectRef(N toCheck)
        {
            // Same search as above, over the list filled by setDontGuard.
            synchronized (_nonGuardedObjectsList)
            {
                WeakReference<IActivityGuarded> weakRef;
                for (Iterator<WeakReference<IActivityGuarded>> iterator = _nonGuardedObjectsList.iterator();
                     iterator.hasNext(); )
                {
                    weakRef = iterator.next();
                    IActivityGuarded o = weakRef.get();
                    if (o != null && o.equals(toCheck))
                    {
                        return (WeakReference<N>) weakRef;
                    }
                }
                weakRef = null;
                return (WeakReference<N>) weakRef;
            }
        }

        /**
         * check if object equals object in list
         */
        protected static <N> boolean isNonGuardedSessionObject(N toCheck)
        {
            // Presence test only; the reference found is discarded.
            WeakReference<N> nonguardedObjectRef = getNonGuardedSessionObjectRef(toCheck);
            return nonguardedObjectRef != null;
        }

        /**
         * check if object equals object in list
         */
        protected static <N> boolean isNonGuardedObject(N toCheck)
        {
            // Used by checkAccessAllowed to decide access when the manager is unusable.
            WeakReference<N> nonguardedObjectRef = getNonGuardedObjectRef(toCheck);
            return nonguardedObjectRef != null;
        }
    }

    /**
     * instance of this class
     */
    private static volatile SessionManager _sessionManagerInstance;

    /**
     * The one SessionGuard instance; the static guardOnSettings below reaches the guard's instance
     * method through it.
     */
    private static SessionGuard sessionGuardian = new SessionGuard();
    /**
     * flag for static instance
     */
    private static volatile boolean isInitialized = false;


    /**
     * The StackTraceInfo calls run once, during static initialization, so the class names in the
     * text are those seen when this class was loaded.
     */
    private static StringBuilder messageBuilder = new StringBuilder()
            .append("Fatal exception in: ")
            .append(StackTraceInfo.getInvokingClassName())
            .append(ByteSymbols.SPACE_STRING)
            .append(StackTraceInfo.getCurrentClassName());

    /**
     * Appending mutates messageBuilder itself, so after this initializer message and
     * messageBuilder.toString() hold the same full text; initialize throws with the latter.
     */
    private static String message = messageBuilder
            .append(" is not initialized, call initialize(..) method first.")
            .toString();

    /**
     * Root binder
     */
    @Nullable
    private IBinder _rootBinder;
    /**
     * Application settings
     */
    private AppConfig _settings;

    /**
     * password storage
     */
    private PasswordStorage2 _passwordStorage;

    /**
     * object to handle informs
     */
    private InformHandler _serviceInformHandler;

    /**
     * object to handle connection to services
     */
    private ServicesConnection _sessionManagerServicesConnection;

    /**
     * Weak reference to context of boot activity
     */
    private WeakReference<Context> _bootActivityContextWeakRef;

    /**
     * firebase app instances authorizing current user
     */
    IFirebaseApp _iFirebaseApp;

    /**
     * DAO: User dao
     */
    private IUserSet _userSet;
    /**
     * DAO: conversation dao
     */
    private ConversationSet2 _conversationSet;
    /**
     * DAO: message dao
     */
    private MessageSet2 _messageSet;
    /**
     * remote user session
     */
    private RemoteUserSession2 _remoteUserSession;

    /**
     * Stores the settings and password storage, then asks UserSet to build the user set through a
     * callback.
     */
    private SessionManager(AppConfig settings, PasswordStorage2 passwordStorage)
    {
        this._settings = settings;
        _passwordStorage = passwordStorage;
        // The callback first attaches the set so that getUserSet returns it, then loads the user
        // list and the static users using the manager the set reports.
        UserSet.initialize(this, new IUserSet.OnUserSetInitialized()
        {
            @Override
            public void onNewSet(IUserSet userSet)
            {
                attachUserSet(userSet);
                SessionManager2 sessionManager = userSet.getSessionManager();
                userSet.initializeUserList(sessionManager);// user initialisation process
                userSet.initializeStaticUsers(sessionManager);  // user initialisation process
            }
        });
    }

    /**
     * Throws, so an instance can only come from the two-argument constructor that initialize
     * calls.
     */
    private SessionManager() throws InstantiationException
    {
        throw new InstantiationException("Cant use this constructor");
    }

    /**
     * Set this object to use as internal reference after call on {@link #getInstance()}
     *
     * @return true when success
     */
    private synchronized boolean ensureProperStart(Context context)
    {
        // Both a password storage and a context are required; otherwise this returns false,
        // nothing is created and the listener lists stay null.
        if (_passwordStorage != null && context != null)
        {
            // The steps run in this order: DAO sets, listener lists, required components, inform
            // handler with service connection, and last the remote user session built on this
            // instance.
            initializeDAO(true);
            // The listener lists are created here; before this, registration methods add nothing
            // and notifications only log an error.
            _userStateCallerList = new ArrayList<>();
            _userStateCallerListWithComponent = new ArrayList<>();
            ensureRequiredComponentsStarted(context, getSettings());
            initializeSIHandSMSC();
            // Replaces any earlier remote session object; invalidateRemoteUserSession later sets
            // this field to null.
            _remoteUserSession = new RemoteUserSession(this);
            return true;
        }
        return false;
    }

    /**
     * initialize dao objects
     */
    private void initializeDAO(boolean destroy)
    {
        // Re-runs initialize for both sets and caches whatever getInstance returns afterwards;
        // destroySession calls this again after a logout.
        ConversationSet.initialize(this);
        _conversationSet = ConversationSet.getInstance();
        MessageSet.initialize(this);
        _messageSet = MessageSet.getInstance();
    }

    /**
     * start all components necessary for session manager;
     */
    private void ensureRequiredComponentsStarted(Context context, AppConfig settings)
    {
        // Delegates to ComponentManager with the same settings the manager holds.
        ComponentManager.start(context, settings);
    }

    /**
     * initialize informer handler and service main connection
     */
    private void initializeSIHandSMSC()
    {
        // The null checks make repeated calls keep the existing handler and connection; the
        // connection is built with this handler, so both share it.
        if (_serviceInformHandler == null)
        {
            _serviceInformHandler = new InformHandler();
        }
        if (_sessionManagerServicesConnection == null)
        {
            // Created with this manager, the inform handler and true as its third argument.
            _sessionManagerServicesConnection = new SessionManagerServicesConnection(this, _serviceInformHandler,true);
        }
    }

    /**
     * Methods allowed to pass routine checking if Session Manager is Initialized
     * if not throws IllegalStateException
     * @return {@link SessionManager2}
     * @throws IllegalStateException when not initialized
     */
    public static synchronized SessionManager2 getInstance() throws IllegalStateException
    {
        // getInstanceNoThrow is called twice, and each call writes a trace line when tracing is
        // enabled.
        if (getInstanceNoThrow() == null)
        {
            // Throws the fixed text built in the static initializers.
            throw new IllegalStateException(message);
        }
        return getInstanceNoThrow();
    }

    /**
     * methods returns instance Or null if not initialized
     */
    public static synchronized SessionManager2 getInstanceNoThrow()
    {
        // The trace level is checked first, so the message is skipped when tracing is off.
        if (getLogger().isTraceEnabled())
        {
            getLogger().trace("Getting SessionManager instance...");
        }
        // The flag, not the field, decides: after cleanup clears the flag, the old instance
        // remains in the field but is not returned.
        return isInitialized ? _sessionManagerInstance : logNull();
    }


    /**
     * Returns null after tracing the not-initialized message, so it fits the conditional
     * expression above.
     */
    private static SessionManager2 logNull()
    {
        if (getLogger().isTraceEnabled())
        {
            getLogger().trace(message);
        }
        return null;
    }

    /**
     * Initialize object and return static SessionManager2 interface initialized with instance;
     *
     * @throws IllegalStateException when not initialized
     */
    public static synchronized SessionManager2 initialize(AppConfig settings, PasswordStorage2 passwordStorage)
            throws IllegalStateException
    {

        // Every call builds and stores a new instance, replacing any existing one, even when the
        // later checks fail.
        _sessionManagerInstance = new SessionManager(settings, passwordStorage);
        // settings is dereferenced here, so it must not be null.
        isInitialized = _sessionManagerInstance.ensureProperStart(settings.getContext());
        // Repeats the conditions ensureProperStart already required, so the flag is true only when
        // start-up ran.
        isInitialized = isInitialized && passwordStorage != null && settings.getContext() != null;
        if (!isInitialized)
        {
            // The failed instance stays in the field, but with the flag false getInstance keeps
            // throwing.
            throw new IllegalStateException(messageBuilder.toString());
        } // end if
        return _sessionManagerInstance;
    }

    /**
     * create for user session
     */
    private void createSession(User2 user, boolean requestNewSession)
    {
        // A null user is ignored and no session is created.
        if (user != null)
        {
            // Example: a user without login gets requiresWebParts false, no clean session request
            // and loggedIn true; a regular user with requestNewSession true gets true, true and
            // false.
            boolean isWithoutLogin = user.getBaseData().isWithoutLogin();
            Session session = user.getSession();
            // The session is initialized with this manager before any of its flags are set.
            session.initialize(this);
            session.setRequiresWebParts(!isWithoutLogin);
            session.requestCleanSession(!isWithoutLogin && requestNewSession);
            session.setLoggedIn(isWithoutLogin);
        }
    }
    /**
     * destroy for user session and set empty user as current
     */
    private void destroySession(AppConfig settings,User2 user)
    {
        // A null user or a null session skips the destroy step, but the reset steps after it still
        // run.
        if (user != null)
        {
            Session session = user.getSession();
            if (session != null)
            {
                session.destroy(this);
            }
        }
        // After the session is destroyed the DAO sets are re-initialized, preferences are cleaned
        // and finally the empty user becomes current.
        initializeDAO(false);
        if (settings != null)
        {
            settings.cleanupPreferences();
        }
        // setCurrentUser also marks the user being replaced as logged out and its web part as not
        // authorized, through tryCleanupUser.
        setCurrentUser(settings, getUserSet().getEmpty(), true);

    }

    @Override
    public ServicesConnection getSessionManagerServicesConnection()
    {
        // Can be null until ensureProperStart has run.
        return _sessionManagerServicesConnection;
    }

    /**
     * @return Root binder
     */
    @Nullable
    @Override
    public IBinder getRootBinder()
    {
        // Null until setBinder is called and again after cleanup.
        return _rootBinder;
    }

    @Override
    public void setBinder(IBinder binder)
    {
        // cleanup passes null here while tearing the manager down.
        this._rootBinder = binder;
    }

    /**
     * @return context from settings or null when no settings
     */
    @Override
    public Context getAppContext()
    {
        // Becomes null after cleanup, because cleanup sets the settings field to null.
        return _settings != null ? _settings.getContext() : null;
    }

    @Override
    public void setWeakBootActivityContext(Context context)
    {
        // A weak reference lets the boot activity be garbage collected even while the manager
        // holds on to it.
        _bootActivityContextWeakRef = new WeakReference<>(context);
    }

    /**
     * @return context of boot activity or null when not set or already collected
     */
    public Context getWeakBootActivityContext()
    {
        // Returns null both when no context was ever set and when the context has already been
        // collected.
        return _bootActivityContextWeakRef != null ? _bootActivityContextWeakRef.get() : null;
    }


    /**
     * @return application settings object
     */
    @Override
    public AppConfig getSettings()
    {
        return _settings;
    }

    /**
     * notifies observers that user was paused
     */
    @Override
    public void notifyUserPaused(ComponentName fromComponent, ComponentName byComponent)
    {
        getLogger().debug("{}:notifyUserPaused(ComponentName,ComponentName) called...",
                StackTraceInfo.getCurrentClassName());
        // Plain listeners and component listeners both get code 2; component listeners also
        // receive both components.
        notifyUserState(2);
        notifyUserStateWithComponent(2, fromComponent, byComponent);
        getLogger().debug("{}:notifyUserPaused(ComponentName,ComponentName) finished!",
                StackTraceInfo.getCurrentClassName());
    }

    @Override
    public void notifyUserResumed(ComponentName componentName)
    {
        getLogger().debug("{}:notifyUserResumed(ComponentName) called...",
                StackTraceInfo.getCurrentClassName());
        // Resume passes a null byComponent to component listeners.
        notifyUserState(3);
        notifyUserStateWithComponent(3, componentName, null);
        getLogger().debug("{}:notifyUserResumed(ComponentName) finished!",
                StackTraceInfo.getCurrentClassName());
    }

    @Override
    public void notifyUserEnter(ComponentName componentName)
    {
        getLogger().debug("{}:notifyUserResumed(ComponentName) called...",
                StackTraceInfo.getCurrentClassName());
        // reCallStateObservers has no case for code 4, so only component listeners react to enter.
        notifyUserState(4);
        notifyUserStateWithComponent(4, componentName, null);
        getLogger().debug("{}:notifyUserResumed(ComponentName) finished!",
                StackTraceInfo.getCurrentClassName());
    }

    @Override
    public void notifyUserLeave(ComponentName fromComponent, ComponentName byComponent)
    {
        getLogger().debug("{}:notifyUserPaused(ComponentName,ComponentName) called...",
                StackTraceInfo.getCurrentClassName());
        // Code 5 likewise reaches only component listeners, with both components passed on.
        notifyUserState(5);
        notifyUserStateWithComponent(5, fromComponent, byComponent);
        getLogger().debug("{}:notifyUserPaused(ComponentName,ComponentName) finished!",
                StackTraceInfo.getCurrentClassName());
    }

    protected void notifyUserState(int userNewState)
    {
        // getCurrentUser throws IllegalStateException when no current user is set, so every
        // notification needs one.
        reCallStateObservers(userNewState, getCurrentUser());
    }

    /**
     * notifies observers registered with components
     */
    protected void notifyUserStateWithComponent(int userNewState, ComponentName fromComponent, ComponentName byComponent)
    {
        // The current user is read at notification time, so listeners see whoever is current at
        // that moment.
        reCallStateObserversWithComponent(userNewState, getCurrentUser(), fromComponent, byComponent);
    }

    /**
     * attach user set to object
     */
    private void attachUserSet(IUserSet userSet)
    {
        // Called from the UserSet callback in the constructor.
        _userSet = userSet;
    }

    @Override
    public PasswordStorage2 getPasswordStorage()
    {
        return _passwordStorage;
    }

    /**
     * removes object from observing of current user;
     *
     * @param userStateChangedObserver - object(OnUserStateChanged) with override method performing operations
     *                                 on user state change;
     */
    public void removeUserStateChangedListener(UserStateListener userStateChangedObserver)
    {
        // Does nothing when the lists were never created or the argument is null.
        if (_userStateCallerList != null && userStateChangedObserver != null)
        {
            synchronized (_userStateCallerList)
            {
                List<WeakStateRef<UserStateListener>> objUserStateObsRefs = _userStateCallerList;
                Iterator<WeakStateRef<UserStateListener>> iterator = objUserStateObsRefs.iterator();
                // Matches are collected and removed after the loop so the iterator is not
                // invalidated; every entry whose listener equals the argument goes, for example
                // both entries of a listener registered twice.
                List<WeakStateRef<UserStateListener>> remove = new ArrayList<>();
                if (iterator != null)
                {
                    while (iterator.hasNext())
                    {
                        WeakStateRef<UserStateListener> userStateObserverReference = iterator.next();
                        if (userStateObserverReference != null)
                        {
                            SessionUserEvents.UserStateListener iOnUserStateChanged = userStateObserverReference.get();
                            if (iOnUserStateChanged != null && iOnUserStateChanged.equals(userStateChangedObserver))
                            {
                                remove.add(userStateObserverReference);
                            }
                        }
                    }
                }
                if (remove.size() > 0)
                {
                    // removeAll is done under the same lock that registration and notification
                    // take.
                    objUserStateObsRefs.removeAll(remove);
                }
            }
        }
    }

    /**
     * register object to observing of current user when not registered yet;
     *
     * @param userStateChangedObserver - object(OnUserStateChanged) with override method performing operations
     *                                 on user state change;
     */
    @Override
    public boolean registerStrongIfNotRegistered(UserStateListener userStateChangedObserver)
    {
        // strong: asWeak false, so the observer is kept
        return registerIfNotRegistered(userStateChangedObserver, false);
    }

    /**
     * register object to observing of current user when not registered yet;
     *
     * @param userStateChangedObserver - object(OnUserStateChanged) with override method performing operations
     *                                 on user state change;
     */
    public boolean registerIfNotRegistered(UserStateListener userStateChangedObserver, boolean asWeak)
    {
        // Returns true when the listener was already present, so false means it has just been
        // added.
        return queryRegister(userStateChangedObserver, true, asWeak);
    }

    /**
     * checks if object is registered and optionally registers it;
     *
     * @param userStateChangedObserver - object(OnUserStateChanged) with override method performing operations
     *                                 on user state change;
     * @return true when object was already registered
     */
    public boolean queryRegister(UserStateListener userStateChangedObserver, boolean registerIfNot, boolean asWeak)
    {
        // The result reflects the state before any registration; for example a new listener yields
        // false even though it is added on the next line.
        boolean isRegistered = getCallStateObservers(userStateChangedObserver) != null;
        if (!isRegistered && registerIfNot)
        {
            // Registration goes through the general method, so an object that also implements
            // ComponentUserListener is added to that list as well.
            registerUserStateChangedListener(userStateChangedObserver, asWeak);
        }
        return isRegistered;
    }

    @Override
    public boolean isRegisteredUserStateChangedListener(UserStateListener userStateChangedObserver)
    {
        // Pure query: registerIfNot is false, so nothing is added.
        return queryRegister(userStateChangedObserver, false, false);
    }

    /**
     * register object to observing of current user;
     *
     * @param userStateChangedObserver - object(OnUserStateChanged) with override method performing operations
     *                                 on user state change;
     * @return current user when logged in, otherwise null
     */
    @Override
    public User2 registerStrongUserStateChangedListener(SessionUserEvents.UserStates<User2> userStateChangedObserver)
    {
        // strong: asWeak false, so the observer is kept
        return registerUserStateChangedListener(userStateChangedObserver, false);
    }

    /**
     * register object to observing of current user;
     *
     * @param userStateChangedObserver - object(OnUserStateChanged) with override method performing operations
     *                                 on user state change;
     * @return current user when logged in, otherwise null
     */
    public User2 registerUserStateChangedListener(SessionUserEvents.UserStates<User2> userStateChangedObserver, boolean asWeak)
    {
        User2 currentUser = null;
        // objClass is used below to decide which of the two lists receive the listener.
        Class<? extends SessionUserEvents.UserStates> objClass = userStateChangedObserver != null ? userStateChangedObserver.getClass() : null;
        // An object implementing both listener interfaces ends up in both lists, each with its own
        // wrapper.
        if (SessionUserEvents.UserStateListener.class.isAssignableFrom(objClass))
        {
            SessionUserEvents.UserStateListener iOnUserStateChanged =
                    (UserStateListener) userStateChangedObserver;
            // When the lists are not yet created the listener is dropped silently, yet the current
            // user is still returned below.
            if (_userStateCallerList != null)
            {
                synchronized (_userStateCallerList)
                {
                    // The list lock is held only while adding.
                    _userStateCallerList.add(new WeakStateRef<>(iOnUserStateChanged, asWeak));
                }
            }
        }
        /*
         * add state observer with componentName
         */
        if (SessionUserEvents.ComponentUserListener.class.isAssignableFrom(objClass))
        {
            SessionUserEvents.ComponentUserListener iOnUserStateChanged =
                    (ComponentUserListener) userStateChangedObserver;
            if (_userStateCallerListWithComponent != null)
            {
                synchronized (_userStateCallerListWithComponent)
                {
                    // Component listeners are wrapped with the same asWeak choice as plain ones.
                    _userStateCallerListWithComponent.add(new WeakStateRef<>(iOnUserStateChanged, asWeak));
                }
            }
        }
        // Returns the current user only when it is logged in, otherwise null.
        return doSafeIsCurrentUserLoggedIn() ? getUserSet().getCurrent() : currentUser;
    }

    /**
     * checks if current user has a session and is logged in
     */
    public boolean doSafeIsCurrentUserLoggedIn()
    {
        // A null session counts as not logged in.
        return (getUserSet().getCurrent().getSession() != null && getUserSet().getCurrent().getSession().isLoggedIn());
    }

    /**
     * unregister object to observing of current user;
     *
     * @param userStateChangedObserver - object(OnUserStateChanged) with override method performing operations
     *                                 on user state change;
     */
    @Override
    public void unregisterUserStateChangedListener(UserStateListener userStateChangedObserver)
    {
        // Removes only from the plain list; component registrations of the same object stay in
        // place.
        removeUserStateChangedListener(userStateChangedObserver);
    }

    /**
     * stops calling a component listener on user state changes; every entry of it goes
     */
    @Override
    public void unregisterComponentUserListener(ComponentUserListener componentUserListener)
    {
        // This compares by identity (==), while removeUserStateChangedListener compares with
        // equals.
        if (_userStateCallerListWithComponent != null)
        {
            synchronized (_userStateCallerListWithComponent)
            {
                for (Iterator<WeakStateRef<ComponentUserListener>> iterator = _userStateCallerListWithComponent.iterator();
                     iterator.hasNext(); )
                {
                    WeakStateRef<ComponentUserListener> reference = iterator.next();
                    if (reference != null && reference.get() == componentUserListener)
                    {
                        // Iterator.remove is the form of removal that keeps the running loop
                        // valid.
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * notifies registered observers about user state
     */
    private void reCallStateObservers(int stateType, User2 selectedUser)
    {
        // When the list was never created, only an error is logged.
        if (_userStateCallerList != null)
        {
            // Callbacks run while this lock is held, over a copy of the list. A listener that
            // registers or unregisters from inside a callback changes only the list, not the copy
            // being iterated.
            synchronized (_userStateCallerList)
            {
                UserStateListener iOnUserStateChanged;
                WeakStateRef<UserStateListener> userStateObserverReference;
                for (Iterator<WeakStateRef<UserStateListener>> iterator = new ArrayList<>(_userStateCallerList).iterator();
                     iterator.hasNext(); )
                {
                    userStateObserverReference = iterator.next();
                    // Entries whose referent has been collected are skipped but stay in the list.
                    iOnUserStateChanged = userStateObserverReference != null ? userStateObserverReference.get() : null;
                    if (iOnUserStateChanged != null)
                    {
                        // Codes 4 and 5 and any other value have no case here, so plain listeners
                        // ignore them.
                        switch (stateType)
                        {
                            case 3:
                                iOnUserStateChanged.onUserResumed(selectedUser);
                                break;
                            case 2:
                                iOnUserStateChanged.onUserPaused(selectedUser);
                                break;
                            case 1:
                                // The logged-in callback is reached from onUserAuthorisedFromWeb.
                                iOnUserStateChanged.onUserLoggedIn(selectedUser);
                                break;
                            case -1:
                                // The log-out callback is reached from tryLogoutUser before the
                                // session is destroyed.
                                iOnUserStateChanged.onUserLogOut(selectedUser);
                                break;
                        }

                    }
                }
            }
        } else
        {
            // The error names this method so that notifications sent too early can be traced in
            // the log.
            getLogger().error("{}:reCallStateObservers(int, User) tried recall with not initialized state caller list!",
                    StackTraceInfo.getCurrentClassName());
        }
    }

    /**
     * for remote objects with entry of components;
     *
     * @param fromComponent - component from which state change comes
     * @param byComponent   - component that caused state change; {not necessary}
     */
    private void reCallStateObserversWithComponent(int stateType, User2 selectedUser,
                                                   ComponentName fromComponent, ComponentName byComponent)
    {
        if (_userStateCallerListWithComponent != null)
        {
            // This loop walks the live list while holding its lock, not a copy.
            synchronized (_userStateCallerListWithComponent)
            {
                ComponentUserListener iOnUserStateChanged;
                WeakStateRef<ComponentUserListener> userStateObserverReference;
                for (Iterator<WeakStateRef<ComponentUserListener>> iterator = _userStateCallerListWithComponent.iterator();
                     iterator.hasNext(); )
                {
                    userStateObserverReference = iterator.next();
                    iOnUserStateChanged = userStateObserverReference != null ? userStateObserverReference.get() : null;
                    if (iOnUserStateChanged != null)
                    {
                        // All six codes are handled here, so component listeners also receive
                        // enter and leave.
                        switch (stateType)
                        {
                            case 3:
                                iOnUserStateChanged.onUserResumed(selectedUser,
                                        fromComponent, byComponent);
                                break;
                            case 2:
                                iOnUserStateChanged.onUserPaused(selectedUser,
                                        fromComponent, byComponent);
                                break;
                            case 4:
                                iOnUserStateChanged.onUserEnter(selectedUser,
                                        fromComponent, byComponent);
                                break;
                            case 5:
                                iOnUserStateChanged.onUserLeave(selectedUser,
                                        fromComponent, byComponent);
                                break;
                            case 1:
                                iOnUserStateChanged.onUserLoggedIn(selectedUser,
                                        fromComponent, byComponent);
                                break;
                            case -1:
                                iOnUserStateChanged.onUserLogOut(selectedUser,
                                        fromComponent, byComponent);
                                break;
                        }
                    }
                }
            }
        } else
        {
            // Same error logging as for the plain list.
            getLogger().error("{}:reCallStateObserversWithComponent(int,User,ComponentName,ComponentName) tried recall with not initialized state caller list!",
                    StackTraceInfo.getCurrentClassName());
        }
    }

    /**
     * @return registered observer equal to given one or null
     */
    private UserStateListener getCallStateObservers(UserStateListener userStateChangedObserver)
    {
        // Searches a copy taken under the list lock, so the search itself does not hold it.
        List<WeakStateRef<UserStateListener>> objUserStateObsRefs = null;
        // When the list does not exist the method returns null, so queryRegister reports the
        // listener as not registered.
        if (_userStateCallerList != null)
        {
            synchronized (_userStateCallerList)
            {
                objUserStateObsRefs = new ArrayList<>(_userStateCallerList);
            }
        }
        if (objUserStateObsRefs != null)
        {
            for (Iterator<WeakStateRef<UserStateListener>> stateReferenceIterator
                    = objUserStateObsRefs.iterator(); stateReferenceIterator.hasNext(); )
            {
                WeakStateRef<UserStateListener> userStateObserverReference = stateReferenceIterator.next();
                // Collected entries are skipped.
                UserStateListener iOnUserStateChanged = userStateObserverReference != null ? userStateObserverReference.get() : null;
                if (iOnUserStateChanged != null && iOnUserStateChanged.equals(userStateChangedObserver))
                {
                    // Returns the registered instance, which may be a different object from the
                    // argument when equals is overridden.
                    return iOnUserStateChanged;
                }
            }
        }
        return null;
    }

    /**
     * @return true when default user is set
     */
    @Override
    public boolean isDefaultUserSet()
    {
        // Depends on the user set being attached; the constructor's callback is what sets it.
        return getUserSet().getDefault() != null;
    }

    /**
     * @return user set
     */
    @Override
    public IUserSet getUserSet()
    {
        return _userSet;
    }

    /**
     * conversation set;
     */
    @Override
    public ConversationSet2 getConversationSet()
    {
        return _conversationSet;
    }

    /**
     * message set
     */
    @Override
    public MessageSet2 getMessageSet()
    {
        return _messageSet;
    }

    /**
     * try to logout current user using application settings
     */
    @Override
    public boolean tryLogoutUser(int activityRegCode, boolean reLogin)
    {
        // Uses the settings held by the manager; after cleanup these are null.
        return tryLogoutUser(getSettings(),activityRegCode,reLogin);
    }


    /**
     * try to logout current user and allow to re login
     * @return true when user was logged out
     */
    @Override
    public boolean tryLogoutUser(AppConfig appConfig,int activityRegCode, boolean reLogin)
    {
        // Stays false when another thread holds the current user's write lock; nothing is changed
        // then.
        boolean done = false;
        Context context = appConfig.getContext();
        User2 selectedUser = getCurrentUser();
        // The current user's lock is checked so that logout does not run during a write by another
        // thread.
        ILock lock = selectedUser.getLock();
        // Proceeds when no thread holds the write lock or when the calling thread holds it itself.
        if (!lock.isLockedForWrite() || lock.isWriteLockedByCurrentThread())
        {
            // Plain listeners are told about the log-out before destroySession, so the user they
            // receive still has its session; component listeners are not notified here.
            reCallStateObservers(-1, selectedUser);
            // Recorded with the login of the user captured before the session is destroyed.
            appConfig
                    .getEventsInterface()
                    .sendAccountingEvent("Account-LoggedOut", selectedUser.getBaseData().getLogin());
            // After this the empty user is current.
            destroySession(appConfig,selectedUser);
            /*
             * next check login if logout
             */
            if (reLogin)
            {
                // checkLogin then examines the empty user that destroySession made current.
                checkLogin(appConfig, activityRegCode);
            } else
            {
                /*
                 * next perform shutdown if no reLogin request;
				 */
                shutdownNotService(context, false);
                // Services were stopped and unbound just before; the app-exit event still uses the
                // captured login.
                appConfig.getEventsInterface().sendAccountingEvent("Account-AppExit", selectedUser.getBaseData().getLogin());
            }
            done = true;
        }
        return done;
    }

    /**
     * Gets current user in SessionManager
     *
     * @return User that is current
     * @throws IllegalStateException when current user is not initialized
     */
    @Override
    @NonNull
    public User2 getCurrentUser()
            throws IllegalStateException
    {
        // Throws rather than returning null, so callers of getCurrentUser can dereference the
        // result directly.
        if (getUserSet().getCurrent() == null)
        {
            throw new IllegalStateException("User initialization(get) error in SessionManager - CURRENT not initialized");
        }
        return getUserSet().getCurrent();
    }

    /**
     * sets current user in user set, stores its login in settings and cleans up previous current user
     *
     * @throws IllegalStateException when user is null
     */
    private void setCurrentUser(AppConfig appConfig,User2 user, boolean pullOut)
    {
        if (user == null)
        {
            // A null user is rejected before any lock is taken.
            throw new IllegalStateException("User initialization(set) error in SessionManager - trying to set null User!");
        }
        IUserSet iUserSet = getUserSet();
        User2 tmpUser;
        // Lock order: first the incoming user, then the current one; both are held while the swap
        // happens.
        user.getLock().lockForWrite();
        // sets current user
        tmpUser = iUserSet.getCurrent();
        // The outgoing user's lock stays held until cleanup of that user has finished.
        iUserSet.getCurrent().getLock().lockForWrite();
        try
        {
            iUserSet.setCurrent(user);
            // Re-reads the user, so the lock released in the finally block belongs to the user
            // returned after setCurrent.
            user = getCurrentUser();
            IBaseData baseData = user.getBaseData();
            // Stores null as the login when the user has no base data.
            appConfig.setStoredUserLogin(baseData != null ? baseData.getLogin() : null);
            // Recomputed on every user change, so the flag follows the user that is now current.
            setAuthorizationRequired(user);
        } finally
        {
            // Released before cleanup of the previous user starts.
            user.getLock().releaseWriteLock();
            // try cleanup user in tmpUser
            try
            {
                // Cleanup failures are logged and not rethrown; the inner finally still releases
                // the previous user's lock.
                tryCleanupUser(tmpUser);
            } catch (Exception e)
            {
                getLogger().error("Cleanup tmpUser failed: {}",e.getMessage());
            } finally
            {
                tmpUser.getLock().releaseWriteLock();
            }
        }
    }

    /**
     * try cleanup user in tmpUser
     */
    private void tryCleanupUser(User2 tmpUser) throws Exception
    {
        // The previous user ends up with its session marked logged out and its web part not
        // authorized; null parts are skipped.
        Session tmpSession = tmpUser.getSession();
        if (tmpSession != null)
        {
            tmpSession.setLoggedIn(false);
        }

        WebSession tmpWeb = tmpUser.getUserWebPart();
        if (tmpWeb != null)
        {
            tmpWeb.authorize(false);
        }
    }

    /**
     * checks login of current user and starts login, web authorization or home activity
     */
    @Override
    public void checkLogin(int activityRegCode)
    {
        // Uses the manager's own settings.
        checkLogin(getSettings(),activityRegCode);
    }

    /**
     * starts login activity when user has no session, web authorization when session is not valid,
     * otherwise finishes login of authorised user
     */
    private void checkLogin(AppConfig appConfig,int activityRegCode)
    {
        Context context = appConfig != null ? appConfig.getContext() : null;
        User2 currentUser = getCurrentUser();
        // Three paths: no session starts LoginActivity; a session that is not valid goes to web
        // authorization; a valid session leads to onUserAuthorisedFromWeb.
        if (!currentUser.getSession().hasSession())
        {
            startLoginActivity(context, activityRegCode);
        } else
        {
            if (!currentUser.getSession().isLoggedIn())
            {
                // Web authorization below overwrites this mode with 1 or 2; it stays at 4 only
                // when the session is valid.
                currentUser.getUserWebPart().setLoginMode(4);
            }
            if (!currentUser.getSession().isValid())
            {
                // Reached when the session exists but isValid is false.
                checkObsoleteWebAuthorization(context, activityRegCode, currentUser);
            } else
            {
                // Reached when the session exists and is valid, whatever its logged-in flag.
                onUserAuthorisedFromWeb(appConfig, currentUser,activityRegCode);
            }
        }
    }

    /**
     * reads activation and favorites of user, starts home activity and notifies about login
     */
    private void onUserAuthorisedFromWeb(AppConfig settings, User2 currentUser, int activityRegCode)
    {
        // The context of the passed settings is used for the favorites import.
        Context appContext = settings.getContext();
        try
        {
            // New users skip reading activation; an InstantiationException from the read is
            // treated as missing activation and only traced.
            if(!currentUser.getBaseData().isNew())
            {
                currentUser.getActivation().readActivation(this);
            }
        } catch (InstantiationException e)
        {
            getLogger().trace("Didn't found user activation!");
            if (getLogger().isTraceEnabled())
            {
                getLogger().trace(e.getMessage());
            }

        }
        // A null favorites manager skips the import; an import failure is printed and traced, and
        // login continues.
        FavoritesManager favorites = currentUser.getProfile().getFavorites();
        if (favorites != null)
        {
            try
            {
                favorites.importFromFavoritesDirFile(appContext,currentUser);
            } catch (InstantiationException e)
            {
                e.printStackTrace();
                getLogger().trace("Didn't found user favorites!");
                if (getLogger().isTraceEnabled())
                {
                    getLogger().trace(e.getMessage());
                }
            }
        }
        // The home activity starts before the Firebase authorization, the accounting event and the
        // logged-in notification.
        startHomeActivity();
        if (_iFirebaseApp != null)
        {
            // Both the "default" and the "user" Firebase entries authorize with this manager, but
            // only when the Firebase field is set.
            _iFirebaseApp.get("default").authUser(this);
            _iFirebaseApp.get("user").authUser(this);
        }
        // This event uses the manager's own settings, not the settings passed in.
        getSettings()
                .getEventsInterface()
        .sendAccountingEvent("Account-LoggedIn",currentUser.getBaseData().getLogin());
        // Code 1 reaches plain listeners only; component listeners are not called from here.
        reCallStateObservers(1, currentUser);
    }

    /**
     * on authorized from web
     */
    @Override
    public void onAuthorizedFromWeb(int activityRegCode,User2 authorizedUser)
    {
        // Uses the manager's own settings.
        onAuthorizedFromWeb(getSettings(), activityRegCode,authorizedUser);
    }

    /**
     * sets user logged in, updates user in user set and checks login
     */
    private void onAuthorizedFromWeb(AppConfig settings, int activityRegCode, User2 authorizedUser)
    {
        // Marked logged in first, so the checkLogin below sees a logged-in session; the path it
        // takes then depends on hasSession and isValid.
        authorizedUser.getSession().setLoggedIn(true);
        // The user set is updated before checkLogin reads the current user.
        authorizedUser.update(getUserSet());
        checkLogin(settings,activityRegCode);
    }

    /**
     * sets login mode of web part and starts authorization on web
     */
    private void checkObsoleteWebAuthorization(Context context, int activityRegCode, User2 currentUSer)
    {
        // Example: authorization not required and no clean session requested gives mode 2; a clean
        // session request or a missing session id gives mode 1; both then start AuthOnWebActivity.
        if (!isAuthorizationRequired() && !currentUSer.getSession().cleanSessionRequested())
        {
            currentUSer.getUserWebPart().setLoginMode(2);
            startAuthOnWeb(context, activityRegCode);
        } else
        {
            currentUSer.getUserWebPart().setLoginMode(1);
            startAuthOnWeb(context, activityRegCode);
        }
    }

    public boolean isAuthorizationRequired()
    {
        // True from construction until setCurrentUser first calls setAuthorizationRequired.
        return _isAuthorizationRequired;
    }

    /**
     * authorization is required when clean session was requested or user has no session id - PHPSESSID
     *
     * @param currentUSer - user to check
     */
    public void setAuthorizationRequired(User2 currentUSer)
    {
        // Example: a session id of null or "" makes authorization required; a non-empty id with no
        // clean session requested makes it not required.
        String phpsessidString = currentUSer.getUserWebPart().getPHPSESSID();
        _isAuthorizationRequired = currentUSer.getSession().cleanSessionRequested()
                || phpsessidString == null || phpsessidString.isEmpty();
    }


    @Override
    public void setToLogin(int activityRegCode, User2 selectedUser, boolean checkLogin, boolean requestNew)
    {
        setToLogin(getSettings(),activityRegCode,selectedUser,checkLogin,requestNew);
    }

    /**
     * sets user as current, creates its session and optionally checks login
     */
    private void setToLogin(AppConfig settings,int activityRegCode, User2 selectedUser, boolean checkLogin, boolean requestNew)
    {
        // setCurrentUser computes the authorization flag before createSession sets the
        // clean-session request, so the flag reflects the session as it was before createSession.
        setCurrentUser(settings, selectedUser, false);
        // The session is created on the user that was just made current.
        createSession(selectedUser, requestNew);
        settings
                .getEventsInterface()
                .sendAccountingEvent("LoginStarted", selectedUser.getBaseData().getLogin());
        // With checkLogin false the caller must call checkLogin later to move on.
        if (checkLogin)
        {
            checkLogin(settings, activityRegCode);
        }
    }

    /**
     * method sets user that has to login;
     */
    @Override
    public void setToLogin(int activityRegCode, User2 selectedUser)
    {
        // Shorthand form: checks login right away and does not request a new session.
        setToLogin(getSettings(),activityRegCode, selectedUser, true, false);
    }

    /**
     * starts login activity
     */
    private void startLoginActivity(Context context, int activityRegCode)
    {
        // A null context starts nothing; the same guard is used by every starter below.
        if (context != null)
        {
            // The intent comes from UtilsIntent with the registration code passed through.
            Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context, LoginActivity.class, activityRegCode);
            context.startActivity(intent);
        }
    }

    /**
     * starts authorization on web
     */
    private void startAuthOnWeb(Context context, int activityRegCode)
    {
        if (context != null)
        {
            // Starts the web authorization screen; checkObsoleteWebAuthorization sets the web
            // part's login mode before calling this.
            Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context, AuthOnWebActivity.class, activityRegCode);
            context.startActivity(intent);
        }
    }

    /**
     * starts registration activity without extras
     */
    @Override
    public void startRegistrationActivity(Context context, int activityRegCode)
    {
        startRegistrationActivity(context, activityRegCode,null);
    }
    /**
     * starts registration activity with given extras
     */
    @Override
    public void startRegistrationActivity(Context context, int activityRegCode,Bundle extras)
    {
        if (context != null)
        {
            final Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context,
                    RegistrationActivityMainView.class, activityRegCode);
            // Extras are copied into the intent only when given.
            if (extras != null)
            {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
    }
    /**
     * starts pre registration activity in main view of verify activity
     */
    @Override
    public void startPreRegistrationActivity(Context context, int activityRegCode)
    {
        if (context != null)
        {
            // Pre-registration goes through the verify main view for registration.
            Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context,
                    RegistrationVerifyMainViewActivity.class, activityRegCode);
            context.startActivity(intent);
        }
    }

    /**
     * starts main view of verify activity
     */
    @Override
    public void startVerifyActivity(Context context, int activityRegCode)
    {
        if (context != null)
        {
            // Starts the verify main view with the given registration code.
            Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context,
                    VerifyMainViewActivity.class, activityRegCode);
            context.startActivity(intent);
        }
    }

    @Override
    public void openSettings(Context context, int activityRegCode)
    {
        // The activity class comes from the settings, and no fragment or arguments are passed.
        openPreferenceActivityFragment(context,
                getSettings().getPreferenceActivityClassName(1),
                null,
                null,
                activityRegCode);
    }

    /**
     * opens preference activity, optionally showing given fragment with its arguments
     */
    @Override
    public <P extends PreferenceActivity,F extends PreferenceFragment> void openPreferenceActivityFragment(Context context,
                                                                                         Class<P> activityClass,
                                                                                         Class<F> fragmentClass,
                                                                          Bundle extraArgs,int activityRegCode)
    {
        if (context != null)
        {
            // Uses the auto-finish new-task intent, unlike the login starters.
            Intent activityIntent = UtilsIntent.getAutoFinishNewTaskIntent(context,activityClass, activityRegCode);
            // The fragment name and its arguments are added only when a fragment class is given;
            // extraArgs is ignored otherwise.
            if(fragmentClass != null)
            {
                activityIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentClass.getName());
                activityIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, extraArgs);
            }
            context.startActivity(activityIntent);
        }
    }

    /**
     * start home activity from app context
     */
    public void startHomeActivity()
    {
        // Uses the application context and the default home class, without reordering.
        startHomeActivity(getAppContext(),Classes.CLASS_HOME_ACTIVITY);
    }

    /**
     * start home activity with selected class
     * @param homeActivityClass - activityClass
     */
    public void startHomeActivity(Context context,Class homeActivityClass)
    {
       // Defaults reOrder to false.
       startHomeActivity(context,homeActivityClass,false);
    }

    /**
     * reOrder home activity in backStack or start each time from new activity with selected class
     * @param homeActivityClass - activityClass
     */
    public void startHomeActivity(Context context,Class homeActivityClass,boolean reOrder)
    {
        if (context != null)
        {
            // reOrder is handed to UtilsIntent.getHomeIntent, which builds the intent.
            Intent dzHomeIntent = UtilsIntent.getHomeIntent(homeActivityClass,context,reOrder);
            context.startActivity(dzHomeIntent);
        }
    }

    private void startMainActivity(Context context, int activityRegCode)
    {
        if (context != null)
        {
            // Starts the boot activity with the auto-finish new-task intent.
            Intent intent = UtilsIntent.getAutoFinishNewTaskIntent(context, BootActivity.class, activityRegCode);
            context.startActivity(intent);
        }
    }

    @Override
    public void cleanup(boolean gracefulExiting)
    {
        // The exiting flag is set before any work and is not cleared in this class, so a second
        // call does nothing, even when the first one failed part way.
        if (!isExiting())
        {
            _exiting = true;
            try
            {
                Context context = getAppContext();

                // Only unbinds here; services are not stopped, unlike a logout without re-login.
                shutdownNotService(context,true);

                // getCurrentUser can throw here; the finally block still clears the initialized
                // flag.
                User2 selectedUser = getCurrentUser();
                AppConfig settigs = getSettings();
                // Destroys the session and leaves the empty user current.
                destroySession(settigs,selectedUser);

                // Background processes are killed only on a graceful exit with a context
                // available.
                if (gracefulExiting && context != null)
                {
                    // kill background processes of this package
                    ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    String packageName = context.getPackageName();
                    // Applies to this app's own package name.
                    actvityManager.killBackgroundProcesses(packageName);
                }

                // Clears the root binder reference.
                setBinder(null);
                // requests to bee DeInitialized
                settigs.requestDeinitializedState();


                // From here on getSettings returns null and getAppContext returns null.
                this._settings = null;

            } finally
            {
                // Runs even when a step above throws, so getInstance throws afterwards.
                setDeInitialized();
            }

        }
    }

    /**
     * stops services unless only unbinding is requested,
     * then unbinds services connection without allowing reconnect
     */
    private void shutdownNotService(Context context, boolean justUnbind)
    {
        // With justUnbind false the services are stopped first through a new ServiceController.
        if(!justUnbind)
        {
            ServiceController sc = new ServiceController(context);
            sc.stopServices();
        }

        // A missing connection skips the unbind.
        ServicesConnection servicesConnection = getSessionManagerServicesConnection();
        if (servicesConnection != null)
        {
            // The reconnect flag is cleared before unbinding.
            servicesConnection.setAllowReconnect(false);
            servicesConnection.doUnbindServices(context);
        }
    }



    public static boolean restartViaInstrumentation(Context context)
    {
        // Logs the calling class and method, which helps trace unexpected restarts.
        getLogger()
                .warn("Restart app via instrumentation via SessionManager called from class: {} method: {}",
                        StackTraceInfo.getInvokingClassName(),
                        StackTraceInfo.getInvokingMethodName());
        // Returns whatever the restart helper reports.
        return ActivityManagerDefault.restartAppViaUInstrumentationAdLaunch(context);
    }


    public static SessionGuard getGuardian()
    {
        // Gives access to the guard instance that the instance-level guardOnSettings needs.
        return sessionGuardian;
    }

    public static boolean guardExceptSession(SessionGuard.IActivityGuarded iActivityGuarded)
    {
        getGuardian();
        // Inverted: true means access was denied, after the guard may have finished the activity
        // and requested a restart.
        return !SessionGuard.checkAccessAllowedNoCheckSessionRestart(iActivityGuarded);
    }

    public static <E extends SessionGuard.IActivityGuarded> SessionManager2 setDontGuardSession(E guarded)
    {
        getGuardian();
        SessionGuard.setDontGuardSession(guarded);
        // Returns null when the manager is not initialized, so registration works before
        // initialize.
        return getInstanceNoThrow();
    }

    public static <E extends SessionGuard.IActivityGuarded> SessionManager2 setDontGuard(E guarded)
    {
        getGuardian();
        SessionGuard.setDontGuard(guarded);
        // Same as above, for the list that lets access through when the manager is missing.
        return getInstanceNoThrow();
    }

    /**
     * allow no settings on SettingsProvider but log error
     */
    public static <ES extends SettingsProvider> boolean dontGuardOnSettings(ES guarded)
    {
        // restart false and allow true: missing settings are only logged, but the result is still
        // false.
        return guardOnSettings(guarded, false,true);
    }

    /**
     * checks settings on SettingsProvider, missing settings are processed as illegal state
     */
    public static <ES extends SettingsProvider> boolean guardNullOrIllegalSettings(ES guarded, boolean restart)
    {
        // allow false: missing settings go through the shutdown path, restarting when requested
        // and allowed.
        return guardOnSettings(guarded, restart,false);
    }

    /**
     * method checks if {@link SettingsProvider#getSettings()} of guarded object is not null
     * @param guarded - guarded object
     * @param restart - should restart
     * @param checkSettingsAllowed - only log missing settings
     * @return flag
     */
    public static  <ES extends SettingsProvider> boolean guardOnSettings(ES guarded,boolean restart,boolean checkSettingsAllowed)
    {
        // The third argument becomes the guard's allow flag.
        return getGuardian().guardOnSettings(guarded, restart,checkSettingsAllowed);
    }

    /**
     * OnMissingPermission
     */
    public void onMissingPermission(String[] permissions)
    {
        // First attempt: counter 0, delivered after 1000 milliseconds.
        sendMissingPermissions(permissions,1000L,0);
    }

    private void sendMissingPermissions(String[] permissions, long delay, int sent)
    {
        // Without an inform handler the notice is dropped.
        if(_serviceInformHandler!=null)
        {
            // Each attempt posts a fresh message built with the current attempt count.
            _serviceInformHandler.sendMessageDelayed
                    (getMessageMissingPermissions(permissions,sent),delay);
        }
    }

    /**
     * get message informing about missing permissions
     * @param permissions - missing permissions
     * @param sent - number of tries already done
     */
    private Message getMessageMissingPermissions(final String[] permissions, int sent)
    {
        // arg1 holds tries done, arg2 the maximum number of tries
        return Message.obtain(null,
                32,
                sent,
                5,
                new TargetedMessageHandler()
                {
                    // The message carries 32 as what, the attempt count in arg1, 5 as the maximum
                    // in arg2, and this handler as obj.
                    @Override
                    public Class getTarget()
                    {
                        // home activity to be resumed
                        return Classes.CLASS_HOME_ACTIVITY;
                    }

                    @Override
                    public boolean onUntargeted(Message from)
                    {
                        // Example: attempts run with counts 0 to 5; at count 5 the test 5 < 5
                        // fails, so at most six messages are posted, one second apart.
                        if(from.arg1 < from.arg2)
                        {
                            // retry after 1000 milis
                            sendMissingPermissions(permissions, 1000L, from.arg1 + 1);
                        }
                        // Returning false here in every case; resending, when done, happens
                        // through the call above.
                        return false;
                    }
                    @Override
                    public String onLinerShow(Liner view)
                    {
                        // init context from liner
                        Context context = view.getView().getContext();
                        // Permissions are mapped to string resource ids; a null result leaves the
                        // list text as the empty constant.
                        List<Integer> humanSet = UtilsPermissions.getHumanReadable(permissions);
                        String strPerms = ByteSymbols.EMPTY;
                        Resources res = context.getResources();
                        if(humanSet != null)
                        {
                            // ensure cleared duplicates
                            Iterator<Integer> iterator = ArraysManipulation.clearListFromDuplicateInteger(humanSet).iterator();
                            while(iterator.hasNext())
                            {
                                // Each id is read after duplicates have been removed by the
                                // ArraysManipulation helper.
                                int res64 = iterator.next();
                                // Ids of -1 have no readable name and are skipped.
                                if(res64!=-1)
                                {
                                    // Each name is preceded by SPACE_STRING and followed by
                                    // COMMA_STRING.
                                    strPerms = strPerms
                                            // space
                                            .concat(ByteSymbols.SPACE_STRING)
                                            // text
                                            .concat(res.getString(res64))
                                            // comma
                                            .concat(ByteSymbols.COMMA_STRING);
                                }
                            }
                            // The joined text goes through removeLastChar before it is inserted
                            // into the message.
                            strPerms = VersionLogUtils.removeLastChar(strPerms);
                        }
                        // ensure message
                        view.setText(res.getString(R.string.missing_permissions_short_message).replace(ByteSymbols.DOLLAR_STRING,strPerms));
                        // positive button text
                        return res.getString(R.string.OK);
                    }

                    @Override
                    public boolean onLinerClick(Liner liner)
                    {
                        // Returns false for any click on the liner.
                        return false;
                    }

                    @Override
                    public void onErrorFromHandler(MessageManager.DefaultMessage errorForSender)
                    {

                    }
                });
    }

    @Override
    public boolean isAppActivationAdvertPacketValid()
    {
        // Falls back to Activation.EMPTY_STANDARD when settings are null, for example after
        // cleanup, so the check still returns a result.
        return (getSettings()!=null ?
                getSettings().getApplicationSafe().getAppActivation():
                Activation.EMPTY_STANDARD).isValidAdvertPacket();
    }

    /**
     * method that cleans up remote user session
     */
    @Override
    public void invalidateRemoteUserSession(RemoteUserSession2 remoteUserSession)
    {
        // The argument is not compared: the field is cleared whichever session is passed.
        this._remoteUserSession = null;
    }
    /**
     * get current session manager remote session {@link RemoteUserSession2}
     * @return {@link RemoteUserSession2}
     */
    @Override
    public RemoteUserSession2 getRemoteUserSession()
    {
        // Null after invalidateRemoteUserSession, or when start-up did not complete.
        return _remoteUserSession;
    }

    /**
     * static for interface querying
     * @return the state of instance initialization
     */
    public static boolean getState()
    {
        // Reads the same static flag as isInitialized.
        return isInitialized;
    }

    /**
     * for external checking if is initialized
     */
    @Override
    public boolean isInitialized()
    {
        // Instance form of getState, for callers holding the interface.
        return isInitialized;
    }

    /**
     * marks session manager as initialized
     */
    protected void setInitialized()
    {
        // Sets the static flag, so it affects every caller of getInstance.
        isInitialized = true;
    }

    /**
     * marks session manager as not initialized
     */
    protected void setDeInitialized(){
        // After this getInstance throws until initialize runs again.
        isInitialized = false;
    }

    /**
     * exiting flag
     */
    private boolean _exiting;

    /**
     * 	@return flag indicating that exit process started
     */
    public boolean isExiting()
    {
        // True once cleanup has started.
        return _exiting;
    }

    /**
     * helper method for loggers instances;
     */
    private static Logger getLogger()
    {
        // Every log call in this class goes to the root logger.
        return RootLogger.get().getRootLogger();
    }

    /**
     * requests cleanup of instance and marks session manager as not initialized
     * @param fromInstrumentation - does nothing when false
     */
    public static void requestDeInitializedState(boolean fromInstrumentation)
    {
        // Does nothing at all when the argument is false.
        if(fromInstrumentation)
        {
            try
            {
                getLogger().info("Request to deInitializing Session Manager via instance...");
                // cleanup(false) is used, so background processes are not killed on this path.
                SessionManager2 sessionManager = getInstance();
                sessionManager.cleanup(false);
                getLogger().info("... request to deInitializing Session Manager via instance done!");
            }
            catch (IllegalStateException ise)
            {
                // A manager that was not initialized only produces an error log.
                getLogger().error(" ... deInitializing Session Manager via instance failed: {}",
                        ise.getMessage());
            }
            finally
            {
                // The flag is cleared whether cleanup succeeded, failed or was never reached.
                isInitialized = false;
            }
        }
    }
}
