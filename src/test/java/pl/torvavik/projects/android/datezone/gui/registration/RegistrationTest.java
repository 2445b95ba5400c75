package pl.torvavik.projects.android.datezone.gui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

/** The registration form against the stand-in site (its region and place lists) and client service (sign-up). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * A place is picked from the region and place lists the site gives for Poland; registering
     * with an empty login shows the site's message and gives the form back; a new login is
     * registered and stored as an account.
     */
    @Test
    public void newLoginIsRegisteredAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager2 sm = AppSession.start();
        // the form is opened for an account being added, as the account picker opens it
        AppSession.pickAccount(sm, "");
        sm.startRegistrationActivity(app, 0);
        RegistrationActivityMainView form = AppSession.openStarted(RegistrationActivityMainView.class);
        AppHost.choose(form.getCountryPicker(), "Poland", form);
        AppSession.idleUntil(() -> form.getRegionPicker().isShown());
        AppHost.choose(form.getRegionPicker(), "pomorskie", form);
        AppSession.idleUntil(() -> form.getPlacesPicker().isShown());
        AppHost.choose(form.getPlacesPicker(), "Gdańsk", form);
        EditText login = (EditText) form.findViewById(R.id.etLogin);
        ((EditText) form.findViewById(R.id.etPassword)).setText("zosia123");
        ((EditText) form.findViewById(R.id.etEmail)).setText("zosia@mail.example");

        shadowOf(form).clickMenuItem(R.id.itemRegister);
        AppSession.idleUntil(() -> login.isEnabled() && AppHost.shown(form).contains("Enter a login."));
        assertTrue(sm.getUserSet().getUserList().isEmpty());

        login.setText("zosia");
        shadowOf(form).clickMenuItem(R.id.itemRegister);
        AppSession.idleUntil(() -> !sm.getUserSet().getUserList().isEmpty());
        assertEquals("zosia", sm.getUserSet().getUserList().get(0).getBaseData().getLogin());
        assertTrue(AppHost.shown(form), AppHost.shown(form).contains("The process of setting up new account has been initiated."));
    }
}
