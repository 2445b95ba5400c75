/*
 * End-to-end Robolectric test of the mail path, run under the AppHost.StandIn rule. AppSession
 * starts the settings and session and logs a member in. ReceivedMailService runs against
 * ConversationListService's handler binder; it fills the session's conversation set and starts
 * UnreadMessagesService. UnreadMessageService then runs against that service's binder, storing
 * messages through AppContentProvider and posting one notification. ConversationStartRunnable
 * finally starts the conversation screen, whose list is polled until it shows the synced messages
 * and, after a send, the new one. Each step relies on the state the one before it left.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.mail.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.dao.IConversation;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.ConversationListService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.UnreadMessagesService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ConversationStartRunnable;

@RunWith(RobolectricTestRunner.class)
public class MailSyncTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * Anna, logged in at the stand-in site: her received mail parses into her conversations and
     * starts the message sync, whose messages are stored through the provider and announced by a
     * notification; the conversation screen then lists them, and a message typed there is sent
     * and listed as the site gives the conversation back.
     */
    @Test
    public void siteMailSyncsIntoTheConversationScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the database and Settings and builds a new session manager, so nothing from an
        // earlier test carries over.
        SessionManager2 sm = AppSession.start();
        // NotificationsService is not running: the notification goes to the NotificationManager
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, NotificationsService.class));
        // Logs in through the app's own LoginRunnable; the user id and page limit below are set
        // afterwards but before any sync runs.
        User2 anna = AppSession.logIn(sm, "anna", "anna123");
        // The id 4242 is checked later in the user_id column of the stored message rows.
        anna.getBaseData().setUserId(4242);
        anna.getProfile().setSyncMaxPagesLimit(1);

        // Only create() is run; its handler binder is what the sync below reports into.
        ConversationListService cls = Robolectric.buildService(ConversationListService.class).create().get();
        // run() is called on the test thread, so the received-mail sync finishes before the next
        // line.
        new ReceivedMailService(cls.getIHandlerBinder()).run();

        List<String> conversations = new ArrayList<>();
        for (IConversation c : sm.getConversationSet().getConversationsListToDownload()) {
            conversations.add(c.getConversationId());
        }
        // Conversation ids come back in the set's order, 502 before 501.
        assertEquals(List.of("502", "501"), conversations);
        boolean syncStarted = false;
        // Drains every started-service intent until getNextStartedService returns null; the |=
        // keeps a match once found, so the UnreadMessagesService start counts wherever it falls in
        // the queue.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            syncStarted |= i.getComponent() != null
                    && UnreadMessagesService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(syncStarted);

        UnreadMessagesService ums = Robolectric.buildService(UnreadMessagesService.class).create().get();
        // The message sync also runs on the test thread, against the handler binder of a freshly
        // created UnreadMessagesService.
        new UnreadMessageService(ums.getIHandlerBinder()).run();
        // Lets any work the sync posted to the main looper, such as the notification, finish
        // before the provider is queried.
        shadowOf(Looper.getMainLooper()).idle();
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor c = app.getContentResolver().query(AppContentProvider.ALL_MESSAGES_URI, null,
                "message_conversationId=?", new String[]{"502"}, null)) {
            // Conversation 502 holds exactly one stored message.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("celina", c.getString(c.getColumnIndexOrThrow("message_from")));
            assertEquals("anna", c.getString(c.getColumnIndexOrThrow("message_to")));
            assertEquals("Widziałaś moje zdjęcia z rejsu?", c.getString(c.getColumnIndexOrThrow("message_text")));
            // The row carries the id set on the logged-in user above.
            assertEquals(4242, c.getLong(c.getColumnIndexOrThrow("user_id")));
            // Only checks that a timestamp was stored, without pinning its value.
            assertTrue(c.getLong(c.getColumnIndexOrThrow("message_timestamp")) > 0);
        }
        // three messages came from others: one notification for all of them
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("messages.all", 111));

        // Starts the conversation activity for 501; openStarted then takes the intent it started
        // and builds that activity.
        new ConversationStartRunnable(app, "501", false).run();
        ConversationActivityMainView cv = AppSession.openStarted(ConversationActivityMainView.class);
        ListView list = cv.getListView(cv.getWindow().getDecorView());
        // idleUntil pumps the main looper for up to 20 s; containsAll makes the check independent
        // of the list's order.
        AppSession.idleUntil(() -> texts(list).size() == 3 && texts(list).containsAll(
                List.of("Cześć Anna, co słychać?", "Dobrze, a u Ciebie?", "Może kawa w sobotę?")));
        ((EditText) cv.findViewById(R.id.etMessage)).setText("Chętnie, o dziesiątej?");
        // The click sends the typed text; the list is expected to grow from three entries to four
        // once the conversation comes back.
        cv.findViewById(R.id.btSend).performClick();
        AppSession.idleUntil(() -> texts(list).size() == 4 && texts(list).contains("Chętnie, o dziesiątej?"));
    }

    /** the texts of the listed messages */
    private static List<String> texts(ListView list) {
        // Reads every adapter item, not just the visible rows, and casts each to IMessage.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((IMessage) list.getAdapter().getItem(i)).getText());
        }
        return texts;
    }
}
