/*
 * Checks under Robolectric that checkLogin, called on the session manager returned by
 * AppSession.start with no stored session, ends by starting LoginActivity.
 */
package pl.torvavik.projects.android.datezone.usermgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /** The boot screen hands login to checkLogin; with no stored session it opens the login screen. */
    @Test
    public void checkLoginWithoutSessionOpensLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager2 sm = AppSession.start();
        sm.checkLogin(5);
        // Lets queued main-looper work run, so an activity start that checkLogin posts has been
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first recorded activity intent; it is null when nothing was started, which the
        // next assertion catches.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
