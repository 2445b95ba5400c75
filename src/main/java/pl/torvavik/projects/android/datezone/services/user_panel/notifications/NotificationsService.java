/*
 * Runs a foreground Android service that keeps an in-memory record of notifications for the
 * logged-in user, keyed by integer id. The record is fed from three sources: a one-minute Timer
 * that polls a server resource with the user's activity id, internal notifications handed over
 * through the binder bridge, and record lists that NotificationsActivity sends back by broadcast.
 * Nearly all record work is posted to one SimpleWorkerThread, whose work loop also checks session
 * state and shutdown. idCounter serves both as the id source and as the lock for record changes.
 * On login the record is loaded from a marshalled Bundle kept through NotificationData, and on
 * logout it is saved there and cleared. After changes the read and unread counts are recomputed,
 * and either the foreground service notification or the open record activity is refreshed.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;

import ch.qos.logback.classic.Logger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

import pl.torvavik.base.android.db.NotificationData;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.android.utils.parcelable.UtilsParcelable;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.log.LogDumper;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.listeners.StrictDebugErrorLogger;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.base.common.utils.integers.UtilsIntegersConcat;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.client.ServicesConnection;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.gui.notifications.NotificationsActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.Permissions;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionUserEvents;

/**
 * Implements the bridge listener so the binder can hand over delivered and dismissed
 * notifications, and the session listener so login and logout drive loading and saving of the
 * record.
 */
public class NotificationsService extends Service
        implements NotificationsServiceBridge.NotificationsServiceListener,
        SessionUserEvents.UserStateListener {

    /**
     * The timer task first runs with no delay and then every 60 000 ms at a fixed rate, as set up
     * in checkAndCommitStart.
     */
    private static final long SCHEDULE_PERIOD_MS = 60 * 1000;
    public static final String UPDATE_ACTIVITY_RECORD_ACTION = "updateActivityRecordAction";
    public static final String SHOW_ACTIVITY_RECORD_ACTION = "showActivityRecordAction";
    public static final String START_ALLOWED_KEY = "startAllowedKey";
    public static final String EXECUTE_IMMEDIATELY_KEY = "executeImmediatelyKey";
    public static final String SHOW_RECORDS_ACTION = "pl.torvavik.SHOW_NOTIFICATION_RECORDS_ACTION";
    public static final String UPDATE_RECORDS_ACTION = "pl.torvavik.UPDATE_NOTIFICATION_RECORDS_ACTION";
    public static final String SHUTDOWN_RECORDS_ACTION = "pl.torvavik.SHUTDOWN_NOTIFICATION_RECORDS_ACTION";
    public static final String NOTIFICATIONS_BUNDLE_KEY = "notificationsBundleKey";
    /**
     * The same id is passed to startForeground and to every later UtilsNotifications.notify call,
     * so each refresh replaces the one foreground notification instead of adding new ones.
     */
    public static final int SERVICE_NOTIFICATION_ID = 666;
    private static final String TIMER_NAME = "NotificationServiceTimer";
    private Timer timer;
    /**
     * These flags are volatile because they are written and read from different threads: the
     * broadcast receiver, the Timer thread and the worker thread. updateRequested is set by record
     * changes and read in tryUpdateAfterChanges, and it is cleared only in checkAndCommitStart.
     * userSessionValid gates the timer's server polling.
     */
    private volatile boolean updateRequested, shutdown, userSessionValid;
    private TimerTask notificationTask;
    /**
     * started keeps the one-time startup in checkAndCommitStart from running twice.
     * recordActivityShowing decides whether record changes go to NotificationsActivity or to the
     * service notification.
     */
    private boolean started, recordActivityShowing;
    private Notification.Builder serviceNotificationBuilder;
    /**
     * Holds the next id to hand out and starts at 1. The same object is also the monitor that
     * setUpdateRequestedFromActivity, synchronizeNotifications, addToRecord and the timer's parse
     * step lock on.
     */
    private AtomicInteger idCounter;
    /**
     * A LinkedHashMap keeps insertion order, so bundles sent to the activity or saved to the
     * database list entries oldest first, and a tag search finds the earliest matching entry.
     */
    private Map<Integer, ExtendedNotification> notificationRecord;
    private List<NotificationStateObserver> observers;
    private InternalNotifier binder;
    private BroadcastReceiver receiver;
    private WorkerThread workerThread;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    /**
     * getBinder creates the bridge on first use and never returns null, so hasBinder is always
     * true and these getters just delegate to the bridge.
     */
    @Override
    public Handler getHandler() {
        return hasBinder() ? getBinder().getHandler() : null;
    }

    @Override
    public SessionManager2 getSessionManager() {
        return hasBinder() ? getBinder().getSessionManager() : null;
    }

    /**
     * Returns null while the bridge has no session manager. Callers such as
     * canHandleIncomingMessage and addToRecord treat a null result as disabled or as no
     * restriction.
     */
    @Override
    public pl.torvavik.os.settings.AppConfig getSettings() {
        return getSessionManager() != null ? getSessionManager().getSettings() : null;
    }

    /**
     * The bridge is created lazily and then reused. onBind and every handler or session-manager
     * lookup share this single instance.
     */
    @Override
    public InternalNotifier getBinder() {
        if (binder == null) {
            binder = new NotificationsServiceBridge(this);
        }
        return binder;
    }

    @Override
    public boolean hasBinder() {
        return getBinder() != null;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    protected boolean isRecordActivityShowing() {
        return recordActivityShowing;
    }

    protected void setRecordActivityIsShowing(boolean record_activity_is_showing) {
        recordActivityShowing = record_activity_is_showing;
    }

    public Map<Integer, ExtendedNotification> getNotificationRecord() {
        return notificationRecord;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (isStrictDebugEnabled()) {
            getLogger().trace("Returning binder - in on bind from service");
        }
        return getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (isStrictDebugEnabled()) {
            // The component name is read only for the trace, so with strict debug on, an unbind
            // intent without a component would throw here.
            getLogger().trace("Processing unbind from service for intent {}",
                    intent.getComponent().getClassName());
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        if (isStrictDebugEnabled()) {
            getLogger().trace("Processing rebind from service for intent {}",
                    intent.getComponent().getClassName());
        }
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        // create() runs before the superclass call and sets up the timer, record, receiver and
        // worker. onStartCommand relies on all of them later.
        create();
        super.onCreate();
    }

    /**
     * The filter lists exactly the three actions that the receiver's switch handles. An action
     * added here also needs its own case there, or it reaches the warning branch.
     */
    private IntentFilter createIntentFilter() {
        if (isStrictDebugEnabled()) {
            getLogger().trace("Creating {} receiver intent filter.", getClass().getSimpleName());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationsService.SHOW_RECORDS_ACTION);
        filter.addAction(NotificationsService.UPDATE_RECORDS_ACTION);
        filter.addAction(NotificationsService.SHUTDOWN_RECORDS_ACTION); // sent by ServiceController to stop the service
        return filter;
    }

    private void create() {
        idCounter = new AtomicInteger(1);
        timer = new Timer(TIMER_NAME);
        notificationRecord = new LinkedHashMap<>();
        observers = new ArrayList<>();
        // The receiver is registered without a handler, so onReceive runs on the main thread. Each
        // case therefore only sets flags or posts runnables to the worker.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (isStrictDebugEnabled()) {
                    getLogger().debug("Broadcast received from intent with action {} ... ",
                            action);
                }
                // A null action is mapped to "none" because switching on a null String throws a
                // NullPointerException. It then lands in the warning branch together with any
                // unknown action.
                final String defaultRight = "none";
                switch (action == null ? defaultRight : action) {
                    case NotificationsService.SHOW_RECORDS_ACTION:
                        showRecordsViaNotificationsActivityReceived(context, intent, false);
                        break;
                    case NotificationsService.UPDATE_RECORDS_ACTION:
                        setUpdateRequestedFromActivity(context, intent);
                        break;
                    case NotificationsService.SHUTDOWN_RECORDS_ACTION:
                        setShutdownRequested(context, intent);
                        break;
                    case defaultRight:
                    default:
                        getLogger().warn(" invalid broadcast received from intent with action {} ... ",
                                action);
                        break;
                }
            }
        };
        // Only senders holding the app's own signature permission reach the receiver: this app,
        // its notification's pending intents and the record dialog.
        getApplicationContext().registerReceiver(receiver, createIntentFilter(),
                Permissions.C2dMessagePermission.C2D_MESSAGE_PERMISSION, null);
        // Each pass of the worker loop first runs checkShutdown, which re-checks the session and
        // may stop the service. The loop pauses once nothing is left to poll, and the many
        // resumeAction calls elsewhere wake it again.
        workerThread = new SimpleWorkerThread("NotificationServiceWorkerThread") {
            @Override
            protected void doWork() throws InterruptedException {
                NotificationsService.this.checkShutdown();
                if (isPostPollEmpty()) {
                    pauseAction();
                }
            }
        };
    }

    private void setShutdownRequested(Context context, Intent intent) {
        // Only sets the flag and wakes the worker. The actual stop happens in checkShutdown on the
        // worker thread, after the session checks.
        shutdown = true;
        workerThread.resumeAction();
    }

    @android.support.annotation.WorkerThread
    private void setUpdateRequestedFromActivity(final Context context, Intent intent) {
        synchronized (idCounter) {
            setRecordActivityIsShowing(false);
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // -999 is the sentinel for no notification to execute, and it is also the default
                // when the key is missing.
                final int idToExecute = extras.getInt(
                        NotificationsService.EXECUTE_IMMEDIATELY_KEY, -999
                );
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Parcelable> parcelableArrayList = extras
                                .getParcelableArrayList(NotificationsService.NOTIFICATIONS_BUNDLE_KEY);
                        if (parcelableArrayList != null) {
                            List<ExtendedNotification> asList = ExtendedNotification.
                                    getAsList(parcelableArrayList);
                            // executePending marks the chosen notification to delete and fires its
                            // pending intent. addListOfNotificationsToRecord then skips marked
                            // entries, so the executed notification drops out of the rebuilt
                            // record. The update request ensures tryUpdateAfterChanges then
                            // refreshes the counts.
                            executePending(asList, true, idToExecute);
                            // Assumes the session manager and its current user are present when
                            // the runnable runs. A logout in between would make these calls fail.
                            User2 currentUser = getSessionManager().getCurrentUser();
                            addListOfNotificationsToRecord(context, currentUser,
                                    getNotificationRecord(), asList);
                            requestUpdateNotificationRecordState();
                            String msg = currentUser.getBaseData().getId() + " upon update from activity";
                            tryUpdateAfterChanges(msg);
                        }
                    }
                };
                // postImmediate is used when the user picked a notification to execute; otherwise
                // the list is queued with post.
                if (idToExecute != -999) {
                    workerThread.postImmediate(null, runnable);
                } else {
                    workerThread.post(null, runnable);
                }
                workerThread.resumeAction();
            }
        }
    }

    /**
     * Accepts several ids. The -999 sentinel and a null list are skipped, and an id with no
     * matching entry is ignored.
     */
    private void executePending(List<ExtendedNotification> asList, boolean markToDelete, int... idToExecute) {
        for (int id : idToExecute) {
            if (id != -999 && asList != null) {
                ExtendedNotification notificationById = getNotificationById(asList, id);
                if (notificationById != null) {
                    try {
                        if (markToDelete) {
                            notificationById.markToDelete();
                        }
                        // Failures to send are printed and swallowed, so one cancelled or broken
                        // pending intent does not stop the remaining ids from being handled.
                        notificationById.asPendingIntent(getApplicationContext()).send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    } catch (NullPointerException npx) {
                        npx.printStackTrace();
                    }
                }
            }
        }
    }

    @android.support.annotation.WorkerThread
    private void showRecordsViaNotificationsActivityReceived(final Context context,
                                                             final Intent intent, final boolean asUpdate) {
        SessionManager2 sessionManager = getSessionManager();
        if (sessionManager != null && sessionManager.getCurrentUser().getSession().isLoggedIn()) {
            workerThread.post(null, new Runnable() {
                @Override
                public void run() {
                    // The flag is set before the activity starts, so any record change from then
                    // on goes to the activity via notifyActivityRecord instead of the service
                    // notification.
                    setRecordActivityIsShowing(true);
                    if (isStrictDebugEnabled()) {
                        getLogger().debug("Will sending Notifications Records upon broadcast to activity...");
                        getLogger().trace("... preparing intent for sending Notifications Records to activity...");
                    }
                    Intent notificationActivity = UtilsIntent.getFinishIntentWithAppCodeNewTask(
                            context, NotificationsActivity.class);
                    if (isStrictDebugEnabled()) {
                        getLogger().trace("... packing up record to bundle for sending to activity...");
                    }
                    // The activity gets the record values as a parcelable list under
                    // NOTIFICATIONS_BUNDLE_KEY. It sends the same key back in
                    // setUpdateRequestedFromActivity.
                    Bundle notifications = packRecordToBundleAsParcellableArrayList(getNotificationRecord(),
                            NotificationsService.NOTIFICATIONS_BUNDLE_KEY);
                    // With FLAG_ACTIVITY_SINGLE_TOP, an already visible NotificationsActivity
                    // receives the intent as a new intent instead of a second copy being stacked.
                    notificationActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notificationActivity.putExtras(notifications);
                    // asUpdate is true only from notifyActivityRecord. It lets the activity tell a
                    // refresh of its open list apart from a first show.
                    notificationActivity.setAction(asUpdate ? UPDATE_ACTIVITY_RECORD_ACTION : SHOW_ACTIVITY_RECORD_ACTION);
                    if (isStrictDebugEnabled()) {
                        getLogger().debug("... starting activity to show Notifications Record data.");
                    }
                    context.startActivity(notificationActivity);
                }
            });
            workerThread.resumeAction();
        }
    }

    private Bundle packRecordToBundleAsParcellableArrayList(
            Map<Integer, ExtendedNotification> notificationRecord, String name) {
        Bundle bundle = new Bundle();
        return packRecordToBundleAsParcellableArrayList(notificationRecord, bundle, name);
    }

    private Bundle packRecordToBundleAsParcellableArrayList(
            Map<Integer, ExtendedNotification> notificationRecord, Bundle bundle, String name) {
        Collection<ExtendedNotification> values = notificationRecord.values();
        ArrayList<ExtendedNotification> extendedNotifications = new ArrayList<>(values);
        bundle.putParcelableArrayList(name, extendedNotifications);
        return bundle;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkAndCommitStart(intent);
        // START_NOT_STICKY means the platform will not recreate the service on its own after
        // killing it. A new start command with START_ALLOWED_KEY is needed.
        return Service.START_NOT_STICKY;
    }

    private void checkAndCommitStart(Intent intent) {
        // Start commands without START_ALLOWED_KEY set to true are ignored entirely, including the
        // resets and the worker wake-up below.
        if (isAllowedStart(intent)) {
            // Guarded by started because the cached TimerTask cannot be scheduled twice: Timer
            // throws IllegalStateException for a task that is already scheduled and after cancel.
            if (!started) {
                workerThread.start();
                timer.scheduleAtFixedRate(getNotificationTask(), 0, SCHEDULE_PERIOD_MS);
                // The foreground notification starts with zero read and zero unread. Later
                // refreshes come from notifyInternal under the same id.
                startForeground(SERVICE_NOTIFICATION_ID, getServiceNotification(getApplicationContext(), 0, 0));
                started = true;
            }
            SessionManager2 sessionManager = getSessionManager();
            if (sessionManager != null) {
                ServicesConnection sessionManagerServicesConnection =
                        sessionManager.getSessionManagerServicesConnection();
                if (sessionManagerServicesConnection != null &&
                        !sessionManagerServicesConnection.isNotServiceStarted()) {
                    setRecordActivityIsShowing(false);
                }
                // Both flags are reset on every allowed start. The timer stays idle until the
                // worker's checkUserState sets userSessionValid again.
                updateRequested = false;
                userSessionValid = false;
                if (sessionManagerServicesConnection != null) {
                    sessionManagerServicesConnection.setNotServiceStarted(true);
                }
            }
            workerThread.resumeAction();
        }
    }

    private boolean isAllowedStart(Intent intent) {
        Bundle bundle = intent != null ? intent.getExtras() : null;
        // Bundle.getBoolean returns false for a missing key, so a null intent, missing extras or
        // an absent key all refuse the start.
        return bundle != null ? bundle.getBoolean(NotificationsService.START_ALLOWED_KEY) : false;
    }

    @Override
    public void onDestroy() {
        if (isStrictDebugEnabled()) {
            getLogger().debug("Processing on destroy from service...");
        }
        super.onDestroy();
        // stop() releases the receiver and timer after the platform's own teardown. stopSelf in
        // checkShutdown ends up here too.
        stop();
    }

    public boolean stop() {
        // The receiver and the timer come from onCreate, so they are released even when the
        // service was never started.
        Context applicationContext = getApplicationContext();
        if (applicationContext != null && receiver != null) {
            applicationContext.unregisterReceiver(receiver);
            receiver = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        // Returns true only when the service never got past startup. After a real start it
        // interrupts the worker and returns the cleared flag, false.
        if (!started) {
            return true;
        }
        if (workerThread != null) {
            workerThread.interrupt();
        }
        started = false;
        return started;
    }

    private void notifyViaServiceInformHandler(ExtendedNotification dzn) {
        Handler handler = hasBinder() ? getBinder().getHandler() : null;
        if (handler != null) {
            notifyActivityHandler(handler, dzn);
        }
    }

    private void notifyActivityHandler(Handler handler, ExtendedNotification exn) {
        // The message carries the notification as obj under the what code 26, for whatever handler
        // the bridge exposes.
        Message message = new Message();
        message.what = 26;
        message.obj = exn;
        handler.sendMessage(message);
    }

    public TimerTask getNotificationTask() {
        // The task is created once and cached. Scheduling happens only under the started guard.
        if (notificationTask == null) {
            notificationTask = new NotificationWatcherTask();
        }
        return notificationTask;
    }

    private Notification getServiceNotification(Context context, int read, int unread) {
        // The builder is built once with title, app name, launcher icon, content intent, sound and
        // vibration. Each call then updates only the counts and timestamp. For example, read 4 and
        // unread 2 give a content text with 2 and a sub text with 6.
        if (serviceNotificationBuilder == null) {
            Resources resources = context.getResources();
            int resIdMipmap = UtilsResources.getMipmapResId(context,
                    "ic_launcher");
            serviceNotificationBuilder = UtilsNotifications.getStandardNotificationBuilder(context,
                    resources.getString(NotificationResources.notificationEnabledTitleResId),
                    resources.getString(NotificationResources.appNameResId),
                    resIdMipmap);
            serviceNotificationBuilder.setContentIntent(UtilsIntent
                    .getShowNotificationServicePendingIntent(context, SERVICE_NOTIFICATION_ID));
            serviceNotificationBuilder.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            serviceNotificationBuilder.setVibrate(new long[]{1L, 1L, 1L});
        }
        serviceNotificationBuilder.setContentText("Liczba nowych powiadomień: " + unread);
        serviceNotificationBuilder.setSubText("Liczba wszystkich: " + (unread + read));
        serviceNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
        serviceNotificationBuilder.setWhen(System.currentTimeMillis());
        serviceNotificationBuilder.setLights(Color.BLUE, 300, 100);
        return serviceNotificationBuilder.build();
    }

    @Override
    @android.support.annotation.WorkerThread
    public boolean onInternalNotificationDelivered(
            final Notification notification,
            final int requestCode,
            final String tag,
            final Intent intent,
            final int intentForType,
            final int flags) {
        // The decision is made synchronously and returned to the bridge. The record is changed
        // later on the worker, and only if the user is still logged in when the runnable runs.
        final boolean can = canHandleIncomingMessage(notification, requestCode,
                tag, intent, intentForType);
        if (can) {
            workerThread.post(null, new Runnable() {
                @Override
                public void run() {
                    SessionManager2 sessionManager = getSessionManager();
                    if (sessionManager != null && sessionManager
                            .getCurrentUser().getSession().isLoggedIn()) {
                        wrapAddToRecord(notification, requestCode,
                                tag, intent, intentForType, flags);
                    }
                }
            });
            workerThread.resumeAction();
        }
        return can;
    }

    private boolean canHandleIncomingMessage(
            Notification notification,
            int requestCode,
            String tag, Intent intent,
            int intentForType) {

        AppConfig settings = getSettings();
        // Only the settings flag for component 303 decides. Without settings, which means without
        // a session manager, every incoming notification is refused.
        return settings != null ? settings.isComponentEnabled(303) : false;
    }

    @android.support.annotation.WorkerThread
    private void wrapAddToRecord(Notification notification,
                                 int requestCode,
                                 String tag,
                                 Intent pendingIntent,
                                 int intentForType,
                                 int flags) {
        if (isStrictDebugEnabled()) {
            getLogger().trace("Adding normal notification to record via wrapping for tag: {}",
                    tag);
        }
        // Wraps the platform Notification with its tag, request code, intent and flags so it can
        // live in the record like polled notifications. It then goes through the same addAmdNotify
        // path.
        ExtendedNotificationWrapper notificationWrapper = new ExtendedNotificationWrapper(
                notification, tag, requestCode, pendingIntent, intentForType, flags);
        addAmdNotify(notificationWrapper);
    }

    @android.support.annotation.WorkerThread
    @Override
    public void onDismissNotificationInternal(final int requestCode, final String tag) {
        // Dismissal is queued on the worker and removes every record entry with the given tag. The
        // display is refreshed only if something was removed.
        workerThread.post(null, new Runnable() {
            @Override
            public void run() {
                SessionManager2 sessionManager = getSessionManager();
                if (sessionManager != null && sessionManager
                        .getCurrentUser().getSession().isLoggedIn()) {
                    deleteFromRecord(requestCode, tag, true);
                }
            }
        });
        workerThread.resumeAction();
    }

    private void deleteFromRecord(int requestCode, String tag, boolean update) {
        boolean deleted = false;
        // Removes entries one per pass by re-running the tag search until it returns the -999
        // sentinel. deleted ends true when at least one entry was removed.
        while (true) {
            int notificationIdByTag = getNotificationRecordIdByTag(tag);
            if (notificationIdByTag == -999) {
                break;
            }
            if (isStrictDebugEnabled()) {
                getLogger().info("NotService removing notification id: {}", notificationIdByTag);
            }
            deleted = getNotificationRecord().remove(
                    notificationIdByTag) != null;
        }
        // With update false, as from removeForNotAllowedDuplicates, the caller handles the
        // refresh. Otherwise an update is requested and tryUpdateAfterChanges recounts and
        // redraws.
        if (update && deleted) {
            requestUpdateNotificationRecordState();
            String msg = getSessionManager().getCurrentUser().getBaseData().getId() + " upon delete record from notification";
            tryUpdateAfterChanges(msg);
        }
    }

    private int getNotificationRecordIdByTag(final String tag) {
        int id = -999;
        Map<Integer, ExtendedNotification> record = getNotificationRecord();
        Set<Map.Entry<Integer, ExtendedNotification>> entries = record.entrySet();
        // Walks the entries in insertion order and returns the first key whose tag matches, or
        // -999. Every stored notification needs a non-null tag here.
        for (Map.Entry<Integer, ExtendedNotification> entry : entries) {
            Integer intKey = entry.getKey();
            ExtendedNotification exn = entry.getValue();
            if (exn.getTag().equals(tag)) {
                id = intKey;
                break;
            }
        }
        return id;
    }

    /**
     * Linear search by id that returns the first match or null. It runs over the activity's
     * returned list, not over the record.
     */
    private ExtendedNotification getNotificationById(List<ExtendedNotification> list,
                                                     int id) {
        ExtendedNotification result = null;
        for (ExtendedNotification exn : list) {
            if (exn.getId() == id) {
                result = exn;
                break;
            }
        }
        return result;
    }

    private void clearServiceNotification(Context context, String action) {
        // Redraws with zero counts and no notification, so no observer is called. The activity is
        // updated instead if its record is showing.
        notifyInternal(context, 0, 0, null);
    }

    @android.support.annotation.WorkerThread
    private void checkShutdown() {
        if (isShutdown() && isStrictDebugEnabled()) {
            getLogger().warn("... performing shutdown of notification service upon received action... ");
        }
        checkUserState();
        checkUpdateRecord();
        if (isShutdown()) {
            SessionManager2 sessionManager = getSessionManager();
            if (sessionManager != null) {
                sessionManager.getSessionManagerServicesConnection().setAllowReconnect(false);
            }
            if (isStrictDebugEnabled()) {
                getLogger().warn("... performing STOP of notification service upon shutdown! ");
            }
            this.stopSelf();
        }
    }

    private void checkUpdateRecord() {
    }

    @android.support.annotation.WorkerThread
    private void checkUserState() {
        if (isStrictDebugEnabled()) {
            getLogger().trace("... performing checkup on session manager state in NotificationService...");
        }
        SessionManager2 sessionManager = getSessionManager();
        if (sessionManager == null) {
            getLogger().warn("... session manager in NotificationService null during checkup!");
            userSessionValid = false;
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... checking if NotificationService is registered in session manager...");
            }
            boolean registered = sessionManager.isRegisteredUserStateChangedListener(this);
            if (!registered) {
                if (isStrictDebugEnabled()) {
                    getLogger().warn("... Notification service Was not registered in Session Manager so registering...");
                }
                User2 user = sessionManager.registerStrongUserStateChangedListener(this);
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... checking upon existing logged in user from Session Manager response on registering ...");
                }
                if (user != null) {
                    boolean valid = user.getSession().isValid();
                    if (valid) {
                        if (isStrictDebugEnabled()) {
                            getLogger().trace("... Session Manager response with existing logged in user with valid session so will synchronise notifications...");
                        }
                        synchronizeNotifications(getApplicationContext(), user, true);
                    } else {
                        if (isStrictDebugEnabled()) {
                            getLogger().trace("... Session Manager response with existing invalid session so will skip sync...");
                        }
                    }
                }
            } else {
                getLogger().info("...  NotificationService is registered in session manager skipping sync.");
            }
            // userSessionValid is refreshed from the current user on every pass, which assumes
            // getCurrentUser is non-null here. This flag is what isTimerAllowedToRun checks.
            userSessionValid = getSessionManager().getCurrentUser().getSession().isValid();
        }
    }

    @Override
    public void onUserLogOut(final User2 prevUser) {
        // Validity is captured when the event arrives, not when the runnable runs, so a session
        // that is invalidated meanwhile still gets saved.
        final boolean wasValidWhenWeLastChecked = prevUser.getSession().isValid();
        workerThread.post(null, new Runnable() {
            @Override
            public void run() {
                if (wasValidWhenWeLastChecked) {
                    userSessionValid = false;
                    if (isStrictDebugEnabled()) {
                        getLogger().debug("Received user logged out from Session Manager for user id: {}  will CLEAN...",
                                prevUser.getBaseData().getId());
                    }
                    // Saving clears the record on success and stores it under the previous user's
                    // id, so the next user starts from an empty record.
                    synchronizeNotifications(getApplicationContext(), prevUser, false);//saveNotifications
                } else {
                    if (isStrictDebugEnabled()) {
                        getLogger().debug("Received user logged out from Session Manager for user id: {}  SKIPPING CLEAN as SESSION WAS NOT VALID !!!!",
                                prevUser.getBaseData().getId());
                    }
                }
            }
        });
        workerThread.resumeAction();
    }

    @Override
    public void onUserLoggedIn(final User2 currentUser) {
        workerThread.post(null, new Runnable() {
            @Override
            public void run() {
                if (isStrictDebugEnabled()) {
                    getLogger().debug("Received user logged in from Session Manager for user id: {} WILL PREPARE SERVICE...",
                            currentUser.getBaseData().getId());
                }
                // Only a valid session loads the stored record and enables timer polling. An
                // invalid one leaves the flag as checkUserState last set it.
                boolean valid = currentUser.getSession().isValid();
                if (valid) {
                    synchronizeNotifications(getApplicationContext(), currentUser, true);//loadNotifications
                    userSessionValid = true;
                }
            }
        });
        workerThread.resumeAction();
    }

    @Override
    public void onUserPaused(User2 currentUser) {

    }

    @Override
    public void onUserResumed(User2 currentUser) {

    }

    @android.support.annotation.WorkerThread
    private void synchronizeNotifications(Context context, User2 user, boolean login) {
        try {
            // Holds the id lock during the whole load or save so that polled notifications cannot
            // be added halfway through. tryUpdateAfterChanges then recounts and redraws if the
            // load or save requested it.
            synchronized (idCounter) {
                String msg = user.getBaseData().getId() + (login ? "upon login" : "upon logout");
                if (isStrictDebugEnabled()) {
                    getLogger().debug("Beginning of Notifications Synchronization for user id: {} ...",
                            msg);
                }
                if (login) {
                    loadNotifications(context, user, getNotificationRecord());
                } else {
                    saveNotifications(context, user, getNotificationRecord());
                }
                tryUpdateAfterChanges(msg);
                if (isStrictDebugEnabled()) {
                    getLogger().debug("... synchronising notifications for user id: {} DONE!",
                            msg);
                }
            }
        } catch (IllegalStateException ise) {
            // NotificationData signals a busy store with an IllegalStateException carrying its
            // inUseMessage, which may only be part of the text. Such a case is routed to
            // notifyUserNotificationsInUse, and anything else is logged.
            if (ise.getMessage() != null && ise.getMessage().indexOf(NotificationData.inUseMessage) >= 0) { // the message may start with it
                notifyUserNotificationsInUse(user);
            } else {
                getLogger().error(ise.getMessage());
            }
        }
    }

    private void tryUpdateAfterChanges(String msg) {
        // Acts only when some change set updateRequested. It realigns idCounter to the record's
        // keys and calls addAmdNotify with null, which redraws from the current counts without
        // adding anything.
        if (updateForNotificationRecordStateRequested()) {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... update to record state requested while performing synchronization of notifications for user id: {} DONE!",
                        msg);
            }
            updateRecordAtomicInt(getNotificationRecord());
            addAmdNotify(null);
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... no update on record state was requested while performing synchronization of notifications for user id: {} DONE!",
                        msg);
            }
        }
    }

    private void updateRecordAtomicInt(Map<Integer, ExtendedNotification> notificationRecord) {
        // The next id becomes the highest key plus one. For example, keys {3, 7} give 8, and an
        // empty record gives 0+1, so 1. If the highest key is negative, as with only a -999 key,
        // the counter is set to 0.
        if (notificationRecord != null) {
            Set<Integer> integers = notificationRecord.keySet();
            Integer max = (!integers.isEmpty()) ? Collections.max(integers) : 0;
            max = (max < 0) ? 0 : ++max;
            idCounter.set(max);
            if (isStrictDebugEnabled()) {
                getLogger().trace("... notifications service updating atomic int on record changes to: {} ...", max);
            }
        }
    }

    private boolean notifyUserNotificationsInUse(User2 user) {
        return true;
    }

    private void saveNotifications(Context context,
                                   User2 user,
                                   Map<Integer, ExtendedNotification> notificationRecord) {
        if (isStrictDebugEnabled()) {
            getLogger().debug("... saving notifications for user id: {} ...",
                    user.getBaseData().getId());
        }
        // The record is marshalled as the same bundle shape the activity receives, so
        // loadNotifications can read it back under NOTIFICATIONS_BUNDLE_KEY.
        Bundle bundle = packRecordToBundleAsParcellableArrayList(notificationRecord,
                NOTIFICATIONS_BUNDLE_KEY);
        if (isStrictDebugEnabled()) {
            getLogger().trace("... marshaling data upon notifications save ...");
        }
        byte[] marshall = UtilsParcelable.marshall(bundle);
        if (isStrictDebugEnabled()) {
            getLogger().trace("... saving marshaled data to db upon notification save...");
        }
        long l = NotificationData.updateNotificationsBytesById(context, user.getBaseData().getId(),
                marshall);
        if (isStrictDebugEnabled()) {
            getLogger().trace("... checking if marshaled data were saved to db upon notification save...");
        }
        // Only a result of exactly 1 counts as saved. Then the record is cleared and a redraw
        // requested. On any other result the record stays in memory.
        if (l == 1) {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... saving marshaled data to db upon notification was successful. Clearing Record Store upon notifications save...");
            }
            notificationRecord.clear();
            if (isStrictDebugEnabled()) {
                getLogger().trace("... and  requesting to update records ...");
            }
            requestUpdateNotificationRecordState();
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... saving marshaled data to db upon notification was un-successful!!!. Notifying user ???...");
            }
        }
    }

    private void loadNotifications(Context context,
                                   User2 user,
                                   Map<Integer, ExtendedNotification> notificationRecord) throws IllegalStateException {
        if (isStrictDebugEnabled()) {
            getLogger().debug("... loading notifications for user id: {} ...",
                    user.getBaseData().getId());
        }
        // Null or empty bytes mean nothing is stored for this user and leave the record unchanged.
        // Any runtime failure while unmarshalling is logged and likewise leaves the record
        // unchanged.
        byte[] bytes = NotificationData.getNotificationsBytesById(context, user.getBaseData().getId());
        if (bytes != null && bytes.length > 0) {
            try {
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... unmarshalling data upon notifications load ...");
                }
                Bundle unmarshall = UtilsParcelable.unmarshallViaReflections(bytes, Bundle.class);
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... setting class loader to parcelable upon notifications load...");
                }
                // The bundle needs this class loader to recreate the notification Parcelables when
                // the list is read. Without it, reading the stored classes would fail.
                unmarshall.setClassLoader(DatezoneNotification.class.getClassLoader());
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... creating parcelable upon notifications load...");
                }
                ArrayList<Parcelable> unmarshallParcelableArrayList = unmarshall
                        .getParcelableArrayList(NotificationsService.NOTIFICATIONS_BUNDLE_KEY);
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... checking unmarshalled notifications existence & size upon notifications load...");
                }
                if (unmarshallParcelableArrayList == null) {
                    if (isStrictDebugEnabled()) {
                        getLogger().trace("... unmarshalled notifications null no data upon notifications load...");
                    }
                } else {
                    if (isStrictDebugEnabled()) {
                        getLogger().trace("... converting parcelable to prim array upon notifications load...");
                    }
                    List<ExtendedNotification> asList = ExtendedNotification
                            .getAsList(unmarshallParcelableArrayList);
                    addListOfNotificationsToRecord(context, user, notificationRecord, asList);
                }
            } catch (RuntimeException rx) {
                getLogger().warn(rx.getMessage());
            }
        } else {
            getLogger().warn(" no bytes[] from blob upon notifications load from cursor...");
        }
    }

    private void addListOfNotificationsToRecord(Context context, User2 user, Map<Integer,
            ExtendedNotification> notificationRecord, List<ExtendedNotification> asList) {
        if (isStrictDebugEnabled()) {
            getLogger().trace("... determining if purge Record Store upon notifications load...");
        }
        int size = notificationRecord.size();
        if (size != 0) {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... clearing Record Store upon notifications load...");
            }
            notificationRecord.clear();
        }
        if (isStrictDebugEnabled()) {
            getLogger().trace("... syncing Record Store upon notifications load...");
        }
        for (ExtendedNotification exn : asList) {
            if (!exn.isMarkedToDelete()) {
                notificationRecord.put(exn.getId(), exn);
            }
        }
        if (asList.size() > 0) {
            requestUpdateNotificationRecordState();
        }
    }

    private boolean updateForNotificationRecordStateRequested() {
        if (isStrictDebugEnabled()) {
            getLogger().trace("getting flag state for request to update record state");
        }
        return updateRequested;
    }

    private void requestUpdateNotificationRecordState() {
        if (isStrictDebugEnabled()) {
            getLogger().trace("setting request flag to update record state");
        }
        updateRequested = true;
    }

    public int getId() {
        // Returns the current value and then increments it. For example, with the counter at 1
        // this returns 1 and leaves 2.
        return idCounter.getAndIncrement();
    }

    public void rollId() {
        // Undoes a getId whose notification could not be built, for example turning 9 back into 8.
        // It is only correct if no other id was taken in between.
        int beforeRolledId = idCounter.decrementAndGet();
        if (isStrictDebugEnabled()) {
            getLogger().trace("Rolling back notification to id {}...", beforeRolledId);
        }
    }

    private void addAmdNotify(@Nullable ExtendedNotification extendedNotification) {
        // With null, this only redraws from the current record. Otherwise, duplicates are removed
        // first for tags that forbid them, the packed read and unread counts before and after the
        // add are compared, and the display is refreshed from the new counts.
        boolean notAllowed = isAddNotAllowed(extendedNotification);
        if (!notAllowed) {
            removeForNotAllowedDuplicates(extendedNotification);
            if (isStrictDebugEnabled()) {
                getLogger().debug("... preparing to addAmdNotify...");
            }
            Map<Integer, ExtendedNotification> record = getNotificationRecord();
            long prev2xCount = determineReadAndUnreadCount(record);

            // Null or inapplicable notifications keep the previous counts. Otherwise addToRecord
            // returns the recomputed packed counts, which equal the old ones when settings blocked
            // the add.
            long f2xCount = (extendedNotification == null ||
                    !extendedNotification.isApplicableToAdd()) ?
                    prev2xCount : addToRecord(extendedNotification);
            // checkIfNotify is true only for a real notification whose add left the counts
            // unchanged, for example when settings blocked it. In that case nothing is redrawn. A
            // null notification or changed counts lead to notifyInternal.
            boolean notify = checkIfNotify(extendedNotification, prev2xCount, f2xCount);

            if (!notify) {
                UtilsIntegersConcat utilsIntegersConcat = new UtilsIntegersConcat();
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... splitting long to 2xint ...");
                }
                // The packed long from determineReadAndUnreadCount is split back with getX for
                // read and getY for unread. A packed value of 0 from an empty record gives 0 and
                // 0.
                int read = utilsIntegersConcat.getX(f2xCount);
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... split long to 2xint - read {}  ...",
                            read);
                    getLogger().trace("... split long to 2xint - read {}  ...",
                            read);
                }
                int unread = utilsIntegersConcat.getY(f2xCount);
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... split long to 2xint - unread {} ...",
                            unread);
                }
                Context applicationContext = getApplicationContext();
                notifyInternal(applicationContext, read, unread, extendedNotification);
            }
        }
    }

    private boolean checkIfNotify(ExtendedNotification extendedNotification, long prev, long curr) {
        // True only when a notification was given and the packed counts did not change.
        return extendedNotification != null
                && prev == curr;
    }

    private void removeForNotAllowedDuplicates(ExtendedNotification extendedNotification) {
        // For tags that forbid duplicates, every existing entry with the same tag is removed
        // silently before the add, so only the newest one remains.
        if (extendedNotification != null) {
            if (!isDuplicatedTagAllowed(extendedNotification)) {
                deleteFromRecord(SERVICE_NOTIFICATION_ID, extendedNotification.getTag(), false);
            }
        }
    }

    private boolean isDuplicatedTagAllowed(ExtendedNotification extendedNotification) {
        // The tag is split on ByteSymbols.DOT_STRING, and any part equal to "messages" forbids
        // duplicates. A tag such as "messages.all" therefore replaces its older entry, while other
        // tags may repeat.
        String tag = extendedNotification.getTag();
        for (String m : UtilsManipulation.split(tag, ByteSymbols.DOT_STRING)) {
            if (m.equals("messages")) {
                return false;
            }
        }
        return true;
    }

    private void notifyActivityRecord(Context context, int read, int unread) {
        // While the record activity is open, counts are not shown in the service notification. The
        // whole record is re-sent to the activity with the update action instead.
        getLogger().warn(" ... activity record is showing so will perform activity notification update instead of service notification...");
        showRecordsViaNotificationsActivityReceived(context, null, true);
    }

    private boolean isAddNotAllowed(ExtendedNotification extendedNotification) {
        // Adds and redraws are dropped when there is no session manager or the current user's
        // session is not valid. Both real adds and null redraws are covered.
        boolean notAllowed = getSessionManager() == null || !getSessionManager()
                .getCurrentUser().getSession().isValid();
        if (notAllowed) {
            getLogger().warn("... notification dropped as it's not allowed" +
                    " while session manager null or user session not valid...");
        }
        return notAllowed;
    }

    private void notifyObserver(ExtendedNotification extendedNotification,
                                int recordActionType) {
        // The binder's handler is messaged first, even when no observers are registered or the
        // session manager is gone. Observers are then called only for RECORD_ADDED. The
        // RECORD_DELETED case logs only.
        notifyViaServiceInformHandler(extendedNotification);
        if (observers.isEmpty() || getSessionManager() == null) {
            return;
        }
        User2 currentUser = getSessionManager().getCurrentUser();
        for (NotificationStateObserver iNotificationStateObserver : observers) {
            switch (recordActionType) {
                case NotificationStateObserver.RECORD_ADDED:
                    if (isStrictDebugEnabled()) {
                        getLogger().trace("... will addAmdNotify observer of added " +
                                "notification to record for user {} ...", currentUser
                                .getBaseData().getLogin());
                    }
                    iNotificationStateObserver.onRecordAdded(
                            currentUser, extendedNotification);
                    break;
                case NotificationStateObserver.RECORD_DELETED:
                    if (isStrictDebugEnabled()) {
                        getLogger().trace("... will addAmdNotify observer of deleted " +
                                "notification from record for user {} ...", currentUser
                                .getBaseData().getLogin());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyInternal(Context context, int read, int unread, ExtendedNotification exn) {
        // Only a real notification reaches the observers. The display then goes to either the open
        // record activity or the foreground notification, never both.
        if (exn != null) {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... will try addAmdNotify observer of added notification...");
            }
            notifyObserver(exn, NotificationStateObserver.RECORD_ADDED);
        }
        if (isRecordActivityShowing()) {
            notifyActivityRecord(getApplicationContext(), read, unread);
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... notifying internal ...");
            }
            Notification serviceNotification = getServiceNotification(context, read, unread);
            UtilsNotifications.notify(context, SERVICE_NOTIFICATION_ID, serviceNotification);
        }
    }

    private long addToRecord(@NonNull ExtendedNotification extendedNotification) {
        // Runs under the id lock so that id injection and insertion cannot interleave with
        // loading, saving or polling.
        synchronized (idCounter) {
            boolean allowed = true;
            AppConfig settings = getSettings();
            if (settings != null) {
                // message tags are "message.<id>", "messages.all" or the conversation prefix + id
                switch (extendedNotification.getTag().startsWith(ExtendedNotification.MESSAGE_TYPE) ? ExtendedNotification.MESSAGE_TYPE : extendedNotification.getTag()) {
                    case "notification":
                        allowed = settings.getPushNotificationState();
                        break;
                    case "message":
                        allowed = settings.getPushNewMessagesState();
                        break;
                }
            }
            Map<Integer, ExtendedNotification> record = getNotificationRecord();
            if (allowed) {
                if (isStrictDebugEnabled()) {
                    getLogger().debug("... adding extended notification to record ...");
                }
                int notificationId = extendedNotification.getId();
                if (isStrictDebugEnabled()) {
                    getLogger().trace("... checking extended notification id {} ...", notificationId);
                }
                // A notification without an id gets the next counter value injected into its
                // extras and is re-read. If injection fails it is still stored, under -999.
                if (notificationId == -999) {
                    int injectedId = getId();
                    if (isStrictDebugEnabled()) {
                        getLogger().warn("... extended notification id till now was unset - injecting one:  {} ...", injectedId);
                    }
                    extendedNotification.injectIdToExtras(injectedId);
                    notificationId = extendedNotification.getId();
                    if (isStrictDebugEnabled()) {
                        getLogger().trace("... re-reading extended notification injected id  {} ...", notificationId);
                    }
                    if (notificationId == -999) {
                        if (isStrictDebugEnabled()) {
                            getLogger().warn(".. injecting id {} to notification was unsuccessful!!!", injectedId);
                        }
                    }
                }
                // An existing entry with the same id is replaced, so the size does not grow. The
                // counts change only if the read state differs.
                record.put(notificationId, extendedNotification);
            }
            long readAndUnreadCount = determineReadAndUnreadCount(record);
            return readAndUnreadCount;
        }
    }

    private long determineReadAndUnreadCount(Map<Integer, ExtendedNotification>
                                                     record) {
        long count;
        int read = 0;
        if (isStrictDebugEnabled()) {
            getLogger().debug("... determining read/unread notification count in record ...");
        }
        Set<Map.Entry<Integer, ExtendedNotification>> entries =
                record.entrySet();

        if (isStrictDebugEnabled()) {
            getLogger().trace("... checking overall record count ...");
        }
        int size = entries.size();
        if (isStrictDebugEnabled()) {
            getLogger().trace("... determined overall record count is: {} ...", size);
        }
        if (size == 0) {
            count = 0L;
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... determined read/unread one by one in record ...");
            }
            Iterator<Map.Entry<Integer, ExtendedNotification>> iterator =
                    entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, ExtendedNotification> next = iterator.next();
                ExtendedNotification exn = next.getValue();
                boolean b = exn.wasRead();
                if (b) {
                    read++;
                }
            }
            int unread = size - read;
            if (isStrictDebugEnabled()) {
                getLogger().debug("... determined read {} / unread {}  notification count in record before joining...",
                        read, unread);
            }
            UtilsIntegersConcat concat = new UtilsIntegersConcat();
            count = concat.asLongXY(read, unread);
        }
        return count;
    }

    public boolean isTimerAllowedToRun() {
        // Polling needs userSessionValid plus a session manager with a current user. The flag
        // alone can lag behind the session until the next worker checkup.
        return userSessionValid && getSessionManager() != null && getSessionManager().getCurrentUser() != null;
    }

    public interface NotificationStateObserver {
        /**
         * These values are passed as the recordActionType argument of notifyObserver.
         */
        int RECORD_ADDED = 1, RECORD_DELETED = -1;

        void onRecordAdded(User2 user2,
                           final ExtendedNotification extendedNotification);

        void onRecordDeleted(User2 user2,
                             final ExtendedNotification extendedNotification);
    }

    private class NotificationWatcherTask extends TimerTask {

        private HttpClient<Socket> getClient() {
            return HttpClient.getSocketClient();
        }

        @Override
        public void run() {
            if (isStrictDebugEnabled()) {
                getLogger().trace("Notifications Timer is performing a woke up of notification Watcher - before dispatch regest id");
            }
            if (workerThread != null) {
                workerThread.resumeAction();
            }
            try {
                // During this 5 s pause the resumed worker can run its checkup, which refreshes
                // userSessionValid before it is read below. An interrupt simply ends the pause
                // early.
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
            if (isStrictDebugEnabled()) {
                getLogger().trace("Notifications Timer is checking if is allowed to schedule work  - before dispatch regest id");
            }
            if (checkAndLogAllowed(isTimerAllowedToRun())) {
                // The activity id comes from the current user's profile. Without one, nothing is
                // requested this round.
                String activityId = getSessionManager().getCurrentUser().getProfile().getActivityId();
                if (activityId != null) {
                    String resource = URLS.DatezoneUrls.NOTIFICATIONS_REQUEST_PAGE + "?id=" + activityId;
                    if (isStrictDebugEnabled()) {
                        // Only the second half of the id is logged. For example, a 10-character id
                        // shows characters 5 to 9.
                        getLogger().debug("... request activity id is: ***{} ",
                                activityId != null ? activityId.substring(activityId.length() / 2) : activityId);
                    }
                    HttpClient<Socket> socketClient = getClient();
                    socketClient.setConnectionErrorDispatcher(new StrictDebugErrorLogger<Socket>());
                    socketClient.setSocketReadTimeOut(4);
                    try {
                        IHttpRawResponse coarsoRequest = socketClient.
                                getCoarsoRequest(URLS.WebServer.FULL_SECURE_ADDRESS_NO_PORT,
                                        URLS.DatezoneUrls.DZ_COARSO_PAGE, resource, null);
                        final String body = coarsoRequest.getBody();
                        // The body is handled on the worker under the id lock, so the id taken in
                        // parseResourceString and the add happen without interleaving with other
                        // record changes.
                        workerThread.post(null, new Runnable() {
                            @Override
                            public void run() {
                                synchronized (idCounter) {
                                    if (getLogger().isTraceEnabled()) {
                                        LogDumper.get().dumpTracePre("Notifications - received body: ", body);
                                    }
                                    DatezoneNotification notification = body != null ? parseResourceString(body) : null;
                                    if (notification != null) {
                                        addAmdNotify(notification);
                                    }
                                }
                            }
                        });
                        workerThread.resumeAction();
                    } catch (Exception e) {
                        String message = e.getMessage();
                        // Timeouts are expected for a polling request and are logged as warnings.
                        // Every other failure is logged as an error, and the next run tries again.
                        if (TimeoutException.class.isAssignableFrom(e.getClass())) {
                            getLogger().warn(message);
                        } else {
                            getLogger().error(message);
                        }
                    }

                }
            }
        }

        private boolean checkAndLogAllowed(boolean allowed) {
            if (isStrictDebugEnabled()) {
                String isAllowed = ((!allowed ? "not " : "") + "allowed");
                getLogger().trace(
                        "Notifications Timer is {} to schedule work  on notification download...", isAllowed);
            }
            return allowed;
        }

        private DatezoneNotification parseResourceString(String s) {
            // An id is reserved before parsing so that the new notification carries it. On a JSON
            // or timeout failure the id is handed back with rollId and null is returned.
            try {
                int id = getId();
                return new DatezoneNotification(s, id);
            } catch (JSONException e) {
                getLogger().error(e.getMessage());
            } catch (TimeoutException tx) {
                getLogger().warn(tx.getMessage());
            }
            rollId();
            return null;
        }


    }

    /**
     * Static string resource ids used to build the service notification's title and text.
     */
    private static class NotificationResources {
        protected static int appNameResId = pl.torvavik.base.common.R.string.app_name;
        protected static int notificationEnabledTitleResId =
                pl.torvavik.base.common.R.string.cbNotificationServiceEnabled_title;
        private static final String LOCALIZED_EMPTY_MESSAGE = "Obecnie brak jakichkolwiek powiadomień";
    }
}
