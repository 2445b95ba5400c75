/*
 * Runs JsonRequestTasks one at a time, in the order they arrive. enqueue makes the queue each
 * task's listener and starts the task at once when nothing is running. Completion arrives through
 * onTaskComplete, which clears current and starts the next pending task. AsyncTask runs
 * onPostExecute on the main thread, and that is where completion comes from.
 */
package com.aldevio.avid.library.inmobi.async;

import android.support.annotation.VisibleForTesting;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements JsonRequestTask.TaskListener {
    private static final int MAX_THREADS = 1;
    private final ArrayDeque<JsonRequestTask> pending = new ArrayDeque<>();
    private JsonRequestTask current = null;
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    /**
     * One core thread and one maximum thread, with a one-second keep-alive; the unbounded
     * LinkedBlockingQueue makes extra runnables wait rather than be rejected.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, this.workQueue);

    public void enqueue(JsonRequestTask task) {
        task.setListener(this);
        this.pending.add(task);
        // A null current means the queue is idle; a task added while another runs waits in pending
        // until onTaskComplete.
        if (this.current == null) {
            scheduleNext();
        }
    }

    // Starts the next pending task, if any
    private void scheduleNext() {
        // poll returns null on an empty deque, which leaves the queue idle so that the next
        // enqueue restarts it.
        this.current = this.pending.poll();
        if (this.current != null) {
            this.current.executeTask(this.executor);
        }
    }

    @Override
    public void onTaskComplete(JsonRequestTask task) {
        this.current = null;
        scheduleNext();
    }

    @VisibleForTesting
    JsonRequestTask getCurrent() {
        return this.current;
    }

    @VisibleForTesting
    ArrayDeque<JsonRequestTask> getPending() {
        return this.pending;
    }
}
