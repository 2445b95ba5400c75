/*
 * Checks AppContentProvider through the application's ContentResolver. Before each test the
 * authority from the manifest is set; the test then inserts a user, three messages in two
 * conversations and an attachment, and reads them back through the routes for users, conversation
 * summaries, received conversations, one conversation's messages and one message's attachment.
 * Rows from other tests may be present, so every read is narrowed to the user id this test
 * created.
 */
package pl.torvavik.projects.android.datezone.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.torvavik.base.android.providers.BaseContentProvider;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppContentProviderTest {

    /** The authority the manifest registers the provider under, set as DatezoneApp.spoofProviders sets it. */
    @Before
    public void authorityFromManifest() throws Exception {
        // Reads the authority declared in the manifest for AppContentProvider and hands it to
        // BaseContentProvider before any resolver call is made.
        Application app = RuntimeEnvironment.getApplication();
        String authority = app.getPackageManager()
                .getProviderInfo(new ComponentName(app, AppContentProvider.class), 0).authority;
        BaseContentProvider.setProviderName(authority);
    }

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The manifest's provider keeps a user, messages of two conversations and an attachment, and reads them back by the routes the app queries. */
    @Test
    public void storesAndReadsBackUsersConversationsMessagesAndAttachments() {
        ContentValues user = new ContentValues();
        user.put("user_login", "provider-anna"); // the database outlives one test in this JVM
        user.put("user_password", "enc-secret");
        user.put("user_auto_login", true);
        user.put("fa_enabled", false);
        user.put("user_show_intro", true);
        user.put("user_show_avatar", 0);
        user.put("sync_mail_max_page", 3);
        // insert returns the new row's Uri; parseId reads the id from its last path segment and
        // gives -1 when there is none.
        long userId = ContentUris.parseId(resolver.insert(AppContentProvider.USERS_CONTENT_URI, user));
        assertNotEquals(-1L, userId);
        String login = null;
        // With no selection the whole table comes back, so the row is found by matching its id.
        try (Cursor c = resolver.query(AppContentProvider.USERS_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getLong(c.getColumnIndex("user_id")) == userId) {
                    login = c.getString(c.getColumnIndex("user_login"));
                }
            }
        }
        assertEquals("provider-anna", login);

        // Timestamps place the first conversation's messages at 1000 and 2000 and the second
        // conversation's single message at 1500, between them.
        long first = insertMessage(userId, "c1", "bob", "anna", "hi anna", 1000L);
        insertMessage(userId, "c1", "anna", "bob", "hi bob", 2000L);
        // Traced against the received check: the messages not sent by the given login are the
        // first conversation's at 1000 and the second's at 1500; one per conversation, newest
        // first, gives "hello" before "hi anna", as expected below.
        insertMessage(userId, "c2", "eve", "anna", "hello", 1500L);

        // latest message of each conversation, newest first
        assertEquals(List.of("hi bob", "hello"),
                texts(resolver.query(AppContentProvider.CONVERSATIONS_CONTENT_URI, null, null,
                        new String[]{String.valueOf(userId)}, null)));
        // received: only conversations whose latest message from someone else
        assertEquals(List.of("hello", "hi anna"),
                texts(resolver.query(AppContentProvider.RECEIVED_CONVERSATIONS_CONTENT_URI, null, null,
                        new String[]{String.valueOf(userId), "anna"}, null)));
        // one conversation's messages, as MessageSet's notify URI names them, without a sort order
        Uri conversation = Uri.withAppendedPath(AppContentProvider.ALL_MESSAGES_URI, userId + "/c1");
        // The user id and conversation id form the path after ALL_MESSAGES_URI; with no sort order
        // given, the rows still come oldest first.
        assertEquals(List.of("hi anna", "hi bob"), texts(resolver.query(conversation, null, null, null, null)));

        ContentValues attachment = new ContentValues();
        // The attachment is tied to the first message's row id, which is also the path segment
        // used to read it back.
        attachment.put("message_id", first);
        attachment.put("attachment_content_before_small", "ab/");
        attachment.put("attachment_content_after_small", "p.jpg");
        resolver.insert(AppContentProvider.ATTACHMENT_URI, attachment);
        try (Cursor c = resolver.query(Uri.withAppendedPath(AppContentProvider.ATTACHMENT_URI, String.valueOf(first)), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("p.jpg", c.getString(c.getColumnIndex("attachment_content_after_small")));
        }
    }

    /**
     * Inserts one message row for the given user and conversation and returns its id; the two
     * avatar columns get values derived from the logins.
     */
    private long insertMessage(long userId, String cvId, String from, String to, String text, long timestamp) {
        ContentValues m = new ContentValues();
        m.put("user_id", userId);
        m.put("message_conversationId", cvId);
        m.put("message_from", from);
        m.put("message_to", to);
        m.put("message_text", text);
        m.put("message_timestamp", timestamp);
        m.put("message_avatar_pic_id", from + ".jpg");
        m.put("message_avatar_pic_id_to", to + ".jpg");
        return ContentUris.parseId(resolver.insert(AppContentProvider.ALL_MESSAGES_URI, m));
    }

    /**
     * Collects message_text from every row in order and closes the cursor even when a read throws,
     * so callers must not use the cursor afterwards.
     */
    private static List<String> texts(Cursor c) {
        List<String> out = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndex("message_text")));
            }
        } finally {
            c.close();
        }
        return out;
    }
}
