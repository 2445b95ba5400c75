/*
 * Mirrors a logged-in user's session on a remote server: it posts online/offline state, uploads
 * the device's RSA public key, polls for encrypted messages, reports the device location and syncs
 * a virtual-currency account. Outgoing requests go through fireNewSR, which runs a
 * GetRawSerializableResponse on the app's PriorityExecutor, and the replies return to
 * onRawResponseSerializable, which switches on the integer request code to the matching handler.
 * Listeners sit in maps of WeakStateRef keyed by login, message or user, and are looked up when
 * replies or polled messages arrive. The constructor starts the message poll and replays messages
 * saved at the last close; onAppClosed saves undelivered messages, stops timers and threads, nulls
 * the maps and marks the session invalid, after which replies are dropped. Encrypted sends wait on
 * a lock condition until onPublicKey caches the recipient's key.
 */
package pl.torvavik.monitoring;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ch.qos.logback.classic.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.applications.specialized.SessionUserStateApp;
import pl.torvavik.base.android.crypto.rsa.KeyPairStorage;
import pl.torvavik.base.android.providers.b.MockLocationUtils;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.http.HttpStatus;
import pl.torvavik.base.common.exceptions.LocalizedException;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.network.runnables.HttpRequestRunnable;
import pl.torvavik.base.common.refs.WeakStateRef;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.timers.PingTimerTask;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.monitoring.location.IOnLocationProviderChanged;
import pl.torvavik.monitoring.location.IOnRemoteLocation;
import pl.torvavik.monitoring.location.LocationProviderWatcher;
import pl.torvavik.monitoring.location.UserLocationListener;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.monitoring.messaging.IOnRemoteExMessage;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.client.RemoteUserSession2;
import pl.torvavik.os.client.Session;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.ILocation;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.network.HelperQuery;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.AppLifecycleListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.UserStateAdapter;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Serves as the callback for its own HTTP requests, for location-provider changes and for app
 * lifecycle events, besides the user login and logout hooks overridden below.
 */
public class RemoteUserSession
        extends UserStateAdapter
        implements GetRawSerializableResponse.RawResponseCallback, IOnRemote, IOnLocationProviderChanged, RemoteUserSession2, AppLifecycleListener {

    /**
     * Looked up from RootLogger on each call instead of being kept in a field, so every log line
     * of this class goes to the shared root logger.
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }


    private static final String REMOTE_SESSION_MESSAGE_WATCHER_NAME = "RemoteUserSessionMessageWatcher";

    /**
     * Guards _keyCachedMap between onPublicKey and the send threads started by
     * sendMessageEncrypted; _keyWaiters is signalled once per received key and awaited by a sender
     * whose recipient key is not cached yet.
     */
    private ReentrantLock _lock = new ReentrantLock();
    private Condition _keyWaiters = _lock.newCondition();

    /**
     * remote session status
     */
    private boolean _isRemoteSessionValid = true;

    /**
     * Starts true and turns false only in stopThreads; once false, no poll timer or delivery
     * thread is created and every HTTP reply is ignored.
     */
    public boolean isRemoteSessionValid() {
        return _isRemoteSessionValid;
    }

    /**
     * One-way switch: nothing in this class sets the flag back to true, so a closed instance stays
     * inert.
     */
    @SuppressWarnings("all")
    private void setRemoteSessionInvalid() {
        this._isRemoteSessionValid = false;
    }

    /**
     * timer polling remote messages
     */
    private Timer _msgWatcherTimer;

    /**
     * delivering messages thread
     */
    private SimpleWorkerThread _deliverMsgThread;

    /**
     * Builds a message through Message.getAndFillForClass from the current user's id, its login
     * passed twice, a fixed text and the current time in milliseconds.
     */
    public void sendTestMessageCurrent(User2 currentUser, IOnRemoteExMessage onRemoteMessageReceiver) {
        Message.getAndFillForClass(
                IMessage.class,
                currentUser.getBaseData().getId(),
                currentUser.getBaseData().getLogin(),
                currentUser.getBaseData().getLogin(),
                "Ta wiadomo\u0139\u203a\u00c4\u2021 zosta\u0139\u201aa zaszyfrowana wys\u0139\u201aana nast\u00c4\u2122pnie pobrana i odszyfrowana :) ",
                System.currentTimeMillis());
    }

    /**
     * remote session public key getter
     */
    private static final int KEY_GET = 15;
    /**
     * remote session public key sender
     */
    private static final int KEY_PUSH = 14;
    /**
     * state getter
     */
    private static final int GET_STATE = 10;
    /**
     * state setter
     */
    private static final int SET_STATE = GET_STATE + 1;


    /**
     * Request codes handed to fireNewSR and switched on in onRawResponseSerializable. The derived
     * ones resolve to MSG_SEND 16, MSG_GET 17, SYNC_VIRTUAL_CURRENCY_ACCOUNT 18, LOCATION_GET 19
     * and LOCATION_SET 20, so with GET_STATE 10, SET_STATE 11, KEY_PUSH 14 and KEY_GET 15 all nine
     * codes are distinct.
     */
    private static final int MSG_GET = 17;
    private static final int SYNC_VIRTUAL_CURRENCY_ACCOUNT = MSG_GET + 1;
    private static final int LOCATION_GET = SYNC_VIRTUAL_CURRENCY_ACCOUNT + 1;
    private static final int MSG_SEND = MSG_GET - 1;
    private static final int LOCATION_SET = LOCATION_GET + 1;

    /**
     * default remote session watch ping state in ms
     */
    private static final long DEF_PING_STATE_MS = 3 * 60 * 1000;

    /**
     * minimal time between location updates in ms
     */
    private static final long LOCA_MIN_TIME_CHANGE_MS = 30 * 1000;

    /**
     * Passed as the minimum distance, next to the 30 × 1000 = 30 000 ms minimum time, to
     * requestLocationUpdates in requestReportLocation.
     */
    private static final float LOCA_MIN_DISTANCE_CHANGES_M = 50f;

    /**
     * session manager
     */
    private final SessionManager _sessionManager;

    /**
     * keys resolver
     */
    private Map<String, PublicKey> _keyCachedMap = new HashMap<>();

    /**
     * responses map
     */
    private Map<String, WeakStateRef<IOnRemoteResponse>> _responseQue = new HashMap<>();
    /**
     * send map
     */
    private Map<IExMessage, WeakStateRef<IOnRemoteExMessage>> _sendQue = new HashMap<>();
    /**
     * user map
     */
    private Map<User2, WeakStateRef<IOnRemoteExMessage>> _userObserwableQue = new HashMap<>();

    /**
     * Location observers keyed by the watched user. Reads and writes synchronize on the map
     * itself, and reportLocationToWatchers matches entries by base data instead of by key
     * identity.
     */
    private Map<User2, WeakStateRef<IOnRemoteLocation>> _locationObserwableMap = new HashMap<>();

    private static final String RUS_TIMER_NAME = "RemoteUserSessionPingerTimer";
    private static final String SYNC_ECOINS_STATE_THREAD_NAME = "SyncEcoinsAccount";
    private static final String SEND_USER_STATE_THREAD_NAME = "PrepareUserData";

    /**
     * constructor
     *
     * @param sessionManager session manager instance
     */
    public RemoteUserSession(SessionManager sessionManager) {
        // Both final URLs are set here: _state_url carries state queries and updates, while
        // _keys_url carries key upload, key lookup and encrypted message sends.
        this._sessionManager = sessionManager;
        this._state_url = URLS.Torvavik.ClientServiceAddresses.USER_STATE_URL;
        this._keys_url = URLS.Torvavik.ClientServiceAddresses.USER_PKEYS_URL;
        sessionManager.registerStrongUserStateChangedListener(this);
        Context appContext = _sessionManager.getAppContext();
        // Starts the message poll with no initial delay, even before any user has logged in; each
        // run checks the login itself.
        this.setupThreadWatcher(appContext);
        SessionUserStateApp.registerListener(this, appContext);
        // Called directly so that messages saved by the last onAppClosed are replayed at
        // construction as well as on the lifecycle callback.
        onAppStarted(appContext);
    }

    private void initRemoteSession() {

    }

    /**
     * Replays stored messages; onAppReStarted below does nothing, so a restart leaves queues and
     * timers untouched.
     */
    @Override
    public void onAppStarted(Context startingContext) {
        readStoredExMessages(startingContext);
    }

    @Override
    public void onAppReStarted(Context restartingContext) {
    }

    /**
     * Each saved message is wrapped in an ExMessageRunnable and run synchronously on the calling
     * thread, here the constructor's, instead of being posted to the delivery thread. A null list,
     * meaning nothing was saved or the read failed, is skipped.
     */
    private void readStoredExMessages(Context startingContext) {
        List<IExMessage> exMessageList = this.readAllExMessages(startingContext);
        if (exMessageList != null) {
            for (IExMessage exMessage : exMessageList) {
                IExMessageRunnable exMessageRunnable = new ExMessageRunnable(exMessage, this);
                exMessageRunnable.run();
            }
        }
    }

    /**
     * Reads the list that storedUndeliveredExMessages wrote under EX_MESSAGES_SAVE_KEY. On a
     * storage error it only logs and still returns whatever readObjectData produced, which the
     * caller skips when null.
     */
    private List<IExMessage> readAllExMessages(Context appContext) {
        UserDirectoryController<ArrayList<IExMessage>> stateControl = new UserDirectoryController<>(appContext);
        ArrayList<IExMessage> exMessages = stateControl.readObjectData(EX_MESSAGES_SAVE_KEY);
        boolean hasError = stateControl.hasError();
        if (hasError) {
            getLogger().warn("Reading ExMessage list failed with state control error: {}", stateControl.getErrorCode());
        } else {
            getLogger().trace("Reading ExMessage list successful!");
        }
        return exMessages;
    }

    /**
     * Created with the instance for the per-user ping tasks that addPing schedules; stopThreads
     * cancels and nulls it, after which addPing schedules nothing.
     */
    private Timer _timerPinger = new Timer(RUS_TIMER_NAME);


    /**
     * setup timer thread
     */
    private void setupThreadWatcher(Context context) {
        // Poll task. The HttpClient is created on the timer thread at the first run and reused on
        // later runs, configured with the key store of the captured context and a socket read
        // timeout of 4.
        TimerTask _timerTask = new TimerTask() {
            HttpClient _httpClient;

            @Override
            public void run() {
                if (_httpClient == null) {
                    _httpClient = HttpClient
                            .getClient();
                    _httpClient.initializeKeyStore(context);
                    _httpClient.setSocketReadTimeOut(4);
                }
                // gets user on timer
                User2 currentUser = _sessionManager.getCurrentUser();
                // checks if user is logged in
                boolean isCurrentUserLoggedIn =
                        _sessionManager
                                .doSafeIsCurrentUserLoggedIn();
                // do job
                if (isCurrentUserLoggedIn) {
                    // Poll body is action=gm plus the lowercased login of the user read before the
                    // logged-in check.
                    String postHttpGetParams = UtilsHttp
                            .joinPairs(
                                    UtilsHttp.getPairUnEncoded("action", "gm"),
                                    UtilsHttp.getPairUnEncoded("user_login",
                                            currentUser.getBaseData().getLogin()
                                                    .toLowerCase()));

                    // Request and parse failures are logged and swallowed; an exception escaping
                    // run would terminate the Timer's thread and end all later polls.
                    try {
                        HttpRawResponse httpRawResponse = _httpClient
                                .postGetAsHttpRaw(
                                        URLS.Torvavik.ClientServiceAddresses.GET_MESSAGES_URL,
                                        postHttpGetParams, true);
                        parseEncryptedMsgRespons(httpRawResponse,
                                currentUser);
                    } catch (Exception e) {
                        // catch connections exceptions
                        getLogger().error(e.getMessage());
                    }


                }
            }

            // Expects a 200 reply with a body shaped as {user_messages:{messages:[...]}}. Each
            // element becomes an ExMessage of type UserMessage for the polling user, and an
            // element that fails to convert is logged and dropped without losing the rest: three
            // elements with one malformed give a list of two.
            private void parseEncryptedMsgRespons(HttpRawResponse response, User2 user) {
                if (response != null && response.getStatusCode() == HttpStatus.OK
                        && response.hasBody()) {
                    try {
                        JSONObject fromJson = new JSONObject(
                                response.getBody());
                        JSONObject jmsgObj = fromJson
                                .getJSONObject("user_messages");
                        JSONArray jmsgs = jmsgObj.getJSONArray("messages");
                        List<JSONObject> jsonObjectListFromJSONArray = ConversionsJson.getJSONObjectListFromJSONArray(jmsgs);
                        ArrayList<IExMessage> messagesList = new ArrayList<>();
                        for (JSONObject jmsgObj2 : jsonObjectListFromJSONArray) {
                            try {
                                messagesList
                                        .add(new ExMessage(UserMessage.class, user,
                                                jmsgObj2));
                            } catch (Exception e) {
                                getLogger().error(e.getMessage());
                            }
                        }
                        // An empty list is refused by deliverReceivedExMessages with an error log,
                        // so a poll with no new messages ends here.
                        deliverReceivedExMessages(user,
                                messagesList);

                    } catch (Exception e) {
                        getLogger()
                                .error("Error in RemoteUserSession - can't decode incoming get enc msg response: {}", e.getMessage());
                    }

                } else {
                    getLogger().error("Response from FetchRemoteMsg empty or status not OK! for use id: {}", user != null ? user.getBaseData().getId() : -1L);
                }
            }
        };
        // The poll timer is created at most once and only while the session is valid; on an
        // invalidated instance no timer exists and the task is never scheduled.
        if (_msgWatcherTimer == null && isRemoteSessionValid()) {
            _msgWatcherTimer = new Timer(REMOTE_SESSION_MESSAGE_WATCHER_NAME);
        }
        if (_msgWatcherTimer != null) {
            // First run at once, then every DEF_PING_STATE_MS = 3 × 60 × 1000 = 180 000 ms, three
            // minutes; fixed-rate scheduling runs missed executions in quick succession instead of
            // drifting.
            _msgWatcherTimer.scheduleAtFixedRate(_timerTask, 0,
                    DEF_PING_STATE_MS);
        }
    }

    /**
     * Reports state -1 for the previous user, syncs the virtual-currency account, then removes
     * location updates. The first two run on their own threads, so this returns without waiting
     * for them.
     */
    @Override
    public void onUserLogOut(User2 prevUser) {
        sendUserState(prevUser, -1);
        syncVirtualCurrencyAccount(prevUser);
        requestDisableReportLocation(getRRContext(), prevUser);
    }

    /**
     * Marker that onVirtualAccountSynced searches for anywhere in the sync reply body; a substring
     * match counts as success.
     */
    public static final CharSequence INSTALL_REPORTED_OK = "INSTALL-REPORTED-OK";

    /**
     * Runs on a new named thread and does nothing for a null user or for an account that is absent
     * or not set. The query joins ss=<sync state> with the account's tracking query for "svc", and
     * the account login is passed as response data, which fireNewSR wraps so that
     * onVirtualAccountSynced gets it back as the user name.
     */
    private void syncVirtualCurrencyAccount(User2 user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    Account account = user.getVirtualCurrencyAccount();
                    if (account != null && account.isAccountSet()) {
                        String login = account.getUserName();
                        String syncState = account.getSyncState();
                        String userNamePair = UtilsHttp.getPairUnEncoded("ss", syncState);
                        String trackingQuery = account.getTrackingQuery(getSettings(), "svc");
                        String syncEcoinsQuery = UtilsHttp.joinPairs(userNamePair, trackingQuery);
                        fireNewSR(URLS.Torvavik.ClientServiceAddresses.ECOINS_TRACK_EVENTS_URL, syncEcoinsQuery, login, false, SYNC_VIRTUAL_CURRENCY_ACCOUNT);
                    }
                }
            }
        }, SYNC_ECOINS_STATE_THREAD_NAME).start();
    }

    /**
     * Case-insensitive comparison with "true": "TRUE" gives true, while "1", any other text and
     * null give false.
     */
    private boolean isTrue(String resultAddClickedSynced) {
        if (resultAddClickedSynced != null) {
            if (resultAddClickedSynced.equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Success needs a non-null reply, status OK, a body and the marker inside that body; any other
     * outcome only writes a log entry and is not retried.
     */
    private void onVirtualAccountSynced(String userName, HttpRawResponse httpRawResponse) {
        if (httpRawResponse != null && httpRawResponse.getStatusCode() == HttpStatus.OK && httpRawResponse.hasBody()) {
            if (httpRawResponse.getBody().contains(INSTALL_REPORTED_OK)) {
                getLogger().info("User virtual currency account successful synced!");
            } else {
                getLogger().error("User virtual currency account sync failed!!");
            }
        } else {
            getLogger().error("Response from sync user virtual currency account empty or status not OK! for use name: {}", userName);
        }
    }


    /**
     * Reports state 1, uploads this device's public key so other users can encrypt to it, then
     * selects a location provider. watcherIsRegistered is false here, so each login registers a
     * new provider watcher.
     */
    @Override
    public void onUserLoggedIn(User2 currentUser) {
        sendUserState(currentUser,
                1);
        sendPublicKey(currentUser);
        Context ctx = getRRContext();
        switchProvider(ctx,
                currentUser, false);
    }

    /**
     * Picks the best enabled provider and restarts reporting with it. When no provider is enabled,
     * bestProvider is null and any existing listener stays registered.
     */
    @Override
    public void switchProvider(Context ctx, User2 currentUser, boolean watcherIsRegistered) {
        getLogger().trace("RemoteUserSession received switchProvider from {} ... ", StackTraceInfo.getInvoking2NdMethodName());
        List<String> locationProviders = getAvailableLocationProvider(ctx);
        if (!watcherIsRegistered) registerWatchProviders(ctx, currentUser);
        String bestProvider = getBestProvider(locationProviders);
        if (bestProvider != null) requestReportLocation(ctx, currentUser, bestProvider);
    }

    /**
     * Returns null for a null context; each caller turns that into a no-op or an empty provider
     * list.
     */
    private LocationManager getLocationManager(Context context) {
        return context != null ? ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)) : null;
    }

    /**
     * Each call creates and registers a new watcher with this instance as its callback; no
     * reference to the watcher is kept here.
     */
    private void registerWatchProviders(Context context, User2 currentUser) {
        LocationProviderWatcher locationProviderWatcher = new LocationProviderWatcher(context, currentUser, this);
        locationProviderWatcher.register();
    }

    /**
     * True in two cases: a provider became enabled and there is no listener or the current
     * listener is worse than it; or a provider became disabled and it is the one the current
     * listener is registered on. With a listener on "network", disabling "passive" gives false and
     * disabling "network" gives true.
     */
    @Override
    public boolean checkIfNeedSwitchProvider(String availableProvider, boolean enabled) {
        getLogger().trace("RemoteUserSession.checkIfNeedSwitchProvider(String,boolean) called by {} ... ", StackTraceInfo.getInvoking2NdMethodName());
        return (enabled && (this._locationListener == null || this._locationListener.isWorseAs(availableProvider)))
                || (!enabled && this._locationListener != null && this._locationListener.getRegisteredProvider().equals(availableProvider));
    }


    /**
     * Fixed preference: gps, then network, then passive, or null when none of these is enabled.
     * For example, [passive, network] gives network.
     */
    private String getBestProvider(List<String> availableLocationProviders) {
        return availableLocationProviders.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER :
                availableLocationProviders.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER :
                        availableLocationProviders.contains(LocationManager.PASSIVE_PROVIDER) ? LocationManager.PASSIVE_PROVIDER : null;
    }

    /**
     * Unregisters and drops the listener. currentUs is not consulted, so stopThreads can pass
     * null; with a null context the listener is kept.
     */
    private void requestDisableReportLocation(Context context, User2 currentUs) {
        getLogger().trace("RemoteUserSession.requestDisableReportLocation(Context,User) called by {} ... ", StackTraceInfo.getInvoking2NdMethodName());
        LocationManager lm = getLocationManager(context);
        if (lm != null && this._locationListener != null) {
            lm.removeUpdates(this._locationListener);
            this._locationListener = null;
        }
    }

    /**
     * getProviders(true) lists only enabled providers, and a null manager gives an empty list,
     * which makes getBestProvider return null.
     */
    private List<String> getAvailableLocationProvider(Context context) {
        getLogger().trace("... RemoteUserSession.getAvailableLocationProvider(Context)... called by {}", StackTraceInfo.getInvoking2NdMethodName());
        LocationManager lm = getLocationManager(context);
        return lm != null ? lm.getProviders(true) : new ArrayList<>();
    }

    /**
     * location listener
     */
    private UserLocationListener _locationListener;


    /**
     * An existing listener is removed before a new one is made, so at most one listener from this
     * class is registered with the LocationManager at a time.
     */
    private void requestReportLocation(Context context, final User2 currentUs, String bestProvider) {
        getLogger().debug("... RemoteUserSession.requestReportLocation() received from {} for provider: {} ... ", StackTraceInfo.getInvoking2NdMethodName(), bestProvider);
        // first check if exist
        LocationManager lm = getLocationManager(context);
        if (lm != null) {
            getLogger().trace("... RemoteUserSession.requestReportLocation() checking on old provider...");
            if (this._locationListener != null) {
                getLogger().trace("... RemoteUserSession.requestReportLocation() disabling old provider as exist... ");
                requestDisableReportLocation(context, currentUs);
            }
            getLogger().trace("... RemoteUserSession.requestReportLocation() preparing listener for LocationManager... ");

            // Each new location goes first to local observers, then to the server.
            this._locationListener = new UserLocationListener(context, currentUs, bestProvider) {
                @Override
                protected void reportLocation(User2 currentUser, Location location) {
                    reportLocationToWatchers(currentUser, location);
                    reportLocationToServer(currentUser, location);
                }
            };
            getLogger().trace("... RemoteUserSession.requestReportLocation() checking if we have permission to pass request to LocationManager");
            // Without permission, the session manager is asked for coarse and fine location and no
            // updates are requested, so reporting starts only when this method runs again after
            // the permission is granted.
            boolean hasLocationPermission = MockLocationUtils.checkHoldsLocationPermission(context);
            if (hasLocationPermission) {
                getLogger().trace("... RemoteUserSession.requestReportLocation() passing request to LocationManager for provider: {} ... ", bestProvider);
                lm.requestLocationUpdates(bestProvider, LOCA_MIN_TIME_CHANGE_MS, LOCA_MIN_DISTANCE_CHANGES_M,
                        this._locationListener);
                getLogger().debug("... RemoteUserSession.requestReportLocation() request to LocationManager for provider: {} done!", bestProvider);
            } else {
                getLogger().error("... RemoteUserSession.requestReportLocation()  has no permission to pass request to LocationManager will try request permission... ", bestProvider);
                if (this._sessionManager != null) {
                    getLogger().trace("... RemoteUserSession.requestReportLocation() requesting location permission via SM... ", bestProvider);
                    this._sessionManager.onMissingPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    getLogger().error("... RemoteUserSession.requestReportLocation() has no permission to pass request " +
                            "to LocationManager and SessionManager null so can't request permission!");
                }

            }
        }
    }


    /**
     * Observers are matched by comparing base data with equals, so an observer registered under a
     * different User2 instance for the same account still gets the location. The callbacks run
     * while the map's monitor is held, and once stopThreads has nulled the map nothing is
     * reported.
     */
    private void reportLocationToWatchers(User2 user, Location location) {
        if (_locationObserwableMap != null) {
            synchronized (_locationObserwableMap) {
                Set<User2> key = _locationObserwableMap.keySet();
                if (key != null) {
                    for (User2 aKey : key) {
                        if (user.getBaseData().equals(aKey.getBaseData())) {
                            WeakStateRef<IOnRemoteLocation> aValue = _locationObserwableMap.get(aKey);
                            if (aValue != null) {
                                IOnRemoteLocation iOnRemoteLocation = aValue.get();
                                if (iOnRemoteLocation != null) {
                                    iOnRemoteLocation.onLocationChanged(user, location);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Also stores the location on the user's location settings before posting. The pairs are
     * action rloc, the lowercased login as user_id, coordinates, provider, location time, mock
     * flag, report permission as "1" or "0", accuracy and the send time in milliseconds. Because
     * each is a named pair, the join order differs from the declaration order without effect.
     * LOCATION_SET replies are ignored in onRawResponseSerializable.
     */
    private void reportLocationToServer(User2 currentUser, Location location) {
        getLogger().trace("RemoteUserSession.reportLocationToServer(User,Location) called from {} ... ", StackTraceInfo.getInvoking2NdMethodName());
        if (currentUser != null && location != null) {

            currentUser.getLocationSettings().setLocation(location);

            String login = currentUser.getBaseData().getLogin();
            String postHttpGetParam0 = UtilsHttp.getPairUnEncoded("action",
                    "rloc");
            String postHttpGetParam1 = UtilsHttp.getPairUnEncoded("user_id",
                    login != null ? login.toLowerCase() : null);
            String postHttpGetParam2 = UtilsHttp.getPairUnEncoded("longitude",
                    String.valueOf(location.getLongitude()));
            String postHttpGetParam3 = UtilsHttp.getPairUnEncoded("latitude",
                    String.valueOf(location.getLatitude()));
            String postHttpGetParam4 = UtilsHttp.getPairUnEncoded("ltstamp",
                    String.valueOf(System.currentTimeMillis()));
            String postHttpGetParam5 = UtilsHttp.getPairUnEncoded("lprovider",
                    location.getProvider());
            String postHttpGetParam6 = UtilsHttp.getPairUnEncoded("laccuracy",
                    String.valueOf(location.getAccuracy()));
            String postHttpGetParam7 = UtilsHttp.getPairUnEncoded("lmock",
                    "" + MockLocationUtils.isFromMockProviderToInt(location));
            String postHttpGetParam8 = UtilsHttp.getPairUnEncoded("lrpermission",
                    currentUser.getLocationSettings().isReportPermitted() ? "1" : "0");
            String postHttpGetParam9 = UtilsHttp.getPairUnEncoded("lfixtstamp",
                    String.valueOf(location.getTime()));
            String postHttpGetParams = UtilsHttp
                    .joinPairs(postHttpGetParam0, postHttpGetParam1,
                            postHttpGetParam2, postHttpGetParam3,
                            postHttpGetParam5, postHttpGetParam9,
                            postHttpGetParam7, postHttpGetParam8, postHttpGetParam6, postHttpGetParam4);
            fireNewSR(URLS.Torvavik.ClientServiceAddresses.LOCATION_DATA_URL, postHttpGetParams, login, false, LOCATION_SET);
        }
    }

    /**
     * Asks for a user's stored location (action gloc) together with a pairing key built from the
     * app variant with version and the version variant code; missing settings pass nulls to
     * PairingKey.get. The user's base data is the response data, so onLocationDataReceived knows
     * whose location arrived.
     */
    private void requestLocation2FromServer(User2 currentUser) {
        if (currentUser != null) {
            String login = currentUser.getBaseData().getLogin();
            String postHttpGetParam0 = UtilsHttp.getPairUnEncoded("action",
                    "gloc");
            String postHttpGetParam1 = UtilsHttp.getPairUnEncoded("user_id",
                    login != null ? login.toLowerCase() : null);
            String postHttpGetParam2 = UtilsHttp
                    .getPairUnEncoded("pairingkey", PairingKey.get("DATEZONE",
                            getSettings() != null ? getSettings()
                                    .getVariantWithVersion() : null,
                            getSettings() != null ? getSettings()
                                    .getVersionVariantCode() : null)
                            .getHashAsString());
            String postHttpGetParams = UtilsHttp
                    .joinPairs(postHttpGetParam0, postHttpGetParam1, postHttpGetParam2);
            fireNewSR(URLS.Torvavik.ClientServiceAddresses.LOCATION_DATA_URL, postHttpGetParams, currentUser.getBaseData(), false, LOCATION_GET);
        }
    }

    /**
     * One observer per user key: a second registration for an equal user replaces the first. The
     * second WeakStateRef argument is the negation of the receiver's isWeakReferant(). After
     * stopThreads has nulled the map, both the registration and the server query are skipped.
     */
    @Override
    public void addLocationChangesReceiver(User2 currentUser, IOnRemoteLocation mLocationReceiver, boolean requestLocationFromServer) {
        if (_locationObserwableMap != null) {
            synchronized (_locationObserwableMap) {
                _locationObserwableMap.put(currentUser, new WeakStateRef<>(
                        mLocationReceiver, !mLocationReceiver.isWeakReferant()));
            }
            if (requestLocationFromServer) {
                requestLocation2FromServer(currentUser);
            }
        }
    }

    /**
     * Re-sends the user's state every 180 000 ms, starting after one period. Once the user's
     * session reports logged out, the task sends -1 a single time and cancels itself.
     */
    private void addPing(final User2 user) {
        if (this._timerPinger != null) {
            TimerTask pingerTask = new PingTimerTask() {
                @Override
                protected void doTaskWord() {
                    IBaseData userBaseData = user.getBaseData();
                    String userLogin = userBaseData.getLogin();
                    Session userSession = user.getSession();
                    boolean isUserLoggedIn = userSession.isLoggedIn();
                    sendUserState(user, isUserLoggedIn ? 1 : -1);
                    if (!isUserLoggedIn) {
                        cancel();
                    }
                }
            };

            this._timerPinger.scheduleAtFixedRate(
                    pingerTask, DEF_PING_STATE_MS,
                    DEF_PING_STATE_MS);
        }

    }


    /**
     * to part url for binary encoded user state
     */
    private final String _state_url;
    /**
     * to part url for binary encoded user keys
     */
    private final String _keys_url;


    /**
     * Posts already encrypted text (action ms) to _keys_url with the sender login, the
     * conversation id as recipient, the encrypted body and the send time. The ExMessage is the
     * response data, so onEncryptedMessageSend can find the listener queued for it, and true is
     * returned without waiting for the server.
     */
    private boolean sendEncrypted(IExMessage exM) {
        boolean result = true;
        String msgEnc = exM.getEncryptedMessageText();
        String msgFrom = exM.getMessage().getFromLogin();
        String msgTo = exM.getMessage().getMessageConversationId();
        String postHttpGetParams0 = UtilsHttp.getPairUnEncoded("action",
                "ms");
        String postHttpGetParams1 = UtilsHttp.getPairUnEncoded("user_login_from",
                msgFrom);
        String postHttpGetParams2 = UtilsHttp.getPairUnEncoded("user_login_to",
                msgTo);
        String postHttpGetParams3 = UtilsHttp.getPairUnEncoded("tstamp",
                String.valueOf(System.currentTimeMillis()));
        String postHttpGetParams4 = UtilsHttp.getPairUnEncoded("enc_msg", msgEnc);
        // post
        String postHttpGetParams = UtilsHttp
                .joinPairs(postHttpGetParams0, postHttpGetParams1,
                        postHttpGetParams2, postHttpGetParams4,
                        postHttpGetParams3
                );

        fireNewSR(_keys_url,
                postHttpGetParams, exM, false, MSG_SEND);
        return result;
    }


    /**
     * String response data is wrapped in AuthCodeParams, and the handlers unwrap it with
     * AuthCodeParams.unwrapWrappedSerializable; other objects are passed on as they are. Every
     * request requires the key store and switches to GET only when forceGetMethod is set, which no
     * caller in this class does.
     */
    private void fireNewSR(String url, String postHttpGetParams,
                           Serializable callerResponseObject, boolean forceGetMethod,
                           int action) {
        if (callerResponseObject != null
                && String.class.isAssignableFrom(callerResponseObject.getClass())) {
            callerResponseObject = new GetRawSerializableResponse.AuthCodeParams(
                    (String) callerResponseObject);
        }
        GetRawSerializableResponse getRaw = new GetRawSerializableResponse(
                this,
                // process in self
                callerResponseObject
                // general data used to identify successful operation callback
                , url, // url
                postHttpGetParams, action);
        getRaw.setRequiredKeyStore();
        if (forceGetMethod) {
            getRaw.setMethod(HttpRequestRunnable.RequestMethod.GET);
        }
        getExecutorProcessor().execute(getRaw);
    }


    /**
     * Sends the PHP debug session cookie only when settings exist and their debug-cookie
     * preference is enabled; otherwise returns null.
     */
    @Override
    public String getCookies() {
        return this.getSettings() != null && ((Settings) this.getSettings()).isSetPhpDebugCookiesPreferenceEnabled() ? "XDEBUG_SESSION=PHPSTORM;path=/;" : null;
    }

    /**
     * requestCode is the one given to fireNewSR and requestData the object it passed on. KEY_PUSH,
     * MSG_GET and LOCATION_SET need no handling, unknown codes are ignored, and after invalidation
     * every reply is dropped with an error log.
     */
    @Override
    public void onRawResponseSerializable(int requestCode,
                                          HttpRawResponse httpRawResponse,
                                          Serializable requestData) {
        if (isRemoteSessionValid()) {
            switch (requestCode) {
                case GET_STATE:
                    // dispatch user state from resposn
                    String unwrapWrappedSerializableLogin = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class, requestData);
                    dispatchUserStateToRegistered(unwrapWrappedSerializableLogin, httpRawResponse);
                    break;
                case SET_STATE:
                    // do log on update
                    unwrapWrappedSerializableLogin = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class, requestData);
                    logUserStateSet(unwrapWrappedSerializableLogin, httpRawResponse);
                    break;
                case KEY_PUSH:
                    break;
                case KEY_GET:
                    ExMessage exMessage = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(ExMessage.class, requestData);
                    parseResponseToPublicKey(exMessage, httpRawResponse);
                    break;
                case MSG_GET:
                    break;
                case MSG_SEND:
                    ExMessage unwrapWrappedSerializableSendMsg = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(ExMessage.class, requestData);
                    onEncryptedMessageSend(unwrapWrappedSerializableSendMsg, httpRawResponse);
                    break;
                case LOCATION_GET:

                    BaseData locDataHolder = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(BaseData.class, requestData);
                    onLocationDataReceived(locDataHolder, httpRawResponse);
                    break;
                case LOCATION_SET:
                    break;
                case SYNC_VIRTUAL_CURRENCY_ACCOUNT:
                    String unwrapWrappedSerializableVC = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class, requestData);
                    onVirtualAccountSynced(unwrapWrappedSerializableVC, httpRawResponse);
                    break;
                default:
                    break;
            }
        } else {
            getLogger().error("Remote session invalid so dropping raw respons processing!");
        }
    }

    /**
     * Only traces the login; the reply to a state update is not inspected.
     */
    private void logUserStateSet(String unwrapWrappedSerializableLogin, IHttpRawResponse httpRawResponse) {
        if (unwrapWrappedSerializableLogin != null) {
            getLogger().trace(unwrapWrappedSerializableLogin);
        }
    }

    /**
     * Expects a JSON body whose "result" field is an array holding latitude, longitude, lfixtstamp
     * and lrpermission; the time is parsed with UtilsTime.getViaSDFUnix. A User is built around
     * the base data so that reportLocationToWatchers can match observers on it, and any parse
     * failure goes to onError, which only logs.
     */
    private void onLocationDataReceived(BaseData userBaseData, HttpRawResponse httpRawResponse) {

        // A fresh Location has latitude and longitude 0. Observers are notified only after a
        // response has been parsed, so they never get those default coordinates.
        Location location = new Location("reported");
        User2 user = new User<>(userBaseData);

        if (httpRawResponse != null && httpRawResponse.isStatus200() && httpRawResponse.hasBody()) {
            try {
                HashMap<String, String> decodedResponse = JsonMap.tryGetFromHttpRawResponse(httpRawResponse);
                String comaStringList = decodedResponse.get("result");
                JSONArray locationJson = UtilsJSON.getAsArray(comaStringList);
                String latitude = UtilsJSON.getFromArray(String.class, locationJson, "latitude");
                String longitude = UtilsJSON.getFromArray(String.class, locationJson, "longitude");
                String ltstamp = UtilsJSON.getFromArray(String.class, locationJson, "lfixtstamp");
                int lrpermission = UtilsJSON.getFromArray(Integer.class, locationJson, "lrpermission");
                location.setLongitude(Double.parseDouble(longitude));
                location.setLatitude(Double.parseDouble(latitude));
                new UtilsTime();
                location.setTime(UtilsTime.getViaSDFUnix(ltstamp).getTime());
                ILocation userLocationData = user.getLocationSettings();
                if (userLocationData != null) {
                    userLocationData.setLocation(location);
                    // The permission flag comes back as 1 or 0, matching the "1"/"0" sent by
                    // reportLocationToServer.
                    userLocationData.setReportingPermission(lrpermission == 1);
                }
                reportLocationToWatchers(user, location);
            } catch (Exception e) {
                onError(LOCATION_GET, userBaseData, e);
            }
        } else {
            getLogger().info("Received location data either response null or bad response");
        }
    }


    /**
     * Looks up the listener for this message in _sendQue, which relies on the message's equals and
     * hashCode, and resolves the sender by login. The entry is removed only when the listener
     * returns true, so a send the listener does not handle stays queued.
     */
    private void onEncryptedMessageSend(ExMessage exMessage, HttpRawResponse httpRawResponse) {
        if (exMessage != null) {
            WeakStateRef<IOnRemoteExMessage> iOnRemoteEncryptedResponseHoldWeakReference = null;
            if (this._sendQue != null) {
                iOnRemoteEncryptedResponseHoldWeakReference = this._sendQue.get(exMessage);
            }
            if (iOnRemoteEncryptedResponseHoldWeakReference != null) {
                IOnRemoteExMessage iOnRemoteExMessage = iOnRemoteEncryptedResponseHoldWeakReference.get();
                if (iOnRemoteExMessage != null) {
                    User2 userByLogin = _sessionManager.getUserSet().getUserByLogin(exMessage.getMessage().getFromLogin());
                    boolean handled = iOnRemoteExMessage.onRemoteExMessageSend(userByLogin, exMessage);
                    if (handled && this._sendQue != null) {
                        this._sendQue.remove(exMessage);
                    }
                }
            }
        }
    }

    /**
     * set remote user state
     *
     * @param user
     * @param state int
     */
    @Override
    public void sendUserState(final User2 user, final int state) {
        // Each call runs on its own thread. This class sends 1 for logged in and -1 for logged
        // out; the lowercased login is the response data for SET_STATE, and HelperQuery builds the
        // query from the session manager, "ss" and the state pair.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IBaseData baseData = user.getBaseData();
                String login = baseData.getLogin().toLowerCase();
                String pairState = UtilsHttp.getPairUnEncoded("state",
                        String.valueOf(state));
                String query = HelperQuery.getSessionManagerQuery(getSessionManager(), "ss", pairState);
                fireNewSR(_state_url, query, login, false, SET_STATE);
            }
        }, SEND_USER_STATE_THREAD_NAME)

                .start();
    }

    /**
     * adds remote state listener
     *
     * @param login            login
     * @param onRemoteResponse onRemoteResponse
     */
    @Override
    public void addQueryUserState(String login, IOnRemoteResponse onRemoteResponse) {
        // One listener per login: a repeated query for the same login replaces the earlier
        // listener. The map key and the response data are the login as given, while the server
        // receives it lowercased, so dispatchUserStateToRegistered finds the entry under the
        // caller's spelling.
        if (this._responseQue != null) {
            this._responseQue.put(login, new WeakStateRef<>(
                    onRemoteResponse, false));
            String postHttpGetParam0 = UtilsHttp.getPairUnEncoded("action",
                    "gs");
            String postHttpGetParam1 = UtilsHttp.getPairUnEncoded("user_login",
                    login != null ? login.toLowerCase() : ByteSymbols.EMPTY);

            String postHttpGetParams = UtilsHttp
                    .joinPairs(postHttpGetParam0, postHttpGetParam1);
            fireNewSR(this._state_url, postHttpGetParams,
                    // callerResponseObject
                    login, false, GET_STATE);
        }

    }

    /**
     * gets dispatched user state
     *
     * @param userLogin    userLogin
     * @param httpResponse response
     */
    @Override
    public void dispatchUserStateToRegistered(String userLogin, IHttpRawResponse httpResponse) {
        // Delivers the parsed state to the listener stored for the login, or does nothing when the
        // login is null or the listener is gone. The entry stays in _responseQue after delivery,
        // so a later reply for the same login reaches it again.
        WeakReference<IOnRemoteResponse> iOnRemoteResponseHoldWeakReference = null;
        if (userLogin != null && this._responseQue != null) {
            iOnRemoteResponseHoldWeakReference = this._responseQue.get(userLogin);
        }
        if (iOnRemoteResponseHoldWeakReference != null) {
            IOnRemoteResponse iOnRemoteResponse = iOnRemoteResponseHoldWeakReference.get();
            if (iOnRemoteResponse != null) {
                UserRemoteState userState = getUserState(userLogin, httpResponse);
                iOnRemoteResponse.onUserStateReceived(userLogin, userState);
            }
        }

    }

    /**
     * sends public key to serwer
     *
     * @param user user
     */
    @Override
    public void sendPublicKey(User2 user) {
        // Uploads this device's RSA public key (action pk) with the encoded key bytes written by
        // arrayAsCommaSeparatedUnsignedString, together with the lowercased login and the send
        // time.
        PublicKey publicKey = getSessionManager().getPasswordStorage().getRsaKeyPair().getPublicKey();
        IBaseData baseData = user.getBaseData();
        String login = baseData.getLogin().toLowerCase();
        String keyEnc = ArraysManipulation.arrayAsCommaSeparatedUnsignedString(publicKey.getEncoded());
        String postHttpGetParam0 = UtilsHttp.getPairUnEncoded("action", "pk");
        String postHttpGetParam1 = UtilsHttp.getPairUnEncoded("user_login",
                login != null ? login.toLowerCase() : ByteSymbols.EMPTY);
        String postHttpGetParams2 = UtilsHttp.getPairUnEncoded("key", keyEnc);
        String postHttpGetParams3 = UtilsHttp.getPairUnEncoded("tstamp", String.valueOf(System.currentTimeMillis()));
        String postHttpGetParams = UtilsHttp
                .joinPairs(postHttpGetParam0, postHttpGetParam1, postHttpGetParams2, postHttpGetParams3);
        fireNewSR(this._keys_url, postHttpGetParams, login, false, KEY_PUSH);
    }

    /**
     * forces get pub key
     *
     * @param exMsg exMsg
     */
    @Override
    public void getPublicKey(IExMessage exMsg) {
        // Requests the key of the message's conversation id (action gk); without a message the
        // login is sent empty. The ExMessage is the response data, and KEY_GET handling caches the
        // returned key under that same conversation id.
        IMessage message = null;
        String msgTo = null;
        if (exMsg != null) {
            message = exMsg.getMessage();
        }
        if (message != null) {
            msgTo = message.getMessageConversationId();
        }
        String postHttpGetParam0 = UtilsHttp.getPairUnEncoded("action", "gk");
        String postHttpGetParam1 = UtilsHttp.getPairUnEncoded("user_login", msgTo != null ? msgTo.toLowerCase() : ByteSymbols.EMPTY);
        String postHttpGetParams = UtilsHttp.joinPairs(postHttpGetParam0, postHttpGetParam1);
        fireNewSR(this._keys_url, postHttpGetParams, exMsg, false, KEY_GET);
    }

    /**
     * invoked on public key receiving
     *
     * @param exM exM
     * @param key key
     */
    @Override
    public void onPublicKey(IExMessage exM, PublicKey key) {
        // A null message is ignored. signal wakes a single waiting sender, which checks the cache
        // again for its own recipient; after stopThreads has nulled the cache the key is not
        // stored, but the waiter is still signalled.
        String from = exM != null ? exM.getMessage().getMessageConversationId() : null;
        if (exM != null) {
            this._lock.lock();
            try {
                if (this._keyCachedMap != null) {
                    this._keyCachedMap.put(from, key);
                }
                _keyWaiters.signal();
            } finally {
                _lock.unlock();
            }
        }
    }

    /**
     * Sends without a send listener, so no entry is added to _sendQue.
     */
    @Override
    public void sendMessageEncrypted(User2 user, IMessage msg) {
        sendMessageEncrypted(user, msg, null);
    }

    /**
     * sends encrypted message to other user addressed as conversation ID
     *
     * @param user                convnersation actor
     * @param msg                 message
     * @param onRemoteMessageSend remote response receiver
     * @param <O>                 remote receiver type
     */
    @Override
    public <O extends OnRemoteMessageReceiver> void sendMessageEncrypted(final User2 user, final IMessage msg, O onRemoteMessageSend) {
        // Each call starts its own thread, and any listener is queued in _sendQue before anything
        // is sent. Under _lock, the loop encrypts with the cached key of the conversation id and
        // posts the result; otherwise it requests the key and awaits _keyWaiters, which releases
        // the lock until onPublicKey signals, and then checks again. An encryption failure leads
        // to a fresh key request, and an interrupt only repeats the loop.
        Thread sendMsgThread = new Thread(new Runnable() {
            final IExMessage _exMessage = new ExMessage(user, msg);
            boolean _done = false;

            @Override
            public void run() {
                // registers weak reference to sended message
                if (onRemoteMessageSend != null) {
                    RemoteUserSession.this._sendQue.put(_exMessage, new WeakStateRef<>(
                            onRemoteMessageSend, !onRemoteMessageSend.isWeakReferant()));
                }

                String messageTo = msg.getMessageConversationId();
                while (!_done) {
                    _lock.lock();
                    try {
                        PublicKey publicKey = RemoteUserSession.this._keyCachedMap.get(messageTo);
                        if (publicKey != null) {
                            try {
                                if (_exMessage != null) {
                                    sendEncrypted(_exMessage.encrypt(publicKey));
                                    _done = true;
                                    break;
                                }
                            } catch (GeneralSecurityException e) {
                                getLogger().info(e.getMessage());
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                getLogger().info(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // requests the key and waits until it is received
                        getPublicKey(_exMessage);
                        _keyWaiters.await();
                    } catch (InterruptedException ignored) {

                    } finally {
                        _lock.unlock();
                    }
                }

            }
        }, "REMOTE_SESSION_MSG_SEND_THREAD");
        sendMsgThread.start();


    }


    /**
     * One receiver per user: registering again for an equal user replaces the earlier receiver.
     * Skipped once stopThreads has nulled the map.
     */
    @Override
    public <O extends OnRemoteMessageReceiver> void addExMessageReceiver(User2 user, O msgReceiver) {
        if (this._userObserwableQue != null) {
            this._userObserwableQue.put(user, new WeakStateRef<>(msgReceiver,
                    !msgReceiver.isWeakReferant()));
        }
    }

    /**
     * The receiver is looked up by this exact user key, with no base-data matching as for
     * locations. Returns false for a null user, a null or empty list, or when no live receiver
     * handles the messages.
     */
    @Override
    public boolean deliverReceivedExMessages(User2 user, List<IExMessage> msgList) {
        boolean handled;
        if (user != null && msgList != null && !msgList.isEmpty()) {
            WeakStateRef<IOnRemoteExMessage> iOnRemoteEncryptedResponseHoldWeakReference =
                    this._userObserwableQue.get(user);
            handled = deliverTo(iOnRemoteEncryptedResponseHoldWeakReference, user, msgList);
        } else {
            getLogger().error("Delivery received message called with null: {}", user == null && msgList == null ? "user and message" : user == null ? "user" : "message");
            handled = false;
        }
        return handled;
    }


    /**
     * post msg for delivery
     *
     * @param exMessage exMessage
     */
    @Override
    public void deliverExMessage(IExMessage exMessage) {
        // Posted with no delay; the delivery thread is created on first use.
        ExMessageRunnable runnable = new ExMessageRunnable(exMessage, this);
        tryDeliver(runnable, 0);
    }


    /**
     * post msg for delivery
     *
     * @param exM       exM
     * @param delayTime delayTime
     */
    @Override
    public void tryDeliver(IExMessageRunnable exM, long delayTime) {
        // The runnable is queued with its delay and the worker is resumed, because doWork pauses
        // it whenever its queue is empty. After invalidation no worker is created and nothing is
        // posted.
        initDeliverMsgThread();
        if (this._deliverMsgThread != null) {
            this._deliverMsgThread.postDelayedNoCallBack(exM, delayTime);
            this._deliverMsgThread.resumeAction();
        }
    }

    /**
     * Lazily creates a single worker that may dump its queue, which lets
     * storedUndeliveredExMessages pull pending runnables at close. doWork pauses the worker
     * whenever its post queue is empty, and tryDeliver resumes it.
     */
    private void initDeliverMsgThread() {
        if (_deliverMsgThread == null && isRemoteSessionValid()) {
            this._deliverMsgThread = new SimpleWorkerThread(
                    "REMOTE_SESSION_SG_DELIVERY_THREAD") {
                {this.setAllowDumpQue(true);}
                @Override
                protected void doWork() throws InterruptedException {
                    if (this.isPostPollEmpty()) {
                        this.pauseAction();
                    }
                }
            };
            this._deliverMsgThread.startNotStarted();
        }
    }


    /**
     * delivers to all
     *
     * @param msg msg
     */
    @Override
    public boolean deliverToAll(ArrayList<IExMessage> msg) {
        // Offers the whole list to every registered receiver while holding the map's monitor, and
        // returns true when at least one receiver handled it: with three receivers of which one
        // returns true, the result is true.
        boolean handled = false;
        if (this._userObserwableQue != null) {
            synchronized (this._userObserwableQue) {
                Set<Map.Entry<User2, WeakStateRef<IOnRemoteExMessage>>> entries = this._userObserwableQue.entrySet();
                Iterator<Map.Entry<User2, WeakStateRef<IOnRemoteExMessage>>> messageIterator = null;
                if (entries != null) {
                    messageIterator = entries.iterator();
                }
                if (messageIterator != null) {
                    while (messageIterator.hasNext()) {
                        Map.Entry<User2, WeakStateRef<IOnRemoteExMessage>> next = messageIterator.next();
                        if (next != null) {
                            User2 key = next.getKey();
                            WeakStateRef<IOnRemoteExMessage> value = next.getValue();
                            boolean deliveredInternal = deliverTo(value, key, msg);
                            if (deliveredInternal) handled = true;
                        }
                    }
                }
            }
        }
        return handled;
    }

    /**
     * A list of exactly one message goes to onNewRemoteExMessageReceived; any other size,
     * including zero or a null list, goes to onNewRemoteExMessageListReceived. A missing or
     * cleared reference gives false.
     */
    private boolean deliverTo(WeakStateRef<IOnRemoteExMessage> iOnRemoteEncryptedResponseHoldWeakReference, User2 user, List<IExMessage> msgList) {
        boolean handled = false;
        if (iOnRemoteEncryptedResponseHoldWeakReference != null) {
            IOnRemoteExMessage iOnRemoteExMessage = iOnRemoteEncryptedResponseHoldWeakReference.get();
            if (iOnRemoteExMessage != null) {
                handled = msgList != null && msgList.size() == 1 ? iOnRemoteExMessage.onNewRemoteExMessageReceived(user, msgList.get(0)) : iOnRemoteExMessage.onNewRemoteExMessageListReceived(user, msgList);
            }
        }
        return handled;
    }

    /**
     * Expects {response_status:{user_login, key, key_timestamp}}. Only key is used to rebuild the
     * RSA key, yet a missing user_login or key_timestamp still fails the parse. On any failure,
     * including a non-JSON body, the error is logged and onPublicKey is not called, so no key is
     * cached and no waiter is signalled.
     */
    @SuppressWarnings("UnusedAssignment")
    private void parseResponseToPublicKey(ExMessage exchangeMessage, HttpRawResponse httpRawResponse) {
        String error = null;
        if (httpRawResponse != null) {
            try {
                String bodyResponse = httpRawResponse
                        .getBody();
                JSONObject object = new JSONObject(bodyResponse);

                JSONObject jsonObject = (JSONObject) object.get("response_status");
                String user_login = jsonObject.getString("user_login");
                String key = jsonObject.getString("key");
                long key_timestamp = jsonObject.getLong("key_timestamp");
                byte[] keyHexEnc = ArraysManipulation.getBytesFromComaUnsinedString(key);
                PublicKey rsa = KeyPairStorage.getRSAFromEncoded(keyHexEnc
                );
                onPublicKey(exchangeMessage, rsa);

            } catch (Exception e) {
                error = e.getMessage();
            }
        }
        if (error != null) {
            getLogger().warn("Can't parse remote session server response: {}", error);
        }

    }

    /**
     * Reads result.state, state_login, user_login and tstamp; tstamp arrives in seconds and is
     * multiplied by 1000, so 90 becomes 90 000 ms. A reply without "result" throws into the catch,
     * and for a null or unparsable reply the state is -99, stamped with the current time.
     */
    private UserRemoteState getUserState(String user, IHttpRawResponse httpRawResponse) {
        UserRemoteState userRemoteState = null;
        String error = null;
        if (httpRawResponse != null) {
            try {
                HashMap<String, String> response = JsonMap.tryGetFromHttpRawResponse(httpRawResponse);
                if (!UtilsJSON.hasComplexField(response, "result"))
                    throw new LocalizedException(response);
                String state_ = UtilsJSON.tryGetComplexField(response, "result", "state");
                int state = Integer.parseInt(state_);
                String state_login_ = UtilsJSON.tryGetComplexField(response, "result", "state_login");
                String user_login_ = UtilsJSON.tryGetComplexField(response, "result", "user_login");
                String tstamp_ = UtilsJSON.tryGetComplexField(response, "result", "tstamp");
                long tstamp = Long.parseLong(tstamp_);
                userRemoteState = new UserRemoteState(user, state_login_, state, tstamp * 1000);

            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        if (error != null) {
            getLogger().warn("Can't parse remote session server response: {}", error);
        }
        // unknown state when response missing or not parsed
        if (userRemoteState == null) {
            userRemoteState = new UserRemoteState(user, -99, System.currentTimeMillis());
        }
        return userRemoteState;
    }

    /**
     * Only logs the exception message; requestCode and requestData are not used.
     */
    @Override
    public void onError(int requestCode, Serializable requestData, Exception exception) {
        getLogger().warn("RemoteUser session error: {}", exception.getMessage());
    }


    /**
     * The session manager's app context, or null without a session manager, which turns the
     * location calls into no-ops.
     */
    @Override
    public Context getRRContext() {
        return this._sessionManager != null ? this._sessionManager.getAppContext() : null;
    }

    protected SessionManager2 getSessionManager() {
        return this._sessionManager;
    }

    @Override
    public AppConfig getSettings() {
        return this._sessionManager != null ? this._sessionManager.getSettings() : null;
    }

    /**
     * Every request from fireNewSR runs on this executor, resolved from the app context on each
     * call.
     */
    @Override
    public PriorityExecutor getExecutorProcessor() {
        Context remoteResponseContext = getRRContext();
        return PoolApp.pEx(remoteResponseContext);

    }

    /**
     * Iterates over a copy of the entry set so that entries can be removed from the map during the
     * loop. Every user key whose live observer equals the receiver is removed; entries whose
     * reference was cleared are left in place.
     */
    @Override
    public void removeLocationChangesReceiver(IOnRemoteLocation mLocationReceiver) {
        if (this._locationObserwableMap != null && mLocationReceiver != null) {
            synchronized (this._locationObserwableMap) {
                Set<Map.Entry<User2, WeakStateRef<IOnRemoteLocation>>> entrySet = new HashSet<>(
                        this._locationObserwableMap.entrySet());
                if (entrySet != null) {
                    for (Map.Entry<User2, WeakStateRef<IOnRemoteLocation>> aEntry : entrySet) {
                        if (aEntry != null) {
                            WeakStateRef<IOnRemoteLocation> value = aEntry.getValue();
                            if (value != null) {
                                IOnRemoteLocation iOnRemoteLocation = value.get();
                                if (iOnRemoteLocation != null) {
                                    if (iOnRemoteLocation.equals(mLocationReceiver)) {
                                        this._locationObserwableMap.remove(aEntry.getKey());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Saving must come before cleanup, because stopThreads finishes and nulls the delivery thread
     * whose queue holds the undelivered messages.
     */
    @Override
    public void onAppClosed(Context closingContext) {
        storedUndeliveredExMessages(closingContext);
        cleanup(closingContext);
    }

    /**
     * Unregisters from app lifecycle events before stopping threads.
     */
    private void cleanup(Context context) {
        SessionUserStateApp.unRegisterListener(this, context);
        stopThreads(context);
    }

    /**
     * Runs under the session manager's read lock. Stops location updates, the poll timer, the
     * delivery thread and the ping timer, and nulls the listener and key maps, which turns later
     * registrations into no-ops. The finally block tells the session manager to drop this
     * instance, releases the lock and marks the session invalid even when a step above throws.
     */
    private void stopThreads(Context context) {
        SessionManager2 sessionManager = getSessionManager();
        try {
            if (sessionManager != null) sessionManager.lockForRead();
            requestDisableReportLocation(context, null);
            if (this._msgWatcherTimer != null) {
                this._msgWatcherTimer.cancel();
                this._msgWatcherTimer = null;
            }
            if (this._deliverMsgThread != null) {
                this._deliverMsgThread.finish();
                this._deliverMsgThread = null;
            }
            if (this._userObserwableQue != null) {
                this._userObserwableQue.clear();
                this._userObserwableQue = null;
            }
            if (this._keyCachedMap != null) {
                this._keyCachedMap.clear();
                this._keyCachedMap = null;
            }
            if (this._locationObserwableMap != null) {
                this._locationObserwableMap.clear();
                this._locationObserwableMap = null;
            }
            if (this._responseQue != null) {
                this._responseQue.clear();
                this._responseQue = null;
            }
            if (_timerPinger != null) {
                this._timerPinger.cancel();
                this._timerPinger = null;
            }
        } finally {
            if (sessionManager != null) {
                sessionManager.invalidateRemoteUserSession(this);
                sessionManager.releaseReadLock();
            }
            setRemoteSessionInvalid();
        }

    }

    /**
     * Saves only the ExMessage of each pending runnable, not the delay it was posted with, so
     * readStoredExMessages runs them all at once on the next start. Without a delivery thread
     * nothing is written.
     */
    private void storedUndeliveredExMessages(Context closingContext) {
        ExMessageRunnable[] exMessageRunnables = pullExMessagesRunnables();
        if (exMessageRunnables != null) {
            List<IExMessage> exMessagesToStore = new ArrayList<>();
            for (ExMessageRunnable er : exMessageRunnables) {
                IExMessage exMessage = er.getExMessage();
                exMessagesToStore.add(exMessage);
            }
            UserDirectoryController<List<IExMessage>> stateControl = new UserDirectoryController<>(closingContext);
            stateControl.saveData(exMessagesToStore, EX_MESSAGES_SAVE_KEY);
            boolean hasError = stateControl.hasError();
            if (hasError) {
                getLogger().warn("Saving ExMessage list failed with state control error: {}", stateControl.getErrorCode());
            } else {
                getLogger().trace("Saving ExMessage list successful!");
            }
        }
    }

    /**
     * Shared by the save in storedUndeliveredExMessages and the read in readAllExMessages.
     */
    private static final String EX_MESSAGES_SAVE_KEY = "saved_ex_messages";

    /**
     * Dumps the worker's queue as ExMessageRunnable entries; returns null when no worker exists.
     */
    private ExMessageRunnable[] pullExMessagesRunnables() {
        ExMessageRunnable[] exRunnables = null;
        if (_deliverMsgThread != null) {
            exRunnables = _deliverMsgThread.dumpQue(ExMessageRunnable.class);
        }
        return exRunnables;
    }

}
