// Stand-in for com.google.firebase.FirebaseApp of the Firebase SDK (not served by any registry): a
// process-wide registry of named apps, each holding its options and the application context. No app is
// created by itself; "[DEFAULT]" exists only once initializeApp is called with that name.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> INSTANCES = new HashMap<>();

    private final Context _applicationContext;
    private final String _name;
    private final FirebaseOptions _options;

    private FirebaseApp(Context applicationContext, String name, FirebaseOptions options) {
        _applicationContext = applicationContext;
        _name = name;
        _options = options;
    }

    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (INSTANCES) {
            FirebaseApp app = INSTANCES.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        String normalized = name.trim();
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(normalized)) {
                throw new IllegalStateException("FirebaseApp name " + normalized + " already exists!");
            }
            FirebaseApp app = new FirebaseApp(applicationContext, normalized, options);
            INSTANCES.put(normalized, app);
            return app;
        }
    }

    public String getName() {
        return _name;
    }

    public FirebaseOptions getOptions() {
        return _options;
    }

    public Context getApplicationContext() {
        return _applicationContext;
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + _name + "}";
    }
}
