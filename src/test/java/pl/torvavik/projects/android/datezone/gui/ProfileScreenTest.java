package pl.torvavik.projects.android.datezone.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ConversationStartRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

/** Members' profiles from the stand-in site and the actions of the profile's drawer. */
@RunWith(AppHost.Runner.class)
public class ProfileScreenTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * In darek's conversation with bartek, the drawer's "show profile" opens bartek's profile,
     * whose pages show what the site holds of him; "follow" from its drawer adds a follower,
     * counted once the profile is read again, and he is saved to darek's own following. Anna's profile, opened next, shows; "invite to
     * friends" accepts her waiting invitation at once, and her profile, read again, counts darek
     * among her friends. Celina's profile, not read while the site can't be reached, shows when
     * opened again.
     */
    @Test
    public void profilesShowTheirMembersAndTakeTheDrawersActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost(app);
        AppSession.logIn(AppSession.start(), "darek", "darek123");
        new ConversationStartRunnable(app, "503", false).run();
        host.start(shadowOf(app).getNextStartedActivity());
        Activity conversation = host.runUntil(a -> AppHost.shown(a).contains("Biegniesz w niedzielę?"), 10_000);
        AppHost.pick(conversation, R.id.itemShowProfile);
        Activity bartek = host.runUntil(a -> AppHost.shown(a).contains("Rowery, planszówki i gotowanie."), 10_000);
        assertTrue(AppHost.shown(bartek), AppHost.shown(bartek).contains("Miejscowość: Kraków") && AppHost.shown(bartek).contains("Kogo: kobiety"));
        AppHost.pick(bartek, R.id.itemAddToFollowing);
        host.runUntil(a -> AppHost.shown(a).contains("Dodano bartek do obserwowanych."), 10_000);
        AppHost.pick(bartek, R.id.itemUpdate);
        host.runUntil(a -> AppHost.shown(a).contains("Obserwujący: 2"), 10_000);
        assertTrue(AppHost.shown(bartek), AppHost.shown(bartek).contains("Obserwujący: 2"));
        AppHost.pick(bartek, R.id.itemAddToOwnFollowing);
        host.runUntil(a -> AppHost.shown(a).contains(app.getString(R.string.profile_saved)), 10_000);
        assertTrue(AppHost.shown(bartek), AppHost.shown(bartek).contains(app.getString(R.string.profile_saved)));

        new ShowProfileByName(app, "anna").run();
        Activity anna = host.runUntil(a -> AppHost.shown(a).contains("Lubię góry, jazz i dobrą kawę."), 10_000);
        assertTrue(AppHost.shown(anna), AppHost.shown(anna).contains("Znajomi: 2"));
        AppHost.pick(anna, R.id.itemSendInvitation);
        host.runUntil(a -> AppHost.shown(a).contains("Znajomi: 3"), 10_000);
        assertTrue(AppHost.shown(anna), AppHost.shown(anna).contains("przyjęto automatycznie") && AppHost.shown(anna).contains("Znajomi: 3"));

        standIn.server.stop();
        new ShowProfileByName(app, "celina").run();
        host.runUntil(a -> AppHost.shown(a).contains("Connection refused"), 10_000);
        standIn.before();
        new ShowProfileByName(app, "celina").run();
        Activity celina = host.runUntil(a -> AppHost.shown(a).contains("Żeglarstwo i fotografia."), 10_000);
        assertTrue(AppHost.shown(celina), AppHost.shown(celina).contains("Żeglarstwo i fotografia."));
    }
}
