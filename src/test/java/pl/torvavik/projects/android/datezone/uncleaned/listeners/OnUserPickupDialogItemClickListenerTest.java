/*
 * Robolectric test of the account picker on the login screen. One account is stored in the
 * session's user set. LoginActivity then shows a picker dialog with one row, and a synthetic tap
 * on that row is checked to make the account current, start AuthOnWebActivity and finish the login
 * screen. The tap helper sends a down and an up at the row's centre and then advances the looper
 * past the double-tap timeout.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

@RunWith(RobolectricTestRunner.class)
public class OnUserPickupDialogItemClickListenerTest {


    /**
     * Sends a press and release at the centre of a row; the list, not the row, receives the events
     * so its own click handling decides which item was hit.
     */
    private static void tap(View list, View row) {
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // The list's screen position plus the row's offset within it; for example, a list at y=100
        // and a row at top 0 and 48 px high give y=124.
        float x = at[0] + row.getLeft() + row.getWidth() / 2f;
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        // Both events share the down time t; the up comes 20 ms later at the same point, so it
        // reads as a tap rather than a move.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // the tap counts once no second tap can follow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /**
     * Tapping a stored account on the login screen's picker makes it the current user and sends
     * it to the site login (web authorization), closing the picker's screen.
     */
    @Test
    public void pickedAccountGoesToLogin() throws Exception {
        SessionManager2 sm = AppSession.start();
        User2 anna = sm.getUserSet().createNew(sm.getPasswordStorage());
        anna.getBaseData().setUserLogin("anna");
        anna.getBaseData().setUserPassword("secret");
        // Saving the account into the user set is what gives the picker a row to show.
        anna.update(sm.getUserSet());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // setup() runs the activity's creation, which shows the picker; the latest dialog is that
        // picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        ListView list = picker.findViewById(R.id.lv_pickUser);
        // Exactly one row, for the one stored account.
        assertEquals(1, list.getChildCount());

        tap(list, list.getChildAt(0));

        // The tap made the picked account the session's current user.
        assertEquals("anna", sm.getCurrentUser().getBaseData().getLogin());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AuthOnWebActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes once it hands off to web authorization.
        assertTrue(login.isFinishing());
    }
}
