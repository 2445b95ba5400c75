/*
 * Shows the current user's avatar, stored as a file in that user's directory, inside a preference
 * row. When the preference is attached, it loads that file if it exists. setDrawableFromUri either
 * copies a picked image into the file or deletes the file when given null. Both paths end in
 * setDrawableFromFile, which decodes a downsampled bitmap into _drawable and calls notifyChanged
 * so onBindView redraws the row. The user is read once from the session singleton at construction,
 * and the preference is non-persistent, so the file is its only stored state.
 */
package pl.torvavik.base.android.views.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.AspectRatioImageView;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class ImageViewPreference extends Preference
{
    /**
     * One name serves as the copied file's name and as the lookup key for getSubDir, so load, save
     * and delete all reach the same path.
     */
    private static final String AVATAR_FILENAME = "avatar.bmp";
    private final UserDirectoryController<ImageViewPreference> _imageViewPreferenceStateControl;
    private User2 _user;
    /**
     * Null means no avatar; onBindView picks its branch on this field.
     */
    private Drawable _drawable;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public ImageViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.image_view_preference);
        init(context, attrs);
        _imageViewPreferenceStateControl = new UserDirectoryController<>(getContext());
        // Captured once, so if the session user changes later this instance keeps reading and
        // writing the earlier user's directory.
        _user = SessionManager.getInstance().getCurrentUser();
        // Nothing goes to shared preferences; the avatar file alone holds the value.
        setPersistent(false);
    }

    public ImageViewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewPreference(Context context) {
        this(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.imageViewPreference);
        ta.getResourceId(R.styleable.imageViewPreference_imageViewState, 0);
        ta.recycle();
    }


    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Passing true means the avatar file is read on every attach, whether or not the
        // preference is persistent.
        onSetInitialValue(true,null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final AspectRatioImageView imageView = (AspectRatioImageView) view.findViewById(R.id.imageView);
        // With an image, the summary is cleared and a tap offers deletion; without one, the
        // listener is removed so an empty row cannot open the dialog.
        if(_drawable!=null) {
            setSummary(null);
            imageView.setAspectRatioEnabled(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                ExtendedDialog usun = ExtendedDialog.createThemedDialog(getContext(), "Czy usunąć?", "Czy chcesz usunc swój awatar z aplikacji?");
                usun.setButton(DialogInterface.BUTTON_NEGATIVE, "Usuń", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null URI takes the delete branch of setDrawableFromUri, which clears
                        // _drawable and triggers a rebind into the else branch below.
                        setDrawableFromUri(null);
                        dialog.dismiss();
                    }
                });
                usun.show();
                }
            });
        }
        else {
            imageView.setOnClickListener(null);
            imageView.setAspectRatioEnabled(false);
            setSummary("Obecnie brak ustawionego avatara");
        }
        imageView.setDominantMeasurement(AspectRatioImageView.MEASUREMENT_WIDTH);
        // A null drawable empties the view.
        imageView.setImageDrawable(_drawable);
    }

    @Override protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Pobiera plik avatara
     * @param user obiekt podstawowy użytkownika
     * @return plik avatara lub null, jeśli nie istnieje
     */
    @Nullable
    private File getUserFile(User2 user) {
        // Returns a file only when it exists; an InstantiationException from the controller is
        // printed and treated as no avatar.
        try {
            File userDir = _imageViewPreferenceStateControl.getRootDir(user);
            File subDir = _imageViewPreferenceStateControl.getSubDir(userDir, AVATAR_FILENAME);
            if (subDir != null && subDir.exists()) {
                return subDir;
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        getLogger().error("CALLED SET INITIAL");
		if(restorePersistedValue) {
            File userFileDrawable = getUserFile(_user);
            if(userFileDrawable!=null) {
                setDrawableFromFile(userFileDrawable);
            }
		}
    }

    /**
     * wybiera nowy obrazek
     * @param selectedImageUri wybrany zasób obrazkowy
     */
    public void setDrawableFromUri(Uri selectedImageUri) {
        // Any exception is printed only, leaving _drawable and the displayed image as they were.
        try {
            File userDir = _imageViewPreferenceStateControl.getRootDir(_user);
            if(selectedImageUri != null) {
                InputStream is = getContext().getContentResolver().openInputStream(selectedImageUri);
                // The picked image is copied into the user's directory under AVATAR_FILENAME and
                // then decoded from that copy, so the next attach finds it through getUserFile.
                File fileFromStream = UtilsStreams.getFileFromStream(getContext(),is,AVATAR_FILENAME,userDir);
                setDrawableFromFile(fileFromStream);
            } else {
                // Deletes the stored file, then clears _drawable by passing null.
                File avatarImageFIleName = _imageViewPreferenceStateControl.getSubDir(userDir,AVATAR_FILENAME);
                avatarImageFIleName.delete();
                setDrawableFromFile(null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * uzyskuje drawable z pliku
     * @param fileDrawable plik z którego ma byc zbudowana
     * @return drawable lub null, jeśli plik nie został podany
     */
    private Drawable getUserFileDrawable(File fileDrawable) {
        Drawable drawable = null;
        if(fileDrawable != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The image is read at a power-of-two reduction so that its longer side is no larger
            // than the longer side of the screen.
            options.inJustDecodeBounds = true;
            // This bounds-only pass fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(Uri.fromFile(fileDrawable).getPath(), options);
            final int maxSide = Math.max(getContext().getResources().getDisplayMetrics().widthPixels,
                    getContext().getResources().getDisplayMetrics().heightPixels);
            int sampleSize = 1;
            // Integer halving until the longer side fits: a 4000x3000 image on a 1080x1920 screen
            // gives maxSide 1920, then 4000 > 1920 gives 2, 2000 > 1920 gives 4, and 1000 stops
            // the loop, so sampleSize is 4.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            // The second decode reads the actual pixels at the chosen reduction, using the
            // ARGB_8888 config set above.
            options.inJustDecodeBounds = false;
            final Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(fileDrawable).getPath(), options);
            drawable = UtilsGraphics.convertBitmapToDrawable(getContext(), bitmap);
        }
        return drawable;
    }
    /**
     * notifyChanged makes the framework rebind the row, which is how onBindView sees the new
     * _drawable.
     */
    private void setDrawableFromFile(File drawableFromFile) {
        _drawable = getUserFileDrawable(drawableFromFile);
        notifyChanged();
    }
}
