package pl.torvavik.base.common.threads.factory;

/**
 * Settings for a {@link PriorityThreadFactory}; every setter returns this for chaining.
 * @param <T> class of the threads made
 */
public class ThreadFactoryBuilder<T extends Thread> {

    private boolean daemon;
    private int priority = Thread.NORM_PRIORITY;
    private String namePrefix;
    private ThreadGroup threadGroup;
    private Class<T> threadClass;

    public ThreadFactoryBuilder<T> setDaemon(boolean daemon) {
        this.daemon = daemon;
        return this;
    }

    public ThreadFactoryBuilder<T> setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ThreadFactoryBuilder<T> setThreadNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
        return this;
    }

    public ThreadFactoryBuilder<T> setThreadGroup(ThreadGroup threadGroup) {
        this.threadGroup = threadGroup;
        return this;
    }

    /**
     * Class the factory instantiates through its (ThreadGroup, Runnable) or (Runnable)
     * constructor; left unset, the factory makes plain threads.
     */
    public ThreadFactoryBuilder<T> setThreadClass(Class<T> threadClass) {
        this.threadClass = threadClass;
        return this;
    }

    public boolean getDaemon() {
        return daemon;
    }

    public int getPriority() {
        return priority;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public Class<T> getThreadClass() {
        return threadClass;
    }
}
