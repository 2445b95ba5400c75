/*
 * Follows anna through ewa's profile into the media gallery, under AppHost.Runner.
 * ShowProfileByName starts the profile, and AppHost then launches the activity Robolectric
 * recorded. host.runUntil waits, up to the given limit, until a predicate holds on an activity,
 * and returns that activity. The test opens the pictures page and then the gallery, swipes through
 * it, adds and lists comments, likes, and swipes past the end. The helpers find dialog roots, tap
 * popup-menu rows and click buttons by text.
 */
package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

/** A member's pictures from the stand-in site in the gallery, opened from the member's profile. */
@RunWith(AppHost.Runner.class)
public class GalleryScreenTest {

    /**
     * JUnit applies this public rule around the test method.
     */
    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * Anna opens ewa's profile: its pictures page holds ewa's pictures from the site, and a tap on
     * the first opens the gallery at it, which shows it and swipes on to the next. A comment added
     * from the drawer is listed first when the comments are shown, and a like is taken; past the
     * last picture the gallery closes.
     */
    @Test
    public void profilePictureOpensTheGalleryWhereCommentsAndLikesReachTheSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost(app);
        // A full login with password, unlike pickAccount, so the requests carry anna's session.
        AppSession.logIn(AppSession.start(), "anna", "anna123");
        new ShowProfileByName(app, "ewa").run();
        // The run above only records an intent; host.start launches the activity it names.
        host.start(shadowOf(app).getNextStartedActivity());
        ShowProfileActivity<?, ?> profile = (ShowProfileActivity<?, ?>) host.runUntil(a -> AppHost.shown(a).contains("Taniec, podróże, języki obce."), 10_000);
        // Without smooth scrolling the pictures page becomes current at once; frames() then runs
        // before the grid is looked up.
        profile.getPager().setCurrentItem(1, false);
        AppHost.frames();
        // The first GridView in the profile's view tree is the pictures grid; 2 is the number of
        // ewa's pictures.
        GridView pictures = AppHost.views(profile.getWindow().getDecorView(), GridView.class).get(0);
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.getChildAt(0).performClick();
        ShowMediaGalleryActivity<?, ?> gallery = (ShowMediaGalleryActivity<?, ?>) host.runUntil(a -> a instanceof ShowMediaGalleryActivity, 10_000);
        // The gallery item loads after the activity appears, so its file is read only once isReady
        // holds.
        host.runUntil(a -> gallery.getGalleryItem().isReady(), 10_000);
        assertEquals("big_1.jpg", gallery.getGalleryItem().getFile().getName());
        // SWIPE_LEFT moves to the next picture, whose id is "2".
        gallery.onSwipeEvent(gallery.getMainView(), OnSwipeTouchListener.SWIPE_LEFT);
        host.runUntil(a -> gallery.getGalleryItem().isReady(), 10_000);
        assertEquals("2", gallery.getGalleryItem().getItemId());

        AppHost.frames();
        // Picking the comments menu opens a popup; entry 1 opens the add dialog and entry 0 lists
        // the comments.
        AppHost.pick(gallery, R.menu.comments_menu);
        popupEntry(1);
        host.runUntil(a -> !AppHost.showingDialogs().isEmpty(), 10_000);
        AppHost.views(topDialogView(), EditText.class).get(0).setText("Piękne światło!");
        // The dialog's button is found by the text of itemAdd_title.
        click(topDialogView(), app.getString(R.string.itemAdd_title));
        host.runUntil(a -> AppHost.shown(a).contains("Twój komentarz został dodany!"), 10_000);
        AppHost.pick(gallery, R.menu.comments_menu);
        popupEntry(0);
        // The wait holds until the list dialog shows the comment that already existed, so the new
        // one is compared only after loading.
        host.runUntil(a -> !AppHost.showingDialogs().isEmpty() && AppHost.visibleTexts(topDialogView()).contains("Świetne zdjęcie!"), 10_000);
        // The first visible text is skipped; the next three are author, separator and text, so the
        // new comment comes first.
        assertEquals(List.of("anna", "●", "Piękne światło!"), AppHost.visibleTexts(topDialogView()).subList(1, 4));
        // Closes every open dialog so none covers the gallery during the like step.
        AppHost.showingDialogs().forEach(Dialog::dismiss);

        AppHost.pick(gallery, R.id.itemLike);
        host.runUntil(a -> AppHost.shown(a).contains(app.getString(R.string.liked_ok)), 10_000);
        assertTrue(AppHost.shown(gallery), AppHost.shown(gallery).contains(app.getString(R.string.liked_ok)));
        // With only two pictures, a swipe from the last one finishes the gallery.
        gallery.onSwipeEvent(gallery.getMainView(), OnSwipeTouchListener.SWIPE_LEFT);
        assertTrue(gallery.isFinishing());
    }

    /**
     * The decor view of the topmost dialog's window, used as the root for view searches.
     */
    private static View topDialogView() {
        return AppHost.topDialog().getWindow().getDecorView();
    }

    /** Taps the entry of the popup menu just shown. */
    private static void popupEntry(int position) {
        // frames() first lets the popup be created; the first ListView inside the latest popup
        // window holds its rows.
        AppHost.frames();
        ListView list = AppHost.views(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).get(0);
        // getView builds the row afresh, so the click goes to that row view's own listener.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * Clicks the first TextView under root whose text matches; contentEquals compares against any
     * CharSequence, and an AssertionError naming the text is thrown if none matches.
     */
    private static void click(View root, String text) {
        for (TextView button : AppHost.views(root, TextView.class)) {
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
