/*
 * Declares a source of thread pool executors by priority; the normal and per-priority pools are
 * declared non-null, the maximum and minimum ones nullable.
 */
package pl.torvavik.base.common.executor;

import java.util.concurrent.ThreadPoolExecutor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ThreadPoolProvider {
        void initializePools();
        @NonNull
        ThreadPoolExecutor getNormPriorityThreadPoolExecutor();
        @NonNull
        ThreadPoolExecutor getPriorityThreadPoolExecutor(int priority);
        @Nullable
        ThreadPoolExecutor getMaxPriorityThreadPoolExecutor();
        @Nullable
        ThreadPoolExecutor getMinPriorityThreadPoolExecutor();
    }
