package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Button listener of a boot error dialog. It closes the dialog and reports the error id as
 * dismissed (message 21) to the boot screen's handler, which then rechecks and finishes the boot
 * screen; with no handler the activity is finished here.
 */
public class DismissErrorListener extends ExtendedOnClickListener {

    /**
     * What the boot screen's handler takes as "error dismissed", with the error id in arg1.
     */
    public static final int ERROR_DISMISSED = 21;

    private int _errorId;
    private Handler _replyHandler;

    public DismissErrorListener() {
        super();
    }

    public void setActivity(Context context) {
        setContext(context);
    }

    public void setErrorId(int errorId) {
        _errorId = errorId;
    }

    public int getErrorId() {
        return _errorId;
    }

    public void setReplyHandler(Handler replyHandler) {
        _replyHandler = replyHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Handler replyHandler = _replyHandler;
        if (replyHandler != null) {
            replyHandler.sendMessage(Message.obtain(replyHandler, ERROR_DISMISSED, _errorId, 0));
        } else {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
