package pl.torvavik.base.android.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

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
        Uri first = resolver.insert(AppContentProvider.USERS_CONTENT_URI, user("anna", "secret1"));
        long id = ContentUris.parseId(first);
        assertTrue(first.toString(), id > 0);

        ContentValues again = user("anna", "secret2");
        again.put("user_id", id);
        Uri second = resolver.insert(AppContentProvider.USERS_CONTENT_URI, again);
        assertEquals(id, ContentUris.parseId(second));

        try (Cursor c = resolver.query(AppContentProvider.USERS_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("secret2", c.getString(c.getColumnIndexOrThrow("user_password")));
        }

        // a clash with no key to update by (a new user under a taken login) is not hidden
        try {
            resolver.insert(AppContentProvider.USERS_CONTENT_URI, user("anna", "other"));
            fail("duplicate login stored");
        } catch (SQLiteConstraintException expected) {
        }
    }
}
