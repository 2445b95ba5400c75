package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * Button listener of the missing-permissions boot warnings. Besides dismissing the warning it
 * asks the boot screen's handler to request the permissions: the normal ones (message 18) for
 * warning 300, the dangerous ones (message 20) for warning 301.
 */
public class PermissionListener extends WarningListener {

    public static final int MISSING_NORMAL = 300;
    public static final int MISSING_DANGEROUS = 301;

    private static final int ASK_NORMAL_PERMISSIONS = 18;
    private static final int ASK_DANGEROUS_PERMISSIONS = 20;

    private final int _code;

    public PermissionListener(int code) {
        _code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        Handler replyHandler = getReplyHandler();
        if (replyHandler != null) {
            replyHandler.sendEmptyMessage(_code == MISSING_DANGEROUS ? ASK_DANGEROUS_PERMISSIONS
                    : ASK_NORMAL_PERMISSIONS);
        }
    }
}
