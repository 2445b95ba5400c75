// Stand-in for Millennial Media SDK com.millennialmedia.MMLog: leveled logging to android.util.Log (2 verbose .. 6 error).
package com.millennialmedia;

import android.util.Log;

public class MMLog {
    public static int logLevel = Log.INFO;

    public static void setLogLevel(int level) { logLevel = level; }
    public static boolean isDebugEnabled() { return logLevel <= Log.DEBUG; }
    public static void d(String tag, String message) { if (logLevel <= Log.DEBUG) Log.d(tag, message); }
    public static void w(String tag, String message) { if (logLevel <= Log.WARN) Log.w(tag, message); }
    public static void e(String tag, String message) { if (logLevel <= Log.ERROR) Log.e(tag, message); }
}
