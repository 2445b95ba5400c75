package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.common.activities.VerifyMainViewActivity;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.profile.MyPhotosFragment;
import pl.torvavik.projects.android.datezone.gui.user.profile.NavMyProfileFragment;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

/** The items that screens look up in the menus they inflate show there and do their jobs. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMenusTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * "Content without login" on the account picker opens the code verification, whose send item
     * shows and sends the typed code and e-mail to the client service; its answer is shown.
     */
    @Test
    public void codeVerificationSendsCodeToClientService() throws Exception {
        AppSession.start();
        Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btContentWithoutLogin).performClick();
        VerifyMainViewActivity verify = AppSession.openStarted(VerifyMainViewActivity.class);
        Menu menu = shadowOf(verify).getOptionsMenu();
        assertTrue(menu.findItem(R.id.itemRegister).isVisible());
        ((EditText) verify.findViewById(R.id.etRegCode)).setText("CC_1234");
        ((EditText) verify.findViewById(R.id.etEmail)).setText("anna@mail.example");

        // the stand-in logs each request it gets to standard out
        ByteArrayOutputStream standInLog = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(standInLog, true));
        try {
            assertTrue(menu.performIdentifierAction(R.id.itemRegister, 0));
            AppSession.idleUntil(() -> verify.findViewById(R.id.liner_text) != null);
        } finally {
            System.setOut(out);
        }
        // the stand-in issued no code: it refuses the code, which is asked for again
        assertEquals(verify.getString(R.string.regCodeNeedText),
                ((TextView) verify.findViewById(R.id.liner_text)).getText().toString());
        assertTrue(standInLog.toString(), standInLog.toString().lines().anyMatch(request -> request.contains(
                "adz.client.example/validate.php") && request.contains("email=anna@mail.example") && request.contains("code=CC_1234")));
    }

    /** On my albums page the add item shows. */
    @Test
    public void myAlbumsShowAddItem() throws Exception {
        SessionManager2 sm = AppSession.start();
        AppSession.pickAccount(sm, "anna");
        DatezoneHomeActivity home = AppSession.openHome(sm);
        NavMyProfileFragment section = AppSession.openSection(home, NavMyProfileFragment.class);
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.itemAdd).isVisible());

        AppSession.openPage(section, MyPhotosFragment.class);
        AppSession.idleUntil(() -> shadowOf(home).getOptionsMenu().findItem(R.id.itemAdd).isVisible());
    }
}
