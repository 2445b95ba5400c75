// Stand-in for com.google.firebase.analytics.FirebaseAnalytics of the Firebase SDK: no analytics service
// here, so events and user properties go to the device log while collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * Events and user properties only reach the device log and the context is ignored; the real
 * FirebaseAnalytics uploads them to Analytics.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FA";
    private static FirebaseAnalytics _instance;

    private final String _appInstanceId = UUID.randomUUID().toString().replace("-", "");
    private boolean _collectionEnabled = true;
    private String _userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (_instance == null) {
            _instance = new FirebaseAnalytics();
        }
        return _instance;
    }

    public String getAppInstanceId() {
        return _appInstanceId;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        _collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        _userId = id;
    }

    public void setUserProperty(String name, String value) {
        if (_collectionEnabled) {
            Log.v(TAG, "user property " + name + "=" + value + " (user " + _userId + ")");
        }
    }

    public void logEvent(String name, Bundle params) {
        if (_collectionEnabled) {
            Log.v(TAG, "event " + name + " " + params + " (user " + _userId + ")");
        }
    }
}
