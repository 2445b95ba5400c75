/*
 * Fetches Firebase Remote Config and reports the outcome to one stored callback. The public
 * fetchConfig stores the callback, then the private overload gets the Remote Config instance,
 * applies settings and starts a fetch. On success the fetched values are activated before the
 * callback's success method runs. An uninitialized default app or an unsuccessful task goes to the
 * failure method with a negative error code. The callback field is shared, so the last one passed
 * also receives results of fetches still in flight.
 */
package pl.torvavik.os.android.firebase;

import ch.qos.logback.classic.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import android.support.annotation.NonNull;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Bazowa klasa obsługi firebase remote config bindera.
 */
public class BasedBinderFirebaseConfSessionManagerService extends FirebaseSessionManagerSessionManagerService {

    /**
     * Results arrive either from the fetch task's completion listener or directly inside
     * fetchConfig when no instance is available.
     */
    public interface IOnConfig {
        void onConfigFetched(FirebaseRemoteConfig firebaseConfig);

        void onConfigFetchFailed(FirebaseRemoteConfig firebaseConfig, int errorCode);
    }

    /**
     * Overwritten by each public fetchConfig call and read only when a result is delivered.
     */
    private IOnConfig _firebaseConfigWatcher;

    private FirebaseRemoteConfig _firebaseRemoteConfig;

    /**
     * Negative codes handed to onConfigFetchFailed to tell the two failure paths apart.
     */
    private static final int ERROR_FIREBASE_NOT_INITIALIZED = -1;
    private static final int ERROR_FIREBASE_CONFIG_FETCH_FAILED = -2;
    private static final long CACHE_EXPIRATION_SEC_DEFAULT = 0L;

    private void setIOnConfigWatcher(IOnConfig onConfig) {
        this._firebaseConfigWatcher = onConfig;
    }

    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * The instance is cached once created but stays null until the default app is initialized, so
     * later calls retry. Settings are rebuilt on every call, with developer mode following whether
     * the root logger has debug enabled.
     */
    private FirebaseRemoteConfig getFirebaseConfig() {
        if (_firebaseRemoteConfig == null
                && getFirebase().isDefaultFirebaseAppInitialized()) {
            _firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(getRootLogger().isDebugEnabled())
                .build();
        if (_firebaseRemoteConfig != null) {
            _firebaseRemoteConfig.setConfigSettings(configSettings);
        }
        return _firebaseRemoteConfig;
    }

    /**
     * The watcher must be set first, because the not-initialized path calls it synchronously.
     */
    public void fetchConfig(IOnConfig iOnConfig) {
        setIOnConfigWatcher(iOnConfig);
        fetchConfig();
    }

    private void fetchConfig() {
        getRootLogger().debug("Trying to fetch remote config...");
        final FirebaseRemoteConfig firebaseConfig = getFirebaseConfig();
        if (firebaseConfig != null) {
            firebaseConfig
                    .fetch(CACHE_EXPIRATION_SEC_DEFAULT) // 0 requests a fresh config every time
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                getRootLogger().debug("Fetch Remote Config Succeeded");
                                // Activating before notifying lets the callback read the newly
                                // fetched values.
                                firebaseConfig.activateFetched();
                                _firebaseConfigWatcher.onConfigFetched(firebaseConfig);
                            } else {
                                _firebaseConfigWatcher.onConfigFetchFailed(firebaseConfig, ERROR_FIREBASE_CONFIG_FETCH_FAILED);
                                getRootLogger().error("Fetch Remote Config Failed");
                            }
                        }
                    });
        } else {
            // firebaseConfig is null on this path, so the callback receives a null instance.
            _firebaseConfigWatcher.onConfigFetchFailed(firebaseConfig, ERROR_FIREBASE_NOT_INITIALIZED);
            getRootLogger().error(
                    "Firebase config null while firebase app init status: {}",
                    Boolean.valueOf(getFirebase().isDefaultFirebaseAppInitialized()));
        }
    }
}
