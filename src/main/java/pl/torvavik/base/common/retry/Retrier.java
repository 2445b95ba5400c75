package pl.torvavik.base.common.retry;

import ch.qos.logback.classic.Logger;

import android.support.annotation.NonNull;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Class that allows to retry same operation in body
 */

public class Retrier {

    /**
     * getter for default logger in app
     * @return logger
     */
    @NonNull
    private static Logger getLogger(){
        return RootLogger.get().getRootLogger();
    }

    /**
     * retry mechanism
     * @param maxTry - max tries
     * @param operation - operation that will be retried
     * @return returns ended ok or not
     * @throws Exception if the operation's exception handling throws
     */
    public static boolean doWithRetry (int maxTry, RetriableOperation operation) throws Exception {
        // A maxTry of zero or less never runs the operation and returns false.
        boolean result = false;
        int tryCount = 0;
        // There is no delay between tries. Example: with maxTry 3, a failure, a failure and then a
        // success runs the operation 3 times and returns true.
        while (tryCount < maxTry) {
            try {
                Retrier.getLogger().trace("PROCESSING DoWithRetry ");
                operation.doOperation();
                // Pushing the counter to maxTry is what ends the loop after a success.
                tryCount = maxTry;
                result = true;
                Retrier.getLogger().trace("DoWithRetry ENDED SUCCESSFUL");
            } catch (Exception ex) {
                Retrier.getLogger().trace("DoWithRetry ENDED WITH EXCEPTION - going to handle exception");
                // An exception thrown here leaves the loop at once and is not counted as a try.
                operation.handleException(ex);
                tryCount++;
            }
        }
        if(!result){
            Retrier.getLogger().error("MAX TRY IN DoWithRetry REACHED - ENDING WITH FAILURE!!!");
        }
        return result;
    }
}
