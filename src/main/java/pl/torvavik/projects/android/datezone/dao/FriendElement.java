/*
 * One entry in a friend, follower or invitation list. The first constructor fills the full friend
 * details, the second fills an invitation with accept and reject links, and the third keeps only
 * the avatar, name and online flag. getActionQuery records a sub-action and builds a query of the
 * form "subaction=<action>&<selection name>=on", and getUrl appends a list type to the common
 * lists page. Names are returned with combining diacritical marks removed.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import android.support.annotation.NonNull;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.network.URLS;

public class FriendElement
        implements
        IFriendElement {

    private final String _imageAvatarSrc;

    private final String _friendName;

    private int _onlineFlag;

    private final String _friendAge;

    private final String _friendLocation;

    private final String _friendLastSeenDate;

    private final String _friendAddedDate;

    private final String _selectLinkInnerHtml;

    private final String _acceptLink;

    private final String _rejectLink;

    private String _subAction;

    /**
     * Matches runs of Unicode combining marks, the ones left over after a character is decomposed.
     */
    Pattern diacriticsPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    @Override
    @NonNull
    public String getNotificationType() {
        // Uses getNthPathNonDelimiter on the avatar link with '/' and 3. The result falls back to
        // "none" when the link is null or that call returns null.
        String fromLink = "none";
        if (getAvatarLink() != null) {
            fromLink = UtilsManipulation.getNthPathNonDelimiter(getAvatarLink(), '/', 3);
        }
        return null != fromLink ? fromLink : "none";
    }

    public static final String SHOW_PROFILE = "show";
    public static final String DELETE_FOLLOWER = "delete_favorite";
    /**
     * Same value as DELETE_FOLLOWER, so getActionQuery accepts it through the DELETE_FOLLOWER
     * case.
     */
    public static final String DELETE_FOLLOWING = "delete_favorite";
    public static final String DELETE_INVITATION = "delete_friends_inviting";
    public static final String ACCEPT_INVITATION = "accept_friends_inviting";
    public static final String DELETE_FRIEND = "delete_friends";


    /**
     * Friend-list form. The sub-action and the accept and reject links start as null.
     */
    public FriendElement(String imageAvatarSrc, String friendName, int onlineFlag, String friendAge, String
            friendLocation, String friendLastSeenDate, String friendAddedDate, String selectLinkInnerHtml) {
        _imageAvatarSrc = imageAvatarSrc;
        _friendName = friendName;
        _onlineFlag = onlineFlag;
        _friendAge = friendAge;
        _friendLocation = friendLocation;
        _friendLastSeenDate = friendLastSeenDate;
        _friendAddedDate = friendAddedDate;
        _selectLinkInnerHtml = selectLinkInnerHtml;
        _subAction = null;
        _acceptLink = null;
        _rejectLink = null;
    }

    /**
     * Invitation form. The date is stored as the added date, and the age, location, last-seen date
     * and selection name stay null.
     */
    public FriendElement(String imageAvatarSrc, String friendName, int onlineFlag, String
            date, String acceptLink, String rejectLink) {
        _imageAvatarSrc = imageAvatarSrc;
        _friendName = friendName;
        _onlineFlag = onlineFlag;
        _friendAge = null;
        _friendLocation = null;
        _friendLastSeenDate = null;
        _friendAddedDate = date;
        _selectLinkInnerHtml = null;
        _acceptLink = acceptLink;
        _rejectLink = rejectLink;
        _subAction = null;
    }

    public FriendElement(String imageAvatarSrc, String friendName, int onlineFlag) {
        // Delegates with the date and both links set to null.
        this(imageAvatarSrc, friendName, onlineFlag, null, null, null);
    }

    @Override
    public String getFriendName() {
        return _friendName != null ? diacriticsPattern.matcher(_friendName).replaceAll(ByteSymbols.EMPTY) : null;
    }

    @Override
    public int getOnlineFlag() {
        return _onlineFlag;
    }

    @Override
    public void setOnlineFlag(int onlineFlag) {
        _onlineFlag = onlineFlag;
    }

    @Override
    public int getOnlineFlagColor() {
        return getOnlineFlagColor(false);
    }

    @Override
    public int getOnlineFlagColor(boolean onlyTwoState) {
        return ProfileData.getOnlineFlagColor(getOnlineFlag(), onlyTwoState);
    }

    @Override
    public String getAge() {
        return _friendAge;
    }

    @Override
    public String getLocation() {
        return _friendLocation;
    }

    @Override
    public String getSeenDate() {
        return _friendLastSeenDate;
    }

    @Override
    public String getAddedDate() {
        return _friendAddedDate;
    }

    @Override
    public String getAvatarLink() {
        return _imageAvatarSrc;
    }

    public String getActionLinkWithAnd() {
        // For a selection name "f12", this gives "&f12=on".
        return "&" + _selectLinkInnerHtml + "=on";
    }

    public void setSubAction(String subAction) {
        this._subAction = subAction;
    }

    public String getSubAction(boolean nonQuery) {
        // With nonQuery false, "delete_friends" becomes "subaction=delete_friends". With nonQuery
        // true, the bare value is returned.
        return !nonQuery ? "subaction=" + _subAction : _subAction;
    }

    /**
     * @return query string for action link
     */
    public String getActionQuery(String subAction)
            throws
            NoSuchElementException {
        // The sub-action is stored before the check, so it stays set even when the method then
        // throws. SHOW_PROFILE and unknown values throw NoSuchElementException, and a null
        // argument makes the String switch throw NullPointerException. For example,
        // ACCEPT_INVITATION with selection "f12" gives "subaction=accept_friends_inviting&f12=on".
        _subAction = subAction;
        switch (subAction) {
            case DELETE_INVITATION:
            case DELETE_FRIEND:
            case ACCEPT_INVITATION:
            case DELETE_FOLLOWER:
                return getSubAction(false) + getActionLinkWithAnd();
        }
        throw new NoSuchElementException("no action link for given subAction");
    }

    public String getUrl(String listTypeName) {
        // Plain concatenation, with the list type name appended unchanged.
        return URLS.DatezoneUrls.COMMON_LISTS_PAGE + listTypeName;
    }
}
