package pl.torvavik.projects.android.datezone;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/** The client service has a release newer than the installed one: the boot offers the update. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootUpdateTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    @Test
    public void newerReleaseMakesTheBootOfferTheUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // this version ran here before, its licence timer still running
        AppHost.ranBefore(app, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        standIn.server.getClientService().addRelease(BuildConfig.VERSION_CODE + 1, "1.0.69");

        AppHost host = new AppHost(app);
        List<List<String>> notices = new ArrayList<>();
        host.bootPastNotices(host.launch(), notices, 60_000);

        String offer = app.getString(R.string.new_version_available_title);
        assertTrue(notices.toString(), notices.stream().anyMatch(notice -> notice.get(0).equals(offer)));
    }
}
