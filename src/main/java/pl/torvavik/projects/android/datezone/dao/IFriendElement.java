package pl.torvavik.projects.android.datezone.dao;

import java.io.Serializable;

/**
 * One person on a friends, followers, invitations or notification list, as read from the site.
 * Entries travel as the context of their own requests and in saved lists, so they are
 * serializable.
 */
public interface IFriendElement extends Serializable {

    /**
     * @return the type of notification the entry came from, read from its avatar link
     */
    String getNotificationType();

    String getFriendName();

    /**
     * @return one of ProfileData.OnlineState
     */
    int getOnlineFlag();

    void setOnlineFlag(int onlineFlag);

    /**
     * @return the color resource of the online flag
     */
    int getOnlineFlagColor();

    int getOnlineFlagColor(boolean onlyTwoState);

    String getAge();

    String getLocation();

    String getSeenDate();

    String getAddedDate();

    String getAvatarLink();
}
