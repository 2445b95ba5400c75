/*
 * Runs as a bound Android service that owns the install-tracking receiver and its binder, and
 * switches tracking on and off. start and pause toggle the started flag while registering or
 * unregistering the receiver. Start commands and user session callbacks drive them: log-in, enter
 * and resume start tracking, log-out and pause stop it, and leave advances the binder's track id.
 * getBinder builds the binder lazily, hooks the service into the session manager once that is
 * initialized, and hands the binder to the receiver. Settings, handler and session manager are
 * read through the binder, so they are null until it exists, and onDestroy pauses, detaches and
 * cleans up in that order.
 */
package pl.torvavik.os.android.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.listener.EmptyComponentListener;
import pl.torvavik.base.android.service.SessionBinder;
import pl.torvavik.base.android.service2.LoggingService;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionUserEvents;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ComponentManager;

public class AppInstallTrackingService extends LoggingService
        implements SessionBinder.SessionService, SessionUserEvents.ComponentUserListener
{

    /**
     * Keys and values read from start-command extras by onStartServiceReceived; ACTION_NONE is the
     * value used when the key is missing.
     */
    interface ServiceActions {
        String ACTION_KEY = "action_key";
        int ACTION_PAUSE = 0;
        int ACTION_START = 1;
        int ACTION_NONE = -1;
    }
    /**
     * True between a completed start and the next pause; it guards both methods against repeating
     * their work.
     */
    private boolean started = false;
    /**
     * Created lazily by start and kept across pause cycles, so the filter it stores is reused.
     */
    private AppInstallTrackingReceiver receiver;

    /**
     * Created lazily by getBinder and reused for every bind.
     */
    private AppInstallTrackingServiceBinder binder;

    @Override
    public @NonNull String getServiceName() {
        return "AppInstallTrackingService";
    }

    @Override
    public void onCreateService() {

    }

    @Override
    public void onStopService() {

    }

    @Override
    public IBinder getBinder() {
        getRootLogger().debug("AppInstallTrackingService getBinder() called so checking binder presence...");
        // The binder is built once; later calls reuse it but still re-attach it to the receiver
        // below.
        if (binder == null) {
            getRootLogger().debug("... AppInstallTrackingService creating binder...");
            binder = new AppInstallTrackingServiceBinder(this);
            // The listener waits for the session manager so the service can register for the user
            // state changes that drive start and pause.
            binder.setOnComponentAttachedListener(new EmptyComponentListener() {
                @Override
                public void sessionManagerInitialized(SessionManager2 sessionManager) {
                    if(sessionManager != null) {
                        AppInstallTrackingService.getRootLogger().debug("... AppInstallTrackingService setting session manager instance in binder received in onSMInitialized...");
                        sessionManager.registerStrongUserStateChangedListener(AppInstallTrackingService.this);
                    }
                }
            });
        }
        else {
            getRootLogger().debug("... AppInstallTrackingService getBinder() presence detected so skipping create...");
        }
        getRootLogger().debug("... AppInstallTrackingService getBinder() attaching binder to receiver...");
        // Runs on every call because the receiver is only given a binder here; a receiver created
        // later by start has none until getBinder runs again.
        attachBinderToReceiver(binder);
        getRootLogger().debug("... AppInstallTrackingService getBinder() returning binder.");
        return binder;
    }

    /**
     * Null is accepted and passed through, which is how cleanup detaches the binder.
     */
    private void attachBinderToReceiver(AppInstallTrackingServiceBinder appInstallTrackingServiceBinder) {
        getRootLogger().debug("... AppInstallTrackingService will try attach/set binder {} to existing AppInstallTrackingReceiver instance...",appInstallTrackingServiceBinder != null ? "non null": "null" );
        if (receiver != null) {
            getRootLogger().debug("... AppInstallTrackingService setting binder instance in AppInstallTrackingReceiver...");
            receiver.setAppInstallTrackingServiceBinder(appInstallTrackingServiceBinder);
        }
        else {
            getRootLogger().error("... AppInstallTrackingService setting binder in AppInstallTrackingReceiver failed (as null receiver instance)!");
        }
    }

    @Override
    public boolean hasBinder() {
        // getBinder creates and attaches the binder when it is missing, so this check has those
        // side effects.
        return getBinder() != null;
    }

    @Override
    public void onUserLogOut(User2 prevUser,ComponentName from,ComponentName rcpt) {
        getRootLogger().debug("AppInstallTrackingService received onUserLogOut(User prevUser)...");
        pause(getApplicationContext());
    }

    @Override
    public void onUserLoggedIn(User2 currentUser,ComponentName from,ComponentName rcpt) {
        getRootLogger().debug("AppInstallTrackingService received  onUserLoggedIn(User currentUser)...");
        start(getApplicationContext());
    }

    @Override
    public void onUserEnter(User2 currentUser,ComponentName from,ComponentName rcpt) {
        getRootLogger().debug("AppInstallTrackingService received  onUserEnter(User currentUser)...");
        start(getApplicationContext());
    }

    @Override
    public void onUserPaused(User2 currentUser,ComponentName from,ComponentName rcpt) {
        getRootLogger().debug("AppInstallTrackingService received onUserPaused(User currentUser) ...");
        pause(getApplicationContext());
    }

    @Override
    public void onUserResumed(User2 currentUser,ComponentName from,ComponentName rcpt) {
        getRootLogger().debug("AppInstallTrackingService received onUserResumed(User currentUser)...");
        start(getApplicationContext());
    }

    @Override
    public void onUserLeave(User2 currentUser,ComponentName from,ComponentName rcpt) {
        // Leaving starts a new tracking session by advancing the track id rather than pausing the
        // receiver.
        startSession();
    }

    private void startSession() {
        final IBinder binder = getBinder();
        // getBinder is typed as IBinder, so the class is checked before casting; if the check
        // fails the id is left unchanged.
        if(binder != null && AppInstallTrackingServiceBinder.class.isAssignableFrom(binder.getClass()))
            ((AppInstallTrackingServiceBinder)binder).incTrackId();
        else
            getRootLogger().debug("Cant start Tracking Session as Binder null or not assignable class!");

    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onStartServiceReceived(Intent intent, int flags, int startId) {
        getRootLogger().debug("AppInstallTrackingService received onStartCommand(Intent intent, int flags, int startId)...");
        Bundle extras = intent.getExtras();
        // A missing bundle or key yields ACTION_NONE, which, like ACTION_START, falls to the
        // default and starts tracking; only ACTION_PAUSE pauses. For example, a command with no
        // extras starts tracking, while one with action_key set to 0 pauses it.
        int action = extras != null ? extras.getInt(ServiceActions.ACTION_KEY, ServiceActions.ACTION_NONE) : ServiceActions.ACTION_NONE;
        getRootLogger().debug("AppInstallTrackingService switching on action {} ...", action);
        switch (action) {
            case ServiceActions.ACTION_PAUSE:
                pause(getApplicationContext());
                break;
            case ServiceActions.ACTION_START: // fall
            default:
                start(getApplicationContext());
                break;
        }
    }


    private void start(Context applicationContext) {
        // Guarded by the flag, so repeated start calls from several callbacks register the
        // receiver at most once until pause runs.
        if (!isStarted()) {
            try {
                getRootLogger().debug(":start(Context) Starting AppInstallTrackingService...");
                getRootLogger().debug(":start(Context) ... AppInstallTrackingService checking on AppInstallTrackingReceiver instance presents...");
                if (receiver == null) {
                    getRootLogger().debug(":start(Context) ...AppInstallTrackingService detect AppInstallTrackingReceiver instance not present so creating...");
                    receiver = new AppInstallTrackingReceiver();
                } else {
                    getRootLogger().debug(":start(Context) ... AppInstallTrackingService detect AppInstallTrackingReceiver instance so skipping create...");
                }
                startReceiver(applicationContext);
            } finally {
                // Set in finally, so a failure while registering still marks the service started,
                // and later start calls skip until pause runs.
                started = true;
                getRootLogger().debug(":start() ... start AppInstallTrackingService done!");
            }
        } else {
            getRootLogger().debug(":start(Context) skipping to start AppInstallTrackingService as already started!");
        }
    }

    private void startReceiver(Context applicationContext) {
        getRootLogger().debug("... AppInstallTrackingService start receiver called so enabling AppInstallTrackingReceiver component...");
        ComponentManager.enableComponent(applicationContext, AppInstallTrackingReceiver.class);
        getRootLogger().debug("... AppInstallTrackingService checking AppInstallTrackingReceiver instance exist ...");
        if (receiver != null) {
            // check for filter
            getRootLogger().debug("... AppInstallTrackingService preparing intent filter for AppInstallTrackingReceiver...");
            final boolean hasFilter = receiver.hasFilter();
            // The first start builds a TrackInstallsIntentFilter and stores it in the receiver;
            // starts after a pause reuse that stored filter.
            final IntentFilter receiverFilter = hasFilter ? receiver.getReceiverFilter() : receiver.createTrackingFilter();
            if (!hasFilter)
                receiver.setReceiverFilter(receiverFilter);
            getRootLogger().debug("... AppInstallTrackingService registering  AppInstallTrackingReceiver ...");
            // Registers through the receiver's own tryRegister with the application context, the
            // same context pause later passes to tryUnregister.
            receiver.tryRegister(applicationContext, receiverFilter);
            getRootLogger().debug("... AppInstallTrackingService has started AppInstallTrackingReceiver!");
        }
        else {
            getRootLogger().error("... AppInstallTrackingService start of (null instance ) AppInstallTrackingReceiver failed!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cleanup receiver data, unwatch, null references etc.
        cleanup();
    }

    /**
     * Pauses first so the receiver is unregistered, then detaches the binder from it so a late
     * broadcast has no binder to forward to. The session listener is removed next, and the
     * binder's worker and references are cleared last.
     */
    private void cleanup() {
        getRootLogger().debug("Cleanup AppInstallTrackingService...");
        Context applicationContext = getApplicationContext();
        getRootLogger().debug("...cleanup AppInstallTrackingService pausing...");
        pause(applicationContext);
        getRootLogger().debug("...cleanup AppInstallTrackingService unsetting binder...");
        attachBinderToReceiver(null);
        SessionManager2 sessionManager = getSessionManager();
        if (sessionManager != null)
            sessionManager.unregisterComponentUserListener(this);
        getRootLogger().debug("...cleanup AppInstallTrackingService cleaning in binder...");
        if(binder != null)
            binder.cleanup();
        getRootLogger().debug("... cleanup AppInstallTrackingService done!");
    }

    private void pause(Context applicationContext) {
        // Mirrors start: guarded by the flag and cleared in finally, so an unregister failure
        // still leaves the service paused and a later start registers again.
        if (isStarted()) {
            try {
                getRootLogger().debug(":pause(Context) Pausing AppInstallTrackingService...");
                unregisterAppInstanceTrackingReceiver(applicationContext);
            } finally {
                started = false;
                getRootLogger().debug(":pause(Context) ... pausing AppInstallTrackingService done!");
            }
        } else {
            getRootLogger().debug(":pause(Context) skipping to pause AppInstallTrackingService as already paused!");
        }
    }

    private void unregisterAppInstanceTrackingReceiver(Context applicationContext) {
        getRootLogger().debug("... AppInstallTrackingService will try unregister AppInstallTrackingReceiver...");
        // Unregisters the same receiver instance that start registered.
        if (receiver != null)
            receiver.tryUnregister(applicationContext);
        else {
            getRootLogger().warn("... AppInstallTrackingService null AppInstallTrackingReceiver instance - skipping unregister...");
        }
    }

    @Override
    public IBinder onBind(Intent i) {
        return getBinder();
    }

    @Override
    public Handler getHandler() {
        // Handler, session manager and settings all come from the binder, so each of these getters
        // returns null until getBinder has created it.
        return binder != null ? binder.getHandler() : null;
    }

    @Override
    public SessionManager2 getSessionManager() {
        return binder != null ? binder.getSessionManager() : null;
    }

    @Override
    public AppConfig getSettings() {
        return binder != null ? binder.getSettings() : null;
    }

}
