package pl.torvavik.projects.android.datezone.services.user_panel.mail.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import org.junit.After;
import android.os.Looper;
import android.app.NotificationManager;
import android.database.Cursor;
import org.robolectric.shadows.ShadowNotificationManager;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.IConversation;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;
import pl.torvavik.projects.android.datezone.dao.usr.UserProfile;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.ConversationListService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.UnreadMessagesService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotificationWrapper;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MailSyncTest {

    private static final String RECEIVED_PAGE =
            "<html><body><div id=\"tabela_poczta_odebrane\"><table><tbody>"
            + "<tr><td><input type=\"checkbox\" name=\"cv[5501]\"></td><td>bob</td><td></td>"
            + "<td><div><p>Hi Anna</p></div></td><td>14.11.2023 22:13</td></tr>"
            + "</tbody></table></div></body></html>";

    private static final String CONVERSATION_PAGE =
            "<html><body><div class=\"v-offset-lg text-center\"><a href=\"/profil/bob\"><img src=\"/a/bob.jpg\"></a></div>"
            + "<table id=\"tabela_wiadomosci\"><tbody>"
            + "<tr class=\"message row\"><td><a href=\"/profil/bob\"><img src=\"/a/bob.jpg\"></a></td>"
            + "<td><p>Hi Anna</p></td><td>14.11.2023 22:13</td></tr>"
            + "</tbody></table>"
            + "<div class=\"v-offset-xl text-center hidden-xs-down\"><img class=\"img-rounded avatar-sm\" src=\"/a/anna.jpg\"></div>"
            + "</body></html>";

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private String serve(String path, final String page) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.start();
        }
        server.createContext(path, ex -> {
            byte[] b = page.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void endSession() {
        // ends the session and drops the settings, so later tests start unbooted
        SessionManager2 sm = SessionManager.getInstanceNoThrow();
        if (sm != null) sm.cleanup(false);
    }

    private static SessionManager2 bootLoggedIn(Application app) throws Exception {
        SessionManager2 sm = AppSession.start();
        // NotificationsService is not running: the notification goes to the NotificationManager
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, NotificationsService.class));
        User2 anna = sm.getUserSet().createNew(sm.getPasswordStorage());
        ((BaseData) anna.getBaseData()).setUserLogin("anna.mail");
        ((BaseData) anna.getBaseData()).setUserId(4242);
        ((UserProfile) anna.getProfile()).setSyncMaxPagesLimit(1);
        sm.setToLogin(7, anna, false, false);
        anna.getSession().setLoggedIn(true);
        anna.getUserWebPart().authorize(true);
        return sm;
    }

    /**
     * The received-mail page parses into the conversations to download and starts the message sync;
     * the conversation page then parses into messages stored through the provider, and the
     * new-message notification is raised for that conversation.
     */
    @Test
    public void mailPagesSyncIntoConversationAndMessageSets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = serve("/index.php", RECEIVED_PAGE);
        serve("/messages.php", CONVERSATION_PAGE);
        ReflectionsBase.setStatic(URLS.DatezoneUrls.class, "USER_PANEL_RECEIVED_MAIL_PAGE",
                base + "/index.php?action=user_panel&mode=poczta_odebrane");
        ReflectionsBase.setStatic(URLS.DatezoneUrls.class, "GET_ALL_MESSAGES_FOR_USER_PAGE",
                base + "/messages.php?action=user_panel&mode=pobierz_wszystkie_wiadomosci");
        SessionManager2 sm = bootLoggedIn(app);

        ConversationListService cls = Robolectric.buildService(ConversationListService.class).create().get();
        new ReceivedMailService(cls.getIHandlerBinder()).run();

        List<IConversation> toDownload = sm.getConversationSet().getConversationsListToDownload();
        assertEquals(1, toDownload.size());
        assertEquals("5501", toDownload.get(0).getConversationId());
        boolean syncStarted = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            syncStarted |= i.getComponent() != null
                    && UnreadMessagesService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(syncStarted);

        UnreadMessagesService ums = Robolectric.buildService(UnreadMessagesService.class).create().get();
        new UnreadMessageService(ums.getIHandlerBinder()).run();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = app.getContentResolver().query(AppContentProvider.ALL_MESSAGES_URI, null,
                "message_conversationId=?", new String[]{"5501"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("bob", c.getString(c.getColumnIndexOrThrow("message_from")));
            assertEquals("anna.mail", c.getString(c.getColumnIndexOrThrow("message_to")));
            assertEquals("Hi Anna", c.getString(c.getColumnIndexOrThrow("message_text")));
            assertEquals(4242, c.getLong(c.getColumnIndexOrThrow("user_id")));
            assertTrue(c.getLong(c.getColumnIndexOrThrow("message_timestamp")) > 0);
        }
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(nm.getNotification(ExtendedNotificationWrapper.CONVERSATION_TAG_PREFIX + "5501", 111));
    }
}
