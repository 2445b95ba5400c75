/*
 * Serves three friends-list pages over HTTPS on the loopback address, runs GenerateList for the
 * friends list, and checks which page queries it sends and which friends it collects. The server's
 * handler records each query sent for the site's host and answers with the page whose number the
 * query names. The user is set up as logged in and authorized directly, so no login request
 * reaches the server. After each test the server is stopped and the session cleaned up.
 */
package pl.torvavik.projects.android.datezone.runnables;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class GenerateListTest {

    private HttpsServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
        // getInstanceNoThrow can give null when no session was started.
        SessionManager2 sm = SessionManager.getInstanceNoThrow();
        if (sm != null) sm.cleanup(false);
    }

    /** A friends-list page: the pagination (links to pages 1..3, the last by '»') above the table. */
    private static String page(String... logins) {
        // Each friend row has seven cells: an avatar image, an online marker with the login link,
        // four text cells, and a message input named after the login.
        StringBuilder rows = new StringBuilder();
        for (String login : logins) {
            rows.append("<tr><td><img src=\"/a/").append(login).append(".jpg\"></td>")
                    .append("<td><span class=\"online-circle\"></span><p><span class=\"login\"><a href=\"/profil/")
                    .append(login).append("\">").append(login).append("</a></span></p></td>")
                    .append("<td>Gdansk</td><td>today</td><td>30</td><td>01.02.2023</td>")
                    .append("<td><input name=\"msg_").append(login).append("\"></td></tr>");
        }
        // The ampersands are written as &amp; inside the HTML attribute; the recorded queries
        // expected below contain plain &, as the link reads once parsed.
        String href = "/index.php?action=user_panel&amp;mode=znajomi&amp;f&amp;strona=";
        // The third link shows » instead of a number, so the last page's number is present only in
        // its href.
        return "<html><body><nav><ul class=\"pagination\">"
                + "<li><a href=\"" + href + "1\">1</a></li><li><a href=\"" + href + "2\">2</a></li>"
                + "<li><a href=\"" + href + "3\"><span>\u00bb</span></a></li></ul></nav>"
                + "<table id=\"tabela_znajomi_lista\"><tbody>" + rows + "</tbody></table></body></html>";
    }

    /**
     * The lists page's navigation says three pages; each is fetched in order from the site and the
     * friends of all three end up in the profile's friends list.
     */
    @Test
    public void pagesThroughTheFriendsList() throws Exception {
        // Indexed by page number minus one: five friends over three pages, with a one-row page in
        // the middle.
        final String[] pages = {page("bob", "cid"), page("dan"), page("eva", "fay")};
        // Synchronized because the handler adds to it on the server's threads while the test
        // thread reads it at the end.
        final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
        // The server's TLS uses the key pair loaded from a PKCS12 store; only key managers are
        // passed, so trust managers and the random source are the defaults.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream keys = new FileInputStream("stubs/server/standin-server.p12")) {
            store.load(keys, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 443 on loopback is the standard HTTPS port; a backlog of 0 leaves the queue length
        // to the system.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getQuery();
            // the site's requests only (the app's own service calls reach this port too)
            if (!"project.example".equals(ex.getRequestHeaders().getFirst("Host"))) {
                // Other hosts get 404 with no body (length -1) and are not recorded, so they
                // cannot disturb the order checked below.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            fetched.add(query);
            // For the query action=user_panel&mode=znajomi&f&strona=2, everything up to strona= is
            // dropped, leaving 2, so pages[1] is served; the first query has no strona and gets
            // page 1.
            int n = query.contains("strona=") ? Integer.parseInt(query.replaceAll(".*strona=", "")) : 1;
            byte[] b = pages[n - 1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            // The length is the byte count and not the string length, since » takes two bytes in
            // UTF-8.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        // Started before GenerateList runs, because the run fetches at once and finishes before
        // returning.
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        SessionManager2 sm = AppSession.start();
        // A user is created in the session's user set, given a login, and marked logged in and
        // authorized without any login request.
        User2 anna = sm.getUserSet().createNew(sm.getPasswordStorage());
        anna.getBaseData().setUserLogin("anna.friends");
        sm.setToLogin(7, anna, false, false);
        anna.getSession().setLoggedIn(true);
        anna.getUserWebPart().authorize(true);

        // built as UserProfile.requestList builds it; run here on the test thread
        new GenerateList<>(app, Settings.getInstance(), anna, GenerateList.ListTypeNames.FRIENDS_LIST).run();

        // the lists page, then every page again from the first, by the navigation's link
        String list = "action=user_panel&mode=znajomi";
        // The lists page comes first and is answered with page 1; pages 1 to 3 are then fetched by
        // the navigation's links, so page 1 is served twice.
        String pageUrl = "action=user_panel&mode=znajomi&f&strona=";
        assertEquals(List.of(list, pageUrl + 1, pageUrl + 2, pageUrl + 3), fetched);
        List<String> names = new ArrayList<>();
        // Friends come back in page order, each row's login becoming the friend's name.
        for (Object f : anna.getProfile().getFriendListCopy(GenerateList.ListTypeNames.FRIENDS_LIST)) {
            names.add(((IFriendElement) f).getFriendName());
        }
        assertEquals(List.of("bob", "cid", "dan", "eva", "fay"), names);
    }
}
