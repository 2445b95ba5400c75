/*
 * Base Runnable that turns the thread running it into a message loop. run prepares a Looper,
 * publishes it and a Handler for other threads, calls beforeLooperLoop, then blocks in Looper.loop
 * until the looper is quit. Messages sent to the handler go to handleInternal, which does nothing
 * unless overridden within this package. tryQuitLooper ends the loop from any thread and clears
 * the handler, after which run returns.
 */
package pl.torvavik.base.android.looper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ch.qos.logback.classic.Logger;

import android.support.annotation.Nullable;
import pl.torvavik.base.common.logging.core.RootLogger;

public abstract class LooperThread implements Runnable{

    /**
     * Volatile because these are written on the looping thread and read from others; both stay
     * null until run has prepared the loop.
     */
    private volatile Looper looper;
    private volatile Handler handler;

    public Looper getLooper() {
        return looper;
    }

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    void handleInternal(Message msg){
    }

    @Nullable
    public Handler getHandler(){
        return handler;
    }

    public boolean tryQuitLooper(){
        getLogger().debug("..  trying to quit looper for current task...");
        boolean result = false;
        if(looper != null) {
            looper.quit();
            handler = null;
            result = true;
        }
        return result;
    }

    @Override
    public final void run() {
        getLogger().debug(
                "... checking if looper exist on this thread id {} ...",
                Thread.currentThread().getId());
        // A thread can hold only one looper, so a thread that already has one is rejected with a
        // RuntimeException. Before that, any looper this instance kept from an earlier run is
        // quit.
        if (Looper.myLooper() != null) {
            String ex = "... looper exist probably reusing thread class? - skipping to  prepare a looper for current thread id Thread.currentThread().getId()...";
            getLogger().debug(ex);
            tryQuitLooper();
            throw new RuntimeException(ex);
        } else {
            getLogger().debug(
                    "... looper doesn't exist - preparing looper for current thread id {} ...",
                    Thread.currentThread().getId());
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new Handler(looper){
                @Override
                public void handleMessage(Message msg) {
                    getLogger().debug(
                            "... handling message for current thread id {} ...",
                            Thread.currentThread().getId());
                    handleInternal(msg);
                }
            };
            beforeLooperLoop();
            getLogger().debug(
                    "... trying to loop on looper for current thread id {} ...",
                    Thread.currentThread().getId());
            Looper.loop();
            getLogger().debug(
                    "... exiting from looper loop for current thread id {} ...",
                    Thread.currentThread().getId());
        }
    }

    protected abstract void beforeLooperLoop();
}
