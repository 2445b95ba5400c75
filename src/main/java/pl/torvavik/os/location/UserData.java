/*
 * Describes a user's profile data as a Container. It holds dashboard and about data in maps, the
 * address, gender, age, status, lock state and message counts, and friend and notification lists
 * kept under string keys. Lists are read as copies by key and written with setList or
 * setProfileNotificationsList. The friend and invitation lists each pair a request-to-validate
 * setter with a validity check that takes the AppConfig. requestList fetches a keyed list and
 * reports through a RecallListener typed on Request and this container.
 */
package pl.torvavik.os.location;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.jsoup.select.Elements;

import pl.torvavik.base.android.activities.IActivity;
import android.support.annotation.StringRes;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.exceptions.UpdateException;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.StoredMessage;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.LockedUserState;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;

@SuppressWarnings("ALL")
public interface UserData<C> extends IContainer<C> {
    Map<Integer, String> getUserDashInfoMap();

    void addDataDashInfoTr(int dataDashTrIndex, String cellContent);

    UserAddressFields getUserAddress();

    String getActivityId();

    void setActivityId(String activityId);

    Map<String, String> getUserAboutDataMap();

    /**
     * Takes jsoup Elements, so the about map is filled from parsed HTML rather than from plain
     * strings.
     */
    void setUserAboutData(Elements userAboutElements);


    Gender getGender();

    int getAge();

    String getBirthDate();

    String getStatus();


    /**
     * Takes the counts as a plain int array together with the session manager they belong to.
     */
    void setMessagesCounts(SessionManager2 sessionManager, int[] counts);

    String getUserProfileAvatarUrl();

    boolean isUserAboutMapSet();

    LockedUserState getLockedUserState();

    List<IFriendElement> getFriendListCopy(String key);

    void setContent(String content);

    StoredMessage getStoredMessageCount();

    <A extends IActivity> boolean requestList(A iActivity, User2 iUser2, AppConfig iStoredAppOptions, RecallListener<Request, C> response, String listKey);

    <IV extends  FriendProfile,F extends FavoritesManager<IV>> FavoritesManager<IV> getFavorites();

    boolean isInLockedState(User2 iUser);

    /**
     * Returns a long for the given user, paired with isInLockedState above.
     */
    long getLeftLockoutTime(User2 iUser);

    List<Notification2> getNotificationsListCopy(String key);

    String getAboutDataQuery(Map<String, String> userAboutDataMap);

    Map<String, String> getOverridenCbUserAboutDataMap();

    void setRequestToValidateFriendList();

    /**
     * Unlike the invitations check below, this one may throw UpdateException.
     */
    boolean isValidFriendList(AppConfig iStoredAppOptions) throws UpdateException;

    boolean isValidInvitationsList(AppConfig iStoredAppOptions);

    void setRequestToValidateInvitationsList(boolean isMonitorList);

    boolean isValid();

    /**
     * Returns an Android string resource id, as the StringRes annotation marks.
     */
    @StringRes
    int getDisabledInfoResId();

    void requestInvalidate(Context context);

    void requestRefresh(Context context);

    int getSyncMailMaxPagesLimit();

    void setSyncMaxPagesLimit(int aSyncMaxPagesLimit);

    void setCharset(String charSet);
    
    void emergencyConvServiceDetectionStart(SessionManager2 sessionManager);
    
    <F extends IFriendElement> void setList(String listKey, List<F> list);

    void setProfileNotificationsList(String key, List<Notification2> list);
}
