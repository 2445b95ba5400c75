package pl.torvavik.projects.android.datezone.gui.user.content.friends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.followers.NavFollowingFragment;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

/** Ewa's friends, invitations and followings at the stand-in site, from home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * Her friends list shows filip; celina's invitation, accepted from its row's actions (whose
     * popup then closes), makes celina a friend; filip, deleted, is gone once the list is pulled
     * (reloaded from the site); her followers list anna, her followings bartek.
     */
    @Test
    public void friendsInvitationsAndFollowings() throws Exception {
        SessionManager2 sm = AppSession.start();
        AppSession.logIn(sm, "ewa", "ewa123");
        DatezoneHomeActivity home = AppSession.openHome(sm);
        NavigationFragment friends = AppSession.openSection(home, NavFriendsFragment.class);
        ListView all = page(friends, 1);
        AppSession.idleUntil(() -> names(all).equals(List.of("filip")));

        ListView invitations = page(friends, 2);
        AppSession.idleUntil(() -> names(invitations).equals(List.of("celina")) && invitations.getChildCount() > 0);
        PopupWindow popup = act(invitations, R.string.accept_invitation_title);
        AppSession.idleUntil(() -> names(invitations).isEmpty());
        assertFalse(popup.isShowing());

        page(friends, 1);
        AppSession.idleUntil(() -> names(all).equals(List.of("celina", "filip")) && all.getChildCount() == 2);
        act(all, R.string.delete_title);
        // the pull: the refresh layout around the list calls its listener; the deletion is sent on
        // a thread of its own, so a pull that reached the site before it is made again
        for (int pulls = 0; !names(all).equals(List.of("celina")); pulls++) {
            assertTrue(names(all).toString(), pulls < 5);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(all.getParent(), "mListener")).onRefresh();
            long pulled = System.currentTimeMillis();
            AppSession.idleUntil(() -> names(all).equals(List.of("celina")) || System.currentTimeMillis() > pulled + 2_000);
        }

        NavigationFragment following = AppSession.openSection(home, NavFollowingFragment.class);
        ListView followers = page(following, 0);
        AppSession.idleUntil(() -> names(followers).equals(List.of("anna")));
        ListView followed = page(following, 1);
        AppSession.idleUntil(() -> names(followed).equals(List.of("bartek")));
    }

    /** The section's page at the position, shown; its list. */
    private static ListView page(NavigationFragment<?> section, int position) throws InterruptedException {
        return (ListView) AppSession.openPage(section, position).findViewById(R.id.lvCommonFriendsFragment);
    }

    /** A long press on the list's last row, then its action of the label; the popup shown. */
    private static PopupWindow act(ListView list, int label) {
        list.getChildAt(list.getChildCount() - 1).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView actions = (ListView) popup.getContentView();
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            android.widget.TextView action = (android.widget.TextView) actions.getAdapter().getView(i, null, actions);
            if (action.getText().toString().equals(list.getResources().getString(label))) {
                action.performClick();
            }
        }
        return popup;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((IFriendElement) list.getAdapter().getItem(i)).getFriendName());
        }
        return names;
    }
}
