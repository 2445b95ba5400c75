package pl.torvavik.base.android.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

@RunWith(RobolectricTestRunner.class)
public class BaseContentProviderTest {

    private static ContentValues user(String login, String password) {
        ContentValues cv = new ContentValues();
        cv.put("user_login", login);
        cv.put("user_password", password);
        cv.put("user_auto_login", false);
        cv.put("fa_enabled", false);
        cv.put("user_show_intro", true);
        cv.put("user_show_avatar", 0);
        cv.put("sync_mail_max_page", 3);
        return cv;
    }

    /**
     * UserSet stores a known user again with its user_id: the USERS insert clashes on the key and
     * the provider updates the row in place, returning the same id.
     */
    @Test
    public void insertOfKnownUserUpdatesTheRowOnConstraintClash() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = resolver.insert(AppContentProvider.USERS_CONTENT_URI, user("anna.bcp", "secret1"));
        long id = ContentUris.parseId(first);
        assertTrue(first.toString(), id > 0);

        ContentValues again = user("anna.bcp", "secret2");
        again.put("user_id", id);
        Uri second = resolver.insert(AppContentProvider.USERS_CONTENT_URI, again);
        assertEquals(id, ContentUris.parseId(second));

        // the app's database lives as long as the process, so rows are counted by this login
        try (Cursor c = resolver.query(AppContentProvider.USERS_CONTENT_URI, null, null, null, null)) {
            int rows = 0;
            String password = null;
            while (c.moveToNext()) {
                if ("anna.bcp".equals(c.getString(c.getColumnIndexOrThrow("user_login")))) {
                    rows++;
                    password = c.getString(c.getColumnIndexOrThrow("user_password"));
                }
            }
            assertEquals(1, rows);
            assertEquals("secret2", password);
        }

        // a clash with no key to update by (a new user under a taken login) is not hidden
        try {
            resolver.insert(AppContentProvider.USERS_CONTENT_URI, user("anna.bcp", "other"));
            fail("duplicate login stored");
        } catch (SQLiteConstraintException expected) {
        }
    }

    private static ContentProviderOperation message(String text) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", 7);
        cv.put("message_conversationId", "bcp-batch");
        cv.put("message_text", text);
        cv.put("message_timestamp", 1000L);
        cv.put("message_from", "anna.bcp");
        cv.put("message_avatar_pic_id", "a.jpg");
        cv.put("message_to", "jan");
        cv.put("message_avatar_pic_id_to", "j.jpg");
        return ContentProviderOperation.newInsert(AppContentProvider.ALL_MESSAGES_URI).withValues(cv).build();
    }

    /**
     * MessageSet stores a conversation as one batch: every insert has its result in its own slot,
     * a message already stored is skipped (row -1) and does not stop the rest.
     */
    @Test
    public void conversationBatchGivesOneResultPerMessage() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(message("hi"));
        batch.add(message("hi"));
        batch.add(message("how are you?"));
        ContentProviderResult[] results = resolver.applyBatch(AppContentProvider.PROVIDER_NAME, batch);

        assertEquals(3, results.length);
        assertTrue(ContentUris.parseId(results[0].uri) > 0);
        assertEquals(-1, ContentUris.parseId(results[1].uri));
        assertTrue(ContentUris.parseId(results[2].uri) > ContentUris.parseId(results[0].uri));
        try (Cursor c = resolver.query(AppContentProvider.ALL_MESSAGES_URI, null,
                "message_conversationId=?", new String[]{"bcp-batch"}, null)) {
            assertEquals(2, c.getCount());
        }
    }
}
