package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.gui.registration.RegistrationActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.dash.DashboardFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.NavSearchProfileFragment;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.fragments.NavMyVirtualCurrencyFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyExchangeFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileSimpleFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.ConversationListService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.UnreadMessagesService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.services.user_panel.profile.ParseUserProfileService;

/**
 * The datezone screens, each doing its job against a small site served on 127.0.0.1.
 */
public class DatezoneScreensTest extends ScreensSite {

    /** Home opens with its drawer on the dashboard; a drawer touch switches to the search section. */
    @Test
    public void homeOpensWithDrawerAndSwitchesSections() throws Exception {
        userWithSession("anna");
        ((SessionManager) sm).startHomeActivity();
        DatezoneHomeActivity home = openStarted(DatezoneHomeActivity.class);

        android.widget.AbsListView drawer = home.getMainView().getMainDrawerListView();
        assertNotNull(home.getMainView().getMainDrawerLayout());
        int dash = drawerPosition(drawer, DashboardFragment.class);
        int search = drawerPosition(drawer, NavSearchProfileFragment.class);
        assertEquals(0, dash);
        NavigationFragment dashboard = ((NavigationMenuItem) drawer.getAdapter().getItem(dash)).getNavigationFragment();
        NavigationFragment searchSection = ((NavigationMenuItem) drawer.getAdapter().getItem(search)).getNavigationFragment();
        assertTrue(dashboard.isAdded() && !dashboard.isDetached());
        assertFalse(searchSection.isAdded());

        drawer.performItemClick(null, search, search);
        ShadowLooper.idleMainLooper();

        assertTrue(searchSection.isAdded() && !searchSection.isDetached());
        assertTrue(dashboard.isDetached());
    }


    /** The exchange tab of the virtual-currency section lists each packet the remote config offers, with its rate. */
    @Test
    public void virtualCurrencyExchangeListsPackets() throws Exception {
        // the remote-config answer, fed in as AppConfigSessionManagerService does on a fetch
        final java.util.Map<String, String> remote = new java.util.HashMap<>();
        remote.put("packet_enabled_4exchange", "100,102");
        remote.put("packet_100_exchange_rate", "2.5");
        remote.put("packet_102_exchange_rate", "4.0");
        Packet.setExchangeRatesPrices(new com.google.firebase.d.a_2() {
            @Override
            public String getString(String key) {
                return remote.get(key);
            }
        });
        userWithSession("anna");
        ((SessionManager) sm).startHomeActivity();
        DatezoneHomeActivity home = openStarted(DatezoneHomeActivity.class);
        android.widget.AbsListView drawer = home.getMainView().getMainDrawerListView();
        int position = drawerPosition(drawer, NavMyVirtualCurrencyFragment.class);
        drawer.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        NavMyVirtualCurrencyFragment section = (NavMyVirtualCurrencyFragment)
                ((NavigationMenuItem) drawer.getAdapter().getItem(position)).getNavigationFragment();
        int tab = -1;
        for (int i = 0; i < section.returnFragmentsVector().size(); i++) {
            if (section.returnFragmentsVector().get(i) instanceof VirtualCurrencyExchangeFragment) tab = i;
        }
        section.getPager().setCurrentItem(tab, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        android.view.View exchange = section.returnFragmentsVector().get(tab).getView();
        assertNotNull(exchange);
        String table = texts(exchange.findViewById(R.id.tlVirtualCurrencyAccountExchangeTable));
        assertTrue(table, table.contains(Packet.toString(100, home) + "|2.5 DZ|"));
        assertTrue(table, table.contains(Packet.toString(102, home) + "|4.0 DZ|"));
    }
}
