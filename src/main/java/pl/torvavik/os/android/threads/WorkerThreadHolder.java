/*
 * Abstract base that keeps the PostingThread given to its constructor and returns it from
 * getWorkerThread for every subclass.
 */
package pl.torvavik.os.android.threads;

import pl.torvavik.base.common.threads.PostingThread;

/**
 * Holds worker thread passed in constructor.
 *
 */
public abstract class WorkerThreadHolder implements WorkerRunnable{

    /**
     * Final, so it is assigned only once, in the constructor.
     */
    private final PostingThread _workerThread;
    @Override
    public PostingThread getWorkerThread(){
        return _workerThread;
    }

    public WorkerThreadHolder(PostingThread workerThread) {
        this._workerThread = workerThread;
    }
}
