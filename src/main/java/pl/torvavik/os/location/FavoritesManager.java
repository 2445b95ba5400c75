/*
 * Defines a store of favorite profiles keyed by user id, each value of the FriendProfile type F.
 * Adding or removing a favorite returns the affected profile. The store can be listed as friend
 * elements and saved to a per-user favorites directory as a plain file or a JSON file. It is read
 * back by import, by file or path lookup, or by saving a given file and importing it.
 */
package pl.torvavik.os.location;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;

public interface FavoritesManager<F extends FriendProfile>  {


    F addToFavorite(String userId, String profileName, String imgSrc);

    /**
     * Returns F, letting callers use the removed profile, for example to update a view.
     */
    F removeFromFavorite(String userId);

    List<IFriendElement> getAsFriendElementList();



    boolean hasUserId();

    boolean isInFavorites(String userId);

    boolean isEmpty();


    String getFavoritesType();

    Map<String, F> getFavorites();

    Map<String, F> getFavorite(String userId);


    boolean saveInFavoritesDirAsFile(Context context, User2 user) throws InstantiationException;


    boolean saveInFavoritesDirAsJsonFile(Context context, User2 user) throws InstantiationException,JSONException;

    File getFromFavoritesDirJsonFileAsFile(Context context, User2 user) throws InstantiationException;

    String getFromFavoritesDirJsonFileAsFilePath(Context context, User2 user) throws InstantiationException;


    boolean importFromFavoritesDirFile(Context context, User2 user) throws InstantiationException;

    /**
     * Declares JSON, instantiation and IO failures, so callers must handle all three.
     */
    void saveAndImportFromSavedJSonFile(File file, Context context, User2 user) throws JSONException, InstantiationException, IOException;

    /**
     * Unlike the other directory methods, this declares no checked exception.
     */
    String tryGetJsonFileName(Context context, User2 user);

    void setUserId(String userId);

    String getUserId();

}
