/*
 * Keeps a user's favorites or blacklist as a map from profile name to profile, together with a
 * type string and a user id, and moves it between memory, a serialized file and a JSON file in the
 * user's favorites directory. Every file operation asks the user's virtual disc for its favorites
 * directory, builds a name from the type and a save kind with makeName, and then writes or reads.
 * Loading goes through mapFrom, which replaces the map contents, while toJSon and fromJSon convert
 * to and from a fixed JSON shape. The type given at construction selects both the file name and
 * the type argument passed to the directory. getFavorites creates the map on first use.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.location.FriendProfile;
import pl.torvavik.os.location.FavoritesManager;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;

public class Favorites<C extends FriendProfile>
        implements Serializable, FavoritesManager<C> {

    /**
     * Parts of the file names joined by makeName.
     */
    private static final String
            FAVORITES_FILE_PREFIX = "fav" ,
            JSON_FILE_EXTENSION  = "json";
    /*
       _favoritesType => FAVORITE, BLACKLIST
     */

    Map<String,C> _favoritesMap;
    @IVirtualFavoritesFile.FavoriteType
    private String _favoritesType;
    /**
     * Owner's web id. importFromFavoritesDirFile takes it from the user's web part, and the JSON
     * form carries it in the details object.
     */
    private String _userId;

    @IVirtualFavoritesFile.FavoriteType
    @Override
    public String getFavoritesType() {
        return _favoritesType;
    }

    @Override
    public void setUserId(String userId) {
        this._userId = userId;
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    /**
     * False for null and for the "noWebIdSet" marker that mapFrom writes when it has no source to
     * copy from.
     */
    @Override
    public boolean hasUserId() {
        String userId = getUserId();
        return userId != null && !userId.equals("noWebIdSet");
    }

    /**
     * Creates an empty HashMap on the first call and returns that same map afterwards, so callers
     * can modify the stored favorites directly.
     */
    @Override
    public Map<String, C> getFavorites() {
        return (_favoritesMap == null)
                ? (_favoritesMap = new HashMap<String, C>())
                : _favoritesMap;
    }

    /**
     * Starts with an empty map and no user id.
     */
    public Favorites(@IVirtualFavoritesFile.FavoriteType String favoritesType) {
        this(null, favoritesType);
    }

    public Favorites(Map<String, C> favorites, @IVirtualFavoritesFile.FavoriteType String favoritesType) {
        this(favorites, favoritesType, null);
    }

    /**
     * Sets the type, then the map, then the id. A null map leaves the lazily created map empty,
     * and a non-null one is copied in entry by entry, so later changes to the caller's map don't
     * show here.
     */
    public Favorites(Map<String, C> favorites, String favoritesType, String userId) {
        setFavoriteType(favoritesType);
        setFavorites(favorites);
        setUserId(userId);
    }

    /**
     * Always returns true, and mapFrom passes that on as its result when it is asked to copy the
     * type.
     */
    public boolean setFavoriteType(String favoriteType) {
        this._favoritesType = favoriteType;
        return true;
    }

    /**
     * Replaces all entries with those of the given map. A null map leaves the current entries
     * untouched instead of clearing them.
     */
    private void setFavorites(Map<String, C> favorites) {
        Map<String, C> favoritesThis = getFavorites();
        if (favoritesThis != null && favorites != null) {
            favoritesThis.clear();
            favoritesThis.putAll(favorites);
        }
    }

    /**
     * Merges entries, with incoming values overwriting ones stored under the same profile name.
     */
    private void addFavorites(Map<String, C> favorites) {
        Map<String, C> favoritesThis = getFavorites();
        if (favoritesThis != null && favorites != null) {
            favoritesThis.putAll(favorites);
        }
    }

    /**
     * Saves this object under the "stc" name. When the disc has no favorites directory nothing is
     * written, and the result only reflects whether the disc's state control reports an error.
     */
    @Override
    public boolean saveInFavoritesDirAsFile(Context context, User2 user) throws InstantiationException {
        IUserVirtualDisc userVirtualDisc = user.getVirtualDisc(context);
        IVirtualFavoritesFile virtualFavoritesFile = userVirtualDisc.getFavoritesDir();
        String favoriteType = getFavoritesType();
        String fileName = makeName(favoriteType,"stc");
        if (virtualFavoritesFile != null) {
            virtualFavoritesFile.saveFavoritesDataToFile(fileName,this,favoriteType);
        }
        return !userVirtualDisc.getStateControl().hasError();
    }

    /**
     * Builds the JSON before touching the disc, so a JSONException leaves any existing file as it
     * was. The boolean from the write is not used; success is read from the disc's state control,
     * as in the serialized save.
     */
    @Override
    public boolean saveInFavoritesDirAsJsonFile(Context context, User2 user) throws InstantiationException, JSONException {
        IUserVirtualDisc userVirtualDisc = user.getVirtualDisc(context);
        IVirtualFavoritesFile virtualFavoritesFile = userVirtualDisc.getFavoritesDir();
        String favoriteType = getFavoritesType();
        String fileName = makeName(favoriteType,"stj");
        String jsonString = getAsJSon();
        if (virtualFavoritesFile != null ) {
            File favoritesDataFile = virtualFavoritesFile.getFavoritesDataFile(fileName, favoriteType);
            virtualFavoritesFile.getStateControl().writeStringToFile(jsonString,favoritesDataFile);
        }
        return !userVirtualDisc.getStateControl().hasError();
    }

    /**
     * Path of the "stj" file location, or null when none could be resolved.
     */
    @Override
    public String getFromFavoritesDirJsonFileAsFilePath(Context context, User2 user) throws InstantiationException {
        File file = getFromFavoritesDirJsonFileAsFile(context, user);
        return file!=null ? file.getPath() : null;
    }

    /**
     * Same lookup as getJsonFileName, but it catches InstantiationException, prints it and returns
     * null. A null result therefore covers both a missing directory or result and a failed lookup.
     */
    @Override
    public String tryGetJsonFileName(Context context, User2 user) {
        String name = null;
        try {
            File fromFavoritesDirJsonFileAsFile = getFromFavoritesDirJsonFileAsFile(context, user);
            if (fromFavoritesDirJsonFileAsFile!=null) {
                name = fromFavoritesDirJsonFileAsFile.getName();
            }
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        }
        return name;
    }

    public String getJsonFileName(Context context, User2 user) throws InstantiationException {
        File file = getFromFavoritesDirJsonFileAsFile(context, user);
        return file!=null ? file.getName() : null;
    }

    @Override
    public File getFromFavoritesDirJsonFileAsFile(Context context, User2 user) throws InstantiationException {
        return getFromFavoritesDirJsonFileAs(File.class,context,user);
    }

    public String getFromFavoritesDirJsonFileAsString(Context context, User2 user) throws InstantiationException {
        return getFromFavoritesDirJsonFileAs(String.class,context,user);
    }
    /**
     * Resolves the "stj" name for the current type and lets the directory's readAs produce the
     * requested type. This class asks for File to get the location and for String to get the JSON
     * text. Returns null when the disc has no favorites directory.
     */
    public <T> T getFromFavoritesDirJsonFileAs(Class<T> forType, Context context, User2 user) throws InstantiationException {
        IUserVirtualDisc userVirtualDisc = user.getVirtualDisc(context);
        IVirtualFavoritesFile virtualFavoritesFile = userVirtualDisc.getFavoritesDir();
        String favoriteType = getFavoritesType();
        String fileName = makeName(favoriteType,"stj");
        return
               virtualFavoritesFile!=null
            ?  virtualFavoritesFile.readAs(forType, fileName,favoriteType)
            :   null;
    }

    /**
     * Loads the serialized "stc" object, stamps it with the user's web id, and copies its entries
     * and id into this object while keeping this object's type. mapFrom is called with false and
     * so returns false, which makes the result false whether or not a file was loaded. If nothing
     * was loaded, the entries stay and the id becomes "noWebIdSet".
     */
    @Override
    public boolean importFromFavoritesDirFile(Context context, User2 user) throws InstantiationException {
        IUserVirtualDisc userVirtualDisc = user.getVirtualDisc(context);
        IVirtualFavoritesFile virtualFavoritesFile = userVirtualDisc.getFavoritesDir();
        String favoriteType = getFavoritesType();
        String fileName = makeName(favoriteType,"stc");
        FavoritesManager favoritesDataByFileName = (virtualFavoritesFile != null)
                ? virtualFavoritesFile.getFavoritesDataByFileName(fileName, favoriteType)
                : null;
        if (favoritesDataByFileName != null) {
            favoritesDataByFileName.setUserId(user.getUserWebPart().getWebIdAsString());
        }
        return mapFrom(favoritesDataByFileName,false);
    }

    /**
     * Joins the prefix, the type and the save kind with DOT_STRING. "stc" ends with the separator
     * and has no extension, while "stj" adds the json extension after it; for example, type
     * "favorite" with "stj" joins prefix, "favorite" and "json". Any other kind throws
     * IllegalStateException.
     */
    private String makeName(String currentFavType , String saveType) {
        String fName="";
        switch (saveType) {
            case "stc":
                fName = FAVORITES_FILE_PREFIX
                        + ByteSymbols.DOT_STRING
                        + currentFavType
                        + ByteSymbols.DOT_STRING;
                break;
            case "stj":
                //fav.type.json
                fName = FAVORITES_FILE_PREFIX
                        + ByteSymbols.DOT_STRING
                        + currentFavType
                        + ByteSymbols.DOT_STRING
                        + JSON_FILE_EXTENSION;
                break;
            default:
                throw new IllegalStateException("Unknown favorite save type to make name");
        }
        return fName;
    }

    /**
     * Copies entries and user id from the source, and the type only when mapType is true. A null
     * source keeps the entries, sets the id to "noWebIdSet" and, with mapType, sets the type to
     * "unknownlist". The result is true exactly when mapType is true, because setFavoriteType
     * always returns true.
     */
    private boolean mapFrom(
            FavoritesManager<C> favoritesFrom,
            boolean mapType) {
        setFavorites(favoritesFrom != null ? favoritesFrom.getFavorites() : null);
        setUserId(favoritesFrom != null ? favoritesFrom.getUserId() : "noWebIdSet");
        return mapType && setFavoriteType(
                favoritesFrom != null ? favoritesFrom.getFavoritesType() : "unknownlist");
    }

    /**
     * Keys by profile name, so adding a profile whose name is already present replaces it. Returns
     * the replaced profile, or null.
     */
    protected C addToFavorite(C favorite) {
        Map<String, C> favoritesMap = getFavorites();
        return favoritesMap != null
                    ? favoritesMap.put(favorite.getProfileName(), favorite)
                    : null;
    }
    /**
     * Wraps the three values in a new Favorite and casts it to C before storing it.
     */
    @Override
    public C addToFavorite(String profileName, String avatarImgSrc, String addedDate) {
        FriendProfile toAddFav = new Favorite(profileName,avatarImgSrc,addedDate);
        return addToFavorite((C)toAddFav);
    }
    /**
     * Removes by profile name and returns the removed profile, or null when the name is absent.
     */
    @Override
    public C removeFromFavorite(String pivotProfileName) {
        Map<String, C> favoritesMap = getFavorites();
        return favoritesMap != null
                ? favoritesMap.remove(pivotProfileName)
                : null;
    }
    /**
     * Walks the entries for a key equal to the name and, when found, returns the whole map rather
     * than the single profile; otherwise it returns null. A null name never matches.
     */
    @Override
    public Map<String,C> getFavorite(String pivotProfileName) {
        Map<String, C> favorites = getFavorites();
        Set<Map.Entry<String, C>> entrySet = favorites!=null ? favorites.entrySet() : null;
        Iterator<Map.Entry<String, C>> iterator = entrySet!=null ? entrySet.iterator() : null;
        while (iterator!=null && iterator.hasNext()) {
            Map.Entry<String, C> next = iterator.next();
            String key = next != null ? next.getKey():null;
            if (key != null && key.equals(pivotProfileName)) {
                return favorites;
            }
        }
        favorites = null;
        return favorites;
    }

    @Override
    public boolean isInFavorites(String pivotProfileName) {
        return (getFavorite(pivotProfileName) != null);
    }

    /**
     * Builds one FriendElement per stored profile, taking name, avatar and date from the profile
     * rather than from the map key, and marks each one TRANSPARENT. An empty map yields an empty
     * list, and the order is the HashMap's iteration order.
     */
    @Override
    public List<IFriendElement> getAsFriendElementList() {
        List<IFriendElement> list = new ArrayList<>();
        Map<String, C> favorites = getFavorites();
        Set<Map.Entry<String, C>> entrySet = favorites!=null ? favorites.entrySet() : null;
        if (entrySet!=null) {
            for (Map.Entry<String, C> favoriteEntry : entrySet) {
                String key = favoriteEntry.getKey();
                C friendProfile = favoriteEntry.getValue();
                String avatarImgSrc = friendProfile.getAvatarImgSrc();
                String profileName = friendProfile.getProfileName();
                String addedDate = friendProfile.getAddedDate();
                IFriendElement object = new FriendElement(
                        avatarImgSrc,
                        profileName,
                        ProfileData.OnlineState.TRANSPARENT,
                        addedDate,
                        null,
                        null);
                object.setOnlineFlag(ProfileData.OnlineState.TRANSPARENT);
                list.add(object);
            }
        }
        return list;
    }
    /**
     * Placeholder favorite whose name is the localized no_saved_friends_yet string, with avatar
     * source "alert_draw" and the current time as its added date.
     */
    public static Favorite getDummy(Context context) {
        String avatarImgSrc = "alert_draw";
        String profileName = context.getResources().getString(R.string.no_saved_friends_yet);
        String date = UtilsTime.getNow_YYYYmmDD_HHmmSS();
        Favorite favorite = new Favorite(profileName,avatarImgSrc,date);
        return favorite;
    }
    /**
     * Turns the placeholder into a FriendElement the same way getAsFriendElementList converts
     * stored profiles.
     */
    public static FriendElement fromDummy(Context context) {
        Favorite dummy = getDummy(context);
        FriendElement element = new FriendElement(
                dummy.getAvatarImgSrc(),
                dummy.getProfileName(),
                ProfileData.OnlineState.TRANSPARENT,
                dummy.getAddedDate(),
                null,
                null);
        element.setOnlineFlag(ProfileData.OnlineState.TRANSPARENT);
        return element;
    }

    @Override
    public boolean isEmpty() {
        return getFavorites().size() == 0;
    }

    public String getAsJSon() throws JSONException {
        return toJSon(this);
    }

    /**
     * Replaces entries, user id and type with the parsed ones. A parse failure throws before
     * anything changes, and because fromJSon always yields a map, an empty array clears the
     * current entries.
     */
    public void importFromJSonString(String jsonData) throws JSONException {
        FavoritesManager<C> iFavoriteIFavorites = fromJSon(jsonData);
        mapFrom(iFavoriteIFavorites,true);
    }

    /**
     * Reads the saved "stj" content as a String. When there is none nothing changes; otherwise it
     * is parsed and mapped in as importFromJSonString does.
     */
    public void importFromSavedJSonFile(Context context, User2 user)
            throws JSONException, InstantiationException {
        String jsonString = getFromFavoritesDirJsonFileAsString(context, user);
        if (jsonString != null) {
            Favorites<C> iFavoriteIFavorites = (Favorites<C>) fromJSon(jsonString);
            mapFrom(iFavoriteIFavorites, true);
        }
    }

    /**
     * Copies the given file onto the location resolved for this type's "stj" file.
     */
    private void saveJsonFileInFavoriteDir(Context context, User2 user, File jsonFile)
            throws InstantiationException, IOException {
        File jsonFavoriteFile = getFromFavoritesDirJsonFileAsFile(context, user);
        UtilsFiles.copyFile(jsonFile,jsonFavoriteFile);
    }

    /**
     * Copies first and then imports, because the import reads the destination that the copy has
     * just filled.
     */
    @Override
    public void saveAndImportFromSavedJSonFile(File toSave, Context context, User2 user)
                        throws JSONException, InstantiationException, IOException {
        saveJsonFileInFavoriteDir(context, user, toSave);
        importFromSavedJSonFile(context,user);
    }
    /* JSON Favorite mappings key name */
    private final static String
            FAVORITE_USER_ID_KEY = "favorite_for_user_key",
            FAVORITE_TYPE_KEY = "favorite_type_key",
            FAVORITE_DETAIL_KEY = "favorite_details_key",
            FAVORITE_ARRAY_KEY = "favorite_array_key",
            FAVORITE_USERNAME_KEY = "favorite_user_name_key",
            FAVORITE_USER_IMG_SRC_KEY = "favorite_user_img_src_key",
            FAVORITE_ADDED_TIME_KEY = "favorite_added_date_key";
    /**
     * Writes a details object holding user id and type, and an array with one object per map entry
     * in the map's iteration order. The map key itself is not written, only each profile's own
     * name.
     */
    public static <C extends FriendProfile> String toJSon(FavoritesManager<C> favorites) throws JSONException {
        /* {
            "favorite_details_key": {
                "favorite_for_user_key":"12345678",
                "favorite_type_key":"favorite"
            },
         "favorite_array_key": [
                {
                    "favorite_user_name_key":"PROFILE_NAME",
                    "favorite_user_img_src_key":"URL_TO_FILE",
                    "favorite_added_date_key":"11-11-1111 11:11:00"
                }
            ]
          }
        */
        JSONObject jsonFavorite = new JSONObject();
        /* details key */
        JSONObject jsonFavoriteData = new JSONObject();
        // org.json drops a key whose value is null. fromJSon reads a missing user id back as null,
        // but a null type makes it fail with a JSONException.
        jsonFavoriteData.put(FAVORITE_USER_ID_KEY,favorites.getUserId());
        jsonFavoriteData.put(FAVORITE_TYPE_KEY,favorites.getFavoritesType());
        /* add details */
        jsonFavorite.put(FAVORITE_DETAIL_KEY,jsonFavoriteData);
        /* array list */
        JSONArray jsonFavoritesArr = new JSONArray();
        Map<String, C> favoritesMap = favorites.getFavorites();
        for (Map.Entry<String,C> pn : favoritesMap.entrySet()) {
            JSONObject pnObj = new JSONObject();
            FriendProfile value = pn.getValue();
            pnObj.put(FAVORITE_USERNAME_KEY,value.getProfileName());
            pnObj.put(FAVORITE_USER_IMG_SRC_KEY,value.getAvatarImgSrc());
            pnObj.put(FAVORITE_ADDED_TIME_KEY,value.getAddedDate());
            jsonFavoritesArr.put(pnObj);
        }
        /* add list */
        jsonFavorite.put(FAVORITE_ARRAY_KEY,jsonFavoritesArr);
        return jsonFavorite.toString();
    }
    /**
     * Every key toJSon writes except the user id is required, and a missing one throws JSONException. Entries with
     * the same profile name collapse to the last one.
     */
    public static <C extends FriendProfile>FavoritesManager<C> fromJSon(String jsonData) throws JSONException {
        JSONObject jObj = new JSONObject(jsonData);
        /* data favorite details */
        JSONObject jsonFavoriteObj = jObj.getJSONObject(FAVORITE_DETAIL_KEY);
        // optString with a null fallback gives null when the key is missing, which lets a
        // favorites object without an id round-trip.
        String userId = jsonFavoriteObj.optString(FAVORITE_USER_ID_KEY, null);
        String favoriteType = jsonFavoriteObj.getString(FAVORITE_TYPE_KEY);
        /* get array of favorites */
        JSONArray jsonFavoritesArray = jObj.getJSONArray(FAVORITE_ARRAY_KEY);
        Map<String, C> favorites = new HashMap<>();
        /* loop array and parse entries*/
        for (int i = 0; i < jsonFavoritesArray.length(); i++) {
            JSONObject favoriteObj = jsonFavoritesArray.getJSONObject(i);
            String profileName = favoriteObj.getString(FAVORITE_USERNAME_KEY);
            String imgSrc = favoriteObj.getString(FAVORITE_USER_IMG_SRC_KEY);
            String addedDate = favoriteObj.getString(FAVORITE_ADDED_TIME_KEY);
            // Each entry is rebuilt as a Favorite and cast to C, whatever profile type was
            // serialized.
            C favorite = (C)(new Favorite(profileName,imgSrc,addedDate));
            favorites.put(profileName,favorite);
        }
        // The three-argument constructor copies the parsed map and takes the parsed type as it is.
        return new Favorites<>(favorites,favoriteType,userId);
    }
}
