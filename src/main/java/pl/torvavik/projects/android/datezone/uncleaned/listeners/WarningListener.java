package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Button listener of a boot warning dialog: it closes the dialog and reports the warning id as
 * seen (message 15) to the boot screen's handler, which resumes the boot once no warning is left.
 */
public class WarningListener implements DialogInterface.OnClickListener {

    /**
     * What the boot screen's handler takes as "warning dismissed", with the warning id in arg1.
     */
    public static final int WARNING_DISMISSED = 15;

    private int _warningId;
    private Handler _replyHandler;

    public void setWarningId(int warningId) {
        _warningId = warningId;
    }

    public int getWarningId() {
        return _warningId;
    }

    public void setReplyHandler(Handler replyHandler) {
        _replyHandler = replyHandler;
    }

    protected Handler getReplyHandler() {
        return _replyHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Handler replyHandler = _replyHandler;
        if (replyHandler != null) {
            replyHandler.sendMessage(Message.obtain(replyHandler, WARNING_DISMISSED, _warningId, 0));
        }
    }
}
