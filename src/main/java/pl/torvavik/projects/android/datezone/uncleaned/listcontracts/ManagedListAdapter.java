/*
 * A ListAdapter whose items of type T can be added, removed, cleared and read back as a List.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.widget.ListAdapter;

import java.util.List;

public interface ManagedListAdapter<T> extends ListAdapter {
    public void add(T item);
    public void addAll(List<T> items);
    public List<T> getList();
    public void remove(T item);
    public void clear();
    @Override
    public T getItem(int position);
    public void notifyDataSetChanged();
}
