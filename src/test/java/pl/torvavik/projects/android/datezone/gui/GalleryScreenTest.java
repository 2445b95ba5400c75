package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/** A member's pictures from the stand-in site in the gallery, opened from the member's profile. */
@RunWith(AppHost.Runner.class)
public class GalleryScreenTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    @After
    public void endSession() {
        SessionManager2 sm = SessionManager.getInstanceNoThrow();
        if (sm != null) sm.cleanup(false);
    }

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
        AppSession.logIn(AppSession.start(), "anna", "anna123");
        new ShowProfileByName(app, "ewa").run();
        host.start(shadowOf(app).getNextStartedActivity());
        ShowProfileActivity<?, ?> profile = (ShowProfileActivity<?, ?>) host.runUntil(a -> shown(a).contains("Taniec, podróże, języki obce."), 10_000);
        profile.getPager().setCurrentItem(1, false);
        frames();
        GridView pictures = find(profile.getWindow().getDecorView(), GridView.class);
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.getChildAt(0).performClick();
        ShowMediaGalleryActivity<?, ?> gallery = (ShowMediaGalleryActivity<?, ?>) host.runUntil(a -> a instanceof ShowMediaGalleryActivity, 10_000);
        host.runUntil(a -> gallery.getGalleryItem().isReady(), 10_000);
        assertEquals("big_1.jpg", gallery.getGalleryItem().getFile().getName());
        gallery.onSwipeEvent(gallery.getMainView(), 4);
        host.runUntil(a -> gallery.getGalleryItem().isReady(), 10_000);
        assertEquals("2", gallery.getGalleryItem().getItemId());

        frames();
        AppHost.pick(gallery, R.menu.comments_menu);
        popupEntry(1);
        host.runUntil(a -> !AppHost.showingDialogs().isEmpty(), 10_000);
        find(last(), EditText.class).setText("Piękne światło!");
        click(last(), app.getString(R.string.itemAdd_title));
        host.runUntil(a -> shown(a).contains("Twój komentarz został dodany!"), 10_000);
        AppHost.pick(gallery, R.menu.comments_menu);
        popupEntry(0);
        host.runUntil(a -> !AppHost.showingDialogs().isEmpty() && AppHost.visibleTexts(last()).contains("Świetne zdjęcie!"), 10_000);
        assertEquals(List.of("anna", "●", "Piękne światło!"), AppHost.visibleTexts(last()).subList(1, 4));
        AppHost.showingDialogs().forEach(Dialog::dismiss);

        AppHost.pick(gallery, R.id.itemLike);
        host.runUntil(a -> shown(a).contains(app.getString(R.string.liked_ok)), 10_000);
        assertTrue(shown(gallery), shown(gallery).contains(app.getString(R.string.liked_ok)));
        gallery.onSwipeEvent(gallery.getMainView(), 4);
        assertTrue(gallery.isFinishing());
    }

    private static View last() {
        return AppHost.showingDialogs().get(AppHost.showingDialogs().size() - 1).getWindow().getDecorView();
    }

    /** Lets the screens lay out and draw as a few frames pass. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the entry of the popup menu just shown. */
    private static void popupEntry(int position) {
        frames();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static void click(View root, String text) {
        for (View button : all(root, TextView.class)) {
            if (text.contentEquals(((TextView) button).getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static List<View> all(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> type) {
        return (V) all(root, type).get(0);
    }

    private static String shown(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView()).toString();
    }
}
