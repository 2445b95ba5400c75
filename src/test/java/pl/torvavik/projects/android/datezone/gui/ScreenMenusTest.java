package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.activities.VerifyMainViewActivity;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.profile.MyPhotosFragment;
import pl.torvavik.projects.android.datezone.gui.user.profile.NavMyProfileFragment;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/** The items that screens look up in the menus they inflate show there and do their jobs. */
public class ScreenMenusTest extends ScreensSite {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * "Content without login" on the account picker opens the code verification, whose send item
     * shows and sends the typed code and e-mail to the client service; its answer is shown.
     */
    @Test
    public void codeVerificationSendsCodeToClientService() throws Exception {
        // the stand-in logs each request it gets
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(requests, true));
        try {
            startSessionManager();
            Robolectric.buildActivity(LoginActivity.class).setup();
            Dialog picker = ShadowDialog.getLatestDialog();
            picker.findViewById(R.id.btContentWithoutLogin).performClick();
            VerifyMainViewActivity verify = openStarted(VerifyMainViewActivity.class);
            Menu menu = shadowOf(verify).getOptionsMenu();
            assertTrue(menu.findItem(R.id.itemRegister).isVisible());

            ((EditText) verify.findViewById(R.id.etRegCode)).setText("CC_1234");
            ((EditText) verify.findViewById(R.id.etEmail)).setText("anna@mail.example");
            assertTrue(menu.performIdentifierAction(R.id.itemRegister, 0));

            idleUntil(() -> verify.findViewById(R.id.liner_text) != null);
            // the stand-in issued no code: it refuses the code, which is asked for again
            assertEquals(verify.getString(R.string.regCodeNeedText),
                    ((TextView) verify.findViewById(R.id.liner_text)).getText().toString());
        } finally {
            System.setOut(out);
        }
        String validate = requests.toString().lines().filter(l -> l.contains("adz.client.example/validate.php"))
                .findFirst().orElse("");
        assertTrue(requests.toString(), validate.contains("email=anna@mail.example") && validate.contains("code=CC_1234"));
    }

    /** On my albums page the add item shows. */
    @Test
    public void myAlbumsShowAddItem() throws Exception {
        userWithSession("anna");
        ((SessionManager) sm).startHomeActivity();
        DatezoneHomeActivity home = openStarted(DatezoneHomeActivity.class);
        AbsListView drawer = home.getMainView().getMainDrawerListView();
        int position = drawerPosition(drawer, NavMyProfileFragment.class);
        drawer.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        NavMyProfileFragment section = (NavMyProfileFragment)
                ((NavigationMenuItem) drawer.getAdapter().getItem(position)).getNavigationFragment();
        Menu menu = shadowOf(home).getOptionsMenu();
        assertFalse(menu.findItem(R.id.itemAdd).isVisible());

        for (int tab = 0; tab < section.returnFragmentsVector().size(); tab++) {
            if (section.returnFragmentsVector().get(tab) instanceof MyPhotosFragment) {
                section.getPager().setCurrentItem(tab, false);
            }
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.itemAdd).isVisible());
    }
}
