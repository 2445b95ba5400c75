package pl.torvavik.projects.android.datezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;

/**
 * A fresh install boots from the launcher, through the app's own checks against the stand-in
 * servers, to the login screen's account picker. (Native graphics: a sandbox of its own, as the
 * boot's singletons live for the process.)
 */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    @Test
    public void freshInstallBootsToTheAccountPicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost(app);
        List<List<String>> notices = new ArrayList<>();
        Activity first = host.bootToPicker(notices);

        assertEquals(LoginActivity.class, first.getClass());
        // a first start shows the disclaimers
        assertEquals(app.getString(R.string.disclaimersInfo_title), notices.get(0).get(0));
        List<String> picker = AppHost.visibleTexts(AppHost.showingDialogs().get(0).getWindow().getDecorView());
        assertEquals(app.getString(R.string.dialogGetUser_Title), picker.get(0));
        assertTrue(picker.toString(), picker.size() > 1);
    }
}
