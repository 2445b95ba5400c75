/*
 * A Runnable that also exposes a PostingThread through getWorkerThread.
 */
package pl.torvavik.os.android.threads;

import pl.torvavik.base.common.threads.PostingThread;

public interface WorkerRunnable extends Runnable {
    PostingThread getWorkerThread();
}
