package pl.torvavik.projects.android.datezone.uncleaned;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.AclDefinitions;
import pl.torvavik.projects.android.datezone.database.AppDatabase;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.network.login.LoginRunnable;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Starts Settings and the SessionManager the way BootThread does (settings, a password storage
 * over the user directory with a new key pair, then the session manager), for tests of screens
 * that need a session; logs a member of the stand-in site in.
 */
public final class AppSession {

    private AppSession() {
    }

    public static SessionManager2 start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh install: the database of an earlier test in this JVM is left behind
        Field database = AppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // a null context drops an instance left by an earlier test in the same sandbox
        Settings.initialize(null, null);
        Settings.initialize(app, null);
        // the access definitions DatezoneApp gives the settings once the boot has made them
        Settings.getInstance().overrideAclDefinitions(AclDefinitions.getAclDefinitions());
        PasswordStorage<Object> passwordStorage = new PasswordStorage<>(app, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forClass, Context context) {
                return new UserDirectoryController<>(context);
            }
        });
        passwordStorage.createKeyPair();
        // Robolectric answers a bind with a null name and binder unless told otherwise; a device
        // always names the bound service, so every bind here gets a plain binder under a name.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationsService.class), new Binder());
        return SessionManager.initialize(Settings.getInstance(), passwordStorage);
    }

    /**
     * A member of the stand-in site logged in as the login form logs a new account in: set to
     * log in, then the app's own login runnable (mode 1) run here; the session then holds.
     */
    public static User2 logIn(SessionManager2 sm, String login, String password) throws Exception {
        User2 user = sm.getUserSet().createNew(sm.getPasswordStorage());
        user.getBaseData().setUserLogin(login);
        user.getBaseData().setUserPassword(password);
        sm.setToLogin(0, user, false, false);
        user.getUserWebPart().setLoginMode(1);
        new LoginRunnable(null, user, Settings.getInstance()).run();
        user.getSession().setLoggedIn(user.getUserWebPart().isAuthorized());
        return user;
    }
}
