/*
 * Declares a user's favorites directory: locating, saving and reading favorites data files by name
 * and type, where the type is one of the FavoriteType names.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.File;

import pl.torvavik.os.location.FavoritesManager;

public interface IVirtualFavoritesFile {
    @interface FavoriteType {
        /**
         * Favorites stores one of these as its type, and mapFrom falls back to the unknownlist
         * value when it has no source.
         */
        String FAVORITE_DIR_NAME = "favorite", BLACKLIST_DIR_NAME = "blacklist", UNKNOWN_DIR_NAME = "unknownlist";
    }
    IStateControl getStateControl();
    File getFavoritesDataFile(String favoritesDataFileName,String favoriteType) throws InstantiationException;
    <T> boolean saveFavoritesDataToFile(String favoritesDataFileName,T data, @FavoriteType String favoriteType) throws InstantiationException;

    <T>T readAs(Class<T> forType, String favoritesDataFileName,String favoriteType) throws InstantiationException;
    /**
     * Favorites.importFromFavoritesDirFile reads its serialized "stc" file through this method.
     */
    FavoritesManager getFavoritesDataByFileName(String favoritesDataFileName,String favoriteType) throws InstantiationException;

    String readStringFromFile(String favoritesDataFileName, String favoriteType) throws InstantiationException;
}
