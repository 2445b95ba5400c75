/*
 * Fetches remote configuration once the session manager is ready and applies it to the ads
 * delegate, packet prices, exchange rates and tracing. Work is queued on a worker thread that
 * pauses itself when its queue is empty; postDelayed makes sure that thread exists, queues the
 * runnable and resumes it. Each fetch passes this service as the callback, so results come back
 * through onConfigFetched or onConfigFetchFailed. A failure reposts the fetch after a fixed delay
 * until the retry budget is used up. onDestroy stops the thread and detaches the binder listener.
 */
package pl.torvavik.projects.android.datezone;

import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.service.ComponentBinder;
import pl.torvavik.base.android.listener.EmptyComponentListener;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.cepheus.anads.AdsMapper;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsDelegate;
import pl.torvavik.os.android.ads.cepheus.anads.Modules;
import pl.torvavik.os.android.firebase.BasedBinderFirebaseConfSessionManagerService;
import pl.torvavik.os.android.firebase.FirebaseTrace;
import pl.torvavik.os.android.firebase.firebaseconf.FirebaseConfParams;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;

public class AppConfigSessionManagerService extends BasedBinderFirebaseConfSessionManagerService implements BasedBinderFirebaseConfSessionManagerService.IOnConfig {

    /**
     * Runs the posted fetch runnables; it is created lazily and replaced whenever it is null or
     * already done.
     */
    private SimpleWorkerThread configWatcherThread;
    private static final long RETRY_DELAY_MS = 6000;

    /**
     * Counts retries already scheduled; only cleanup resets it, so a successful fetch does not
     * restore the budget.
     */
    private int retryCount = 0;
    private final int maxRetries = 10;
    @Override
    protected void onStartServiceReceived(Intent intent, int flags, int startId) {
        initService();
    }

    private void initService() {
        ComponentBinder binder = getBinder();
        boolean componentStateListenerAttached = binder.isComponentStateListenerAttached();
        // The listener is attached only when none is present, so repeated start intents do not
        // stack listeners. The first fetch is queued only after the session manager reports it is
        // initialized.
        if (!componentStateListenerAttached) {
            binder.setOnComponentAttachedListener(new EmptyComponentListener() {
                @Override
                public void sessionManagerInitialized(SessionManager2 sessionManager) {
                    super.sessionManagerInitialized(sessionManager);
                    postDelayed(fetchConfigRunnable,0);
                }
            });
        }
    }

    private void unPauseWatcher() {
        if (configWatcherThread != null) {
            configWatcherThread.resumeAction();
        }
    }

    private void post(Runnable runnable, long delay) {
        // The runnable is dropped when there is no live thread; postDelayed calls
        // initConfigWatcher first so that a thread is available.
        if (configWatcherThread != null && !configWatcherThread.isDone()) {
            configWatcherThread.postDelayedNoCallBack(runnable, delay);
        }
    }


    private Runnable fetchConfigRunnable = new Runnable() {
        @Override
        public void run() {
            initConfigWatcher();
            // Passing this service as the callback routes the outcome to onConfigFetched or
            // onConfigFetchFailed.
            fetchConfig(AppConfigSessionManagerService.this);

        }
    };

    private void initConfigWatcher() {
        // A finished worker is not reused, so a new one is built and started.
        if (configWatcherThread == null || configWatcherThread.isDone())
        {
            configWatcherThread = new SimpleWorkerThread() {
                @Override
                protected void doWork() throws InterruptedException {
                    // Pausing on an empty queue keeps the thread idle until unPauseWatcher resumes
                    // it after the next post.
                    if (isPostPollEmpty())
                    {
                        pauseAction();
                    }
                }
            };
            configWatcherThread.startNotStarted();
        }
    }


    @Override
    public void onConfigFetchFailed(FirebaseRemoteConfig firebaseConfig,int lastException) {
        retry(lastException);
    }

    private void retry(int lastException) {
        // With retryCount 0 through 9 the fetch is reposted after 6000 ms and the count goes up;
        // at 10 it gives up, so there are at most 11 fetch attempts counting the first one.
        if (canRetry()) {
            getRootLogger().warn("Remote config - posting to retry to fetch while prev error: {} retry count {}",lastException,retryCount);
            retryCount++;
            postDelayed(fetchConfigRunnable, RETRY_DELAY_MS);
        }else {
            getRootLogger().error("Remote config - giving up to retry to fetch while prev error: {} as try reached max count",lastException);
            onRemoteConfigFailed(lastException);
        }
    }

    private void onRemoteConfigFailed(int lastException) {

    }

    private boolean canRetry() {
        return retryCount < maxRetries;
    }

    private void postDelayed(Runnable runnable, long delay) {
        // The order matters: the thread must exist before post, and it is resumed last so a paused
        // worker picks up the new runnable.
        initConfigWatcher();
        post(runnable,delay);
        unPauseWatcher();
    }

    @Override
    public void onConfigFetched(FirebaseRemoteConfig firebaseRemoteConfig) {
        // do map to service runtime config
        getRootLogger().info("Mapping remote config...");
        Map<String,String> localMap = new LinkedHashMap<>();
        String packageName = getApplicationContext().getApplicationInfo().packageName;
        String prefix = FirebaseConfParams.flatterPrefix(packageName);
        // Only keys starting with the prefix built from the package name are copied; the
        // LinkedHashMap keeps them in the order the set returned them.
        Set<String> keysByPrefix = firebaseRemoteConfig.getKeysByPrefix(prefix);
        if(keysByPrefix!=null)
        for (String key : keysByPrefix) {
            String ghostValue = firebaseRemoteConfig.getString(key);
            localMap.put(key,ghostValue);
        }
        Map<String, String> moPubMap = AdsMapper.getMoPubMap(null, localMap);
        Modules modules = new Modules(moPubMap);

        AppConfig settings = getSettings();
        AdsInterfaces adsInterface = settings != null ? settings.getAdsInterface() : null;
        AnAdsDelegate delegate = adsInterface != null ? adsInterface.getDelegateSafe() : null;
        // The ads module is applied only when the settings, the ads interface and the delegate are
        // all present. The price, exchange-rate and trace setup below runs either way.
        if (delegate!=null){
            delegate.setMoPubModule(modules);
            getRootLogger().info("remote config was successful mapped on delegate pulled from settings!");
        }else {
            getRootLogger().error("remote config failed to map on delegate pulled from settings as instance is null!!");
        }

        Packet.setPrices(firebaseRemoteConfig);
        Packet.setExchangeRatesPrices(firebaseRemoteConfig);

        FirebaseTrace.config(firebaseRemoteConfig);




    }

    private void cleanup() {
        // Resets the retry budget, stops the worker and removes the binder listener, so no queued
        // fetch or session callback acts on a destroyed service.
        retryCount = 0;
        if (configWatcherThread != null) {
            configWatcherThread.finish();
        }
        configWatcherThread = null;
        ComponentBinder binder = getBinder();
        if (binder != null) {
            binder.setOnComponentAttachedListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
    }


}
