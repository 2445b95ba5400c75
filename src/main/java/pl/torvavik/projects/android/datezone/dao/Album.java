package pl.torvavik.projects.android.datezone.dao;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.network.http.MultiPart;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * One of the user's own albums (of pictures or of films) on the user panel: its name (the key of
 * its checkbox "albumy[name]"), its description, whether it is private and the link of its edit
 * page. Also the albums read from an album list page, and what adding an album or a file to it
 * sends.
 */
public class Album implements Serializable {

    private static final String ALBUM_CHECKBOX_PREFIX = "albumy[";
    private static final String PRIVATE_TYPE = "priv";

    private String _albumName;
    private String _albumDescription;
    private String _albumEditHref;
    private boolean _albumPrivate;
    private String _type;
    private String _newItemDescription;
    private File _fileToTempItem;
    private final List<Album> _albumList = new ArrayList<>();

    /**
     * A new album to add.
     */
    public Album(String albumName, boolean isPrivate) {
        _albumName = albumName;
        _albumDescription = albumName;
        _albumPrivate = isPrivate;
    }

    private Album(String albumName, String albumDescription, String albumEditHref, boolean isPrivate) {
        _albumName = albumName;
        _albumDescription = albumDescription;
        _albumEditHref = albumEditHref;
        _albumPrivate = isPrivate;
    }

    /**
     * The albums listed on an album list page of the mode: every row with an album checkbox gives
     * an album, its link the edit page and description, a private mark (a "priv" class or icon)
     * its privacy.
     */
    public Album(Document response, String albumMode) {
        Elements rows = response != null ? response.select("tr:has(input[name^='" + ALBUM_CHECKBOX_PREFIX + "'])") : new Elements();
        for (Element row : rows) {
            String inputName = row.select("input[name^='" + ALBUM_CHECKBOX_PREFIX + "']").attr("name");
            String name = inputName.substring(ALBUM_CHECKBOX_PREFIX.length(),
                    inputName.endsWith("]") ? inputName.length() - 1 : inputName.length());
            Element link = row.select("a[href]").first();
            String href = link != null ? link.absUrl("href") : null;
            if (href == null || href.isEmpty()) {
                href = link != null ? link.attr("href") : null;
            }
            String description = link != null && link.hasText() ? link.text() : name;
            boolean isPrivate = !row.select("[class*=" + PRIVATE_TYPE + "], img[src*=" + PRIVATE_TYPE + "]").isEmpty();
            _albumList.add(new Album(name, description, href, isPrivate));
        }
    }

    /**
     * @return the selector of the rows of an album's edit table for the item mode ("zdjecia",
     * "filmy")
     */
    public static String getItemSelectEditTable(String albumItemMode) {
        return "form[action*=" + albumItemMode + "] tr:has(input[type=checkbox])";
    }

    public List<Album> getAlbumList() {
        return new ArrayList<>(_albumList);
    }

    public String getAlbumName() {
        return _albumName;
    }

    public String getAlbumDescription() {
        return _albumDescription;
    }

    public String getAlbumEditHref() {
        return _albumEditHref;
    }

    public boolean isAlbumPrivate() {
        return _albumPrivate;
    }

    /**
     * @param type "priv" or "public"
     */
    public void setType(String type) {
        _type = type;
        _albumPrivate = PRIVATE_TYPE.equals(type);
    }

    public void setNewItemDescription(String newItemDescription) {
        _newItemDescription = newItemDescription;
    }

    public void setFileToTempItem(File fileToTempItem) {
        _fileToTempItem = fileToTempItem;
    }

    /**
     * @return the url of the album action (e.g. "dodaj", "usun_wszystko") in the album mode
     */
    public String getActionURL(String albumMode, String action) {
        return URLS.DatezoneUrls.ALBUM_ACTION_PAGE + albumMode + "&subaction=" + action;
    }

    /**
     * @return the form data adding this album: its name and type
     */
    public String getQuery() {
        try {
            return "nazwa=" + URLEncoder.encode(_albumName, "UTF-8")
                    + "&typ=" + (_type != null ? _type : (_albumPrivate ? PRIVATE_TYPE : "public"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the multipart form adding the picked file (with its description) to this album
     */
    public List<MultiPart> getMultiParts(String albumMode, String action) {
        List<MultiPart> parts = new ArrayList<>();
        parts.add(new MultiPart("subaction", action, "text/plain", "UTF-8", false));
        parts.add(new MultiPart("album", _albumName, "text/plain", "UTF-8", false));
        parts.add(new MultiPart("opis", _newItemDescription != null ? _newItemDescription : "", "text/plain", "UTF-8", false));
        if (_fileToTempItem != null) {
            parts.add(new MultiPart("datafile", _fileToTempItem, true, false));
        }
        return parts;
    }
}
