package pl.torvavik.base.android.applications;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.threads.WorkerThread;

/**
 * Application keeping the app's long-living worker threads by name, so screens can reach them
 * through the application context (e.g. "workerThread" for the search thread).
 */
public class ThreadMapApp extends PoolApp {

    private Map<String, Thread> threadsMap;

    public Map<String, Thread> getThreadsMap() {
        return threadsMap;
    }

    public void setThreadsMap(Map<String, Thread> threadsMap) {
        this.threadsMap = threadsMap;
    }

    /**
     * Puts the thread into the map under the name and starts it if it was not started yet; a
     * null map is replaced by a new one. A worker thread is only started, it stays paused until
     * work is posted to it.
     *
     * @return the map holding the thread
     */
    public Map<String, Thread> addToMapAndStartThread(Map<String, Thread> map, String name, Thread thread) {
        Map<String, Thread> result = map != null ? map : new HashMap<String, Thread>();
        result.put(name, thread);
        if (thread != null) {
            if (thread instanceof WorkerThread) {
                ((WorkerThread) thread).startNotStarted();
            } else if (thread.getState() == Thread.State.NEW) {
                thread.start();
            }
        }
        return result;
    }

    /**
     * Same as {@link #addToMapAndStartThread(Map, String, Thread)} for a runnable, run on a new
     * thread of that name.
     */
    public Map<String, Thread> addToMapAndStartThread(Map<String, Thread> map, String name, Runnable runnable) {
        return addToMapAndStartThread(map, name, new Thread(runnable, name));
    }
}
