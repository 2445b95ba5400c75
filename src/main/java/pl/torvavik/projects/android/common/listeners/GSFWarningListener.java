/*
 * Appends the status text from GsfStatus for the dialog's context to a warning dialog's current
 * message, with two CRLF breaks between them.
 */
package pl.torvavik.projects.android.common.listeners;

import android.content.DialogInterface;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.os.android.google.GsfStatus;

public class GSFWarningListener extends WarningAdjustListener {
    @Override
    public void adjust(DialogInterface d) {
        ExtendedDialog dialog = (ExtendedDialog.get(d));
        if (dialog != null) {
            CharSequence msg = dialog.getMessage();
            String gsfString = GsfStatus.getGSFStatusString(dialog.getContext());
            // Each call appends again, so adjusting the same dialog twice repeats the status
            // block.
            dialog.setMessage(msg + ByteSymbols.CRLF + ByteSymbols.CRLF + gsfString);
        }
    }
}
