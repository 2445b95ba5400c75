/*
 * Fills the hooks of MyAlbumFragment for picture albums: the album mode and album-item mode
 * constants from URLS.WebServer, the add button's title and selection texts, and the tab title.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * My account tab with the picture albums (album mode "albumy_zdjec", items in the gallery mode).
 */
public class MyPhotosFragment extends MyAlbumFragment {

    @Override
    protected String getAlbumItemMode() {
        return URLS.WebServer.AlbumItemModes.AlbumModePictures;
    }

    @Override
    protected String getAlbumMode() {
        return URLS.WebServer.AlbumModes.AlbumModePictures;
    }

    @Override
    protected int getResIdTitleFAB() {
        return R.string.my_photos_add_title;
    }

    @Override
    protected int getResIdSelectFAB() {
        return R.string.my_photos_select_text;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.my_photos_fragment_title);
    }
}
