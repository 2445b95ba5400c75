/*
 * Robolectric tests that drive the home activity through AppSession: each test starts a session
 * manager, picks the account "anna" and opens home, then works through its drawer and sections.
 * The first test reads the dashboard fragment from the drawer's first menu item. It then picks the
 * search section and idles the main looper before checking which fragment is attached. The second
 * test installs a map-backed answer for Packet's exchange rates before the session starts, then
 * opens the virtual-currency section's exchange page and reads its table.
 */
package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.AbsListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.fragments.NavMyVirtualCurrencyFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyExchangeFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.dash.DashboardFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.NavSearchProfileFragment;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

/** The datezone home screen, with an account of the stand-in site picked. */
@RunWith(RobolectricTestRunner.class)
public class DatezoneScreensTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /** Home opens with its drawer on the dashboard; a drawer touch switches to the search section. */
    @Test
    public void homeOpensWithDrawerAndSwitchesSections() throws Exception {
        // Order matters: the session manager must exist before an account is picked, and home is
        // opened for the picked account.
        SessionManager2 sm = AppSession.start();
        AppSession.pickAccount(sm, "anna");
        DatezoneHomeActivity home = AppSession.openHome(sm);

        AbsListView drawer = home.getMainView().getMainDrawerListView();
        assertNotNull(home.getMainView().getMainDrawerLayout());
        // Item 0 of the drawer's adapter is a NavigationMenuItem whose fragment is expected to be
        // the dashboard, so home starts on it.
        NavigationFragment<?> dashboard = ((NavigationMenuItem) drawer.getAdapter().getItem(0)).getNavigationFragment();
        assertTrue(dashboard instanceof DashboardFragment);
        // Attached and not detached now, so the later isDetached check proves that the switch
        // detached it.
        assertTrue(dashboard.isAdded() && !dashboard.isDetached());
        // No search fragment exists yet, so the one found after the pick cannot be left over from
        // start-up.
        assertFalse(home.getFragmentManager().getFragments().stream().anyMatch(NavSearchProfileFragment.class::isInstance));

        NavigationFragment<?> search = AppHost.pick(home, NavSearchProfileFragment.class);
        // Running the main looper's queued work lets the fragment switch complete before the
        // states are asserted.
        ShadowLooper.idleMainLooper();

        assertTrue(search.isAdded() && !search.isDetached());
        // The dashboard is detached rather than removed, so it is still the same fragment
        // instance.
        assertTrue(dashboard.isDetached());
    }

    /** The exchange tab of the virtual-currency section lists each packet the remote config offers, with its rate. */
    @Test
    public void virtualCurrencyExchangeListsPackets() throws Exception {
        // the remote-config answer, fed in as AppConfigSessionManagerService does on a fetch
        final java.util.Map<String, String> remote = new java.util.HashMap<>();
        // Enabled packets come as a comma-separated id list (100 and 102), and each id has its own
        // key, "packet_<id>_exchange_rate".
        remote.put("packet_enabled_4exchange", "100,102");
        remote.put("packet_100_exchange_rate", "2.5");
        remote.put("packet_102_exchange_rate", "4.0");
        // Installed before the session and page open, so the exchange page takes its rates from
        // this map.
        Packet.setExchangeRatesPrices(new com.google.firebase.d.a_2() {
            @Override
            public String getString(String key) {
                // HashMap.get gives null for any key that was not put above.
                return remote.get(key);
            }
        });
        SessionManager2 sm = AppSession.start();
        AppSession.pickAccount(sm, "anna");
        DatezoneHomeActivity home = AppSession.openHome(sm);
        NavMyVirtualCurrencyFragment section = AppSession.openSection(home, NavMyVirtualCurrencyFragment.class);
        // openPage shows the section's exchange page and returns its view, where the table is
        // looked up.
        View exchange = AppSession.openPage(section, VirtualCurrencyExchangeFragment.class);

        // The table's visible texts, as one string, are both searched and given as the failure
        // message.
        String table = AppHost.visibleTexts(exchange.findViewById(R.id.tlVirtualCurrencyAccountExchangeTable)).toString();
        // Each row shows the packet's label from Packet.toString, then the rate exactly as the map
        // gives it, e.g. "2.5" followed by " DZ".
        assertTrue(table, table.contains(Packet.toString(100, home) + ", 2.5 DZ"));
        assertTrue(table, table.contains(Packet.toString(102, home) + ", 4.0 DZ"));
    }
}
