package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.File;

import android.support.annotation.NonNull;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Represents abstraction view of user file system accessible in {@link IVirtualFile virtual} mode
 * @param <C> type of {@link IContainer}
 */
public interface IUserVirtualDisc<C extends IContainer<C>> extends IContainer<C> {


    /**
     * A plain File, unlike the virtual directories returned below.
     */
    File getVirtualDiscRoot();
    /**
     * Returns instance of user's favorites as virtual directory.
     * @return {@link IVirtualFile virtual dir} instance of user's favorites
     */
    IVirtualFavoritesFile getFavoritesDir();
    /**
     * Returns instance of user's saved search as virtual directory.
     * @return {@link IVirtualSearchFile virtual dir} instance of user's saved searches
     */
    IVirtualSearchFile getUserSavedSearchDir();

    /**
     * Returns instance of user's activation specific virtual disc.
     * @return {@link IActivationVirtualDisc} instance of user's activation
     */
    IActivationVirtualDisc<C> getActivationVirtualDisc();

    /**
     * Avatars and media are plain virtual files, with no typed interface like the favorites or
     * search dirs.
     */
    IVirtualFile getUserAvatarsDir();
    IVirtualFile getUserMediaDir();

    /**
     * Returns the state control of this user disc.
     * @return state control of this disc
     */
    @NonNull
    IStateControl<C> getStateControl();
}
