package pl.torvavik.os.android.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.dao.License;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

/**
 * The boot checks run by the BootThread the app starts, asked for as the boot screen asks (status
 * request, enforced re-check).
 * <p>
 * The app's singletons (BootThread, Settings, SessionManager, License) outlive a test in a shared
 * sandbox, and this test needs them as a new process has them: the class gets a sandbox of its
 * own through an instrumented package that does not exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.of.boot.thread.test")
public class BootThreadTest {

    /** The site's and client service's names resolve here (the test JVM's hosts file). */
    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /** The boot thread is stopped as the crash handler stops it, so it does not outlive the test. */
    @After
    public void stopBoot() {
        if (BootThread.isInitialized()) {
            BootThread.get().killSignalReceived(102);
        }
    }

    @Test
    public void bootPassesTheActivationStepOnAFreshInstallAndStopsOnceTheLicenceHasRunOut() throws Exception {
        BootThread boot = BootThread.get();

        boot.activityAskStatus(true);
        assertEquals(BootThread.ErrorResult.OK, awaitResult(boot));
        License licence = License.getLicense(Settings.getInstance());
        assertTrue(licence.isValid());

        // the screen asks for a re-check once this pass has ended, which it has when its warnings
        // (a fresh install always has one) are out
        Field warningsOut = BootThread.class.getDeclaredField("_warning_list_generated");
        warningsOut.setAccessible(true);
        long passEnd = System.currentTimeMillis() + 30000;
        while (!warningsOut.getBoolean(boot) && System.currentTimeMillis() < passEnd) {
            Thread.sleep(20);
        }
        assertTrue(boot.getWarningList().contains(BootThread.WarningCode.FIRST_START));

        // a licence timer of one second, left to run out
        licence.setTimeout(0, 0, 0, 1);
        long end = System.currentTimeMillis() + 5000;
        while (licence.isValid() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(licence.isValid());

        boot.enforceCheckErrors();
        assertEquals(BootThread.ErrorResult.NOT_CHECKED, awaitCode(boot, BootThread.ErrorResult.NOT_CHECKED));
        boot.activityAskStatus(true);
        assertEquals(BootThread.ErrorResult.ACTIVATION_INVALID, awaitResult(boot));
    }

    private static int awaitResult(BootThread boot) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (boot.getErrorCode() == BootThread.ErrorResult.NOT_CHECKED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return boot.getErrorCode();
    }

    private static int awaitCode(BootThread boot, int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (boot.getErrorCode() != code && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return boot.getErrorCode();
    }
}
