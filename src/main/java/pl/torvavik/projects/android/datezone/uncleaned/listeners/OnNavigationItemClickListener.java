/*
 * Passes each row click to the list's NavigationFragmentAdapter, which selects the clicked
 * position using the list's context.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import pl.torvavik.base.android.adapters.navigation.NavigationFragmentAdapter;

public class OnNavigationItemClickListener implements AdapterView.OnItemClickListener {
    private static final int ID_NONE = -1;
    private int _currentNavItemPosition = ID_NONE; // nic nie wybrano
    private String _tmpTitle;
    private Context _tmpContext;

    public OnNavigationItemClickListener() {
        super();
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> adapterView, View view, final int selectedPosition, long l) {
        NavigationFragmentAdapter adapter = (NavigationFragmentAdapter) adapterView.getAdapter();
        adapter.select(adapterView.getContext(), selectedPosition);
    }
}
