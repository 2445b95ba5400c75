package pl.torvavik.base.common.threads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

/**
 * Worker that posts runnables to a Handler. If no handler was given, one bound to the main looper
 * is created on the first post.
 */
public abstract class WorkerHandlerThread extends WorkerThread {

    private Handler _handler = null;
    
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Constraction worker thread without name
     * @param handler target handler that this thread can run
     */
    public WorkerHandlerThread(Handler handler) {
        this(null,handler);
    }

    /**
     * Construction worker thread with name, without handler that this thread run
     * @param name worker thread name
     */
    public WorkerHandlerThread(String name) {
        this(name,null);
    }

    /**
     * Construction worker thread with name
     * @param name worker thread name
     * @param handler target handler that this thread can run
     */
    public WorkerHandlerThread(String name, Handler handler) {
        super(name);
        setWorkerThreadHandler(handler);
    }

    /**
     * Handler that this worker can run
     * @return handler or null
     */
    protected Handler getWorkerThreadHandler() {
        return _handler;
    }

    /**
     * Provice thread handler that can this implemented worker run
     * @param handler handler as arg
     */
    protected void setWorkerThreadHandler(Handler handler) {
        _handler = handler;
    }
    
    @SuppressWarnings("unchecked")
    protected <H extends Handler> H getWorkerTreadHandlerAs(Class<H> handlerClass){
        
        H hnd = null;
        Handler h;
        if(
            (h = getWorkerThreadHandler())!=null &&
                    handlerClass!=null &&
                    handlerClass.isAssignableFrom(
                            h.getClass())){
            // The unchecked cast holds because isAssignableFrom checked the runtime class. Returns
            // null if there is no handler, the class is null, or the types don't match.
            hnd = (H)h;
        }
        return hnd;
    }

    @SuppressWarnings("unchecked")
    private void initHandler(){
        
        // A handler from the constructor or the setter is kept as is; one is only built when none
        // is set.
        if(getWorkerThreadHandler() == null ) {
            try {
                //instantiate Handler(Looper, Callback, boolean) on the main looper via reflection
                _handler = UtilsReflections.instantiate(
                        Handler.class, 
                        new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE},
                        new Object[] {Looper.getMainLooper(),_handlerCallbackProcessor, false});
            } catch (Exception e1) {
                getLogger().warn("Cant instantiate handler via reflection: {} using normal constructor", e1.getMessage());
                // Fallback uses the public constructor with the same main looper and callback.
                _handler = new Handler(Looper.getMainLooper(),_handlerCallbackProcessor);
            }
        }
    }

    private final Handler.Callback _handlerCallbackProcessor =
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(msg!= null) {
                        Runnable r = msg.getCallback();
                        if (r != null) {
                            r.run();
                            return false;
                        }
                    }
                    // Returning true tells the Handler the message is fully handled. Messages with
                    // a runnable return false after it has run.
                    return true;
                }
            };

    /**
     * Post runnable on this worker's handler
     * @param runnable runnable to post
     * @return true if posted
     */
    protected boolean postOnThreadHander(Runnable runnable){
        return runRunnable(runnable);
    }

    @Override
    protected boolean runRunnable(Runnable toPost){
        // Without a given handler, posted work runs on the main looper, not on this worker thread.
        initHandler();
        // False when posting fails, for example when the target looper is exiting.
        return _handler.post(toPost);
    }
}
