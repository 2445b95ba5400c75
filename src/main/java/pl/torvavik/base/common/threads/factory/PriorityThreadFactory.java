/*
 * Builds threads from a ThreadFactoryBuilder snapshot, giving each one the same name, daemon flag
 * and priority, and placing it in the configured group when one is set. When a thread class is
 * configured, instantiate creates the thread reflectively through a (ThreadGroup, Runnable) or
 * (Runnable) constructor and falls back to a plain Thread on any exception. newThreadWithPriority
 * lets a caller replace the builder priority after newThread has applied it.
 */
package pl.torvavik.base.common.threads.factory;

import ch.qos.logback.classic.Logger;

import java.util.Calendar;
import java.util.concurrent.ThreadFactory;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;


public class PriorityThreadFactory<T extends Thread> implements ThreadFactory {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Set on every thread in newThread, and replaced afterwards when newThreadWithPriority is
     * used.
     */
    final int priority;

    final String namePrefix;

    final boolean daemon;

    final Class<T> threadClass;

    final ThreadGroup threadGroup;

    public PriorityThreadFactory(ThreadFactoryBuilder<T> factoryBuilder) {
        this.priority = factoryBuilder.getPriority();
        // The suffix is fixed at construction, so all threads from one factory share it, e.g.
        // "PriorityExecutorThread-2:5" at 14:05.
        this.namePrefix = factoryBuilder.getNamePrefix() + "-" + generateID();
        this.daemon = factoryBuilder.getDaemon();
        this.threadClass = factoryBuilder.getThreadClass();
        this.threadGroup = factoryBuilder.getThreadGroup();
    }

    private static String generateID() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.HOUR is the 12-hour field (0–11), and neither hour nor minute is zero-padded.
        int hr = mCalendar.get(Calendar.HOUR);
        int min = mCalendar.get(Calendar.MINUTE);
        return hr + ":" + min;
    }

    public T newThreadWithPriority(Runnable run, int priority) {
        T mThread = this.newThread(run);
        // Applied after newThread so it overrides the builder priority.
        mThread.setPriority(priority);
        return mThread;
    }

    @Override
    public T newThread(Runnable r) {
           Thread thread;
           if(this.threadClass != null) {
               thread = this.instantiate(this.threadGroup, r);
           } else {
               thread = this.getNewStandard(this.threadGroup , r);
           }
           // These settings apply to reflective and standard threads alike.
           thread.setDaemon(this.daemon);
           thread.setName(this.namePrefix);
           thread.setPriority(this.priority);
           return (T)thread;
    }

    // falls back to a plain Thread when the configured class can't be instantiated
    private T instantiate(ThreadGroup threadGroup, Runnable r) {
        Thread thread;
        try {
            Class[] pTypes;
            // The constructor signature depends on whether a group was configured, so the thread
            // class needs a matching public constructor.
            if(threadGroup != null) {
                pTypes = new Class[]{ThreadGroup.class, Runnable.class};
            } else {
                pTypes = new Class[]{Runnable.class};
            }
            Object[] oParams = threadGroup != null?new Object[]{threadGroup, r}:new Object[]{r};
            return UtilsReflections.instantiate(this.threadClass, pTypes, oParams);
        } catch (Exception e) {
            getLogger().error("Can't instantiate thread class {} object. Reason {}. Will use default thread clas!", this.threadClass, e.getMessage());
            e.printStackTrace();
            // Any reflective failure, including a missing constructor, produces a standard thread
            // with the same group.
            thread = this.getNewStandard(threadGroup, r);
        }
        return (T)thread;
    }

    private Thread getNewStandard(ThreadGroup threadGroup, Runnable r) {
        // A null group uses new Thread(r), which joins the creating thread's group.
        return threadGroup != null?new Thread(threadGroup, r):new Thread(r);
    }
 }
