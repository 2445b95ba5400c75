// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig of the Firebase SDK. There is no
// Remote Config project behind it: a fetch completes with no parameters, so every getter answers the
// SDK's static defaults ("" for strings, false for booleans, no keys for a prefix).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.d.a_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig extends a_2 {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static FirebaseRemoteConfig _instance;

    private final Map<String, String> _fetched = new HashMap<>();
    private final Map<String, String> _active = new HashMap<>();
    private boolean _hasFetched;
    private FirebaseRemoteConfigSettings _settings = new FirebaseRemoteConfigSettings.Builder().build();

    /**
     * The default app's instance; as in the SDK, throws IllegalStateException while the default app
     * has not been made.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (_instance == null) {
            _instance = new FirebaseRemoteConfig();
        }
        return _instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        _settings = settings;
    }

    /**
     * Completes successfully; the project has no parameters, so nothing new is fetched.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            _fetched.clear();
            _hasFetched = true;
        }
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Makes the last fetched values active; false when there was nothing fetched to activate.
     */
    public synchronized boolean activateFetched() {
        if (!_hasFetched) {
            return false;
        }
        _active.clear();
        _active.putAll(_fetched);
        _hasFetched = false;
        return true;
    }

    @Override
    public synchronized String getString(String key) {
        String value = _active.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public synchronized boolean getBoolean(String key) {
        String value = _active.get(key);
        return value != null ? Boolean.parseBoolean(value) || "1".equals(value) : DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : _active.keySet()) {
            if (prefix == null || key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return Collections.unmodifiableSet(keys);
    }
}
