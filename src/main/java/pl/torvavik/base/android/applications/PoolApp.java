package pl.torvavik.base.android.applications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.torvavik.base.common.executor.ThreadPoolProvider;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.threads.factory.PriorityThreadFactory;
import pl.torvavik.base.common.threads.factory.ThreadFactoryBuilder;

/**
 * Application holding three thread pools, one each for the minimum, normal and maximum thread
 * priority, and the PriorityExecutor that dispatches tasks to them by priority.
 */
public class PoolApp extends LoggableApp implements ThreadPoolProvider {

    /**
     * Threads per pool; once all are busy the executor runs further tasks on fresh threads.
     */
    private static final int POOL_SIZE = 4;
    private static final long POOL_KEEP_ALIVE_SECONDS = 30;

    private ThreadPoolExecutor minPriorityPool;
    private ThreadPoolExecutor normPriorityPool;
    private ThreadPoolExecutor maxPriorityPool;

    private PriorityExecutor priorityExecutor;

    /**
     * Executor of the application of the given context. When the application is not a PoolApp
     * the returned executor has no pools, so every task runs on a fresh thread.
     */
    public static PriorityExecutor pEx(Context context) {
        Context appContext = context != null ? context.getApplicationContext() : null;
        if (appContext != null && PoolApp.class.isAssignableFrom(appContext.getClass())) {
            return ((PoolApp) appContext).getPriorityExecutor();
        }
        return new PriorityExecutor(null);
    }

    /**
     * Same as {@link #pEx(Context)}.
     */
    public static PriorityExecutor getProcessorForContext(Context context) {
        return pEx(context);
    }

    /**
     * Pools and executor are made on first use.
     */
    public synchronized PriorityExecutor getPriorityExecutor() {
        if (priorityExecutor == null) {
            initializePools();
            priorityExecutor = new PriorityExecutor(this)
                    .setHashes(minPriorityPool.getThreadFactory().hashCode(),
                            normPriorityPool.getThreadFactory().hashCode(),
                            maxPriorityPool.getThreadFactory().hashCode());
        }
        return priorityExecutor;
    }

    @Override
    public synchronized void initializePools() {
        if (minPriorityPool == null || minPriorityPool.isShutdown()) {
            minPriorityPool = createPool(Thread.MIN_PRIORITY, "MinPriorityPoolThread");
        }
        if (normPriorityPool == null || normPriorityPool.isShutdown()) {
            normPriorityPool = createPool(Thread.NORM_PRIORITY, "NormPriorityPoolThread");
        }
        if (maxPriorityPool == null || maxPriorityPool.isShutdown()) {
            maxPriorityPool = createPool(Thread.MAX_PRIORITY, "MaxPriorityPoolThread");
        }
    }

    private ThreadPoolExecutor createPool(int priority, String threadNamePrefix) {
        PriorityThreadFactory<Thread> threadFactory = new PriorityThreadFactory<>(
                new ThreadFactoryBuilder<Thread>()
                        .setDaemon(false)
                        .setPriority(priority)
                        .setThreadNamePrefix(threadNamePrefix)
                        .setThreadGroup(Thread.currentThread().getThreadGroup()));
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, POOL_KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        // idle threads end, so an idle app holds none
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    @NonNull
    @Override
    public ThreadPoolExecutor getNormPriorityThreadPoolExecutor() {
        initializePools();
        return normPriorityPool;
    }

    /**
     * Priorities below normal go to the minimum pool, above normal to the maximum pool.
     */
    @NonNull
    @Override
    public ThreadPoolExecutor getPriorityThreadPoolExecutor(int priority) {
        initializePools();
        if (priority < Thread.NORM_PRIORITY) {
            return minPriorityPool;
        } else if (priority > Thread.NORM_PRIORITY) {
            return maxPriorityPool;
        }
        return normPriorityPool;
    }

    @Nullable
    @Override
    public ThreadPoolExecutor getMaxPriorityThreadPoolExecutor() {
        return maxPriorityPool;
    }

    @Nullable
    @Override
    public ThreadPoolExecutor getMinPriorityThreadPoolExecutor() {
        return minPriorityPool;
    }
}
