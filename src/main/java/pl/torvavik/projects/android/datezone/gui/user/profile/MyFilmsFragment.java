/*
 * Fills the hooks of MyAlbumFragment for film albums: the album mode and album-item mode constants
 * from URLS.WebServer, the add button's title and selection texts, and the tab title.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * My account tab with the film albums (album mode "albumy_filmy", items in the films mode).
 */
public class MyFilmsFragment extends MyAlbumFragment {

    @Override
    protected String getAlbumItemMode() {
        return URLS.WebServer.AlbumItemModes.AlbumModeFilms;
    }

    @Override
    protected String getAlbumMode() {
        return URLS.WebServer.AlbumModes.AlbumModeFilms;
    }

    @Override
    protected int getResIdTitleFAB() {
        return R.string.my_films_add_title;
    }

    @Override
    protected int getResIdSelectFAB() {
        return R.string.my_films_select_text;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.my_films_fragment_title);
    }
}
