/*
 * Builds the user's directory tree once, in the constructor, and afterwards only hands out the
 * objects it made. The constructor asks a UserDirectoryController for the user's root, creates
 * that dir if it is missing, then wraps five named subdirs of it, each sharing the same state
 * control. Every getter returns the instance built in the constructor, so callers of one disc
 * always get the same directory objects.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.projects.android.datezone.dao.VirtualActivationFile;
import pl.torvavik.projects.android.datezone.dao.VirtualFavoritesFile;
import pl.torvavik.projects.android.datezone.dao.VirtualFile;
import pl.torvavik.projects.android.datezone.dao.VirtualSearchFile;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * The user's own files on the device: a root dir per user (given by the state control for the
 * user) with the favorites, saved searches, activation, avatars and media dirs in it; the media
 * dir holds a dir per kind of media.
 */
public class UserVirtualDisc<C extends IContainer<C>> extends Container<C> implements IUserVirtualDisc<C> {

    private static final String FAVORITES_DIR = "favorites";
    private static final String SAVED_SEARCH_DIR = "search";
    private static final String ACTIVATION_DIR = "activation";
    private static final String AVATARS_DIR = "avatars";
    private static final String MEDIA_DIR = "media";

    @NonNull
    private final IStateControl<C> _stateControl;
    private final File _root;
    private final VirtualFavoritesFile _favoritesDir;
    private final VirtualSearchFile _savedSearchDir;
    private final VirtualActivationFile _activationDir;
    private final VirtualFile<C> _avatarsDir;
    private final VirtualFile<C> _mediaDir;

    /**
     * @throws InstantiationException when the user's root dir can't be made
     */
    public UserVirtualDisc(Context context, C user) throws InstantiationException {
        super(user);
        // Made first, because the root lookup and every subDir call below need it.
        _stateControl = new UserDirectoryController<>(context);
        _root = _stateControl.getRootDir(user);
        // An existing root skips mkdirs. A null root or a failed mkdirs stops construction, so the
        // later steps always have a real directory. A null root appears as "null" in the message.
        if (_root == null || (!_root.exists() && !_root.mkdirs())) {
            throw new InstantiationException("Can't create user virtual disc root: " + _root);
        }
        // This must follow the root check, since subDir builds on _root.
        _favoritesDir = new VirtualFavoritesFile(subDir(FAVORITES_DIR));
        _savedSearchDir = new VirtualSearchFile(subDir(SAVED_SEARCH_DIR));
        _activationDir = new VirtualActivationFile(subDir(ACTIVATION_DIR));
        _avatarsDir = subDir(AVATARS_DIR);
        // Only the avatars and media dirs get their virtual file system initialised here. The
        // three wrapped dirs are passed on as built.
        _avatarsDir.initVirtualFilSystem();
        _mediaDir = subDir(MEDIA_DIR);
        _mediaDir.initVirtualFilSystem();
        // a folder for each kind of media saved (GalleryItem.getMediaFileDir)
        for (String kind : new String[]{"pictures", "films", "attachments", "others"}) {
            // Runs after the media dir's init, so each kind is added as a virtual dir of the media
            // dir.
            _mediaDir.addVirtualDir(kind);
        }
    }

    private VirtualFile<C> subDir(String name) {
        // Each subdir is named relative to the root and shares this disc's state control.
        return new VirtualFile<>(_root, name, _stateControl);
    }

    @Override
    public File getVirtualDiscRoot() {
        return _root;
    }

    @Override
    public IVirtualFavoritesFile getFavoritesDir() {
        return _favoritesDir;
    }

    @Override
    public IVirtualSearchFile getUserSavedSearchDir() {
        return _savedSearchDir;
    }

    @Override
    @SuppressWarnings("unchecked")
    public IActivationVirtualDisc<C> getActivationVirtualDisc() {
        return _activationDir;
    }

    @Override
    public IVirtualFile getUserAvatarsDir() {
        return _avatarsDir;
    }

    @Override
    public IVirtualFile getUserMediaDir() {
        return _mediaDir;
    }

    @NonNull
    @Override
    public IStateControl<C> getStateControl() {
        return _stateControl;
    }
}
