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
import pl.torvavik.base.android.state.UserDirectoryController;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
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
@RunWith(RobolectricTestRunner.class)
public class DatezoneScreensTest {

    /** one request as the site saw it */
    static final class Hit {
        final String method, uri, body;
        Hit(String method, String uri, String body) { this.method = method; this.uri = uri; this.body = body; }
        @Override public String toString() { return method + " " + uri + " " + body; }
    }

    private HttpServer server;
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    /** answers a request uri with a page (null = empty page) */
    private volatile Function<Hit, String> site = h -> "<html><body></body></html>";
    private SessionManager2 sm;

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
                if (v != null && v.startsWith("https://")) {
                    int slash = v.indexOf('/', "https://".length());
                    ReflectionsBase.setStatic(URLS.DatezoneUrls.class, f.getName(),
                            base + (slash < 0 ? "" : v.substring(slash)));
                }
            }
        }
    }

    @After
    public void stopSite() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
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
    private SessionManager2 startSessionManager() throws Exception {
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

    private Hit awaitHit(java.util.function.Predicate<Hit> p) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            for (Hit h : hits) if (p.test(h)) return h;
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        fail("site never got the request; got " + hits);
        return null;
    }

    /** A new account set to log in opens the web login form; the form posts the typed login. */
    @Test
    public void loginFormSubmitsLogin() throws Exception {
        site = h -> h.uri.contains("action=logowanie")
                ? "<html><body><form id='formularz-logowania' method='post'>"
                  + "<input type='text' name='login'/><input type='password' name='haslo'/>"
                  + "</form></body></html>"
                : "<html><body></body></html>";
        startSessionManager();
        User2 user = sm.getUserSet().createNew(sm.getPasswordStorage());
        user.getSession().requestCleanSession(true);
        sm.setToLogin(0, user);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AuthOnWebActivity.class.getName(), started.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(AuthOnWebActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        ((EditText) form.findViewById(R.id.etLogin)).setText("anna");
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret1");
        form.findViewById(R.id.btLogin).performClick();

        Hit login = awaitHit(h -> "POST".equals(h.method) && h.uri.contains("mode=zaloguj"));
        assertTrue(login.body, login.body.contains("login=anna"));
        assertTrue(login.body, login.body.contains("haslo=secret1"));
    }
}
