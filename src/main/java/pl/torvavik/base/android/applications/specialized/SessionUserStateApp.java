/*
 * Extends CatcherApp with an app-wide list of lifecycle listeners and a SessionManager2 reference.
 * onCatcherAppStarted runs init, which creates the list and adds a BootThread watcher that stores
 * or clears the session manager as boot components report, then the subclass initializeApp, then
 * notifies listeners. The other lifecycle entry points map to integer states (1 started, 2
 * restarted, -1 closed, 3 logout) that callRegisteredWatchers dispatches to each live listener.
 * Listeners register directly or through the static helpers from any context, and registration
 * returns false until init has created the list.
 */
package pl.torvavik.base.android.applications.specialized;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.activities.RegistrableActivity;
import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.listener.EmptyComponentListener;
import pl.torvavik.base.common.annotations.Synchronous;
import pl.torvavik.base.common.refs.WeakStateRef;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.android.threads.BootThreadWatcher;
import pl.torvavik.os.android.threads.ComponentState;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.AppLifecycleListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.AppSessionListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionAwareListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.SessionDialogs;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Adds user session information staff / boot components to app
 */
@SuppressWarnings("unused")
public abstract class SessionUserStateApp extends CatcherApp implements SessionAwareListener {

    /**
     * Null until init runs. Each entry wraps a listener in a WeakStateRef with its weak flag;
     * cleared entries are skipped but stay in the list.
     */
    private List<WeakStateRef<AppLifecycleListener>> watchers;
    /**
     * Set when the boot thread reports the session manager initialized and cleared when it reports
     * it not valid; while null, onAppAttemptLogOut logs out without asking.
     */
    private SessionManager2 sessionManager;

    @Override
    public SessionManager2 getSessionManager() {
        return sessionManager;
    }

    @Override
    public final void setSessionManager(SessionManager2 sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Called after init with the debug flag and before listeners get the started state.
     */
    protected abstract void initializeApp(boolean debugMode);

    //region CATCHER APP AND USER SESSION APP

    @Override
    public final void onCatcherAppStarted(boolean inDebugMode) {
        // Order matters: init creates the listener list before initializeApp runs, so
        // registrations made in initializeApp succeed and receive the started call that follows.
        super.onCatcherAppStarted(inDebugMode);
        getLogger().info("Executing onCatcherAppStarted(boolean) from from SessionUserStateApp ...");
        initializeAppInternal(inDebugMode);
        onAppStarted(getApplicationContext());
    }

    private void initializeAppInternal(boolean inDebugMode) {
        init();
        initializeApp(inDebugMode);
    }

    /**
     * A restart does not rerun init or initializeApp; it only notifies listeners with state 2.
     */
    @Override
    public final void onCatcherAppReStarted(boolean inDebugMode) {
        super.onCatcherAppReStarted(inDebugMode);
        getLogger().info("Executing onCatcherAppReStarted(boolean) from from SessionUserStateApp ...");
        onAppReStarted(getApplicationContext());
    }

    /**
     * The list is created only when null, so a second call keeps existing registrations, but each
     * call adds another BootThread watcher.
     */
    private void init() {
        getLogger().info("... initializing in SessionUserStateApp ...");
        if (watchers == null) {
            synchronized (this) {
                watchers = new ArrayList<>();
            }
        }
        getLogger().info("... adding BootThreadWatcher to track BootThread state in SessionUserStateApp ...");
        // Once the boot thread is initialized, a component listener is attached to it to track the
        // session manager.
        BootThread.addInitializationWatcher(new BootThreadWatcher() {
            @Override
            public void onInitialized(final BootThread bootThread) {
                //user state boot app
                SessionUserStateApp.getLogger().info("... Boot thread created/initialized called  in SessionUserStateApp so adding BootThread Component watcher to track SessionManager  ...");
                bootThread.addOnBootComponentInitializedListener(new EmptyComponentListener() {

                    @Override
                    public void settingsInitialized(final AppConfig settings) {
                        super.settingsInitialized(settings);
                    }

                    @Override
                    public void sessionManagerInitialized(SessionManager2 sessionManager2) {
                        super.sessionManagerInitialized(sessionManager2);
                        SessionUserStateApp.getLogger().info("... SessionManager initialize called  in SessionUserStateApp so storing SessionManager reference fol later use ...");
                        SessionUserStateApp.this.setSessionManager(sessionManager2);
                    }

                    @Override
                    public void sessionManagerNotValid(SessionManager2 sessionManager2) {
                        super.sessionManagerNotValid(sessionManager2);
                        SessionUserStateApp.getLogger().info("... SessionManager invalid called in SessionUserStateApp so clearing SessionManager reference  ...");
                        SessionUserStateApp.this.setSessionManager(null);
                    }

                    @Override
                    public void onInvalidated(Integer[] components, int reasonFlags) {
                        super.onInvalidated(components, reasonFlags);
                        // Only an UNKNOWN invalidation reason re-adds this same listener to the
                        // boot thread; any other reason leaves it unregistered.
                        if (reasonFlags == ComponentState.InvalidationReason.UNKNOWN) {
                            SessionUserStateApp.getLogger().info("... adding to BootThread same observer in SessionUserStateApp to track  SessionManager state...");
                            bootThread.addOnBootComponentInitializedListener(this, false);
                        }
                    }
                }, false);
            }

            @Override
            public void onDeinitialized(BootThread self) {
                SessionUserStateApp.getLogger().info("... Boot thread deInitialized called in SessionUserStateApp ...");
            }
        });
    }

    @Override
    public final void onAppReStarted(Context context) {
        getLogger().info(" calling  onAppReStarted(Context) from SessionUserStateApp with app context ...");
        callRegisteredWatchers(context, 2);
    }

    @Override
    public final void onAppStarted(Context context) {
        getLogger().info(" calling  onAppStarted(Context) from SessionUserStateApp with app context ...");
        callRegisteredWatchers(context, 1);
    }

    /**
     * Listeners are notified before finishActivity, so they run while the activity is still open.
     */
    @Override
    public final void onAppClosed(Context context) {
        getLogger().info(" calling  onAppClosed(Context) from SessionUserStateApp with app context ...");
        callRegisteredWatchers(context, -1);

        finishActivity(context);
    }

    /**
     * Goes straight to onAppClosed, so listeners get state -1; state 21 is not sent.
     */
    @Override
    public final void onAppAttemptClose(Context context) {
        getLogger().info(" calling  onAppAttemptClose(Context) from SessionUserStateApp with app context ...");
        onAppClosed(context);
    }

    /**
     * A null session manager counts as a successful logout; if tryLogoutUser returns false a
     * warning dialog is shown and listeners are not told.
     */
    @Override
    public final void onAppAttemptLogOut(Context context) {
        getLogger().info(" calling  onAppAttemptLogout(Context) from SessionUserStateApp with app context ...");
        boolean r = sessionManager == null || sessionManager.tryLogoutUser(BaseInstrumentedApp.LOGOUT_CODE, true);
        if (!r) {
            SessionDialogs.warnAboutOperationsInProgress(context);
        } else {
            onAppLogout(context);
        }
    }

    @Override
    public final void onAppLogout(Context context) {
        getLogger().info(" calling  onAppLogout(Context) from SessionUserStateApp with app context ...");
        callRegisteredWatchers(context, 3);
    }

    /**
     * Disables the SessionGuard restart first. A RegistrableActivity closes its activities with
     * LOGOUT_CODE, another Activity calls finishAffinity on API 16 and above, and any other
     * context only has the restart flag changed.
     */
    protected void finishActivity(Context context) {
        SessionManager.SessionGuard.setAllowRestart(false);
        if (context != null && Activity.class.isAssignableFrom(context.getClass())) {
            if (RegistrableActivity.class.isAssignableFrom(context.getClass())) {
                RegistrableActivity to = (RegistrableActivity) context;
                to.closeAllSublimeActivities(true, BaseInstrumentedApp.LOGOUT_CODE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((Activity) context).finishAffinity();
                }
            }
        }
    }

    /**
     * Iterates over a copy, so a listener that registers or unregisters during dispatch on the
     * same thread (monitors are reentrant) does not hit ConcurrentModificationException; the
     * listener calls still run while holding the lock.
     */
    @Synchronous
    private void callRegisteredWatchers(Context context, int state) {
        getLogger().info("Calling registered watchers on ap state {} from from SessionUserStateApp ...", state);
        if (watchers != null) {
            synchronized (watchers) {
                List<WeakStateRef<AppLifecycleListener>> list = new ArrayList<>(watchers);
                for (WeakStateRef<AppLifecycleListener> refw : list
                        ) {
                    final AppLifecycleListener ref = refw.get();
                    if (ref != null) {
                        switch (state) {
                            case 2:
                                ref.onAppReStarted(context);
                                break;
                            case 1:
                                ref.onAppStarted(context);
                                break;
                            case -1:
                                ref.onAppClosed(context);
                                break;
                            case 3:
                                // States 3, 21 and 31 reach only AppSessionListener
                                // implementations; an unknown state does nothing. No caller in
                                // this class passes 21 or 31.
                                if (AppSessionListener.class.isAssignableFrom(ref.getClass())) {
                                    ((AppSessionListener) ref).onAppLogout(context);
                                }
                                break;
                            case 21:
                                if (AppSessionListener.class.isAssignableFrom(ref.getClass())) {
                                    ((AppSessionListener) ref).onAppAttemptClose(context);
                                }
                                break;
                            case 31:
                                if (AppSessionListener.class.isAssignableFrom(ref.getClass())) {
                                    ((AppSessionListener) ref).onAppAttemptLogOut(context);
                                }
                                break;
                        }
                    }
                }
            }
        }
        getLogger().info("... calling registered watchers on ap state {} from from SessionUserStateApp done!", state);

    }

    /**
     * Returns false before init has created the list. Duplicates are not checked, so a listener
     * added twice is called twice per state.
     */
    public final boolean registerWatcher(AppLifecycleListener watcher, boolean weak) {
        getLogger().info("Registering state watcher in SessionUserStateApp ...");
        boolean r = false;
        if (watchers != null) {
            synchronized (watchers) {
                watchers.add(new WeakStateRef<>(watcher, weak));
                r = true;
            }
        }
        return r;
    }

    /**
     * Matches with equals and removes every matching entry; entries whose referent is cleared are
     * kept. Returns true when at least one was removed.
     */
    public final boolean unRegisterWatcher(AppLifecycleListener watcher) {
        getLogger().info("UnRegistering state watcher in SessionUserStateApp ...");
        List<WeakStateRef<AppLifecycleListener>> remove = new ArrayList<>();
        if (watchers != null) {
            synchronized (watchers) {
                for (WeakStateRef<AppLifecycleListener> ref : watchers
                        ) {
                    if (ref != null) {
                        AppLifecycleListener refWatcher = ref.get();
                        if (refWatcher != null && refWatcher.equals(watcher)) {
                            remove.add(ref);
                        }
                    }
                }
                watchers.removeAll(remove);
            }
        }
        return remove.size() > 0;
    }

    /**
     * Registers with weak set to true; returns false when the application context is null or not a
     * SessionUserStateApp.
     */
    public static boolean registerListener(AppLifecycleListener listener, Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null &&
                SessionUserStateApp.class.isAssignableFrom(appContext.getClass()) &&
                ((SessionUserStateApp) appContext).registerWatcher(listener, true);
    }

    /**
     * Returns false when the application context is null, is not a SessionUserStateApp, or holds
     * no matching entry.
     */
    public static boolean unRegisterListener(AppLifecycleListener listener, Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null &&
                SessionUserStateApp.class.isAssignableFrom(appContext.getClass()) &&
                ((SessionUserStateApp) appContext).unRegisterWatcher(listener);
    }
}
