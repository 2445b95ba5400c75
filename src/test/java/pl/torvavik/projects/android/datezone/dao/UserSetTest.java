/*
 * Sets up Settings, the content-provider authority and an RSA password storage as the boot does,
 * then checks the stored accounts and the time licence. Accounts are written through
 * IUserSet.updateUserInSet, read back as raw rows from AppContentProvider's users URI to see what
 * is stored, and then read through a second SessionManager.initialize to see what a restart
 * restores. The licence test clears License's static instance by reflection, so that getLicense
 * builds it again from the stored settings.
 */
package pl.torvavik.projects.android.datezone.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.providers.BaseContentProvider;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.network.login.UserCookies;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/** Accounts and licence through Settings and SessionManager as BootThread starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSetTest {

    /**
     * All three fields are set again before each test by bootAsBootThread.
     */
    private Application app;
    private Settings settings;
    @SuppressWarnings("rawtypes")
    private PasswordStorage passwordStorage;

    /**
     * Runs before each test. The authority comes from the manifest's entry for AppContentProvider,
     * so BaseContentProvider addresses the provider that is registered.
     */
    @Before
    public void bootAsBootThread() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BaseContentProvider.setProviderName(app.getPackageManager()
                .getProviderInfo(new ComponentName(app, AppContentProvider.class), 0).authority);
        Settings.initialize(null, null, null); // a fresh process: no Settings yet
        Settings.initialize(app, null, Settings.initializeConscrypt());
        settings = Settings.getInstance();
        // create ignores forClass and returns a UserDirectoryController for every class it is
        // asked for.
        passwordStorage = new PasswordStorage<>(app, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forClass, Context context) {
                return new UserDirectoryController<>(context);
            }
        });
    }

    /**
     * Makes a user tied to the shared password storage, sets its login and password, and fails the
     * test unless storing it in the set returns true.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private User2 account(IUserSet set, String login, String password) {
        User2 user = set.createNew(passwordStorage);
        user.getBaseData().setUserLogin(login);
        user.getBaseData().setUserPassword(password);
        assertTrue(set.updateUserInSet(settings, user));
        return user;
    }

    /** Two accounts are stored with RSA-encrypted passwords; the one switched to is current, and after a restart it comes back with its password. */
    @Test
    public void storesTwoAccountsEncryptedAndSwitchesCurrent() throws Exception {
        // The key pair must exist before any account is stored, since the stored passwords are
        // encrypted with it.
        passwordStorage.createKeyPair();
        SessionManager2 session = SessionManager.initialize(settings, passwordStorage);
        IUserSet set = session.getUserSet();
        account(set, "set-anna", "pw-anna"); // the database outlives one test in this JVM
        User2 bob = account(set, "set-bob", "pw-bob");

        Map<String, String> stored = new HashMap<>();
        // Reads every row of the users table into a login-to-stored-password map; if a login has
        // two rows, the later row wins.
        try (Cursor c = app.getContentResolver().query(AppContentProvider.USERS_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                stored.put(c.getString(c.getColumnIndex("user_login")), c.getString(c.getColumnIndex("user_password")));
            }
        }
        // The stored value decrypts back to the password set for the account.
        assertEquals("pw-anna", passwordStorage.decryptWithRSA(stored.get("set-anna")));
        // The stored column does not hold the password as typed.
        assertNotEquals("pw-bob", stored.get("set-bob"));
        assertEquals("pw-bob", passwordStorage.decryptWithRSA(stored.get("set-bob")));

        // After this call the session's current user is the very object that was stored.
        session.setToLogin(0, bob, false, false);
        assertSame(bob, session.getCurrentUser());

        // A second initialize with the same settings and storage acts as a restart, reading the
        // current user and the accounts back from the store.
        SessionManager2 restarted = SessionManager.initialize(settings, passwordStorage);
        User2 current = restarted.getCurrentUser();
        assertEquals("set-bob", current.getBaseData().getLogin());
        assertEquals("pw-bob", current.getBaseData().getPassword());
        // The other account is restored too, its password decrypted.
        assertEquals("pw-anna", restarted.getUserSet().getUserByLogin("set-anna").getBaseData().getPassword());
    }

    /** Session cookies too long for one RSA block are stored as nothing, never as plain text. */
    @Test
    public void cookiesTooLongToEncryptAreNotStoredPlain() throws Exception {
        passwordStorage.createKeyPair();
        IUserSet set = SessionManager.initialize(settings, passwordStorage).getUserSet();
        User2 user = set.createNew(passwordStorage);
        user.getBaseData().setUserLogin("set-celina");
        user.getBaseData().setUserPassword("pw-celina");
        // Each cookie value is 64 characters, so the four values alone make 256 characters before
        // names and separators.
        String session = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        user.getUserWebPart().setUserCookies(UserCookies.fromStringColonDelimiter(
                "PHPSESSID=" + session + ";remember=" + session + ";tracking=" + session + ";consent=" + session));
        assertTrue(set.updateUserInSet(settings, user));

        try (Cursor c = app.getContentResolver().query(AppContentProvider.USERS_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex("user_login")).equals("set-celina")) {
                    // Only the new login's row is checked: its cookie column must not contain the
                    // session value as typed.
                    assertFalse(c.getString(c.getColumnIndex("user_cookie_string")).contains(session));
                    // The password is still stored encrypted even though the cookies were not.
                    assertEquals("pw-celina", passwordStorage.decryptWithRSA(c.getString(c.getColumnIndex("user_password"))));
                }
            }
        }
    }

    /** The time licence BootThread sets is valid until its timer runs out, then boot's check fails. */
    @Test
    public void licenceExpiresWhenTimerRunsOut() throws Exception {
        ReflectionsBase.setStatic(License.class, "_license", null); // a fresh process
        License license = License.getLicense(settings);
        // The 1100 ms sleep below must be longer than this timeout.
        license.setTimeout(0, 0, 0, 1); // the shortest timeout setTimeout takes
        assertTrue(license.isValid());
        Thread.sleep(1100); // the licence timer runs on the wall clock
        assertFalse(license.isValid());
        // Clearing the instance again makes getLicense read the expiry from storage, so the result
        // no longer comes from memory.
        ReflectionsBase.setStatic(License.class, "_license", null); // next start reads the stored expiry
        assertFalse(License.getLicense(settings).isValid());
    }
}
