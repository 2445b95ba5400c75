package pl.torvavik.base.android.widgets;

/**
 * Argument checks of the widgets.
 */
public final class i {

    private i() {
    }

    /**
     * @return the reference, if it is not null
     * @throws NullPointerException if it is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
