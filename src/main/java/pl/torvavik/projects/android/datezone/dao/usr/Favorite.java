/*
 * Holds one favorite profile's name, avatar image source and added date, read through the
 * FriendProfile getters. The values are set once in the constructor and there are no setters.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.os.location.FriendProfile;

public class Favorite implements FriendProfile {
    /**
     * Public key strings; none are read in this class, and only three of the seven match a field.
     */
    public static final String FAVORITE_ADDED_DATE_KEY = "favorite_added_date_key";
    public static final String FAVORITE_USER_ID_KEY =  "favorite_for_user_key";
    public static final String FAVORITE_IMG_SRC_KEY =  "favorite_user_img_src_key";
    public static final String FAVORITE_USER_NAME_KEY =  "favorite_user_name_key";
    public static final String FAVORITE_TYPE_KEY =  "favorite_type_key";
    public static final String FAVORITE_DETAILS_KEY =  "favorite_details_key";
    public static final String FAVORITE_ARRAY_KEY =  "favorite_array_key";

    private String _addedDate;
    private String _avatarImgSrc;
    private String _profileName;

    @Override
    public String getProfileName(){
        return _profileName;
    }

    @Override
    public String getAvatarImgSrc() {
        return _avatarImgSrc;
    }

    @Override
    public String getAddedDate() {
        return _addedDate;
    }

    /**
     * The arguments come in the order name, avatar, date, which differs from the field order. They
     * are stored as given, null included.
     */
    public Favorite(String profileName,String avatarSrc,String addedDate) {
        _profileName = profileName;
        _avatarImgSrc = avatarSrc;
        _addedDate = addedDate;
    }
}
