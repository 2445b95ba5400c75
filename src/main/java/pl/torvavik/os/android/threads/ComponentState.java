package pl.torvavik.os.android.threads;

/**
 * State of a boot component as its listeners see it.
 */
public interface ComponentState {
    /**
     * Why components were invalidated; the same codes as {@link Initializable.InvalidationReason}.
     */
    @interface InvalidationReason {
        int UNKNOWN = Initializable.InvalidationReason.UNKNOWN;
        int CHANGED = Initializable.InvalidationReason.CHANGED;
    }
}
