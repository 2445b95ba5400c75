package pl.torvavik.projects.android.datezone.uncleaned;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.view.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.AclDefinitions;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.database.AppDatabase;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.network.login.LoginRunnable;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Starts Settings and the SessionManager the way BootThread does (settings, a password storage
 * over the user directory with a new key pair, then the session manager), for tests of screens
 * that need a session; logs a member of the stand-in site in, opens home, its drawer's sections
 * and their pages, and the screens the app starts.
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
        PasswordStorage<Object> passwordStorage = passwordStorage(app);
        // Robolectric answers a bind with a null name and binder unless told otherwise; a device
        // always names the bound service, so every bind here gets a plain binder under a name.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationsService.class), new Binder());
        return SessionManager.initialize(Settings.getInstance(), passwordStorage);
    }

    /** The password storage over the user directory, with a new key pair, as BootThread makes it. */
    public static PasswordStorage<Object> passwordStorage(Context app) throws Exception {
        PasswordStorage<Object> passwordStorage = new PasswordStorage<>(app, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forClass, Context context) {
                return new UserDirectoryController<>(context);
            }
        });
        passwordStorage.createKeyPair();
        return passwordStorage;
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

    /** An account of the login set to log in, as the account picker sets one; nothing is sent. */
    public static User2 pickAccount(SessionManager2 sm, String login) {
        User2 user = sm.getUserSet().createNew(sm.getPasswordStorage());
        user.getBaseData().setUserLogin(login);
        sm.setToLogin(0, user, false, false);
        return user;
    }

    /** Home, as the session manager starts it for the member logged in. */
    public static DatezoneHomeActivity openHome(SessionManager2 sm) {
        ((SessionManager) sm).startHomeActivity();
        return openStarted(DatezoneHomeActivity.class);
    }

    /** The activity of the type the app has just started, made as Android makes it. */
    public static <A extends Activity> A openStarted(Class<A> type) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The drawer's section of the type, opened by a touch on its entry. */
    public static <S extends NavigationFragment> S openSection(DatezoneHomeActivity home, Class<S> type)
            throws InterruptedException {
        S section = AppHost.pick(home, type);
        idleUntil(() -> section.getPager() != null);
        return section;
    }

    /** The section's page at the position, swiped to; its view, once made. */
    public static View openPage(NavigationFragment<?> section, int position) throws InterruptedException {
        section.getPager().setCurrentItem(position, false);
        Fragment page = section.returnFragmentsVector().get(position);
        idleUntil(() -> page.getView() != null);
        return page.getView();
    }

    /** The section's page of the type, swiped to; its view, once made. */
    public static View openPage(NavigationFragment<?> section, Class<?> type) throws InterruptedException {
        for (int i = 0; i < section.returnFragmentsVector().size(); i++) {
            if (type.isInstance(section.returnFragmentsVector().get(i))) {
                return openPage(section, i);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Runs the main looper, its frames (layout passes) too, until done holds; fails after 20 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
