package pl.torvavik.async.future;

/**
 * A Future that is also a DependentCancellable.
 * @param <T> result type
 */
public interface DependentFuture<T> extends DependentCancellable, Future<T> {
}
