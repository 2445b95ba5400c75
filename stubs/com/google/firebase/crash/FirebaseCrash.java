// Stand-in for com.google.firebase.crash.FirebaseCrash of the Firebase SDK (obfuscated member names kept
// as the app calls them: b(Throwable) non-fatal, c(Throwable) fatal, b(String) log). No crash service
// here: reports go to the device log.
package com.google.firebase.crash;

import android.util.Log;

import com.google.android.gms.internal.zzbnm;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";
    private static final Map<String, FirebaseCrash> INSTANCES = new HashMap<>();

    private final FirebaseApp _app;

    private FirebaseCrash(FirebaseApp app) {
        _app = app;
    }

    public static FirebaseCrash getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseCrash crash = INSTANCES.get(app.getName());
            if (crash == null) {
                crash = new FirebaseCrash(app);
                INSTANCES.put(app.getName(), crash);
            }
            return crash;
        }
    }

    /** Reports a non-fatal exception. */
    public void b(Throwable throwable) {
        Log.w(TAG, "non-fatal report for " + _app.getName(), throwable);
    }

    /** Reports a fatal exception. */
    public void c(Throwable throwable) {
        Log.e(TAG, "fatal report for " + _app.getName(), throwable);
    }

    /** Adds a log line to the next report. */
    public void b(String message) throws zzbnm {
        Log.i(TAG, message);
    }
}
