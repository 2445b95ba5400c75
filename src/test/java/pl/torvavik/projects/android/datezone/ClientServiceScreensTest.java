/*
 * Drives the screens that call the client service against the server that the AppHost.StandIn rule
 * runs, and takes the expected values either from the server's data file (read through
 * StandInData) or from fixed numbers. Each test first starts a session through AppSession, then
 * opens a screen or settings page and presses its button or preference as a user would. The
 * answers arrive asynchronously, so each test waits with AppSession.idleUntil until the screen
 * shows the result before asserting. settingsPage opens one preference fragment by itself in its
 * host activity, and ecoinsAccountOfAnna prepares a picked account with virtual-currency
 * credentials for the last two tests.
 */
package pl.torvavik.projects.android.datezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.os.android.preferences.IntListPreference;
import pl.torvavik.os.android.preferences.activities.VirtualCurrencyAccountPreferenceActivity;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountPreferenceFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.os.android.activities.AppStatistics;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.fragments.NavMyVirtualCurrencyFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyRegisteredEventsFragment;
import pl.torvavik.projects.android.common.activities.errors.KnownIssuesMainViewActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.ActivationSettingsPreferenceFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.OtherSettingsPreferenceFragment;
import server.StandInData;

/**
 * The screens that ask the app's client service, each against the stand-in server with the state
 * of its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceScreensTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /** The known-issues screen lists the titles of the issues in the app's language. */
    @Test
    public void knownIssuesScreenListsTheIssuesInTheAppsLanguage() throws Exception {
        AppSession.start();
        // Issue titles are keyed by language in the data file, so with a language code of "en" the
        // key read below is "title.en".
        String lang = Settings.getInstance().getUserContentLangOrDefaultSupported();
        Activity screen = Robolectric.buildActivity(KnownIssuesMainViewActivity.class).setup().get();
        // The first title is used only as a readiness signal: once it is on screen the list has
        // loaded, and only then are all titles checked.
        String first = StandInData.read(Paths.get(StandInData.FILE)).sections("issue").get(0).get("title." + lang);
        AppSession.idleUntil(() -> AppHost.shown(screen).contains(first));
        // Every issue section must appear. The failure message is the whole shown text, so a
        // missing title can be compared with what the screen did list.
        for (StandInData.Section issue : StandInData.read(Paths.get(StandInData.FILE)).sections("issue")) {
            assertTrue(AppHost.shown(screen), AppHost.shown(screen).contains(issue.get("title." + lang)));
        }
    }

    /** The settings page of the fragment's class in the host screen, opened on its own as its header opens it. */
    private static <F extends PreferenceFragment> F settingsPage(Class<? extends PreferenceActivity> host, Class<F> page) {
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS makes the PreferenceActivity show
        // just the named fragment, skipping its header list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // setup() takes the activity through create, start and resume, so the fragment transaction
        // has been queued.
        Activity activity = Robolectric.buildActivity(host, intent).setup().get();
        // Idling the main looper runs the pending fragment work, so the fragment is attached
        // before it is fetched below.
        ShadowLooper.idleMainLooper();
        // Takes the first fragment in the manager. If the page shown is of another class, the cast
        // throws ClassCastException.
        return page.cast(activity.getFragmentManager().getFragments().get(0));
    }

    /** An unlock code in Settings → Activation is refused as a wrong code. */
    @Test
    public void unlockCodeIsRefused() throws Exception {
        AppSession.start();
        ActivationSettingsPreferenceFragment fragment = settingsPage(SettingsPreferenceActivity.class, ActivationSettingsPreferenceFragment.class);
        ((IntListPreference) fragment.findPreference(fragment.getString(R.string.lpActivationPacket_key))).setValue(310);
        ((android.preference.EditTextPreference) fragment.findPreference(fragment.getString(R.string.etActivationUnlockCode_key))).setText("482913");
        // The click is made by calling the preference's listener directly, with the same
        // preference a tap would pass.
        Preference activate = fragment.findPreference(fragment.getString(R.string.pBtnActivate_key));
        activate.getOnPreferenceClickListener().onPreferenceClick(activate);
        // Apart from this wait the test asserts nothing: it passes once the button's summary
        // equals the wrong-code message.
        AppSession.idleUntil(() -> "Podany kod jest niepoprawny.".equals(String.valueOf(activate.getSummary())));
    }

    /** Settings → Other → Promotion opens the viewer on the current promotion's picture, decoded from its file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void promotionOpensItsPicture() throws Exception {
        // Only this test logs in with a stored login and password before opening the page; the
        // others only start the session.
        AppSession.logIn(AppSession.start(), "anna", "anna123");
        OtherSettingsPreferenceFragment fragment = settingsPage(SettingsPreferenceActivity.class, OtherSettingsPreferenceFragment.class);
        Preference promo = fragment.findPreference(fragment.getString(R.string.check_promo_key));
        promo.getOnPreferenceClickListener().onPreferenceClick(promo);
        // peekNextStartedActivity looks at the started intent without taking it off the queue, so
        // openStarted can still build the viewer from it.
        AppSession.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ShowImageDrawableActivity viewer = AppSession.openStarted(ShowImageDrawableActivity.class);
        // The viewer's picture is the first child of its content view.
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // With native graphics on this test the bitmap is really decoded, so its size is the
        // picture file's size. A drawable that is not a BitmapDrawable fails the cast.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(480, shown.getWidth());
        assertEquals(320, shown.getHeight());
    }

    /** After a login has reported itself online, the statistics screen counts it. */
    @Test
    public void statisticsCountTheReportedStates() throws Exception {
        SessionManager2 sm = AppSession.start();
        // The login is set on the current user by hand, without logging in, so that the state
        // report carries it.
        sm.getCurrentUser().getBaseData().setUserLogin("anna");
        sm.getRemoteUserSession().sendUserState(sm.getCurrentUser(), 1);
        Activity screen = Robolectric.buildActivity(AppStatistics.class).setup().get();
        // The counters are cells of the statistics table found by tag; this one is the online
        // count.
        TextView online = screen.findViewById(R.id.tlStatistiics).findViewWithTag("online:");
        // Refresh is clicked only while its button is enabled, so a new fetch is asked for after
        // each one ends, until the online count reads 1.
        AppSession.idleUntil(() -> {
            if (screen.findViewById(R.id.btRefresh).isEnabled()) {
                screen.findViewById(R.id.btRefresh).performClick();
            }
            return online.getText().toString().equals("1");
        });
        // Read once the online count is 1; the single reported login must not also be counted as
        // offline.
        assertEquals("0", ((TextView) screen.findViewById(R.id.tlStatistiics).findViewWithTag("offline:")).getText().toString());
    }

    /** The registered-events tab lists the ecoins account's events of the last 7 days, and their sum. */
    @Test
    public void registeredEventsTabListsTheAccountsEvents() throws Exception {
        SessionManager2 sm = ecoinsAccountOfAnna();
        // Home, then the virtual-currency section, then its registered-events page, each opened
        // inside the previous one.
        NavMyVirtualCurrencyFragment section = AppSession.openSection(AppSession.openHome(sm), NavMyVirtualCurrencyFragment.class);
        View events = AppSession.openPage(section, VirtualCurrencyRegisteredEventsFragment.class);
        // The button starts the fetch; the table fills in later, after the answer.
        events.findViewById(R.id.btGetRegisteredEvents).performClick();
        View table = events.findViewById(R.id.tlVirtualCurrencyAccountGatheringEventsTable);
        // The expected sum is 10 + 25 + 40 = 75, the three events checked below, so seeing "75 DZ"
        // means the table has loaded.
        AppSession.idleUntil(() -> AppHost.visibleTexts(table).contains("75 DZ"));
        String rows = AppHost.visibleTexts(table).toString();
        assertTrue(rows, rows.contains("Ad click, 10") && rows.contains("Offer wall survey, 25") && rows.contains("App install, 40"));
        // The rewarded-video event must be absent from the rows, and the sum stays 75 without it.
        assertTrue(rows, !rows.contains("Rewarded video") && rows.contains("75 DZ"));
    }

    /** Anna's stored account picked, with her ecoins account as typed in the virtual-currency account settings. */
    private static SessionManager2 ecoinsAccountOfAnna() throws Exception {
        SessionManager2 sm = AppSession.start();
        // The picked account is written back through the user set before its virtual-currency
        // fields are set.
        AppSession.pickAccount(sm, "anna").update(sm.getUserSet());
        // The fields below are set on the current user's account object without any save call; the
        // requests that follow read them from there.
        Account account = sm.getCurrentUser().getVirtualCurrencyAccount();
        account.setUserName("anna");
        account.setPassword("ecoins-anna");
        account.setAccountDomain("service.example");
        account.setAccountDomainVersion("v2");
        return sm;
    }

    /** Settings → Virtual currency account: the balance row fetches the account's balance and level. */
    @Test
    public void accountPageFetchesTheBalanceAndLevel() throws Exception {
        SessionManager2 sm = ecoinsAccountOfAnna();
        VirtualCurrencyAccountPreferenceFragment page = settingsPage(VirtualCurrencyAccountPreferenceActivity.class, VirtualCurrencyAccountPreferenceFragment.class);
        Preference balance = page.findPreference(page.getString(R.string.virtualCurrencyAccountUserBalance_key));
        balance.getOnPreferenceClickListener().onPreferenceClick(balance);
        // The wait ends when the balance row is enabled again, which the test takes as the end of
        // its fetch.
        AppSession.idleUntil(balance::isEnabled);
        assertEquals("0", String.valueOf(balance.getSummary()));
        // The level is read from the account object, which the fetch has updated, not from the
        // screen.
        assertEquals(1, sm.getCurrentUser().getVirtualCurrencyAccount().getLevel());
    }
}
