package pl.torvavik.projects.android.datezone.dao;

import java.io.File;
import java.util.NoSuchElementException;

import pl.torvavik.os.location.FavoritesManager;
import pl.torvavik.projects.android.datezone.dao.usr.Favorites;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFavoritesFile;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

/**
 * virtual favorites file
 * @param <F> type parameter FavoritesManager interface
 */
public class VirtualFavoritesFile<F extends FavoritesManager> extends VirtualFile implements IVirtualFavoritesFile {
    /**
     * save data to file
     *
     * @param newFavoritesFileName file name to save data in
     * @param data                 data to save to file
     * @param virtualFavoriteDirType type of favorites folder
     * @return if save succesfuly performed
     */
    @Override
    public <F> boolean saveFavoritesDataToFile(String newFavoritesFileName, F data,
                                               @FavoriteType String virtualFavoriteDirType) throws InstantiationException {
        // An unknown folder type throws NoSuchElementException before anything is saved. Otherwise
        // the state control's error flag after the save tells whether it worked.
        File fc = getFavoriteFileByName(newFavoritesFileName, virtualFavoriteDirType);
        getStateControl().saveData(data, fc);
        return !getStateControl().hasError();
    }

    /**
     * get data file by file name in folder type
     *
     * @param newFavoritesFileName file name to get data in
     * @param virtualFavoriteDirType type of favorites folder
     * @return File instance in the favorites folder of given type
     */
    @Override
    public File getFavoritesDataFile(String newFavoritesFileName,
                                     @FavoriteType String virtualFavoriteDirType) throws InstantiationException {
        File fc = getFavoriteFileByName(newFavoritesFileName, virtualFavoriteDirType);
        return fc;
    }
    /**
     * read file content as string
     *
     * @param name        file name
     * @param virtualType type of favorites folder
     * @return file content
     * @throws InstantiationException
     */
    @Override
    public String readStringFromFile(String name, String virtualType) throws InstantiationException {
        File favoriteFileByName = getFavoriteFileByName(name, virtualType);
        return getStateControl().readStringFromFile(favoriteFileByName);
    }
    /**
     *  abstract method to return as parametrized type
     *
     * @param forType the for type
     * @param name    the name
     * @param type    the type
     * @return if possible should cast to given parametrized type or null if not for all implementations
     */
    @Override
    public <T> T readAs(Class<T> forType, String name, String type) throws InstantiationException {
        // Only File and String are supported, and any other class yields null. The File branch
        // neither reads the file nor checks that it exists.
        return File.class.equals(forType) ?
                (T) getFavoritesDataFile(name, type)
                :
                String.class.equals(forType) ?
                        (T) readStringFromFile(name, type)
                        :
                        null;
    }

    /**
     * get favorite dir by provided type
     *
     * @param favoriteType type of favorite folder
     * @return favorite folder or null if it does not exist
     * @throws NoSuchElementException if type is unknown
     */
    public File getFavoriteByType(@FavoriteType String favoriteType) throws NoSuchElementException {
        // The case labels must match the names registered in initializeVirtualFile(). A null type
        // makes the String switch throw NullPointerException.
        switch (favoriteType) {
            case "favorite" : return getFavoriteDir();
            case "blacklist" : return getBlacklistedDir();
            default: throw new NoSuchElementException("There is no such favorite type folder!!!");
        }
    }

    /**
     * create a virtual favorites file instance from virtual sub dir
     *
     * @param virtualFile virtual sub dir to create controller
     */
    public VirtualFavoritesFile(VirtualFile virtualFile) {
        // Works on the same path and state control as the given sub dir, then registers the two
        // folders.
        super(virtualFile.getAbsolutePath(), virtualFile.getStateControl());
        initializeVirtualFile();
    }
    /**
     * initialize virtual file to support for folder enum types
     */
    private void initializeVirtualFile() {
        //initialize virtual sd card
        initVirtualFilSystem();
        // These names are the keys used by getFavoriteByType() and getVirtualFileOrDir().
        addVirtualDir("favorite");
        addVirtualDir("blacklist");
    }
    /**
     * get favorite file dir by getting virtual dir file
     *
     * @return existing favorite file dir or null if not exist
     */
    private File getFavoriteDir() {
        IVirtualFile virtualFileOrDir = getVirtualFileOrDir("favorite");
        return virtualFileOrDir != null ?
                virtualFileOrDir.getAsFile() :
                null;
    }

    /**
     * get blacklisted file dir by getting virtual dir file
     *
     * @return existing blacklisted file dir or null if not exist
     */
    private File getBlacklistedDir() {
        IVirtualFile virtualFileOrDir = getVirtualFileOrDir("blacklist");
        return virtualFileOrDir != null ?
                virtualFileOrDir.getAsFile() :
                null;
    }

    /**
     * get favorite files list
     *
     * @param virtualFavoriteDirType type of favorites folder
     * @return array of filenames
     */
    public String[] getFavoriteaFilesList(@FavoriteType String virtualFavoriteDirType) throws InstantiationException {
        // File.list() returns null when the folder does not exist or cannot be read, so callers
        // must handle a null array.
        return getFavoriteByType(virtualFavoriteDirType).list();
    }

    /**
     * get favorites file in dir by name
     *
     * @param fileName             file to get
     * @param virtualFavoriteDirType type of favorites folder
     * @return favorite file instance
     */
    private File getFavoriteFileByName(String fileName, @FavoriteType String virtualFavoriteDirType) throws InstantiationException {
        // If the folder lookup returns null, new File(null, name) gives a path relative to the
        // working directory.
        return new File(getFavoriteByType(virtualFavoriteDirType), fileName);
    }


    /**
     * get data from file
     *
     * @param favoritesFileName file name to get data from
     * @param virtualFavoriteDirType type of favorites folder
     * @return favorites data read from file
     */
    @Override
    public Favorites getFavoritesDataByFileName(String favoritesFileName, @FavoriteType String virtualFavoriteDirType)
            throws InstantiationException {
        File fd = getFavoriteFileByName(favoritesFileName, virtualFavoriteDirType);
        // The cast throws ClassCastException if the stored object is not a Favorites.
        return (Favorites) getStateControl().readObjectData(fd);
    }

    /**
     * delete data file
     *
     * @param favoritesFileName file name to delete
     * @param virtualFavoriteDirType type of favorites folder
     * @return if delete succesfull
     */
    public boolean deleteFavoritesDataByFileName(String favoritesFileName, @FavoriteType String virtualFavoriteDirType)
            throws InstantiationException {
        File fd = getFavoriteFileByName(favoritesFileName, virtualFavoriteDirType);
        // False when the file is missing or cannot be deleted.
        return fd.delete();
    }

    /**
     * get last state error of state loader
     * @return error code
     */
    public int getLastStateError() {
        // Error code kept by the state control used by the save and read calls above.
        return getStateControl().getErrorCode();
    }
    /**
     * field to save favorite data in file type specify
     */
    public interface SaveType {
        /**
         * save favorites in class format
         */
        String SAVE_TYPE_CLASS = "stc";
        /**
         * save favorites in json format
         */
        String SAVE_TYPE_JSON = "stj";
    }
}
