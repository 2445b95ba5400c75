package pl.torvavik.projects.android.datezone.gui.notifications;

import android.app.Activity;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotification;

/**
 * Runs the action of one notification shown in the {@link NotificationsActivity} dialog: the id
 * is handed to the activity, which sends it to the notifications service to execute, and the
 * dialog is closed.
 */
public class ExecuteActionRunnable implements Runnable {

    private final ExtendedDialog dialog;

    private int toExecute = ExtendedNotification.NO_ID;

    public ExecuteActionRunnable(ExtendedDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * @param notificationId id of the notification whose action runs
     * @return this runnable
     */
    public ExecuteActionRunnable setToExecute(int notificationId) {
        toExecute = notificationId;
        return this;
    }

    @Override
    public void run() {
        if (dialog != null) {
            Activity owner = dialog.getOwnerActivity();
            if (owner instanceof NotificationsActivity) {
                ((NotificationsActivity) owner).setToExecuteOnClose(toExecute);
            }
            ExtendedDialog.dismissDialog(dialog);
        }
    }
}
