package pl.torvavik.async.future;

import com.koushikdutta.async.future.DependentCancellable;

/**
 * A Future that is also a DependentCancellable.
 * @param <T> result type
 */
public interface DependentFuture<T> extends DependentCancellable, Future<T> {
}
