/*
 * Serializable value object describing one profile entry in a listing: name, avatar link,
 * description, user id and an integer online flag. OnlineState names the four flag values. The
 * static helper maps a flag to a color resource, with a mode that collapses every state except
 * online to the red color. Two shared instances with fixed names stand for an empty result and an
 * unexpected error.
 */
package pl.torvavik.projects.android.common.dao.profile;

import android.support.annotation.IntDef;

import java.io.Serializable;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;

public class ProfileData implements Serializable {

    @IntDef( value={
            OnlineState.ONLINE,
            OnlineState.NEUTRAL,
            OnlineState.RED_NEGATIVE,
            OnlineState.TRANSPARENT}
    )
    public @interface OnlineState {
        int ONLINE = 1;
        int NEUTRAL = 0;
        int RED_NEGATIVE = -1;
        int TRANSPARENT = -2;
    }

    /**
     * Stored as the avatar link of both placeholder instances.
     */
    private static final String NO_AVATAR_SET = "noAvatarSet";

    private String avatarLink;
    private String profileName;
    private String description;
    private int onlineFlag;
    private String userId;

    public ProfileData(String profileName, String profileImgSrc, int online) {
        this.profileName = profileName;
        this.avatarLink = profileImgSrc;
        onlineFlag = online;
    }

    public ProfileData() {
    }

    /**
     * An anonymous subclass whose initializer runs the setters. The instance is shared and still
     * mutable through its public setters.
     */
    public static final ProfileData NO_RESULTS = new ProfileData() {
        {
            setAvatarLink(NO_AVATAR_SET);
            setProfileName("BRAK WYNIK\u00d3W");
        }
    };

    public static final ProfileData UNEXPECTED_ERROR = new ProfileData() {
        {
            setAvatarLink(NO_AVATAR_SET);
            setProfileName("NIEOCZEKIWANY B\u0141\u0104D!");
        }
    };

    /**
     * Resolves a relative link against baseUrl and stores the result back in the field. For
     * example, baseUrl "B" and link "/a.png" give "B/a.png", and a later call leaves that value as
     * it is unless "B" itself begins with a slash. A null baseUrl, or a link that does not start
     * with a slash, returns the link unchanged.
     */
    public String getAvatarLink(String baseUrl) {
        return avatarLink =
                (avatarLink != null && avatarLink.startsWith(ByteSymbols.SLASH_STRING) && baseUrl != null)?
                        baseUrl.concat(avatarLink) : avatarLink;
    }

    public void setAvatarLink(String avatarLink) {
        this.avatarLink = avatarLink;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnlineFlag(int isOnline) {
        this.onlineFlag = isOnline;
    }

    public int getOnlineFlag() {
        return onlineFlag;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() { return this.userId; }

    /**
     * The flag is passed on to the static method as its onlyTwoState argument.
     */
    public int getOnlineFlagColor(boolean onlyThreeState) {
        return getOnlineFlagColor(getOnlineFlag(), onlyThreeState);
    }

    public int getOnlineFlagColor() {
        return getOnlineFlagColor(false);
    }


    /**
     * RED_NEGATIVE is always red and ONLINE always green. NEUTRAL gives the neutral color, and
     * TRANSPARENT or any unknown value gives transparent, unless onlyTwoState is true, in which
     * case both turn red. For example, flag 0 gives neutral with false and red with true.
     */
    public static int getOnlineFlagColor(int profileOnlineFlag, boolean onlyTwoState) {
        int colorRes;
        switch (profileOnlineFlag) {
            case OnlineState.RED_NEGATIVE:
                colorRes = R.color.red_negative;
                break;
            case OnlineState.NEUTRAL:
                colorRes = onlyTwoState ? R.color.red_negative : R.color.neutral;
                break;
            case OnlineState.ONLINE:
                colorRes = R.color.green_positive;
                break;
            default:
                colorRes = onlyTwoState ? R.color.red_negative : R.color.transparent;
        }
        return colorRes;
    }
}
