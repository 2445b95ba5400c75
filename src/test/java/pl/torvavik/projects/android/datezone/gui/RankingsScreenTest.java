package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.gui.content.NavContentFragment;
import pl.torvavik.projects.android.datezone.gui.ranks.NavRanksFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/** The rankings and the content sections of home list what the stand-in site holds. */
@RunWith(AppHost.Runner.class)
public class RankingsScreenTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    @After
    public void endSession() {
        SessionManager2 sm = SessionManager.getInstanceNoThrow();
        if (sm != null) sm.cleanup(false);
    }

    /**
     * From home's drawer: the ranking of all time lists the members whose pictures were liked,
     * the most liked first; the content browser lists the women's pictures, the latest first.
     */
    @Test
    public void rankingsAndContentListTheSitesMembersAndPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost(app);
        SessionManager2 sm = AppSession.start();
        AppSession.logIn(sm, "anna", "anna123");
        ((SessionManager) sm).startHomeActivity();
        DatezoneHomeActivity home = (DatezoneHomeActivity) host.start(shadowOf(app).getNextStartedActivity());
        NavigationFragment ranks = open(home, NavRanksFragment.class);
        frames();
        ((Spinner) ranks.getView().findViewById(R.id.spRanksPeriod)).setSelection(4);
        ranks.getView().findViewById(R.id.btShow).performClick();
        host.runUntil(a -> ranks.returnFragmentsVector().size() > 1, 10_000);
        frames();
        assertTrue(shown(home), shown(home).contains("Clear, anna, Likes: 2, celina, Likes: 2, ewa, Likes: 1"));

        NavigationFragment content = open(home, NavContentFragment.class);
        frames();
        ((Spinner) content.getView().findViewById(R.id.spContentType)).setSelection(1);
        ((Spinner) content.getView().findViewById(R.id.spGender)).setSelection(1);
        content.getView().findViewById(R.id.btShow).performClick();
        host.runUntil(a -> content.returnFragmentsVector().size() > 1, 10_000);
        frames();
        assertTrue(shown(home), shown(home).contains("Clear, ewa, ewa, celina, celina"));
    }

    private static NavigationFragment open(DatezoneHomeActivity home, Class<?> section) {
        AbsListView drawer = home.getMainView().getMainDrawerListView();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            NavigationFragment fragment = ((NavigationMenuItem) drawer.getAdapter().getItem(i)).getNavigationFragment();
            if (section.isInstance(fragment)) {
                drawer.performItemClick(null, i, i);
                return fragment;
            }
        }
        throw new AssertionError("no drawer entry for " + section);
    }

    private static String shown(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    /** Lets the screen lay out and draw as a few frames pass. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
