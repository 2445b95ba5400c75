package pl.torvavik.os.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;

/**
 * The user's avatar: where it is shown from, its drawables and the cache of drawables made from
 * resources.
 *
 * @param <IS> the user type
 */
public interface Avatar<IS> {

    /**
     * Receives the avatar once it is ready after a change of its source.
     */
    interface AvatarReceiver {

        /**
         * @param drawable the new avatar drawable
         * @return true when the drawable was used
         */
        boolean onAvatarReady(Drawable drawable);

        Activity getActivity();

        ImageView getImageView();

        SessionManager2 getSessionManager();
    }

    /**
     * Prepares the avatar (its files) in the given context.
     */
    void initialize(Context context);

    /**
     * @return true when the user has no avatar to show
     */
    boolean isNone();

    int getShowAvatarFrom();

    void setShowAvatarFrom(int showAvatarFrom);

    /**
     * Changes the avatar source and gives the new avatar to the receiver when ready.
     *
     * @param receiver       the receiver
     * @param showAvatarFrom the new source
     */
    void notifySourceChanged(AvatarReceiver receiver, int showAvatarFrom);

    /**
     * Sets the avatar from a picked image and shows it in the view.
     */
    void setAvatarFromUri(Context context, Uri uri, ImageView imageView);

    Drawable getAvatarDrawable(ImageView imageView);

    /**
     * Gets the avatar drawable made for the user in the given size (e.g. "128").
     */
    Drawable getAvatarGenDrawable(Context context, IBaseData baseData, String size);

    /**
     * Gets the drawable of a resource from the avatar's cache.
     */
    Drawable getCachedDrawableAsBitmap(Context context, int resourceId);

    String getCookies();

    AppConfig getSettings();

    String getUserProfileAvatarUrl();

    File getAvatarDir(Context context) throws InstantiationException;

    /**
     * Stores the changed avatar of the user in the user set.
     */
    void updateAvatarFrom(IUserSet set);
}
