// Stand-in for Flurry SDK com.flurry.android.FlurryAgent: keeps the key, user data and session state; starting a
// session tells the listener.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    private static String sApiKey, sUserId;
    private static FlurryAgentListener sListener;
    private static float sLatitude, sLongitude;
    private static boolean sCaptureUncaughtExceptions = true, sReportLocation = true;
    private static int sSessions;

    public static class Builder {
        private boolean mLogEnabled, mPulseEnabled;
        private int mLogLevel;
        private FlurryAgentListener mListener;

        public Builder withLogEnabled(boolean b) { mLogEnabled = b; return this; }
        public Builder withLogLevel(int level) { mLogLevel = level; return this; }
        public Builder withPulseEnabled(boolean b) { mPulseEnabled = b; return this; }
        public Builder withListener(FlurryAgentListener listener) { mListener = listener; return this; }
        /**
         * Only the key and listener take effect here; the log, log-level and pulse settings are
         * kept but ignored, while the Flurry SDK applies them when it initialises.
         */
        public void build(Context context, String apiKey) { sApiKey = apiKey; sListener = mListener; }
    }

    public static boolean isInitialized() { return sApiKey != null; }
    public static void setUserId(String userId) { sUserId = userId; }
    public static void setLocation(float latitude, float longitude) { sLatitude = latitude; sLongitude = longitude; }
    public static void setCaptureUncaughtExceptions(boolean b) { sCaptureUncaughtExceptions = b; }
    public static void setReportLocation(boolean b) { sReportLocation = b; }

    public static void onStartSession(Context context) {
        if (!isInitialized()) return;
        if (sSessions++ == 0 && sListener != null) sListener.onSessionStarted();
    }

    public static void onEndSession(Context context) { if (sSessions > 0) sSessions--; }
}
