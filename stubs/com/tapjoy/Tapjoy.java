// Stand-in for Tapjoy SDK com.tapjoy.Tapjoy: connect() reports success (failure without a key); keeps the
// user id, session state and tracked events.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy {
    private static volatile boolean sConnected;
    private static Context sContext;
    private static Activity sActivity;
    private static String sUserId, sGcmSender;
    private static boolean sDebug, sSession;
    private static final List<String[]> sTrackedEvents = new ArrayList<>();

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Any non-null key connects in this stub, while Tapjoy checks the key with its servers and
        // reports failure when that fails.
        final boolean ok = sdkKey != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            sConnected = ok;
            if (listener != null) {
                if (ok) listener.onConnectSuccess(); else listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() { return sConnected; }
    public static void setGcmSender(String senderId) { sGcmSender = senderId; }
    public static void setDebugEnabled(boolean enabled) { sDebug = enabled; }
    public static void setUserID(String userId) { sUserId = userId; }
    public static String getUserID() { return sUserId; }
    public static void setActivity(Activity activity) { sActivity = activity; }
    public static void startSession() { sSession = true; }
    public static void endSession() { sSession = false; }

    public static void trackEvent(String category, String name, String parameter1, String parameter2) {
        // Events are only kept in memory here, whereas Tapjoy sends them to its servers.
        synchronized (sTrackedEvents) { sTrackedEvents.add(new String[]{category, name, parameter1, parameter2}); }
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(sActivity != null ? sActivity : sContext, placementName, listener);
    }
}
