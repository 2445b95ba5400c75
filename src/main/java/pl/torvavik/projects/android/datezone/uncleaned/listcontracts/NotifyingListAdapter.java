/*
 * Extends ManagedListAdapter with bulk add, remove, cleanup and refresh operations whose names
 * include notification of the change.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import java.util.List;

public interface NotifyingListAdapter<A> extends ManagedListAdapter<A> {
    public void addAndNotify(List<A> items);
    void removeAndNotify(A item);
    void cleanup();
    void refresh(List<A> items);
}
