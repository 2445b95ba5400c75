package pl.torvavik.async.future;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.FutureCallback;

/**
 * Future is the standard core java future interface, augmented with callbacks and cancellation.
 * @param <T> result type
 */
public interface Future<T> extends java.util.concurrent.Future<T>, Cancellable {
    /**
     * Set a FutureCallback for the result of this Future.
     */
    Future<T> setCallback(FutureCallback<T> callback);

    /**
     * Set a "then" callback.
     */
    <C extends FutureCallback<T>> C then(C callback);
    /**
     * Alternatives to the blocking get() for reading the result or the failure.
     */
    T tryGet();
    Exception tryGetException();
}
