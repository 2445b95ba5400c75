package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;

/**
 * Notifications page of the other users' events (second part of the notification options, type 2).
 */
public class OtherAllNotificationsFragment extends CommonNotificationsFragment {

    @Override
    @NotificationThread.NotificationTypeName
    protected String getNotificationType() {
        return NotificationThread.NotificationTypeName.SAVE_OPTIONS_PART_2;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.other_notifications_fragment_title);
    }
}
