/*
 * Checks that screens opened under a registration code are finished by a close-all for that code.
 * A helper builds each screen from an auto-finish intent carrying the code. The test then calls
 * closeAllSublimeActivities on one screen, idles the main looper and reads isFinishing on every
 * screen.
 */
package pl.torvavik.base.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;

@RunWith(RobolectricTestRunner.class)
public class RegistrableActivityTest {

    /**
     * The "resID" extra gives the viewer something to show. Without it the viewer finishes at
     * once, as ShowImageDrawableActivityTest shows, and every finishing check here would pass or
     * fail for the wrong reason.
     */
    private static ShowImageDrawableActivity open(int code) {
        Intent intent = UtilsIntent.getAutoFinishIntent(RuntimeEnvironment.getApplication(),
                ShowImageDrawableActivity.class, code).putExtra("resID", R.drawable.search_draw_32);
        return Robolectric.buildActivity(ShowImageDrawableActivity.class, intent).setup().get();
    }

    /**
     * Screens opened with the app's code register their finish receiver; closing all of that code
     * (as the app does on logout and close) finishes them, the caller only when asked, and leaves
     * screens of another code open.
     */
    @Test
    public void closeAllFinishesTheScreensRegisteredWithTheCode() {
        int appCode = 1112223333;
        ShowImageDrawableActivity caller = open(appCode);
        ShowImageDrawableActivity other = open(appCode);
        ShowImageDrawableActivity foreign = open(42);
        // The code passed in the intent is the one the screen reports as registered.
        assertEquals(appCode, caller.getActivityRegisteredCode());

        caller.closeAllSublimeActivities(false, appCode);
        // The close is not applied inside the call, so queued main-looper work must run before
        // isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
        assertFalse(caller.isFinishing());
        assertFalse(foreign.isFinishing());

        // A new screen is opened here so that the true case is checked on a screen still open
        // under the app code.
        ShowImageDrawableActivity last = open(appCode);
        last.closeAllSublimeActivities(true, appCode);
        ShadowLooper.idleMainLooper();
        assertTrue(last.isFinishing());
        assertFalse(foreign.isFinishing());
    }
}
