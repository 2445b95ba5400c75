/*
 * Opens the About dialog twice from the login screen's menu under Robolectric and checks that both
 * the first and the second dialog can be cancelled with back.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

@RunWith(RobolectricTestRunner.class)
public class WindowTypeTest {


    /** The About dialog from the menu can be closed with back every time, not only the first. */
    @Test
    public void aboutDialogStaysCancelable() throws Exception {
        AppSession.start();
        // setup drives the activity through create, start and resume, so its options menu exists
        // before an item is clicked.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.itemAbout);
        // Runs the work queued on the main looper, so a dialog shown from posted work exists
        // before getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        assertTrue(shadowOf(first).isCancelable());
        // The first dialog is dismissed before the second click, so the next check has to concern
        // a newly shown dialog.
        first.dismiss();

        shadowOf(activity).clickMenuItem(R.id.itemAbout);
        ShadowLooper.idleMainLooper();
        Dialog second = ShadowDialog.getLatestDialog();
        // Makes sure the second cancelable check is run on a new dialog and not on the first one
        // read again.
        assertNotSame(first, second);
        assertTrue(shadowOf(second).isCancelable());
    }
}
