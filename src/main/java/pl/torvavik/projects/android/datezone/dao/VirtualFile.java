/*
 * Wraps a java.io.File path as a node of a virtual file tree, handing creation and lookup of child
 * paths to the IStateControl given at construction. Children are kept by name in an in-memory map.
 * That map is filled only through addVirtualDir and addVirtualFile on this same instance and never
 * from disk, so getVirtualFileOrDir returns null for anything not added here.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

/**
 * Implementation of {@link IVirtualFile}
 *
 */

public class VirtualFile<C extends IContainer<C>> extends File implements IVirtualFile<C> {

    /**
     * Keyed by child name. Adding a name twice replaces the earlier entry, and nothing in this
     * class removes entries.
     */
    private Map<String, IVirtualFile<C>> _virtualDirsMap = new HashMap<>();

    @NonNull
    private final IStateControl _stateControl;

    @Override
    @NonNull
    public IStateControl getStateControl() {
        return _stateControl;
    }

    public VirtualFile(File dir, String name, @NonNull IStateControl stateControl) {
        super(dir, name);
        _stateControl = stateControl;
    }

    public VirtualFile(String dirPath, String name, @NonNull IStateControl stateControl) {
        super(dirPath, name);
        _stateControl = stateControl;
    }

    public VirtualFile(String path, @NonNull IStateControl stateControl) {
        super(path);
        _stateControl = stateControl;
    }

    public VirtualFile(URI uri, @NonNull IStateControl stateControl) {
        super(uri);
        _stateControl = stateControl;
    }

    @Override
    public void addVirtualDir(String name) {
        // The child is registered only when the state control reports it was created or already
        // exists; otherwise the map stays unchanged.
        IVirtualFile subDir = _stateControl.getAsVirtualSubDir(this, name);
        boolean createdOrExist = _stateControl.createFileOrSubDirIfNotExist(subDir);
        if(createdOrExist) _virtualDirsMap.put(name,subDir);
    }

    @Override
    public void addVirtualFile(String name)  {
        // Unlike addVirtualDir, there is no creation or existence check here, so the entry is
        // registered whatever the disk state.
        IVirtualFile<C> subDir = _stateControl.getAsVirtualSubDir(this, name);
        _virtualDirsMap.put(name,subDir);
    }

    @Override
    public @Nullable IVirtualFile<C> getVirtualFileOrDir(String name) {
        return _virtualDirsMap.get(name);
    }

    @Override
    public File getAsFile() {
        return this;
    }

    @Override
    public boolean initVirtualFilSystem() {
        // Returns true only when the path did not exist and mkdir succeeded. An existing directory
        // yields false, and mkdir does not create missing parent directories.
        return !exists() && mkdir();
    }

    @Override
    public <T> IStateControl<T> getStateControlFor(Class<T> forClass) {
        return getStateControl().asNew(forClass);
    }
}
