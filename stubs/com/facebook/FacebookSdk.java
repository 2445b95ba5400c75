// Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (not served as a plain jar): keeps
// the application id, the debug switch and the logging behaviours; initialization completes at once, as
// there is no Facebook service to reach.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private static final Set<LoggingBehavior> LOGGING_BEHAVIORS = EnumSet.of(LoggingBehavior.DEVELOPER_ERRORS);
    private static volatile String _applicationId;
    private static volatile boolean _isDebugEnabled;
    private static volatile boolean _initialized;

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        _isDebugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (LOGGING_BEHAVIORS) {
            LOGGING_BEHAVIORS.add(behavior);
        }
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
        synchronized (LOGGING_BEHAVIORS) {
            LOGGING_BEHAVIORS.remove(behavior);
        }
    }

    public static void setApplicationId(String applicationId) {
        _applicationId = applicationId;
    }

    public static String getApplicationId() {
        return _applicationId;
    }

    /**
     * Marks the SDK initialized and calls the callback on the main thread.
     */
    public static synchronized void sdkInitialize(Context context, final InitializeCallback callback) {
        _initialized = true;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitialized();
                }
            });
        }
    }

    public static boolean isInitialized() {
        return _initialized;
    }
}
