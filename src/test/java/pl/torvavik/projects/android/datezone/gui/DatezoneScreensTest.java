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

    /** Registering with an empty login sends it; the site's error is shown and the form is given back. */
    @Test
    public void registrationFormReportsEmptyLogin() throws Exception {
        site = h -> h.uri.contains("signup")
                ? "<html><body><div class='alert alert-danger'><p>Podaj login.</p></div></body></html>"
                : "<html><body></body></html>";
        userWithSession("");
        sm.startRegistrationActivity(RuntimeEnvironment.getApplication(), 0);
        RegistrationActivityMainView form = openStarted(RegistrationActivityMainView.class);
        EditText login = (EditText) form.findViewById(R.id.etLogin);
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret1");
        ((EditText) form.findViewById(R.id.etEmail)).setText("anna@mail.example");

        shadowOf(form).clickMenuItem(R.id.itemRegister);
        assertFalse(login.isEnabled());

        Hit sent = awaitHit(h -> "POST".equals(h.method) && h.uri.contains("signup"));
        assertTrue(sent.body, java.net.URLDecoder.decode(sent.body, "UTF-8").contains("registration_login=&"));
        idleUntil(login::isEnabled);
        String shown = texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Podaj login."));
        // no account is added for a refused registration
        assertTrue(sm.getUserSet().getUserList().isEmpty());
    }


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


    /** The search form, filled in, sends the site a simple search with the chosen ages and photo filter. */
    @Test
    public void searchFormBuildsQuery() throws Exception {
        site = h -> h.uri.startsWith("/search/simple")
                ? "<html><body><select name='kraj'><option value='PL'>Polska</option></select></body></html>"
                : "<html><body></body></html>";
        userWithSession("anna");
        ((SessionManager) sm).startHomeActivity();
        DatezoneHomeActivity home = openStarted(DatezoneHomeActivity.class);
        android.widget.AbsListView drawer = home.getMainView().getMainDrawerListView();
        int position = drawerPosition(drawer, NavSearchProfileFragment.class);
        drawer.performItemClick(null, position, position);
        NavSearchProfileFragment section = (NavSearchProfileFragment)
                ((NavigationMenuItem) drawer.getAdapter().getItem(position)).getNavigationFragment();
        SearchProfileSimpleFragment form = (SearchProfileSimpleFragment) section.returnFragmentsVector().get(0);
        awaitHit(h -> h.uri.startsWith("/search/simple"));
        // the country list has come and the picker shows it
        idleUntil(() -> form.getView().findViewById(R.id.npCountry).getVisibility() == android.view.View.VISIBLE);

        android.view.View v = form.getView();
        ((android.widget.NumberPicker) v.findViewById(R.id.npAgeFrom)).setValue(25);
        ((android.widget.NumberPicker) v.findViewById(R.id.npAgeTo)).setValue(30);
        ((android.widget.CheckBox) v.findViewById(R.id.cbOnlyWithPhotos)).setChecked(true);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        form.search();

        Hit query = awaitHit(h -> h.uri.contains("mode=proste"));
        assertTrue(query.uri, query.uri.contains("&wiek_od=25&wiek_do=30&tylkozfoto=on"));
        Intent results = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowProfileListingActivityMainView.class.getName(), results.getComponent().getClassName());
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
