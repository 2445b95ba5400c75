// Stand-in for com.google.firebase.auth.FirebaseAuth of the Firebase Auth SDK (not served by any
// registry). There is no Firebase Auth service: signing in is decided here. A custom token is a JWT
// whose payload carries the user's "uid" claim (its signature is not checked here); anything else is
// refused. An anonymous sign-in gets a new random uid. The signed-in user is kept per app.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private volatile FirebaseUser _currentUser;

    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app.getName());
            if (auth == null) {
                auth = new FirebaseAuth();
                INSTANCES.put(app.getName(), auth);
            }
            return auth;
        }
    }

    public FirebaseUser getCurrentUser() {
        return _currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String uid = uidOf(token);
        if (uid == null) {
            source.setException(new IllegalArgumentException("The custom token format is incorrect."));
        } else {
            _currentUser = new FirebaseUser(uid, false);
            source.setResult(new AuthResult(_currentUser));
        }
        return source.getTask();
    }

    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user = _currentUser;
        if (user == null || !user.isAnonymous()) {
            user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), true);
            _currentUser = user;
        }
        source.setResult(new AuthResult(user));
        return source.getTask();
    }

    private static String uidOf(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
            String uid = new JSONObject(payload).optString("uid", null);
            return uid != null && !uid.isEmpty() ? uid : null;
        } catch (Exception e) {
            return null;
        }
    }
}
