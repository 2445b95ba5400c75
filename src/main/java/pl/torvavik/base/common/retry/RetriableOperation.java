package pl.torvavik.base.common.retry;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Class that represents the operation body for retry function
 */

public abstract class RetriableOperation {

    /**
     * router to default class logger
     * @return logger
     */
    private Logger getLogger(){
        // Looked up on every call instead of being cached in a field.
        return RootLogger.get().getRootLogger();
    }

    /**
     * overriden --> handles exceptions here
     * @param ex  exception that occured
     */
    public void handleException(Exception ex) throws Exception {
        // The default only logs and returns, so the retry loop goes on to the next try. An
        // override that throws ends doWithRetry with that exception.
        getLogger().trace("Exception in Operation - {}", ex.getMessage());
    }

    /**
     * overriden --> body of the operation
     */
    public abstract void doOperation() throws Exception;
}
