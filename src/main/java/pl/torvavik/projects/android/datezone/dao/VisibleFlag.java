package pl.torvavik.projects.android.datezone.dao;

/**
 * Whether a navigation menu item is shown: items of components the settings disable are kept but
 * not shown.
 */
public final class VisibleFlag {

    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;

    private VisibleFlag() {
    }

    /**
     * @param visible whether the item is shown
     * @return VISIBLE or INVISIBLE
     */
    public static int getVisibleFlag(boolean visible) {
        return visible ? VISIBLE : INVISIBLE;
    }
}
