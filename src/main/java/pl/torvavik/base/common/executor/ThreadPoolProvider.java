package pl.torvavik.base.common.executor;

import java.util.concurrent.ThreadPoolExecutor;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;

/**
 * Norm and explicit-priority getters must return an executor; max and min getters may return null.
 */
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
