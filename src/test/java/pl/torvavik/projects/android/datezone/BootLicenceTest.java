package pl.torvavik.projects.android.datezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * An installed app whose licence timer has run out: the boot stops at the activation check with
 * the expired-licence dialog and opens no login. (Its own sandbox, as the boot's and the
 * licence's singletons live for the process: the stand-in's package is instrumented here only
 * to make this sandbox differ from BootTest's.)
 */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "server")
public class BootLicenceTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    @Test
    public void expiredLicenceStopsTheBootAtActivation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an earlier run of this version left its key pair and a licence timer that ran out
        AppHost.ranBefore(app, System.currentTimeMillis() - 60_000);

        AppHost host = new AppHost(app);
        Activity boot = host.launch();
        Activity front = host.runUntil(a -> !AppHost.showingDialogs().isEmpty(), 60_000);

        assertSame(boot, front);
        List<String> dialog = AppHost.visibleTexts(AppHost.showingDialogs().get(0).getWindow().getDecorView());
        assertEquals(app.getString(R.string.bootError_title), dialog.get(0));
        assertEquals(app.getString(R.string.licenseExpired_text), dialog.get(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
