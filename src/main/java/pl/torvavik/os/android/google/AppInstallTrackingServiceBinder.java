/*
 * Reports app installs to the server from a background worker thread. The receiver calls
 * handleInstall, which queues a task on _serviceWatcher. That task builds a query from the current
 * user's account tracking data plus the action, track id, package name, replace flag and referrer,
 * posts it to two addresses, and checks the first response for INSTALL_REPORTED_OK. When settings
 * or the session manager are missing, or the report is not confirmed, the same task is posted
 * again after DELAY_MS, and a confirmed response may grant an activation packet for accounts with
 * ad disabling enabled. The service calls incTrackId to start a new tracking session and cleanup
 * on destroy.
 */
package pl.torvavik.os.android.google;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

import pl.torvavik.base.android.service.SessionBinder;
import pl.torvavik.base.android.utils.intents.IntentLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.projects.android.datezone.network.URLS;

public class AppInstallTrackingServiceBinder extends SessionBinder {
    /**
     * Counter behind the track id; getAndIncrement hands out 0, 1, 2 and so on across sessions.
     */
    private AtomicInteger _trackId = new AtomicInteger();
    /**
     * Null until incTrackId first runs, so installs reported before then pass null as the track id
     * value.
     */
    private String _trackIdStr;
    private static final String REFERRER_KEY = "referrer";
    private static final String REFERRER_KEY_NO_VAL = "referrer_no_key";
    /**
     * Retry delay in milliseconds, one minute, before a failed or unready report is posted again.
     */
    private static final int DELAY_MS = 60000;
    /**
     * Marker that the primary response body must contain for the report to count as delivered.
     */
    public static final CharSequence INSTALL_REPORTED_OK = "INSTALL-REPORTED-OK";
    private HttpClient _httpClient;

    public AppInstallTrackingServiceBinder(SessionBinder.SessionService service) {
        super(service);
    }
    public void incTrackId() {
        // Example: the first call stores "0" and the counter becomes 1; the next call stores "1".
        _trackIdStr =  String.valueOf(_trackId.getAndIncrement());
    }
    public String getTrackId() {
        return _trackIdStr;
    }

    /**
     * When true, each handled install dumps its extras to the log first.
     */
    private boolean _strictDebug = false;
    private HttpClient getHttpClient(Context context) {
        // Created on first use, with its key store initialized once from the given context; later
        // calls reuse it.
        if (_httpClient == null) {
            _httpClient = HttpClient.getClient();
            _httpClient.initializeKeyStore(context);
        }
        return _httpClient;
    }
    /**
     * Flag constants for the bitmask built by getFlags; REPLACING is bit 0.
     */
    public @interface InstallFlags {
        int NONE = 0,
            REPLACING = 1;
    }
    private final WorkerThread _serviceWatcher = new SimpleWorkerThread(this.getClass().getSimpleName()) {
        @Override
        protected void doWork() throws InterruptedException {
            // Calls pauseAction when isPostPollEmpty is true; handleInstall calls resumeAction
            // after posting new work.
            if (isPostPollEmpty())
                pauseAction();
        }
    };

    @android.support.annotation.WorkerThread
    public void handleInstall(final String action, final Bundle extras, final Uri data) {
        if (_serviceWatcher != null) {
            // The parameters are final and captured, so a reposted retry reports the same action,
            // extras and data.
            _serviceWatcher.post(null,new Runnable() {
                @Override
                public void run() {
                    if (_strictDebug)
                        IntentLogger.dumpExtras(extras);
                    final AppConfig appConfig = AppInstallTrackingServiceBinder.this.getSettings();
                    final Context appContext = appConfig != null ? appConfig.getContext(): null;
                    final SessionManager2 sessionManager = AppInstallTrackingServiceBinder.this.getSessionManager();
                    // Without a context or session manager the report cannot be built, so the task
                    // is retried later instead.
                    if (appContext != null && sessionManager != null) {
                        User2 user = sessionManager.getCurrentUser();
                        Account account = user.getVirtualCurrencyAccount();
                        account.addGatheringAction("appInstalled");
                        String srcQuery = account
                                .getTrackingQuery(
                                        AppInstallTrackingServiceBinder.this.getSettings(),
                                        "tri");
                        // Action, referrer and package name are URL-encoded; the flag and track id
                        // are numeric strings and go in as they are.
                        String t = UtilsHttp.getPairUnEncoded("itra", encodeQueryValue(action));
                        String f = UtilsHttp.getPairUnEncoded(
                                "itrf", String.valueOf(AppInstallTrackingServiceBinder.this.getFlags(extras)));
                        String r = UtilsHttp.getPairUnEncoded("itrr",
                                        encodeQueryValue(AppInstallTrackingServiceBinder.this.getReferrerVal(extras)));
                        String ti = UtilsHttp.getPairUnEncoded("itri",
                                AppInstallTrackingServiceBinder.this.getTrackId());
                        String tdef = UtilsHttp.getPairUnEncoded("to_package_id",
                                encodeQueryValue(AppInstallTrackingServiceBinder.this.getPackageName(data)));
                        // The account's tracking query comes first, followed by the install pairs
                        // in this order.
                        String query = UtilsHttp.joinPairs(srcQuery,t,ti,tdef,f,r);
                        try {
                            final HttpClient httpClient =
                                    AppInstallTrackingServiceBinder.this.getHttpClient(appContext);
                            // Only this first response decides success: an exception, or a body
                            // without the marker, leads into the retry path below.
                            HttpRawResponse orgResponse = httpClient.postGetAsHttpRaw(
                                    URLS.Torvavik.ClientServiceAddresses.ECOINS_TRACK_INSTALLS_URL, query);
                            // The second address is posted on a best-effort basis; its errors are
                            // swallowed and never trigger a retry.
                            try {
                                httpClient.postGetAsHttpRaw(
                                        URLS.Torvavik.ClientServiceAddresses.TRACK_INSTALLS_URL, query);
                            } catch (Exception ignored) {
                            }
                            if (orgResponse == null || !orgResponse.hasBody() || !orgResponse.getBody().contains(INSTALL_REPORTED_OK))
                                throw new IllegalStateException("Install was Not posted to server!");
                            // Activation parsing runs only after the report is confirmed, and only
                            // for accounts with ad disabling enabled.
                            if (account.isAdDisablingEnabled()) {
                                final HashMap<String, String> response = JsonMap.tryGetFromHttpRawResponse(orgResponse);
                                parseInstallResponse(appContext, user, response);
                            }
                        }
                        catch (Exception ce) {
                            // this is the anonymous Runnable, so the whole report, both posts
                            // included, is repeated after DELAY_MS.
                            _serviceWatcher.postDelayedNoCallBack(this, DELAY_MS);
                        }
                    }
                    else {
                        _serviceWatcher.postDelayedNoCallBack(this, DELAY_MS);
                    }
                }
            });
            // Starts the worker if it is not already running and resumes it, since doWork may have
            // paused it once its queue emptied.
            _serviceWatcher.startNotStarted();
            _serviceWatcher.resumeAction();
        }
    }

    /**
     * Null passes through unchanged. Example: "a b&c" becomes "a+b%26c". Every Java platform must
     * support UTF-8, so the checked exception is rethrown unchecked.
     */
    private static String encodeQueryValue(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getReferrerVal(Bundle extras) {
        // A present referrer key yields its value, even when that value is null; a missing key or
        // a missing bundle yields REFERRER_KEY_NO_VAL.
        return  hasReferrer(extras) ? getReferrer(extras) : REFERRER_KEY_NO_VAL;
    }

    private String getReferrer(Bundle extras) {
        return  extras != null ? extras.getString(REFERRER_KEY) : null;
    }

    private boolean hasReferrer(Bundle extras) {
        return  extras != null && extras.containsKey(REFERRER_KEY);
    }

    /**
     * Every exception is swallowed here, so a malformed or missing response value never sends the
     * report into the retry path.
     */
    private void parseInstallResponse( Context context, User2 user, HashMap<String, String> response) {
        try {
            final String VALIDATION_KEY = "install_24";
            String contentJson = response.get(VALIDATION_KEY);
            final JSONArray values = UtilsJSON.getAsArray(contentJson);
            // Needs at least two array elements: for example ["a","b"] grants the packet, while an
            // empty or single-element array does nothing.
            if (values != null && values.length() > 1) {
                try {
                    // The user's activation is changed and saved under the user's write lock,
                    // which is released in finally even if saving throws.
                    user.getLock().lockForWrite();
                    ActivationRepository activation = user.getActivation();
                    activation.addDailyPacket(330);
                    activation.saveActivation(getSessionManager(), user.getActivation());
                } finally {
                    user.getLock().releaseWriteLock();
                }

            }
        }
        catch (Exception aie){
            // no op
        }
    }

    String getPackageName(Uri data) {
        // Example: data package:com.example.app yields com.example.app; null data yields
        // package-unknown.
        return data != null ? data.getSchemeSpecificPart() : "package-unknown";
    }

    protected boolean hasReplaceFlag(Intent intent) {
        return hasReplaceFlag(intent != null ? intent.getExtras() : null);
    }

    protected boolean hasReplaceFlag(Bundle extras) {
        // True only when the replacing extra is present and set to true.
        return extras != null && extras.containsKey(Intent.EXTRA_REPLACING) && extras.getBoolean(Intent.EXTRA_REPLACING);
    }

    /**
     * return represent a extra bundle install flags bitmask defined by {@link InstallFlags}
     * @param extras Bundle from {@link Intent}
     * @return bits set to 1 representing specified flag statement
     */
    @InstallFlags
    private int getFlags(Bundle extras) {
        // Example: extras with the replacing flag set to true give 0 | 1 = 1; otherwise the result
        // stays 0.
        int flags = InstallFlags.NONE;
        flags |= hasReplaceFlag(extras) ? InstallFlags.REPLACING : InstallFlags.NONE;
        return flags;
    }

    public void cleanup() {
        // Stops the worker, then clears the settings and handler held by the base SessionBinder.
        if (_serviceWatcher != null)
            _serviceWatcher.finish();
        setSettings(null);
        setHandler(null);
        setHandler(null);
    }
}
