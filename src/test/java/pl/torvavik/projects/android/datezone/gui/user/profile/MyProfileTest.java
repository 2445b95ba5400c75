/*
 * Logs a test user in, opens the profile section's album page and password page, and drives them
 * the way a user would, through clicks, dialogs and a picker result. Each step waits with
 * AppSession.idleUntil for the load it started, so the order matters: the album list must be bound
 * before its first row is tapped, and the album's items must be shown before one is added. The
 * helpers read adapter contents rather than views, and they return empty lists while no adapter is
 * set, so they can be polled before binding.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.dao.Album;
import pl.torvavik.projects.android.datezone.dao.AlbumItem;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

/** Anna's own account pages at the stand-in site: her albums and her password. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * Her picture albums are listed; the first one opened shows its two pictures; a picture
     * picked for it is uploaded and shown there as the third, and the album list comes back.
     * The password change refuses a wrong current password with the site's message; with the
     * right one the new password is stored and is the one the next login needs.
     */
    @Test
    public void albumsUploadAndPassword() throws Exception {
        SessionManager2 sm = AppSession.start();
        User2 anna = AppSession.logIn(sm, "anna", "anna123");
        DatezoneHomeActivity home = AppSession.openHome(sm);
        // the first start's hint is read and let go
        home.findViewById(R.id.liner_action).performClick();
        NavMyProfileFragment section = AppSession.openSection(home, NavMyProfileFragment.class);
        // Page index 1 is the page holding the album list; index 3, used further down, holds the
        // password fields.
        View photos = AppSession.openPage(section, 1);
        ListView albums = (ListView) photos.findViewById(R.id.lvMyProfileAlbums);
        // Both conditions are needed: the adapter can hold the two albums before the list has laid
        // out its rows, and the tap below needs a real child view at position 0.
        AppSession.idleUntil(() -> titles(albums).equals(List.of("Góry", "Tylko dla znajomych")) && albums.getChildCount() == 2);

        // A real touch rather than performClick on the row, so the event goes through ListView's
        // own hit-testing and item-click handling.
        tap(albums.getChildAt(0));
        ViewGroup album = (ViewGroup) photos.findViewById(R.id.flSelectedAlbumItem);
        // The opened album starts with two items; the count reaching three later is what shows the
        // upload finished.
        AppSession.idleUntil(() -> items(album).size() == 2);
        // The last child of the album container is clicked; the description prompt it leads to is
        // then read as the topmost dialog.
        album.getChildAt(album.getChildCount() - 1).performClick();
        ExtendedDialog description = (ExtendedDialog) AppHost.topDialog();
        description.getPromptInputView().setText("Na szczycie");
        description.getButton(ExtendedDialog.BUTTON_CONFIRM).performClick();
        // Confirming the description starts an activity for a result; its intent is kept so the
        // result can be returned to that same request.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        File picture = new File(home.getCacheDir(), "szczyt.jpg");
        // A small file in the app's cache directory gives the result a file Uri that actually
        // points at content.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Returning RESULT_OK with the file's Uri as data completes the pick and starts the
        // upload.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppSession.idleUntil(() -> items(album).size() == 3);
        // The new item is appended as the third, at index 2, and carries the description typed
        // into the prompt.
        assertEquals(List.of("Na szczycie"), List.of(items(album).get(2).getStatistics()));
        // The album list itself stays as it was after the upload.
        assertEquals(List.of("Góry", "Tylko dla znajomych"), titles(albums));

        View password = AppSession.openPage(section, 3);
        ((EditText) password.findViewById(R.id.etOldPassword)).setText("anna321");
        ((EditText) password.findViewById(R.id.etNewPassword)).setText("gory+2024");
        // The first attempt uses a wrong current password, so the site's refusal must appear and
        // nothing is stored.
        password.findViewById(R.id.tbChangePassword).performClick();
        AppSession.idleUntil(() -> AppHost.shown(home).contains("Podane obecne hasło jest nieprawidłowe."));
        ((EditText) password.findViewById(R.id.etOldPassword)).setText("anna123");
        password.findViewById(R.id.tbChangePassword).performClick();
        // Success is awaited through the password kept on the user object; the confirmation text
        // is checked right after.
        AppSession.idleUntil(() -> "gory+2024".equals(anna.getBaseData().getPassword()));
        assertTrue(AppHost.shown(home), AppHost.shown(home).contains("Hasło zostało zmienione."));
        // Fresh logins show the change reached the site: the old password is no longer authorized
        // and the new one is.
        assertFalse(AppSession.logIn(sm, "anna", "anna123").getUserWebPart().isAuthorized());
        assertTrue(AppSession.logIn(sm, "anna", "gory+2024").getUserWebPart().isAuthorized());
    }

    /** A tap (down, then up) on the view, as the screen gets it. */
    private static void tap(View view) {
        int[] at = new int[2];
        // The screen location plus 5 pixels puts the touch just inside the view's top-left corner.
        view.getLocationOnScreen(at);
        // Down and up share one timestamp, so the pair reads as a tap and not a long press.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatching from the root view lets hit-testing route the event to whatever view
            // lies under the point.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0));
        }
    }

    /**
     * Album descriptions of every adapter entry, in order. Every entry must be an Album or the
     * cast fails.
     */
    private static List<String> titles(ListView albums) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; albums.getAdapter() != null && i < albums.getAdapter().getCount(); i++) {
            titles.add(((Album) albums.getAdapter().getItem(i)).getAlbumDescription());
        }
        return titles;
    }

    /** The files of the album opened. */
    private static List<AlbumItem> items(ViewGroup album) {
        // The item list lives inside the opened album container and may not exist yet; a missing
        // list or adapter counts as an empty album.
        ListView list = (ListView) album.findViewById(R.id.lvMyProfileAlbumsItems);
        List<AlbumItem> items = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            items.add((AlbumItem) list.getAdapter().getItem(i));
        }
        return items;
    }
}
