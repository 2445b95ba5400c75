/*
 * Supplies the two hooks that CommonNotificationsFragment asks its subclasses for: the
 * notification type name, here SAVE_ALL_OPTIONS, and the tab title taken from string resources.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;

/**
 * Notifications page of every notification option (type 3).
 */
public class AllNotificationsFragment extends CommonNotificationsFragment {

    /**
     * The returned value has to be one of the NotificationTypeName constants, as the annotation
     * marks.
     */
    @Override
    @NotificationThread.NotificationTypeName
    protected String getNotificationType() {
        return NotificationThread.NotificationTypeName.SAVE_ALL_OPTIONS;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.all_fragment_title);
    }
}
