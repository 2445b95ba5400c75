package pl.torvavik.projects.android.datezone.dao;

import java.io.Serializable;

/**
 * A picture or film of one of the user's own albums, as the album edit table lists it: the name
 * of its checkbox (what a delete sends), its thumbnail, its statistics lines, the link to edit it
 * (and show its comments) and the link of its album's edit page.
 */
public class AlbumItem implements Serializable {

    private final String _itemName;
    private final String _imageSrc;
    private final String[] _statistics;
    private final String _albumItemEditHref;
    private final String _editAlbumHref;

    public AlbumItem(String itemName, String imageSrc, String[] statistics, String albumItemEditHref, String editAlbumHref) {
        _itemName = itemName;
        _imageSrc = imageSrc;
        _statistics = statistics != null ? statistics : new String[0];
        _albumItemEditHref = albumItemEditHref;
        _editAlbumHref = editAlbumHref;
    }

    public String getItemName() {
        return _itemName;
    }

    public String getImageSrc() {
        return _imageSrc;
    }

    public String[] getStatistics() {
        return _statistics;
    }

    public String getAlbumItemEditHref() {
        return _albumItemEditHref;
    }

    public String getEditAlbumHref() {
        return _editAlbumHref;
    }
}
