/*
 * Drives the saved-media browser end to end. It starts an app session, picks the account "anna"
 * and writes a 40×30 PNG into a folder "ewa" under that user's media directory. It then opens
 * BrowseSavedMediaActivityMainView with the intent the settings use and taps the folder and then
 * the file in its FileBrowserView. The tap on the picture must start ShowImageDrawableActivity
 * with the file's path, and that activity, built from the captured intent, must stay open and show
 * a bitmap.
 */
package pl.torvavik.os.android.activities.mainview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.FileBrowserView;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.ListingStructureElement;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

@RunWith(RobolectricTestRunner.class)
public class BrowseSavedMediaTest {

    /**
     * Settings → browse saved media: a tap on a folder of the member's saved media enters it, a
     * tap on a picture there shows it.
     */
    @Test
    public void entersAFolderAndShowsASavedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager2 sm = AppSession.start();
        User2 anna = AppSession.pickAccount(sm, "anna");
        File folder = new File(anna.getVirtualDisc(app).getUserMediaDir().getPath(), "ewa");
        // The result is not checked, so a folder left over from an earlier run is simply reused.
        folder.mkdirs();
        // ImageIO writes a real PNG file, so the viewer has an actual image to decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "taniec.png"));

        // as the settings' entry starts it
        Intent browse = UtilsIntent.getFinishIntentWithAppCode(app, BrowseSavedMediaActivityMainView.class);
        FileBrowserView files = (FileBrowserView) Robolectric.buildActivity(BrowseSavedMediaActivityMainView.class, browse)
                .setup().get().findViewById(FileBrowserView.FILE_BROWSER_VIEW_ID);
        // The listing names a folder in angle brackets and a file by its bare name.
        tap(files, "<ewa>");
        tap(files, "taniec.png");
        // Robolectric records the intent the tap started without launching it, so the viewer is
        // built from that intent by hand below.
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(new File(folder, "taniec.png").getPath(), show.getStringExtra(ShowImageDrawableActivity.EXTRA_FILE_PATH));
        ShowImageDrawableActivity picture = Robolectric.buildActivity(ShowImageDrawableActivity.class, show).setup().get();
        assertFalse(picture.isFinishing());
        // The image view is expected as the first child of the activity's content root.
        ImageView shown = (ImageView) ((ViewGroup) picture.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    /** A tap on the listed entry of the name. */
    private static void tap(FileBrowserView files, String name) {
        // Scans the adapter for the first entry with this name and clicks it with no view, passing
        // its index as both position and id; a missing name fails the test with an AssertionError
        // naming it.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((ListingStructureElement) files.getAdapter().getItem(i)).getElementName().equals(name)) {
                files.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
