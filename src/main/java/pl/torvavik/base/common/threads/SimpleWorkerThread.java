package pl.torvavik.base.common.threads;

/**
 * Implementation for simple Worker Thread.
 */
@SuppressWarnings("unused")
public abstract class SimpleWorkerThread extends WorkerThread {

    /**
     * Constructor with thread name
     * @param name Thread name
     */
    public SimpleWorkerThread(String name){
        super(name);
    }

    /**
     * Constructor without thread name
     */
    public SimpleWorkerThread(){
        this(null);
    }

    @Override
    protected boolean runRunnable(Runnable toPost) throws IllegalStateException{
        // Posting runnables is not supported by this worker, so every call throws; subclasses must
        // do their work without it.
        throw new IllegalStateException("Cant use this method in this thread!!! Not Implemented!!!");
    }

}
