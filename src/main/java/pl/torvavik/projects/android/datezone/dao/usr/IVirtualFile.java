/*
 * Declares a file or directory node with a path, a File view, a child lookup that may return null,
 * and calls to register child files and directories.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.File;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IVirtualFile<T> {

    @NonNull
    IStateControl getStateControl();
    @Nullable IVirtualFile<T> getVirtualFileOrDir(String fileName);
    String getPath();
    File getAsFile();
    <T> IStateControl<T> getStateControlFor(Class<T> type);
    boolean initVirtualFilSystem();
    void addVirtualFile(String fileName);
    void addVirtualDir(String dirName);
}
