package pl.torvavik.projects.android.datezone.usermgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import org.junit.After;
import org.robolectric.shadows.ShadowApplication;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.ConversationListService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.UnreadMessagesService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.services.user_panel.profile.ParseUserProfileService;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /** BootThread's order: settings, password storage, session manager. */
    static SessionManager2 boot(Application app) {
        // no Play services here, and the services' binds are refused as on a device that does
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        for (Class<?> service : new Class<?>[]{ConversationListService.class, UnreadMessagesService.class,
                NotificationsService.class, ParseUserProfileService.class}) {
            shadowApp.declareComponentUnbindable(new ComponentName(app, service));
        }
        Settings.initialize(app, null, Settings.initializeConscrypt());
        PasswordStorage<?> passwordStorage = new PasswordStorage<>(app, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forClass, Context context) {
                return new UserDirectoryController<>(context);
            }
        });
        return SessionManager.initialize(Settings.getInstance(), passwordStorage);
    }

    @After
    public void endSession() {
        // ends the session and drops the settings, so later tests start unbooted
        SessionManager2 sm = SessionManager.getInstanceNoThrow();
        if (sm != null) sm.cleanup(false);
    }

    /** The boot screen hands login to checkLogin; with no stored session it opens the login screen. */
    @Test
    public void checkLoginWithoutSessionOpensLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager2 sm = boot(app);
        sm.checkLogin(5);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
