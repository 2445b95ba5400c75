/*
 * Supplies the two hooks of CommonNotificationsFragment for the own-events page: the notification
 * type name, here SAVE_OPTIONS_PART_1, and the tab title taken from string resources.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;

/**
 * Notifications page of the own events (first part of the notification options, type 1).
 */
public class OwnAllNotificationsFragment extends CommonNotificationsFragment {

    /**
     * The returned value has to be one of the NotificationTypeName constants, as the annotation
     * marks, or the shared page gets a name it does not know.
     */
    @Override
    @NotificationThread.NotificationTypeName
    protected String getNotificationType() {
        return NotificationThread.NotificationTypeName.SAVE_OPTIONS_PART_1;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.own_notifications_fragment_title);
    }
}
