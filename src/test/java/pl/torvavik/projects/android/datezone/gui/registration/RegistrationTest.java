package pl.torvavik.projects.android.datezone.gui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        RegistrationActivityMainView form = Robolectric.buildActivity(RegistrationActivityMainView.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        pick(form, form.getCountryPicker(), "Poland");
        AppSession.idleUntil(() -> form.getRegionPicker().isShown());
        pick(form, form.getRegionPicker(), "pomorskie");
        AppSession.idleUntil(() -> form.getPlacesPicker().isShown());
        pick(form, form.getPlacesPicker(), "Gdańsk");
        EditText login = (EditText) form.findViewById(R.id.etLogin);
        ((EditText) form.findViewById(R.id.etPassword)).setText("zosia123");
        ((EditText) form.findViewById(R.id.etEmail)).setText("zosia@mail.example");

        shadowOf(form).clickMenuItem(R.id.itemRegister);
        AppSession.idleUntil(() -> login.isEnabled() && shown(form).contains("Enter a login."));
        assertTrue(sm.getUserSet().getUserList().isEmpty());

        login.setText("zosia");
        shadowOf(form).clickMenuItem(R.id.itemRegister);
        AppSession.idleUntil(() -> !sm.getUserSet().getUserList().isEmpty());
        assertEquals("zosia", sm.getUserSet().getUserList().get(0).getBaseData().getLogin());
        assertTrue(shown(form), shown(form).contains("The process of setting up new account has been initiated."));
    }

    /** The user's choice on a picker: its value set, the form told of the change. */
    private static void pick(RegistrationActivityMainView form, NumberPicker picker, String shown) {
        int old = picker.getValue();
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(shown));
        form.onValueChange(picker, old, picker.getValue());
    }

    private static String shown(RegistrationActivityMainView form) {
        return AppHost.visibleTexts(form.getWindow().getDecorView()).toString();
    }
}
