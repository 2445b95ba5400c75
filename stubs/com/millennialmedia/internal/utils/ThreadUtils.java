// Stand-in for Millennial Media SDK com.millennialmedia.internal.utils.ThreadUtils: run on or off the UI thread.
package com.millennialmedia.internal.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static boolean isUiThread() { return Looper.myLooper() == Looper.getMainLooper(); }

    public static void postOnUiThread(Runnable runnable) { UI.post(runnable); }

    public static void runOnUiThread(Runnable runnable) {
        if (isUiThread()) runnable.run(); else UI.post(runnable);
    }

    public static void runOffUiThread(Runnable runnable) {
        if (isUiThread()) BACKGROUND.execute(runnable); else runnable.run();
    }
}
