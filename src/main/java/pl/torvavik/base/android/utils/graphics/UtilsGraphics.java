package pl.torvavik.base.android.utils.graphics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.daos.gender.Gender;
import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.settings.AppConfig;

/**
 * Pictures: bitmaps, built-in images and avatars by name, picking a picture or film from the
 * device, image files, coloured text and themed tables.
 */
public class UtilsGraphics {

    /**
     * Request code of the picture picker; the result comes to onActivityResult.
     */
    public static final int REQUEST_CODE_IMAGE = 11;
    /**
     * Request code of the film picker; the result comes to onActivityResult.
     */
    public static final int REQUEST_CODE_FILM = 12;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    // region bitmaps and drawables

    /**
     * Scales the bitmap to fit in maxWidth x maxHeight, keeping its aspect ratio.
     *
     * @param filter true smooths the scaled picture
     */
    public static Bitmap createScaledBitmap(@NonNull Bitmap bitmap, int maxWidth, int maxHeight, boolean filter) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Drawable convertBitmapToDrawable(@NonNull Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void setViewBackgroundDrawable(@NonNull View view, @Nullable Drawable drawable) {
        view.setBackground(drawable);
    }

    @NonNull
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return UtilsGraphicBase.getDisplayMetrics(context);
    }

    // endregion

    // region built-in images

    /**
     * A built-in image in a size: the drawable named "&lt;name&gt;_&lt;size&gt;", e.g.
     * ("alert_draw", "128") gives alert_draw_128.
     *
     * @return its resource id, or 0 if there is none
     */
    @DrawableRes
    public static int getImageResId(@NonNull Context context, @NonNull String imageName, @NonNull String size) {
        return UtilsResources.getDrawableResId(context, imageName + "_" + size);
    }

    /**
     * The default avatar of a gender in a size: user_woman_draw_&lt;size&gt;, user_man_...,
     * user_couple_..., user_trans_..., or user_any_... for any other gender id.
     *
     * @param genderId a {@link Gender} id
     * @param size     e.g. "32"
     * @return its resource id, or 0 if there is none in that size
     */
    @DrawableRes
    public static int getAvatarResIdBaseOnGender(@NonNull Context context, int genderId, @NonNull String size) {
        String gender;
        if (genderId == Gender.FEMALE.getId()) {
            gender = "woman";
        } else if (genderId == Gender.MALE.getId()) {
            gender = "man";
        } else if (genderId == Gender.COUPLE.getId()) {
            gender = "couple";
        } else if (genderId == Gender.TRANS.getId()) {
            gender = "trans";
        } else {
            gender = "any";
        }
        return getImageResId(context, "user_" + gender + "_draw", size);
    }

    // endregion

    // region picking from the device

    /**
     * Lets the user pick a picture; the activity gets it in onActivityResult with
     * {@link #REQUEST_CODE_IMAGE}.
     *
     * @return true if a picker was opened
     */
    public static boolean getImageFromCard(@Nullable IActivity iActivity) {
        return pickContent(iActivity, "image/*", REQUEST_CODE_IMAGE);
    }

    /**
     * Lets the user pick a film; the activity gets it in onActivityResult with
     * {@link #REQUEST_CODE_FILM}.
     *
     * @return true if a picker was opened
     */
    public static boolean getFilmFromCard(@Nullable IActivity iActivity) {
        return pickContent(iActivity, "video/*", REQUEST_CODE_FILM);
    }

    private static boolean pickContent(@Nullable IActivity iActivity, String mimeType, int requestCode) {
        Activity activity = iActivity != null ? iActivity.getActivity() : null;
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            getLogger().warn("no application to pick " + mimeType + ": " + e.getMessage());
            return false;
        }
    }

    // endregion

    // region files

    /**
     * The app's file of this name (it may not exist yet).
     *
     * @param privateStorage true: in the app's private files; false: in the app's files on the
     *                       external storage (the private ones if there is no external storage)
     */
    @NonNull
    public static File getFile(@NonNull Context context, @NonNull String fileName, boolean privateStorage) {
        File dir = privateStorage ? null : context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, fileName);
    }

    /**
     * Writes the response's content (its binary data, or else its text) to the file.
     *
     * @return the file
     */
    @NonNull
    public static File saveToFile(@NonNull File file, @NonNull HttpRawResponse response) throws IOException {
        byte[] content = response.getBinaryData();
        if (content == null) {
            String body = response.getBody();
            content = body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * Downloads the file from the url unless the app has it already. Blocks: call it off the UI
     * thread.
     *
     * @param privateStorage as in {@link #getFile(Context, String, boolean)}
     * @return true if the file is there afterwards
     */
    public static boolean downloadFromAdzIfNotExist(@NonNull Context context, @NonNull String fileName, @NonNull String url, boolean privateStorage) {
        File file = getFile(context, fileName, privateStorage);
        if (file.exists()) {
            return true;
        }
        try {
            IHttpRawResponse response = HttpClient.getDefaultRetryTimeoutClient(null, (AppConfig) null).get(url);
            if (response instanceof HttpRawResponse && response.isStatus200()) {
                saveToFile(file, (HttpRawResponse) response);
                return true;
            }
            getLogger().warn("download of " + fileName + " failed");
        } catch (Exception e) {
            getLogger().warn("download of " + fileName + " failed: " + e.getMessage());
            // no half-written file stays behind
            if (file.exists() && !file.delete()) {
                getLogger().warn("could not remove " + file);
            }
        }
        return false;
    }

    // endregion

    // region text and tables

    /**
     * The text with every occurrence of part in the colour.
     */
    @NonNull
    public static SpannableStringBuilder getSpan(@NonNull String text, @NonNull String part, @ColorInt int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (!part.isEmpty()) {
            int start = text.indexOf(part);
            while (start >= 0) {
                int end = start + part.length();
                builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(part, end);
            }
        }
        return builder;
    }

    /**
     * Colours a table from the theme: the rows alternate the secondary and primary colours, the
     * texts take the colour for text on the background. Call it again after adding rows.
     *
     * @param headerFirst true makes the first row the header: primary colour, bold text
     * @param settings    the theme; null leaves the table as it is
     */
    public static void traversalColorizeTabLayout(@Nullable TableLayout tableLayout, boolean headerFirst, @Nullable AppConfig settings) {
        if (tableLayout == null || settings == null) {
            return;
        }
        int headerColor = settings.getPrimColor().getColorOfDrawable();
        int evenColor = settings.getSecColor().getBoundedTransExDrawable().getColorOfDrawable();
        int oddColor = settings.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable();
        int textColor = settings.getBackgroundTextColor();
        int rowIndex = 0;
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            View row = tableLayout.getChildAt(i);
            if (!(row instanceof TableRow)) {
                continue;
            }
            boolean header = headerFirst && rowIndex == 0;
            int dataIndex = headerFirst ? rowIndex - 1 : rowIndex;
            row.setBackgroundColor(header ? headerColor : (dataIndex % 2 == 0 ? evenColor : oddColor));
            colorizeTexts((ViewGroup) row, textColor, header);
            rowIndex++;
        }
    }

    private static void colorizeTexts(ViewGroup viewGroup, @ColorInt int textColor, boolean bold) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setTextColor(textColor);
                if (bold) {
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                }
            } else if (child instanceof ViewGroup) {
                colorizeTexts((ViewGroup) child, textColor, bold);
            }
        }
    }

    // endregion
}
