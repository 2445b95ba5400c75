package pl.torvavik.os.android.firebase;

import android.content.Intent;

import ch.qos.logback.classic.Logger;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionUserEvents;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.UserStateAdapter;

/**
 * Sends the instance id token to the remote token URL once a session manager, settings and a token
 * all exist. Until then it retries on a worker thread.
 */
public class FirebaseIdService extends FirebaseInstanceIdService {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }


    private SessionManager2 _sessionManager;
    private WorkerThread _serviceWorker;

    /**
     * Retry delay in milliseconds: 10 * 1000 = 10 seconds between checks.
     */
    private static final int SEND_DELAY = 10 * 1000;

    /**
     * set session manager to enable operation while declared service with no session manager
     *
     * @param _sessionManager session manger to be inserted
     */
    public void setSessionManager(SessionManager2 _sessionManager) {
        this._sessionManager = _sessionManager;
    }

    /**
     * get declared session manager
     *
     * @return session manager
     */
    protected SessionManager2 getSessionManager() {
        return _sessionManager;
    }

    /**
     * check if firebase client is initialized
     *
     * @return true if intialized
     */
    protected boolean isFirebaseInitialized() {
        boolean isFirebaseReady = false;
        // The no-argument getInstance throws IllegalStateException while the default app is not
        // initialized, so that case is read as false.
        try {
            isFirebaseReady = FirebaseApp.getInstance() !=null;
        } catch (IllegalStateException ignore) {}
        return isFirebaseReady;
    }

    /**
     * get firebase instance id
     *
     * @return firebase instance id or null if firebase is not initialized
     */
    protected FirebaseInstanceId getFirebaseIdInstance() {
        return isFirebaseInitialized() ? FirebaseInstanceId.getInstance() : null;
    }

    /**
     * get firebase id token
     *
     * @return existing token or null
     */
    protected String getToken() {
        FirebaseInstanceId firebaseInstanceId = getFirebaseIdInstance();
        return firebaseInstanceId != null ? firebaseInstanceId.getToken() : null;
    }

    /**
     * check if posted token can be send to remote host
     * @return true if all required objects are avaiable.
     */
    private boolean canSend() {
        // Settings are checked here as well. sendToken checks them again and aborts when they are
        // null.
        SessionManager2 sessionManager2 = getSessionManager();
        return sessionManager2 != null && sessionManager2.getSettings() != null && getToken() != null;
    }

    /**
     * session manager callback to auto send token on logged in event
     */
    private SessionUserEvents.UserStateListener onUserStateChanged  = new UserStateAdapter() {
        @Override
        public void onUserLogOut(User2 user) {}

        /**
         * whrn user logged in this will be called
         * @param user logged in user
         */
        @Override
        public void onUserLoggedIn(User2 user) {
            // Resends so the server gets the token paired with the login of the user who just
            // signed in.
            postSendToken();
        }
    };

    /**
     * init firebase id service watcher thread if needed
     */
    private void initWatcher() {
        // Builds a new worker when none exists or the previous one finished, for example after
        // onDestroy called finish().
        if (_serviceWorker == null || _serviceWorker.isDone()) {
            _serviceWorker = new SimpleWorkerThread("FIREBASE-ID_WATCHER-THREAD") {
                @Override
                protected void doWork() throws InterruptedException {
                    // The worker pauses itself on an empty queue. Every post is therefore followed
                    // by resumeAction.
                    if (isPostPollEmpty()) {
                        pauseAction();
                    }
                }
            }.startNotStarted();
        }
    }

    /**
     * post action to send token if possible
     */
    private void postSendToken() {
        initWatcher();
        // Order matters: ensure the worker, post, then resume. The worker may be paused, and the
        // posted action would otherwise wait.
        _serviceWorker.postNoCallBack(checkAndSendToken);
        _serviceWorker.resumeAction(); // in case of postpone
    }

    /**
     * check and send token to remote service
     */
    private Runnable checkAndSendToken = new Runnable() {
        @Override
        public void run() {
            initWatcher(); // on service restart possibility
            if (canSend()) {
                _serviceWorker.postNoCallBack(sendToken); // token send action
            } else {
                getLogger().debug("Postpone sending firebase token as firebase or session manager not initialized in service yet or token null");
                // Reposts itself, so the check repeats every SEND_DELAY until canSend is true.
                // There is no limit on attempts.
                _serviceWorker.postDelayedNoCallBack(this,SEND_DELAY);
                _serviceWorker.resumeAction(); // in case of postpone
            }
        }
    };

    /**
     * posts sending of the refreshed token
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // A changed token must reach the server. The login listener only covers sign-ins.
        postSendToken();
    }

    /**
     * passes the intent to the superclass only when the default firebase app is initialized
     *
     * @param intent
     *      received intent, may be null
     */
    @Override
    public void handleIntent(Intent intent) {
        if (isFirebaseInitialized()) {
            super.handleIntent(intent);
        } else {
            getLogger().warn("Received intent {}  while default firebase app is not initialized!", intent != null ? intent.getAction() : null);
        }
    }

    /**
     * add runnable token sending when service created
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Also sends a token that already exists at start, since onTokenRefresh fires only when
        // the token changes.
        postSendToken();
    }

    /**
     * clean operations when destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The finished worker is replaced by initWatcher if the service is created again.
        if (_serviceWorker != null) {
            _serviceWorker.finish();
        }
        SessionManager2 sessionManager2 = getSessionManager();
        if (sessionManager2 != null) {
            sessionManager2.unregisterUserStateChangedListener(onUserStateChanged);
        }
    }

    /**
     * send token implementation runnable
     */
    Runnable sendToken = new Runnable() {
        @Override
        public void run() {
            SessionManager2 sessionManager2 = getSessionManager();
            AppConfig settings =null;
            if (sessionManager2 !=null) {
                settings = sessionManager2.getSettings();
            }
            String token = getToken();
            if (sessionManager2 != null && settings!=null && token !=null ) {
                // The login listener attaches here, on the first send that finds a session
                // manager. Every later send goes through the IfNotRegistered call again.
                sessionManager2.registerStrongIfNotRegistered(onUserStateChanged);
                try {
                    // send token
                    getLogger().debug("Sending firebase token: {}", token);
                    HttpClient httpClient = HttpClient.getClient();
                    // The current user and its base data are dereferenced. Any exception lands in
                    // the catch below, and the send is not retried.
                    String userLogin = sessionManager2.getCurrentUser().getBaseData().getLogin();
                    // A null or empty login is sent as "login_unset", for example before sign-in.
                    userLogin = userLogin != null && !userLogin.isEmpty() ? userLogin : "login_unset";
                    String pairAction = UtilsHttp.getPairUnEncoded("action", "uts"); // action param
                    String pairLogin = UtilsHttp.getPairUnEncoded("user_login", userLogin); // login param
                    String pairToken = UtilsHttp.getPairUnEncoded("user_token", token); // user token param
                    String pairVv = UtilsHttp.getPairUnEncoded("vv", settings.getVariantWithVersion()); // variant with version
                    String pairVvc = UtilsHttp.getPairUnEncoded("vvc", settings.getVersionVariantCode()); // variant code
                    String pairDevice = UtilsHttp.getPairUnEncoded("device_id", settings.getDeviceSafe().getId()); // device id
                    String pairTstamp = UtilsHttp.getPairUnEncoded("tstamp", UtilsTime.milsToUnixAsString(System.currentTimeMillis())); // timestamp
                    // Pairs are joined in this order, with device_id ahead of vv and vvc.
                    String param = UtilsHttp.joinPairs(pairAction, pairLogin, pairToken, pairDevice, pairVv, pairVvc, pairTstamp);
                    /**
                     * try to get response or null
                     */
                    HttpRawResponse httpRawResponse = httpClient
                            .postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.TOKEN_URL, param);
                    /**
                     * if not null then check if respose was ok
                     */
                    if (httpRawResponse != null && httpRawResponse.isStatus200()) {
                        getLogger().debug("Firebase token was send successful");
                    }
                } catch (Exception e) {
                    // Failures are only logged. The runnable is not reposted.
                    getLogger().error(e.getMessage());
                }
            } else {
                getLogger().debug("Sending firebase token: {} aborted while SessionManager/Settings/Token null...", token);
            }
        }
    };
}
