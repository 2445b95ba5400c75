/*
 * Checks two ExtendedDialog behaviours. The first is the prompt form: its title, message, two
 * buttons and the rule that the input listener decides whether confirm closes the dialog. The
 * second is that a dialog shown over an app screen is dismissed when that screen pauses. Each step
 * idles the main looper so that show, click and dismiss take effect before the assertions.
 */
package pl.torvavik.base.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.BaseInputListener;

@RunWith(RobolectricTestRunner.class)
public class ExtendedDialogTest {

    /**
     * The save-search prompt: a themed dialog with title, message, a confirm and a cancel button
     * and an input; an empty input keeps it open, a name is handed over and closes it.
     */
    @Test
    public void promptDialogReturnsTheInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> gathered = new ArrayList<>();

        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(activity, "Save search", "Name it");
        // Every confirm passes the current input here. Returning false when the input is empty is
        // what keeps the dialog showing after the first click.
        dialog.addPromptView(new BaseInputListener() {
            @Override
            public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
                gathered.add(input.toString());
                return input.length() > 0;
            }
        }, "Save", "Cancel");
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());

        // The title is read from the dialog's window by R.id.tvTitle, as no getter for it is used.
        View root = dialog.getWindow().getDecorView();
        assertEquals("Save search", ((TextView) root.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Name it", dialog.getMessage().toString());
        ThinButton confirm = dialog.getButton(ExtendedDialog.BUTTON_CONFIRM);
        ThinButton cancel = dialog.getButton(ExtendedDialog.BUTTON_CANCEL);
        assertEquals("Save", confirm.getText().toString());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals("Cancel", cancel.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // The input has not been set yet, so the listener receives an empty string and rejects it.
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("empty input must keep the prompt open", dialog.isShowing());

        dialog.getPromptInputView().setText("weekend");
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        // The list holds "" from the rejected click, then "weekend". This proves the listener was
        // called on both clicks, not only on the accepted one.
        assertEquals("[, weekend]", gathered.toString());
        assertFalse(dialog.isShowing());
    }

    /** A dialog over one of the app's screens goes away when the screen is paused. */
    @Test
    public void dialogIsDismissedWhenItsScreenPauses() {
        // The host screen is opened with the app code and a drawable, so it stays open after
        // setup.
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(RuntimeEnvironment.getApplication(),
                ShowImageDrawableActivity.class).putExtra("resID", R.drawable.search_draw_32);
        ActivityController<ShowImageDrawableActivity> screen =
                Robolectric.buildActivity(ShowImageDrawableActivity.class, intent).setup();
        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(screen.get(), "Rules", "Read them");
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());

        // Only pause is driven, not stop or destroy, so the dismissal is tied to the pause step
        // itself.
        screen.pause();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
