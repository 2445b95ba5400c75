/*
 * Robolectric tests of the settings screens. Each test starts a fresh session through AppSession,
 * then opens a screen, either by tapping a row of the header list or by launching a preference
 * activity straight at one fragment. It then checks what the screen changes: the theme Settings
 * returns, the notification service's stop and rebind, the avatar page started, the activation
 * summaries, or an instrumentation start recorded by two shadows. The shadows replace the package
 * manager's instrumentation query and the activity manager, so the restart request can be observed
 * without a real system.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Fragment;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.content.ServiceConnection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.sessionguardedpreference.AppearancePreferenceActivity;
import pl.torvavik.os.android.activities.sessionguardedpreference.AvatarPreferenceActivity;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.BlackTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.DefaultTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.GreenTheme;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {


    /** Opens one settings fragment in its preference activity, as the headers do. */
    private static <F extends Fragment> F open(Class<? extends Activity> host, Class<F> fragment) {
        // EXTRA_SHOW_FRAGMENT names the fragment to show and EXTRA_NO_HEADERS skips the header
        // list, as a header tap does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        return shown(Robolectric.buildActivity(host, intent).setup().get(), fragment);
    }

    private static <F extends Fragment> F shown(Activity activity, Class<F> fragment) {
        // Lets the fragment transaction posted during setup commit before the fragments are
        // searched.
        ShadowLooper.idleMainLooper();
        // Returns the first fragment of the requested type; the test fails if none is attached.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return fragment.cast(f);
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " not shown");
    }

    /** The logged-out header list, with the row that shows the title tapped. */
    private static SettingsPreferenceActivity tapHeader(int title) throws Exception {
        // The header activity needs Settings and the session manager, so they are started before
        // it is built.
        AppSession.start();
        SettingsPreferenceActivity headers = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = headers.getListView();
        // Only rows already laid out as children are searched, so the title must be among the
        // visible headers.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on the title's resolved string among the row's visible texts.
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(headers.getString(title))) {
                // The click goes to child index i, which matches the adapter position only while
                // the list is scrolled to the top, as it is right after setup.
                shadowOf(list).performItemClick(i);
                return headers;
            }
        }
        throw new AssertionError(headers.getString(title) + " not listed");
    }

    /** Tapping "Activation" on the header list opens the activation page. */
    @Test
    public void activationHeaderOpensActivationPage() throws Exception {
        // The tap must leave the activation fragment attached to the same activity.
        shown(tapHeader(R.string.pref_header_activation_settings_title), ActivationSettingsPreferenceFragment.class);
    }

    /** The system's package manager, listing the instrumentation that the manifest declares. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ShadowDeclaredInstrumentation extends ShadowApplicationPackageManager {
        /**
         * Answers the instrumentation query with the instrumentation that the package info for the
         * target package declares.
         */
        @Implementation
        protected List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
            try {
                return Arrays.asList(RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageInfo(targetPackage, PackageManager.GET_INSTRUMENTATION).instrumentation);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package yields an empty list.
                return new ArrayList<>();
            }
        }
    }

    /** The system's activity manager, keeping the arguments of each instrumentation start asked of it. */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class ShadowInstrumentationStarts {
        /**
         * Static, so the test can read what the shadow recorded; each startInstrumentation call
         * adds its full argument array.
         */
        static final List<Object[]> starts = new ArrayList<>();

        @Implementation
        protected static IActivityManager getDefault() {
            // A null proxy whose methods return default values; every call other than
            // startInstrumentation is forwarded to it.
            IActivityManager none = ReflectionHelpers.createNullProxy(IActivityManager.class);
            // startInstrumentation returns a boolean, so list.add's true serves as its result
            // while the arguments are recorded.
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) ->
                            "startInstrumentation".equals(method.getName()) ? starts.add(args) : method.invoke(none, args));
        }
    }

    /** Tapping "Restart app" has the system start the app's own instrumentation with its launch key. */
    @Test
    @Config(shadows = {ShadowDeclaredInstrumentation.class, ShadowInstrumentationStarts.class})
    public void restartHeaderRestartsAppThroughItsInstrumentation() throws Exception {
        tapHeader(R.string.pref_restart_app_title);
        // Exactly one instrumentation start was requested for the tap.
        assertEquals(1, ShadowInstrumentationStarts.starts.size());
        Object[] start = ShadowInstrumentationStarts.starts.get(0);
        // Argument 0 of startInstrumentation is the component to start and argument 3 its
        // arguments Bundle.
        assertEquals(BaseAppInstrumentation.class.getName(), ((ComponentName) start[0]).getClassName());
        assertTrue(((Bundle) start[3]).getBoolean(BaseAppInstrumentation.LAUNCH_KEY));
    }

    /** Picking a theme on the appearance screen changes the theme Settings hands out. */
    @Test
    public void themePreferenceChangesSettingsTheme() throws Exception {
        AppSession.start();
        Settings settings = Settings.getInstance();
        // A fresh start hands out the default theme.
        assertTrue(settings.getTheme() instanceof DefaultTheme);

        AppearanceSettingsFragment fragment = open(AppearancePreferenceActivity.class, AppearanceSettingsFragment.class);
        ListPreference theme = (ListPreference) fragment.findPreference(fragment.getString(R.string.slTheme_key));
        // Setting the preference's value is enough; Settings is checked straight after, with no
        // looper idle in between.
        theme.setValue("1");
        assertTrue(settings.getTheme() instanceof BlackTheme);
        assertEquals("1", settings.getAppTheme());

        // Traced: "1" gives BlackTheme and "3" gives GreenTheme, and getAppTheme returns the
        // stored value as a string.
        theme.setValue("3");
        assertTrue(settings.getTheme() instanceof GreenTheme);
        assertEquals("3", settings.getAppTheme());
    }

    /** The notification switch stops the notification service and binds it again. */
    @Test
    public void notificationSwitchStopsAndBindsService() throws Exception {
        SessionManager2 sm = AppSession.start();
        // Marks the current user logged in before the notification fragment opens.
        sm.getCurrentUser().getSession().setLoggedIn(true);
        Application app = RuntimeEnvironment.getApplication();
        Settings settings = Settings.getInstance();

        NotificationSettingsPreferenceFragment fragment = open(SettingsPreferenceActivity.class, NotificationSettingsPreferenceFragment.class);
        SwitchPreference service = (SwitchPreference) fragment.findPreference(fragment.getString(R.string.cbNotificationServiceEnabled_key));
        // The switch starts checked.
        assertTrue(service.isChecked());

        service.setChecked(false);
        // Unchecking stops NotificationsService and clears the working flag in Settings.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(NotificationsService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(settings.getNotificationServiceWorkingFlag());

        ServiceConnection connection = (ServiceConnection) sm.getSessionManagerServicesConnection();
        // Bindings are counted before the toggle because the connection may already be bound from
        // the session's start; the check below is relative to this count.
        int bound = Collections.frequency(shadowOf(app).getBoundServiceConnections(), connection);
        service.setChecked(true);
        assertTrue(settings.getNotificationServiceWorkingFlag());
        // Checking it again binds the session manager's connection exactly once more.
        assertEquals(bound + 1, Collections.frequency(shadowOf(app).getBoundServiceConnections(), connection));
    }

    /** The user settings' avatar row opens the avatar settings page. */
    @Test
    public void avatarRowOpensAvatarSettings() throws Exception {
        SessionManager2 sm = AppSession.start();
        sm.getCurrentUser().getSession().setLoggedIn(true);
        Application app = RuntimeEnvironment.getApplication();
        AppUserSettingsPrefFragment fragment = open(SettingsPreferenceActivity.class, AppUserSettingsPrefFragment.class);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        Preference avatar = fragment.findPreference(fragment.getString(R.string.prefShowMyAvatar_key));
        // Clears earlier starts so the next started activity is the one the avatar row causes.
        shadowOf(app).clearNextStartedActivities();
        // Looks up the avatar preference's position in the root adapter and clicks that position;
        // the parent and view arguments are null here.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == avatar) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AvatarPreferenceActivity.class.getName(), started.getComponent().getClassName());
        // The avatar page opens through AvatarPreferenceActivity, with the fragment to show passed
        // in EXTRA_SHOW_FRAGMENT.
        assertEquals(AvatarSettingsPreferenceFragment.class.getName(), started.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }

    /** The activation screen marks as active the packets the user holds, and only while valid. */
    @Test
    public void activationScreenListsHeldPackets() throws Exception {
        SessionManager2 sm = AppSession.start();
        // Packet times are in seconds, so the current time is divided down from milliseconds.
        long nowSec = System.currentTimeMillis() / 1000;
        Map<Integer, Validatable> held = new HashMap<>();
        // Packets 310 and 340 are bought now for 31 days, so they are still valid.
        held.put(310, new Packet(310, 31, null, 0, null, nowSec));
        held.put(340, new Packet(340, 31, null, 0, null, nowSec));
        // bought 60 days ago for 31 days: expired
        held.put(320, new Packet(320, 31, null, 0, null, nowSec - 60L * 24 * 3600));
        // The held packets are added to the current user's activation before the fragment opens.
        sm.getCurrentUser().getActivation().addActivationMap(held);

        ActivationSettingsPreferenceFragment fragment = open(SettingsPreferenceActivity.class, ActivationSettingsPreferenceFragment.class);
        // Traced: with 310 and 340 valid and 320 expired, mail access and saved content read as
        // activated, while saved search and adverts read as not activated.
        assertEquals(fragment.getString(R.string.mailAccess_activated_summary),
                fragment.findPreference(fragment.getString(R.string.mailAccess_key)).getSummary());
        assertEquals(fragment.getString(R.string.saveContentPreference_activated_summary),
                fragment.findPreference(fragment.getString(R.string.saveContentPreference_key)).getSummary());
        assertEquals(fragment.getString(R.string.saveSearchAccess_not_activated_summary),
                fragment.findPreference(fragment.getString(R.string.saveSearchAccess_key)).getSummary());
        assertEquals(fragment.getString(R.string.advertsPreference_not_activated_summary),
                fragment.findPreference(fragment.getString(R.string.advertsPreference_key)).getSummary());
    }
}
