package pl.torvavik.projects.android.datezone.uncleaned.utils;

/**
 * <p>
 * holds no data type at all
 * </p>
 */
public class EmptyHolder {

    /**
     * Only calls Object's constructor. Instances carry no state.
     */
    public EmptyHolder() {
        super();
    }
}
