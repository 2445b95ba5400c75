package pl.torvavik.base.common.refs;

import java.lang.ref.WeakReference;

/**
 * A weak reference that can also hold its referent strongly, so a listener registered without
 * any other owner (an anonymous class, say) is not collected while registered.
 */
public class WeakStateRef<T> extends WeakReference<T> {

    private T strongReferent;

    /**
     * @param referent object referred to
     * @param asWeak true to refer only weakly; false also keeps a strong reference until
     *               {@link #destroyStrong()} or {@link #clear()}
     */
    public WeakStateRef(T referent, boolean asWeak) {
        super(referent);
        this.strongReferent = asWeak ? null : referent;
    }

    /**
     * The strongly held referent, else the weak one, null once it was collected or cleared.
     */
    @Override
    public T get() {
        return strongReferent != null ? strongReferent : super.get();
    }

    /**
     * Drops the strong reference, leaving the referent weakly referred to.
     */
    public void destroyStrong() {
        strongReferent = null;
    }

    /**
     * Drops the strong reference too.
     */
    @Override
    public void clear() {
        destroyStrong();
        super.clear();
    }
}
