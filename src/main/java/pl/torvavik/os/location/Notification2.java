/*
 * Describes a notification as a typed element with text, a date-time string and lists of related
 * users, forum elements and images. Only the user list can be read back through this type; the
 * forum and image lists can only be set.
 */
package pl.torvavik.os.location;

import java.util.List;

import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.IImageElement;
import pl.torvavik.projects.android.datezone.threads.IForumElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ITypedElement;

public interface Notification2 extends ITypedElement {


    void setNotificationForumElements(List<IForumElement> notificationForumElements);

    void setNotificationUsers(List<IFriendElement> notificationUsers);

    List<IFriendElement> getNotificationUsers();

    void setNotificationImageElements(List<IImageElement> notificationImageElements);

    /**
     * The date-time is kept as a String, so this type does no parsing or ordering.
     */
    String getNotificationDateTime();

    void setNotificationDateTime(String notificationDateTime);

    String getNotificationText();

    void setNotificationText(String notificationText);
}
