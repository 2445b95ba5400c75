package pl.torvavik.projects.android.datezone.usermgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** Robolectric creates no service on bindService: answer each bind with the real service's binder. */
    static void answerBindsWithRealServices(Application app) {
        Class<?>[] services = {ConversationListService.class, UnreadMessagesService.class,
                NotificationsService.class, ParseUserProfileService.class};
        for (Class<?> c : services) {
            @SuppressWarnings("unchecked")
            Service s = Robolectric.buildService((Class<Service>) c).create().get();
            Intent bind = new Intent(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, c), s.onBind(bind));
        }
        // no Play services on this device
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** As BootThread does: Settings, then SessionManager over a PasswordStorage. */
    static SessionManager2 boot(Application app) {
        answerBindsWithRealServices(app);
        Settings.initialize(app, null, null);
        return SessionManager.initialize(Settings.getInstance(), new PasswordStorage<>(app, null));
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
