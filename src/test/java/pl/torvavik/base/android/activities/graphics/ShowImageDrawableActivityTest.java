/*
 * Checks how ShowImageDrawableActivity gets its image and when it closes. In the first path, a
 * dialog's help icon starts the viewer with a drawable resource. In the second, an intent names a
 * PNG file written beforehand. An intent with neither makes the viewer finish during setup.
 */
package pl.torvavik.base.android.activities.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;

@RunWith(RobolectricTestRunner.class)
public class ShowImageDrawableActivityTest {

    /**
     * Assumes the viewer puts its ImageView as the first child of the content frame; any other
     * layout makes the cast fail.
     */
    private static ImageView imageOf(ShowImageDrawableActivity viewer) {
        return (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * A dialog's help icon opens the viewer on the drawable it names; a tap on the image closes it.
     */
    @Test
    public void helpIconOpensTheViewerOnItsDrawable() {
        // A plain activity is enough to host the dialog, so no app screen or session is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(activity, "Rules", "Read them");
        dialog.setIconHelp(R.drawable.search_draw_32);
        dialog.show();
        ShadowLooper.idleMainLooper();
        dialog.getTitleIv().performClick();
        ShadowLooper.idleMainLooper();

        // Robolectric records the started intent instead of launching it, so the test builds the
        // viewer itself from that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowImageDrawableActivity.class.getName(), started.getComponent().getClassName());
        ShowImageDrawableActivity viewer = Robolectric.buildActivity(ShowImageDrawableActivity.class, started).setup().get();
        ImageView image = imageOf(viewer);
        // getCreatedFromResId proves the drawable came from the resource named on the dialog, not
        // merely that some image is shown.
        assertEquals(R.drawable.search_draw_32, shadowOf(image.getDrawable()).getCreatedFromResId());

        image.performClick();
        assertTrue(viewer.isFinishing());
    }

    /**
     * A saved picture picked in the media browser is shown from its file; with nothing to show
     * the viewer closes at once.
     */
    @Test
    public void savedFileIsShownAndNothingToShowCloses() throws Exception {
        // The file goes under the app's private files directory. Its 40 by 30 size is not square,
        // so a swapped width and height would fail the checks below.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File file = new File(dir, "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // "filePath" takes the place of the "resID" extra used elsewhere.
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(RuntimeEnvironment.getApplication(),
                ShowImageDrawableActivity.class).putExtra("filePath", file.getPath());
        ShowImageDrawableActivity viewer = Robolectric.buildActivity(ShowImageDrawableActivity.class, intent).setup().get();
        assertFalse(viewer.isFinishing());
        ImageView image = imageOf(viewer);
        Bitmap onScreen = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, onScreen.getWidth());
        assertEquals(30, onScreen.getHeight());

        // The same intent without any extra, so there is nothing to show.
        ShowImageDrawableActivity empty = Robolectric.buildActivity(ShowImageDrawableActivity.class,
                UtilsIntent.getFinishIntentWithAppCode(RuntimeEnvironment.getApplication(),
                        ShowImageDrawableActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
