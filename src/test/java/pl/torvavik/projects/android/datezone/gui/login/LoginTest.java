package pl.torvavik.projects.android.datezone.gui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.notifications.NavNotificationsFragment;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * From the start's account picker, a member of the stand-in site logs in and uses home: the
 * dashboard, the status, the drawer and the notifications (a sandbox of its own, as the boot's
 * singletons live for the process).
 */
@RunWith(AppHost.Runner.class)
public class LoginTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * "Add account": a wrong password shows the site's message and gives the form back; the right
     * one, with the member's e-mail, opens home as the member, whose dashboard shows the member's rows from the site and announces the new
     * messages the sync found; a saved status comes back from the site; the toolbar button opens
     * the drawer, whose notifications entry lists the member's notifications.
     */
    @Test
    public void memberLogsInFromThePickerAndUsesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost(app);
        // the user has the app tell about its actions (settings, notifications)
        app.getSharedPreferences("notificationSettings", 0).edit().putBoolean("spAppPrefsActionsInfo_key", true).commit();
        host.bootToPicker(new ArrayList<>());
        AppHost.showingDialogs().get(0).findViewById(R.id.btAddAccount).performClick();
        Activity form = host.runUntil(a -> a instanceof AuthOnWebActivity, 10_000);
        ((EditText) form.findViewById(R.id.etLogin)).setText("anna");
        ((EditText) form.findViewById(R.id.etPassword)).setText("anna321");
        form.findViewById(R.id.btLogin).performClick();
        host.runUntil(a -> form.findViewById(R.id.btLogin).isEnabled(), 20_000);
        assertEquals("Nieprawidłowy login lub hasło.", ShadowToast.getTextOfLatestToast());

        // by e-mail: the account takes the member's login from the site
        ((EditText) form.findViewById(R.id.etLogin)).setText("anna@mail.example");
        ((EditText) form.findViewById(R.id.etPassword)).setText("anna123");
        form.findViewById(R.id.btLogin).performClick();
        Activity home = host.runUntil(a -> a instanceof DatezoneHomeActivity, 30_000);
        assertEquals("anna", SessionManager.getInstance().getCurrentUser().getBaseData().getLogin());
        // the first start's hint is read and let go
        home.findViewById(R.id.liner_action).performClick();
        String newMessages = app.getResources().getQuantityString(R.plurals.numberOfNotifications, 3, 3);
        host.runUntil(a -> AppHost.shown(a).contains(newMessages), 20_000);
        // the panel's rows: unread mail, notifications, friends (invitations), …, place
        assertTrue(AppHost.shown(home), AppHost.shown(home).contains("Poczta, 2, Powiadomienia, 2, Znajomi, 2 (zaproszenia: 0)"));
        assertTrue(AppHost.shown(home), AppHost.shown(home).contains("Miejscowość, Warszawa"));
        // the rows nobody colours read on the theme's background
        TextView mail = AppHost.views(home.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> "Poczta".equals(v.getText().toString())).findFirst().get();
        double contrast = ColorUtils.calculateContrast(mail.getCurrentTextColor(), app.getResources().getColor(R.color.pal1_def3_color2));
        assertTrue("contrast " + contrast, contrast >= 4.5);

        AutoCompleteTextView status = (AutoCompleteTextView) home.findViewById(R.id.status_autocomplete);
        status.requestFocus();
        status.setText("Dziś wieczorem kino");
        status.clearFocus();
        User2 anna = SessionManager.getInstance().getCurrentUser();
        host.runUntil(a -> "Dziś wieczorem kino".equals(anna.getProfile().getStatus()), 20_000);
        assertTrue(AppHost.shown(home), AppHost.shown(home).contains("Zmiany zostały zapisane."));

        ViewGroup toolbar = ((ToolbarActionBar) home.getActionBar()).getToolBarWrapper();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawerLayout = ((DatezoneHomeActivity) home).getMainView().getMainDrawerLayout();
        AbsListView drawer = ((DatezoneHomeActivity) home).getMainView().getMainDrawerListView();
        // the drawer slides open as frames are drawn
        for (int frame = 0; frame < 100 && !drawerLayout.isDrawerOpen(drawer); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        AppHost.pick(home, NavNotificationsFragment.class);
        host.runUntil(a -> AppHost.shown(a).contains("celina dodała Cię do obserwowanych"), 20_000);
        assertTrue(AppHost.shown(home), AppHost.shown(home).contains("celina dodała Cię do obserwowanych"));
    }
}
