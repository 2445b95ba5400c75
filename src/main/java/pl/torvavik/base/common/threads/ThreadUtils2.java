/*
 * Checks whether the calling thread is the one owning Android's main Looper, that is, the UI
 * thread.
 */
package pl.torvavik.base.common.threads;

import android.os.Looper;

public class ThreadUtils2 {
    public static boolean isCurrentThreadUiThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
    public static boolean isExecOnUiThread() {
        return isCurrentThreadUiThread();
    }
}
