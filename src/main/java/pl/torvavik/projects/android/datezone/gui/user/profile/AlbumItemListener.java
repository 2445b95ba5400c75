package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.view.MenuItem;

import pl.torvavik.projects.android.datezone.dao.AlbumItem;

/**
 * Told which action the user picked from the popup menu of an album item.
 */
public interface AlbumItemListener {

    /**
     * @param item      picked menu entry
     * @param albumItem album item the menu was opened for
     * @return true when the action was handled
     */
    boolean onAlbumItemSelected(MenuItem item, AlbumItem albumItem);
}
