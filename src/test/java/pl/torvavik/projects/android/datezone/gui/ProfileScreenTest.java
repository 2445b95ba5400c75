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
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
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
 * The profile screen against the small site, in a JVM of its own: after an earlier screen test in
 * the same JVM its loaded profile does not reach the screen (process-wide state, not yet found).
 */
public class ProfileScreenTest extends ScreensSite {

    /** Another user's profile is fetched from the site by name, parsed, and shown under its name. */
    @Test
    public void profileScreenShowsParsedProfile() throws Exception {
        site = h -> h.uri.startsWith("/users/ewa")
                ? "<html><body><div class='user-left'><ul class='nav-tabs'><li><input value='555'/></li></ul>"
                  + "<div class='user-avatar'><a href='/users/ewa'><img src='/img/small_a.jpg'/></a></div>"
                  + "<div class='user-panel-header'>Dane</div><dl><dt>Miasto</dt><dd>Krakow</dd></dl>"
                  + "<div class='user-panel-header'>O mnie</div><p>Lubie gory</p></div>"
                  + "<div class='user-right'><dl><dt>Wzrost</dt><dd>170</dd></dl></div></body></html>"
                : "<html><body></body></html>";
        userWithSession("anna");
        new ShowProfileByName(RuntimeEnvironment.getApplication(), "ewa").run();
        Activity profile = openStarted(ShowProfileActivity.class);

        awaitHit(h -> h.uri.startsWith("/users/ewa"));
        // the profile id parsed from the page goes with the requests for its albums and films
        Hit films = awaitHit(h -> h.uri.contains("profil_filmy"));
        assertEquals("id=555", films.body);
        idleUntil(() -> texts(profile.getWindow().getDecorView()).contains("ewa"));
    }
}
