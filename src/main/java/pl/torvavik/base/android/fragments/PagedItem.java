package pl.torvavik.base.android.fragments;

/**
 * Item of a pager, identified by a unique id assigned once.
 *
 * @param <P> type of the items it is compared with
 */
public interface PagedItem<P> {

    boolean hasUID();

    long getUID();

    /**
     * Assigns the id when none is set yet.
     *
     * @return the id of the item
     */
    long getUIDAssignIfNone(long assignIfNone);

    /**
     * @return true when the other item has the same id
     */
    boolean compare(P comparing);
}
