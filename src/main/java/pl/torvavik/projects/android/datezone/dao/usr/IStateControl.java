/*
 * Declares file and directory operations for saving and reading objects of type T, creating and
 * listing directories and subdirectories, wrapping them as IVirtualFile, and writing, reading,
 * moving or deleting files. Failures are reported through an error state queried with hasError,
 * getErrorCode and getErrorMessage. Favorites decides whether a save succeeded by checking
 * hasError after the write.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.File;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public interface IStateControl<T> {
    /**
     * Values getErrorCode can return: -1 means no error, and each failure kind has its own more
     * negative code.
     */
    int
            ERROR_NONE = -1,
            ERROR_SUID = -10,
            ERROR_NOT_SERIALIZABLE = -11,
            ERROR_CNF = -12,
            ERROR_IO = -14,
            ERROR_NULL = -15;
    String ROOT_NODE_DIR = "nroot";
    void saveData(T dataRef, File f);
    void saveData(T dataRef,String fileName);
    T readObjectData(String fileName);
    T readObjectData(File file);
    void clearObjectData(String fileName);
    <C extends IContainer<C>> File getRootDir(C container) throws InstantiationException;
    File getDir(String dirName) throws IllegalStateException;
    boolean createSubDirIfNotExist(String dirName,String subDirName) throws IllegalStateException;
    File getSubDir(String dirName,String subDirName) throws IllegalStateException;
    File getSubDir(File dir,String subDirName);
    String[] getFileList(String dirName) throws IllegalStateException;
    File getFile(String dirName, String subDirName,String fileName) throws IllegalStateException;
    boolean createDir(File dir);
    boolean createSubDirIfNotExist(File dir,String subDirName) throws IllegalStateException;
    boolean createFileOrSubDirIfNotExist(File f);
    <F extends File,C extends IContainer<C>,V extends IVirtualFile<C>> V getVirtualSubDir(F subDir,String name);
    IVirtualFile getAsVirtualSubDir(File dir,String name);
    <A> IStateControl<A> asNew(Class<A> nType);
    boolean hasError();
    int getErrorCode();
    String getErrorMessage();

    boolean writeStringToFile(String data, File dest);

    String readStringFromFile(File file);

    boolean subDirExist(File subDir);
    boolean createFileOrSubDirIfNotExist(IVirtualFile virtualDir);

    boolean delete(String absolutePath);

    boolean move(File source, File destination);
}
