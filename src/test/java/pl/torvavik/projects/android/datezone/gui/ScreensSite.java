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
 * A small site served on 127.0.0.1 and the app brought up against it, for the screen tests;
 * each test class of screens runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreensSite {

    /** one request as the site saw it */
    static final class Hit {
        final String method, uri, body;
        Hit(String method, String uri, String body) { this.method = method; this.uri = uri; this.body = body; }
        @Override public String toString() { return method + " " + uri + " " + body; }
    }

    protected HttpServer server;
    protected final List<Hit> hits = new CopyOnWriteArrayList<>();
    /** answers a request uri with a page (null = empty page) */
    protected volatile Function<Hit, String> site = h -> "<html><body></body></html>";
    protected SessionManager2 sm;

    @Before
    public void startSite() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // point the web-server addresses at the local site the way Classes does: setStatic on URLS
        ReflectionsBase.setStatic(URLS.WebServer.class, "FULL_SECURE_ADDRESS_WITH_PORT", base);
        ReflectionsBase.setStatic(URLS.WebServer.class, "FULL_SECURE_ADDRESS_NO_PORT", base);
        for (Field f : URLS.DatezoneUrls.class.getDeclaredFields()) {
            if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
                String v = (String) f.get(null);
                if (v != null && v.startsWith("null/")) {
                    // the client-service pages (registration): base not set before the class loaded
                    ReflectionsBase.setStatic(URLS.DatezoneUrls.class, f.getName(), base + v.substring(4));
                } else if (v != null && v.startsWith("http")) {
                    int slash = v.indexOf('/', v.indexOf("://") + 3);
                    ReflectionsBase.setStatic(URLS.DatezoneUrls.class, f.getName(),
                            base + (slash < 0 ? "" : v.substring(slash)));
                }
            }
        }
    }

    @After
    public void stopSite() {
        server.stop(0);
        // Robolectric builds a new DatezoneApp for the next test in this same process; the
        // session is ended and the settings dropped here, as a new process would have neither
        if (sm != null) {
            ((SessionManager) sm).cleanup(false);
        }
        Settings.initialize(null, null);
    }

    protected void serve(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) { in.transferTo(bo); }
        Hit hit = new Hit(ex.getRequestMethod(), ex.getRequestURI().toString(), bo.toString("UTF-8"));
        hits.add(hit);
        String page = site.apply(hit);
        byte[] out = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** the app's settings and session manager, brought up as BootThread does it */
    protected SessionManager2 startSessionManager() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // a device without Play services: the advertising-id service does not bind
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // the app's background services are not started here: their binds fail as on a device
        // that has them disabled
        for (Class<?> c : new Class<?>[]{ConversationListService.class, UnreadMessagesService.class,
                NotificationsService.class, ParseUserProfileService.class}) {
            shadowOf(RuntimeEnvironment.getApplication())
                    .declareComponentUnbindable(new android.content.ComponentName(ctx, c));
        }
        assertTrue(Settings.initialize(ctx, null));
        PasswordStorage ps = new PasswordStorage<>(ctx, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forCLass, Context context) {
                return new UserDirectoryController<>(context);
            }
        });
        ps.createKeyPair();
        sm = SessionManager.initialize(Settings.getInstance(), ps);
        return sm;
    }

    protected Hit awaitHit(java.util.function.Predicate<Hit> p) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            for (Hit h : hits) if (p.test(h)) return h;
            // lets the screens' frames (layout passes) run as the wait goes on
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        fail("site never got the request; got " + hits);
        return null;
    }

    /** every text shown in a view tree */
    protected static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView && v.isShown()) {
            b.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }

    /** a user with a session, set through the session manager as the account picker does */
    protected User2 userWithSession(String login) throws Exception {
        startSessionManager();
        User2 user = sm.getUserSet().createNew(sm.getPasswordStorage());
        user.getBaseData().setUserLogin(login);
        sm.setToLogin(0, user, false, false);
        return user;
    }

    protected <A extends Activity> A openStarted(Class<A> cls) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        A a = Robolectric.buildActivity(cls, started).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    protected void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            // lets the screens' frames (layout passes) run as the wait goes on
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("condition not reached; site got " + hits, done.getAsBoolean());
    }

    /** position in the drawer of the section of the given class */
    protected static int drawerPosition(android.widget.AbsListView drawer, Class<?> section) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (section.isInstance(((NavigationMenuItem) item).getNavigationFragment())) return i;
        }
        fail("no drawer entry for " + section.getSimpleName());
        return -1;
    }

}
