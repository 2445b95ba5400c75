/*
 * Logs anna in, opens home, and drives two drawer sections, ranks and content. In each, spinners
 * are set, the show button is pressed, and the test waits until the section holds more than one
 * fragment, meaning a results fragment has been added. The results are checked as home's visible
 * texts joined with ", ".
 */
package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.gui.content.NavContentFragment;
import pl.torvavik.projects.android.datezone.gui.ranks.NavRanksFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

/** The rankings and the content sections of home list what the stand-in site holds. */
@RunWith(RobolectricTestRunner.class)
public class RankingsScreenTest {

    /**
     * JUnit applies this public rule around the test method.
     */
    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * From home's drawer: the ranking of all time lists the members whose pictures were liked,
     * the most liked first; the content browser lists the women's pictures, the latest first.
     */
    @Test
    public void rankingsAndContentListTheSitesMembersAndPictures() throws Exception {
        SessionManager2 sm = AppSession.start();
        // A full login with password, so the ranking and content requests carry anna's session.
        AppSession.logIn(sm, "anna", "anna123");
        DatezoneHomeActivity home = AppSession.openHome(sm);
        NavigationFragment<?> ranks = AppSession.openSection(home, NavRanksFragment.class);
        // Lets the section's view be laid out before its spinner is found and set.
        AppHost.frames();
        ((Spinner) ranks.getView().findViewById(R.id.spRanksPeriod)).setSelection(4);
        // Spinner position 4 picks the all-time period described in the test's javadoc.
        ranks.getView().findViewById(R.id.btShow).performClick();
        // More than one fragment in the section means a results fragment was added after the form.
        AppSession.idleUntil(() -> ranks.returnFragmentsVector().size() > 1);
        AppHost.frames();
        // Each member shows as a login, then "Likes: n", ordered by likes descending: anna 2,
        // celina 2, ewa 1, after the "Clear" button.
        assertTrue(AppHost.shown(home), AppHost.shown(home).contains("Clear, anna, Likes: 2, celina, Likes: 2, ewa, Likes: 1"));

        NavigationFragment<?> content = AppSession.openSection(home, NavContentFragment.class);
        // Lets the content section be laid out before its type and gender spinners are set.
        AppHost.frames();
        ((Spinner) content.getView().findViewById(R.id.spContentType)).setSelection(1);
        ((Spinner) content.getView().findViewById(R.id.spGender)).setSelection(1);
        content.getView().findViewById(R.id.btShow).performClick();
        // Same completion test as for ranks: a results fragment beyond the form.
        AppSession.idleUntil(() -> content.returnFragmentsVector().size() > 1);
        AppHost.frames();
        // Each picture row shows its owner's login, giving two of ewa's pictures and then two of
        // celina's, in the order the site returns them.
        assertTrue(AppHost.shown(home), AppHost.shown(home).contains("Clear, ewa, ewa, celina, celina"));
    }
}
