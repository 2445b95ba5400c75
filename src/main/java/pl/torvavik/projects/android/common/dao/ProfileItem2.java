/*
 * Declares the contract for a profile item whose type parameter is its own implementation. The
 * item holds profile elements grouped by integer item codes and lists of ProfileData stored per
 * listing type. It fills description, info, looking-for and data sections from parsed jsoup
 * Elements and tracks access, online, ready and validation flags. It can also run item tasks that
 * report to a listener, and pack itself into an Intent or a fragment.
 */
package pl.torvavik.projects.android.common.dao;

import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jsoup.nodes.Element;

import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.projects.android.common.dao.items.Item;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;

/**
 * U is the implementing type itself, so setId can return the concrete item for call chaining.
 */
public interface ProfileItem2<U extends ProfileItem2<U>> extends Item<U> {
    void addProfileElement(int itemCode, ProfileElement element);

    void addProfileElementList(int itemCode, List<? extends ProfileElement> elements);

    void executeTask(int itemTaskCode, ExecutorTaskListener iOnItemTask);

    void packProfileToIntent(Intent i);

    String getDescription();

    String getId();

    int getIntroCount();

    String getLasLogin();

    List<? extends ProfileData> getListItemsForType(int listingType);

    List<ProfileElement> getProfileElementItemList(String key);

    void setAccountFrom(String profileAccFrom);

    boolean hasAccess();

    void invalidateAccess();

    boolean isDetached();

    boolean isOnline();

    U setId(String id);

    boolean isReady();

    boolean isValid();

    boolean isValidating();

    void setInvalidate();

    void setLasLogin(String profileLastlogin);

    void setListingItemsForType(int listingType, List<? extends ProfileData> pdsList);

    void setOnline(boolean isOnline);

    void packProfileToFragment(BaseFragment fragment);

    void setProfileData(List<? extends Element> profileDataSearchForList);

    void setProfileDescription(String profileDescription);

    void setProfileInfo(List<? extends Element> profileInfoSearchForList);

    void setProfileLooking(List<? extends Element> profileLookingSearchForList);

    /**
     * Unlike setId, this setter returns the raw interface type, so chaining after it loses U.
     */
    ProfileItem2 setProfileName(String profileName);

    void setReady();

    void setStatus(String profileStatus);

    void setUserAvatarSrc(String avatarSrc);

    String getProfileName();

    String getUserAvatarSrc();

    void removeProfileElementList(int itemCode);

    List<String> getProfileInfoList();

    List<String> getProfileLookingForList();

    Map getProfileInfoMap();

    Vector createFragments();


}
