/*
 * Checks that closing the app from a screen reaches both the registered lifecycle watchers and the
 * open screens. A watcher records each callback name in a list. Two screens are opened under the
 * app code, and onAppAttemptClose is called from the second one with the main looper idled. The
 * list and the screens' finishing state are then compared.
 */
package pl.torvavik.base.android.applications.specialized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.DatezoneApp;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.AppLifecycleListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SessionUserStateAppTest {

    /**
     * Screens get the app's own code, which is what the close finishes. The drawable extra keeps
     * them from finishing on their own during setup.
     */
    private static ShowImageDrawableActivity openScreen(Context context) {
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(context, ShowImageDrawableActivity.class)
                .putExtra("resID", R.drawable.search_draw_32);
        return Robolectric.buildActivity(ShowImageDrawableActivity.class, intent).setup().get();
    }

    /**
     * Closing the app from a screen (the close choice of the session dialogs) tells the app's
     * watchers and finishes every screen opened with the app's code.
     */
    @Test
    public void appCloseNotifiesWatchersAndFinishesTheScreens() {
        DatezoneApp app = (DatezoneApp) RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<>();
        // Each callback appends its name, so the final list shows which callbacks fired and how
        // often.
        assertTrue(app.registerWatcher(new AppLifecycleListener() {
            @Override
            public void onAppClosed(Context context) {
                seen.add("closed");
            }

            @Override
            public void onAppStarted(Context context) {
                seen.add("started");
            }

            @Override
            public void onAppReStarted(Context context) {
                seen.add("restarted");
            }
        }, false));
        ShowImageDrawableActivity first = openScreen(app);
        ShowImageDrawableActivity second = openScreen(app);

        // The flag is read before the close so the finally block can put back exactly this value.
        boolean restartAllowed = SessionManager.SessionGuard.isAllowingRestart();
        try {
            // The close is started from the second screen, yet both screens are expected to
            // finish, including the caller.
            app.onAppAttemptClose(second);
            ShadowLooper.idleMainLooper();
        } finally {
            // the close turns restarts off for the process; later tests get it back
            SessionManager.SessionGuard.setAllowRestart(restartAllowed);
        }

        // Exactly one entry: onAppClosed ran once, and neither the start nor the restart callback
        // ran.
        assertEquals("[closed]", seen.toString());
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
