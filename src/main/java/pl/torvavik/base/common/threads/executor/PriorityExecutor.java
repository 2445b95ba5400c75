/*
 * Runs Runnables on a thread pool that a ThreadPoolProvider supplies for the requested priority.
 * If the provider or pool is missing, the pool is shut down, or its active count equals its
 * maximum pool size, it starts a dedicated thread from its own PriorityThreadFactory instead.
 * Before dispatching, it compares the pool's thread-factory hashCode with the hash registered
 * through setHashes for that priority, but a mismatch is only logged and the pool is still used.
 * executeOnUIThread either runs a task inline or posts it to a main-looper Handler created on
 * first need.
 */
package pl.torvavik.base.common.threads.executor;

import android.os.Handler;
import android.os.Looper;

import ch.qos.logback.classic.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import pl.torvavik.base.common.executor.ThreadPoolProvider;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.threads.ThreadUtils2;
import pl.torvavik.base.common.threads.factory.PriorityThreadFactory;
import pl.torvavik.base.common.threads.factory.ThreadFactoryBuilder;
import pl.torvavik.base.common.threads.group.PriorityThreadGroup;


public class PriorityExecutor implements Executor {

    /**
     * Returned by getExpectedHash for any priority other than MIN_PRIORITY, NORM_PRIORITY or
     * MAX_PRIORITY.
     */
    private static final int UNKNOWN_HASH = -1;
    private static final String THREAD_GROUP_NAME = "PriorityExecutorThreadGroup";
    private static final String THREAD_NAME_PREFIX = "PriorityExecutorThread";

    /**
     * May be null, in which case getExecutor returns null and every task goes to a freshly started
     * thread.
     */
    private ThreadPoolProvider mProvider;
    private PriorityThreadFactory<Thread> mThreadFactory;
    /**
     * Created lazily by executeOnUIThread the first time it is called off the UI thread, then
     * reused for later posts.
     */
    private Handler mMainHandler;
    private boolean mRun = true;
    /**
     * These stay 0 until setHashes is called and are matched against a pool thread factory's
     * hashCode.
     */
    private int mHashMin, mHashNorm, mHashMax;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }


    /**
     * checkAccess throws SecurityException when the current thread may not modify its group;
     * fallback threads then join the caller's group directly instead of a new PriorityThreadGroup
     * child.
     */
    public PriorityExecutor(ThreadPoolProvider poolApp) {
        this.mProvider = poolApp;
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup mExecutorProcesorThreadGroup;
        try {
            threadGroup.checkAccess();
            mExecutorProcesorThreadGroup = new PriorityThreadGroup(threadGroup, "PriorityExecutorThreadGroup", true);
        } catch (SecurityException e) {
            mExecutorProcesorThreadGroup = threadGroup;
        }
        // Fallback threads are non-daemon and start at NORM_PRIORITY; execute then overrides the
        // priority per task.
        this.mThreadFactory = new PriorityThreadFactory<>(new ThreadFactoryBuilder<Thread>().setDaemon(false).setPriority(Thread.NORM_PRIORITY).setThreadNamePrefix("PriorityExecutorThread").setThreadGroup(mExecutorProcesorThreadGroup));


    }

    public boolean isRunning() {

        return this.mRun;
    }

    /**
     * Returns this so it can be chained onto the constructor, e.g. new
     * PriorityExecutor(p).setHashes(a, b, c).
     */
    public PriorityExecutor setHashes(int priMin, int priNorm, int priMax){
        this.mHashMin = priMin;
        this.mHashNorm = priNorm;
        this.mHashMax = priMax;
        return this;
    }

    /**
     * True only for a non-null, running pool whose active count differs from its maximum, e.g. max
     * 4 with 4 active gives false and forces a new thread; getActiveCount is approximate and the
     * pool's queue is not considered.
     */
    private boolean canHandle(ThreadPoolExecutor tpl) {
        return tpl != null && !tpl.isShutdown() ? tpl.getActiveCount() != tpl.getMaximumPoolSize() : false;
    }

    /**
     * The same priority picks the pool from the provider and is the priority of any fallback
     * thread.
     */
    public void execute(final Runnable run, int mPriority) {
        getLogger().info( "Handling request to execute Runnable on priority executor with priority: {}", mPriority);
        final ThreadPoolExecutor mPle = this.getExecutor(mPriority);
        if(isStrictDebugEnabled()) {
            getLogger().debug("... checking obtained priority executor with requested priority...");
        }
        // The result only chooses the log message; dispatch below does not depend on it.
        boolean mIsExpected = isExpectedExecutor(mPle, mPriority);
        if(mIsExpected) {
            if(isStrictDebugEnabled()) {
                getLogger().debug("... success to obtain priority executor with requested priority...");
            }
        } else {
            getLogger().warn("... failed to obtain priority executor with requested priority...");
        }
        if(isStrictDebugEnabled()) {
            getLogger().debug("... checking if given priority executor can handle request...");
        }

        if(this.canHandle(mPle)) {
            if(isStrictDebugEnabled()) {
                getLogger().debug("... given priority executor can handle request so passing request...");
            }
            // execute runs the task without a Future, so an exception from run reaches the pool
            // thread's uncaught exception handler.
            mPle.execute(run);
            if(isStrictDebugEnabled()) {
                getLogger().debug("... submission Runnable to priority executor done.");
            }
        } else {
            // Thread.setPriority throws IllegalArgumentException outside
            // MIN_PRIORITY..MAX_PRIORITY and clamps to the thread group's maximum.
            getLogger().warn("... given priority executor can't handle request - so passing to regular thread execution...");
            Thread mThread = this.mThreadFactory != null?
                    this.mThreadFactory.newThreadWithPriority(run, mPriority):
                    this.getStandardThread(run, mPriority);
            // A thread started here runs outside any pool, so no pool limit or queue applies to
            // it.
            mThread.start();
            if(isStrictDebugEnabled()) {
                getLogger().debug("... submission Runnable to regular thread with priority {} done.", mPriority);
            }
        }

    }

    private Thread getStandardThread(Runnable run, int mPriority) {
        Thread mThread = new Thread(run);
        mThread.setPriority(mPriority);
        return mThread;
    }

    private ThreadPoolExecutor getExecutor(int mPriority) {
        return this.mProvider != null?this.mProvider.getPriorityThreadPoolExecutor(mPriority):null;
    }

    /**
     * Plain Executor calls are mapped to NORM_PRIORITY, so they use the pool and hash registered
     * for priority 5.
     */
    @Override
    public void execute(Runnable run) {
        this.execute(run, Thread.NORM_PRIORITY);
    }

    // the executor is recognized by the hash of its thread factory registered via setHashes
    private boolean isExpectedExecutor(ThreadPoolExecutor tpl, int priority) {
        return tpl != null && tpl.getThreadFactory().hashCode() == this.getExpectedHash(priority);
    }

    /**
     * For example, priority 5 yields mHashNorm, while 7 yields UNKNOWN_HASH.
     */
    private int getExpectedHash(int priority) {
        int hash = UNKNOWN_HASH;
        switch(priority) {
            case Thread.MIN_PRIORITY:
                hash = this.mHashMin;
                break;
            case Thread.NORM_PRIORITY:
                hash = this.mHashNorm;
                break;
            case Thread.MAX_PRIORITY:
                hash = this.mHashMax;
        }
        return hash;
    }

    /**
     * On the UI thread the task completes before this returns; otherwise it is queued on the main
     * looper and runs later.
     */
    public void executeOnUIThread(Runnable runnable) {
        if(ThreadUtils2.isExecOnUiThread()) {
            runnable.run();
        } else {
            if(this.mMainHandler == null) {
                this.mMainHandler = new Handler(Looper.getMainLooper());
            }
            this.mMainHandler.post(runnable);
        }
    }
}
