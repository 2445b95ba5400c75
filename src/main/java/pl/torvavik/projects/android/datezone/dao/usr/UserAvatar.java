/*
 * Keeps which source the avatar is shown from (none, the site's profile picture or a picture
 * picked on the device) and the picture of each source as one fixed-name file in a dir that
 * getAvatarDir supplies. notifySourceChanged records the new source, passes it to
 * updateAvatarFrom, and for the profile source first downloads the picture with the user's cookies
 * before handing the drawable to the receiver. setAvatarFromUri copies a picked picture into its
 * file and switches to that source. The drawable getters decode the current source's file on every
 * call, while resource drawables are kept in a cache.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.client.Avatar;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * The avatar of a user, shown from one of its sources: none, the user's profile picture on the
 * site (downloaded with the user's cookies) or a picture the user picked on the device. The
 * picture of each source is kept as a file in the user's avatar dir. The owner gives the cookies,
 * settings, profile avatar url, the avatar dir and how the changed source is stored.
 */
public abstract class UserAvatar<C extends IContainer<C>> extends Container<C> implements Avatar<C> {

    /**
     * Avatar sources (the values of getShowAvatarFrom, stored with the user).
     */
    public @interface AvatarFrom {
        /**
         * Any value other than PROFILE or PICKED maps to no file in getAvatarFile, so the drawable
         * getters then return null.
         */
        int NONE = 0;
        int PROFILE = 1;
        int PICKED = 2;
    }

    /**
     * Each source has just one file, so a new download or pick overwrites the previous picture of
     * that source.
     */
    private static final String PROFILE_AVATAR_FILE = "profile_avatar";
    private static final String PICKED_AVATAR_FILE = "picked_avatar";

    private int _showAvatarFrom = AvatarFrom.NONE;
    /**
     * The cache and the dir are transient and are rebuilt on demand: the cache on first use, the
     * dir by getAvatarFile calling initialize again.
     */
    private transient SparseArray<Drawable> _drawableCache;
    private transient File _avatarDir;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public UserAvatar(C owner) {
        super(owner);
    }

    @Override
    public void initialize(Context context) {
        try {
            File dir = getAvatarDir(context);
            // A failed mkdirs only logs a warning; the dir is still kept, so a later write into it
            // fails with an IOException that its caller logs.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                getLogger().warn("Can't create avatar dir: " + dir.getAbsolutePath());
            }
            _avatarDir = dir;
        } catch (InstantiationException e) {
            getLogger().error(e.getMessage());
        }
    }

    @Override
    public boolean isNone() {
        return _showAvatarFrom == AvatarFrom.NONE;
    }

    @Override
    public int getShowAvatarFrom() {
        return _showAvatarFrom;
    }

    @Override
    public void setShowAvatarFrom(int showAvatarFrom) {
        _showAvatarFrom = showAvatarFrom;
    }

    /**
     * The file of the picture of the given source in the avatar dir, or null for no source or
     * when the dir is not known yet.
     */
    private File getAvatarFile(Context context, int from) {
        File dir = _avatarDir;
        // Without a context the dir cannot be resolved, so before initialize has succeeded every
        // lookup without a context yields null.
        if (dir == null && context != null) {
            initialize(context);
            dir = _avatarDir;
        }
        if (dir == null) {
            return null;
        }
        switch (from) {
            case AvatarFrom.PROFILE:
                return new File(dir, PROFILE_AVATAR_FILE);
            case AvatarFrom.PICKED:
                return new File(dir, PICKED_AVATAR_FILE);
            default:
                return null;
        }
    }

    @Override
    public void notifySourceChanged(final AvatarReceiver receiver, int showAvatarFrom) {
        // The source is set first so that the getAvatarDrawable call made by deliver already reads
        // the new source's file.
        setShowAvatarFrom(showAvatarFrom);
        final Activity activity = receiver != null ? receiver.getActivity() : null;
        final SessionManager2 sessionManager = receiver != null ? receiver.getSessionManager() : null;
        if (sessionManager != null) {
            updateAvatarFrom(sessionManager.getUserSet());
        }
        // The activity is preferred as context; the session manager's app context serves when the
        // receiver has no activity.
        Context context = activity != null ? activity : sessionManager != null ? sessionManager.getAppContext() : null;
        final ImageView imageView = receiver != null ? receiver.getImageView() : null;
        // Only the profile source is fetched; when the url or file is missing it falls through and
        // shows whatever profile file an earlier download left.
        if (showAvatarFrom == AvatarFrom.PROFILE && context != null) {
            // The profile picture is fetched again on every change to this source.
            String url = getUserProfileAvatarUrl();
            final File file = getAvatarFile(context, AvatarFrom.PROFILE);
            if (url != null && file != null) {
                String cookies = getCookies();
                // Ion writes the response body into the profile file; missing cookies are sent as
                // an empty Cookie header.
                Ion.with(context).load(url)
                        .setHeader("Cookie", cookies != null ? cookies : "")
                        .write(file)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                // A failed download is logged but still delivered, showing an
                                // older file if one exists, otherwise null.
                                if (e != null) {
                                    getLogger().error("Avatar download failed: " + e.getMessage());
                                }
                                deliver(receiver, activity, imageView);
                            }
                        });
                // Returning here keeps deliver from also running synchronously; it runs once, from
                // the download callback.
                return;
            }
        }
        deliver(receiver, activity, imageView);
    }

    private void deliver(final AvatarReceiver receiver, Activity activity, final ImageView imageView) {
        if (receiver == null) {
            return;
        }
        Runnable give = new Runnable() {
            @Override
            public void run() {
                receiver.onAvatarReady(getAvatarDrawable(imageView));
            }
        };
        // The download callback need not be on the UI thread, so delivery is posted to it when an
        // activity is known; otherwise it runs on the calling thread.
        if (activity != null) {
            activity.runOnUiThread(give);
        } else {
            give.run();
        }
    }

    @Override
    public void setAvatarFromUri(Context context, Uri uri, ImageView imageView) {
        // No picked picture (a cancelled pick) leaves the avatar as it is.
        if (uri == null || context == null) {
            return;
        }
        File file = getAvatarFile(context, AvatarFrom.PICKED);
        if (file == null) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies the picked content in 8 KB chunks until read returns -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // On a failed copy the source stays as it was, though the picked file may hold a
            // partial picture.
            getLogger().error("Can't store picked avatar: " + e.getMessage());
            return;
        } finally {
            close(in);
            close(out);
        }
        // The source switches to PICKED only after the whole picture has been copied.
        setShowAvatarFrom(AvatarFrom.PICKED);
        if (imageView != null) {
            imageView.setImageDrawable(getAvatarDrawable(imageView));
        }
    }

    /**
     * Closing errors are ignored so that closing the input cannot stop the output from being
     * closed.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    @Override
    public Drawable getAvatarDrawable(ImageView imageView) {
        Context context = imageView != null ? imageView.getContext() : null;
        // Decodes the current source's file on every call; nothing is cached here.
        File file = getAvatarFile(context, getShowAvatarFrom());
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        return context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
    }

    /**
     * The avatar scaled to the given size in dp (e.g. "128"); without a picture, null.
     */
    @Override
    public Drawable getAvatarGenDrawable(Context context, IBaseData baseData, String size) {
        File file = getAvatarFile(context, getShowAvatarFrom());
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int px;
        try {
            // Converts the size from dp to pixels: "128" on a screen of density 2 gives 256 px; a
            // size that is not a number keeps the bitmap's own width.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(size),
                    context.getResources().getDisplayMetrics());
        } catch (NumberFormatException nfx) {
            px = bitmap.getWidth();
        }
        if (px > 0 && (bitmap.getWidth() != px || bitmap.getHeight() != px)) {
            // Scales to that width and keeps the aspect ratio: a 400x300 bitmap at 256 px gets a
            // height of 300*256/400 = 192; the long product avoids int overflow, and the height is
            // at least 1.
            int height = bitmap.getWidth() > 0 ? (int) ((long) bitmap.getHeight() * px / bitmap.getWidth()) : px;
            bitmap = Bitmap.createScaledBitmap(bitmap, px, Math.max(1, height), true);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    @Override
    public Drawable getCachedDrawableAsBitmap(Context context, int resourceId) {
        if (_drawableCache == null) {
            _drawableCache = new SparseArray<>();
        }
        // Keyed by resource id; a resource that fails to decode is not cached and is decoded again
        // on the next call.
        Drawable drawable = _drawableCache.get(resourceId);
        if (drawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                _drawableCache.put(resourceId, drawable);
            }
        }
        return drawable;
    }
}
