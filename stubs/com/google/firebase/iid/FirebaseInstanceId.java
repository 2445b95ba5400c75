// Stand-in for com.google.firebase.iid.FirebaseInstanceId of the Firebase SDK. There is no FCM
// registration here: the instance token is made locally, once per process, for the default app.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId _instance;

    private final FirebaseApp _app;
    private String _token;

    private FirebaseInstanceId(FirebaseApp app) {
        _app = app;
    }

    /**
     * Throws IllegalStateException while the default app is not initialized, as FirebaseApp.getInstance does.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (_instance == null || _instance._app != app) {
            _instance = new FirebaseInstanceId(app);
        }
        return _instance;
    }

    public synchronized String getToken() {
        if (_token == null) {
            _token = UUID.randomUUID().toString().replace("-", "");
        }
        return _token;
    }
}
