/*
 * Dialog button listener that only dismisses its dialog, whichever button was pressed; a null
 * dialog is ignored.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.DialogInterface;

/**
 * Closes the dialog on its button.
 */
public class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
