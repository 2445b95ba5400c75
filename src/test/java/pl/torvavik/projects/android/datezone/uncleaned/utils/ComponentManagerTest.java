/*
 * Checks under Robolectric that starting the app session switches the NotificationsService
 * component on in the package manager and that ComponentManager.stop switches it off again,
 * reading the state straight from the package manager each time.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

@RunWith(RobolectricTestRunner.class)
public class ComponentManagerTest {


    /** The session start enables the notification service component, the shutdown disables it. */
    @Test
    public void sessionStartEnablesAndStopDisablesNotificationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The component is keyed by the app's package plus the service class, the same key the
        // package manager stores the enabled state under.
        ComponentName service = new ComponentName(app, NotificationsService.class);

        // No looper idle follows start, so the test expects the component to be enabled by the
        // time start returns.
        AppSession.start();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(service));

        ComponentManager.stop(app);
        // Runs whatever is queued on the main looper, so work that stop leaves there has finished
        // before the state is read.
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(service));
    }
}
