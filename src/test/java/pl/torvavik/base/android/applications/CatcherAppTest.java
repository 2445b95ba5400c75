/*
 * Relies on Robolectric creating the manifest's app before the test. It checks that the app object
 * itself became the default uncaught exception handler and that the boot thread ran its
 * initialization.
 */
package pl.torvavik.base.android.applications;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.projects.android.datezone.DatezoneApp;

@RunWith(RobolectricTestRunner.class)
public class CatcherAppTest {

    /** Creating the manifest's app goes down the chain to CatcherApp: it catches crashes and boots. */
    @Test
    public void appCreationInstallsTheCatcherAndStartsTheBoot() {
        DatezoneApp app = (DatezoneApp) RuntimeEnvironment.getApplication();
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(BootThread.isInitialized());
    }
}
