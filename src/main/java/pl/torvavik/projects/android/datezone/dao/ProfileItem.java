package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.util.NoSuchElementException;

import pl.torvavik.projects.android.common.dao.ProfileElement;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * One link of a profile module (an album of pictures or of films) as the module page lists it:
 * name with its size, link, access level and the id of the album part the link opens.
 */
public class ProfileItem implements ProfileElement {

    /**
     * The profile modules (item ids) and their pages.
     */
    public @interface ModuleIds {
        int FILMS = 3;
        int PICTURES = 4;
    }

    private static final String PICTURES_MODULE_SELECTOR = "div.profil-galerie";
    private static final String FILMS_MODULE_SELECTOR = "div.profil-filmy";

    private final String _profileName;
    private final String _profileId;
    private String _href;
    private String _accessLevel;
    private String _albumPartId;
    private String _size;
    private String _name;

    public ProfileItem(ProfileItem2 profile) {
        _profileName = profile != null ? profile.getProfileName() : null;
        _profileId = profile != null ? profile.getId() : null;
    }

    /**
     * @return the page listing the module of the profile
     * @throws NoSuchElementException for an unknown module
     */
    public static String getUrlFromItemId(int itemId) throws NoSuchElementException {
        switch (itemId) {
            case ModuleIds.PICTURES:
                return URLS.DatezoneUrls.PICTURES_LINKS;
            case ModuleIds.FILMS:
                return URLS.DatezoneUrls.FILM_LINKS;
            default:
                throw new NoSuchElementException("No module page for item id: " + itemId);
        }
    }

    /**
     * @return the selector of the part of the module page that holds the module's links
     * @throws NoSuchElementException for an unknown module
     */
    public static String getSelectDivFromItemId(Context context, int itemId) throws NoSuchElementException {
        switch (itemId) {
            case ModuleIds.PICTURES:
                return PICTURES_MODULE_SELECTOR;
            case ModuleIds.FILMS:
                return FILMS_MODULE_SELECTOR;
            default:
                throw new NoSuchElementException("No module selector for item id: " + itemId);
        }
    }

    public String getProfileName() {
        return _profileName;
    }

    public String getProfileId() {
        return _profileId;
    }

    public String getHref() {
        return _href;
    }

    public void setHref(String href) {
        _href = href;
    }

    public String getAccessLevel() {
        return _accessLevel;
    }

    public void setAccessLevel(String accessLevel) {
        _accessLevel = accessLevel;
    }

    public String getAlbumPartId() {
        return _albumPartId;
    }

    /**
     * @param albumPart the link of the album part, or its id
     * @param fromHref  true when albumPart is a link: the id is then its last number (none gives
     *                  null)
     */
    public void setAlbumPartId(String albumPart, boolean fromHref) {
        if (!fromHref || albumPart == null) {
            _albumPartId = albumPart;
            return;
        }
        int end = albumPart.length();
        while (end > 0 && !Character.isDigit(albumPart.charAt(end - 1))) {
            end--;
        }
        int start = end;
        while (start > 0 && Character.isDigit(albumPart.charAt(start - 1))) {
            start--;
        }
        _albumPartId = end > start ? albumPart.substring(start, end) : null;
    }

    public String getSize() {
        return _size;
    }

    public void setSize(String size) {
        _size = size;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
}
