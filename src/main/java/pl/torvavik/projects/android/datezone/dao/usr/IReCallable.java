package pl.torvavik.projects.android.datezone.dao.usr;

import java.util.NoSuchElementException;

/**
 * The request bus of a user: callers queue requests for data (by request id), the code that
 * fetches the data reports it available, and the bus calls the living callers back.
 *
 * @param <R>  the request type
 * @param <IS> the user type
 */
public interface IReCallable<R, IS> {

    /**
     * @throws NoSuchElementException when the request is not in the queue
     */
    boolean isAvailable(R request) throws NoSuchElementException;

    boolean isRequestInQueAlive(R request);

    /**
     * Queues the request.
     *
     * @return the id it is queued under
     */
    int requestCall(R request);

    /**
     * Calls the caller of the request back.
     *
     * @return true when the caller took the call
     */
    boolean recall(R request);

    boolean isRequestorAlive(R request);

    /**
     * Reports the data of the request id (with its sub type) available or failed.
     */
    void available(boolean availableState, int reqId, int reqSubTypeId);

    void available(boolean availableState, int reqId);

    void cancelCall(R request) throws NoSuchElementException;

    boolean isRequestInQue(R request, boolean checkCallerAlive);
}
