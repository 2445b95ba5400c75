package pl.torvavik.os.android.activities.sessionguardedpreference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;

import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.torvavik.base.android.adapters.headers.ExtendedHeaderWrapper;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

/**
 * The settings header screen opened after the boot, as the app opens it: its headers come from the
 * logged-out header list plus the restart and "more after login" headers, enabled as the settings
 * list them.
 * <p>
 * The app's singletons (BootThread, Settings, SessionManager, License) outlive a test in a shared
 * sandbox, and this test needs them as a new process has them: the class gets a sandbox of its
 * own through an instrumented package that does not exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.of.settings.header.test")
public class SettingsPreferenceActivityTest {

    /** The boot thread is stopped as the crash handler stops it, so it does not outlive the test. */
    @After
    public void stopBoot() {
        if (BootThread.isInitialized()) {
            BootThread.get().killSignalReceived(102);
        }
    }

    @Test
    public void headerScreenListsTheHeadersAndEnablesThoseTheSettingsEnable() throws Exception {
        boot();
        Settings settings = Settings.getInstance();

        // as the app sets them up: every header of the screen enabled
        assertEquals("appSettings+ accessibilitySettings+ activationSettings+ restart+ feel_empty+",
                headersShown());

        settings.setEnabledPreferenceHeaderList(new Integer[]{R.id.accessibilitySettings});
        // the restart header is always enabled
        assertEquals("appSettings- accessibilitySettings+ activationSettings- restart+ feel_empty-",
                headersShown());
    }

    private static String headersShown() {
        SettingsPreferenceActivity screen = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        ListAdapter adapter = screen.getListAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ExtendedHeaderWrapper header = (ExtendedHeaderWrapper) adapter.getItem(i);
            shown.add(screen.getResources().getResourceEntryName((int) header.getHeader().id)
                    + (header.isHeaderEnabled() ? "+" : "-"));
        }
        return String.join(" ", shown);
    }

    /** Runs the boot as the boot screen asks for it and waits for its result. */
    private static void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers a bind with a null name and binder unless told otherwise; a device
        // always names the bound service, so every bind here gets a plain binder under a name
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationsService.class), new Binder());
        BootThread boot = BootThread.get();
        // the site's host cannot be reached from a test: the reachability check is the one the
        // app skips in offline mode, which nothing else switches on
        Field offline = BootThread.class.getDeclaredField("_offline_mode_allowed");
        offline.setAccessible(true);
        offline.setBoolean(boot, true);
        boot.activityAskStatus(true);
        long end = System.currentTimeMillis() + 60000;
        while (boot.getErrorCode() == BootThread.ErrorResult.NOT_CHECKED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(BootThread.ErrorResult.OK, boot.getErrorCode());
    }
}
