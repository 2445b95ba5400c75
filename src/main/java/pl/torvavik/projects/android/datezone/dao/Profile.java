package pl.torvavik.projects.android.datezone.dao;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.projects.android.common.dao.ProfileElement;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.dao.sets.Tasks;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileFriendsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileGroupsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileInfoFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileMediaFragment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;

/**
 * A profile of another user of the site, as the profile screen shows it: read from the profile
 * page (header, avatar, info, description, "looking for"), with its albums and films (modules)
 * and, when asked, its friends and groups listings. Profiles are cached by name
 * (CreatedProfiles) and passed between screens serialized.
 */
public class Profile implements ProfileItem2<Profile>, TaskedItem<Profile>, Serializable {

    /**
     * Task codes of a profile (see Tasks.getProfileTask).
     */
    public @interface ProfileTasks {
        int REFRESH = -1;
        int INFO = 1;
        int MODULES = 2;
        int START_CONVERSATION = 3;
        int SEND_INVITATION = 4;
        int ADD_TO_FOLLOWING = 5;
        int GROUPS = 6;
        int FRIENDS = 7;
        int ADD_TO_SAVED = 300;
        int REMOVE_FROM_SAVED = 301;
    }

    /**
     * Actions a profile screen is opened with (the "profile_action_key" extra).
     */
    public @interface ProfileActions {
        int SHOW = 1;
        int SHOW_MEDIA = 2;
        int SHOW_FROM_COMMENT = 106;
    }

    /**
     * Listing types of setListingItemsForType: the profile's friends and its groups.
     */
    public @interface ListingTypes {
        int FRIENDS = 1;
        int GROUPS = 2;
    }

    private String _profileName;
    private String _id;
    private String _userAvatarSrc;
    private boolean _online;
    private String _lastLogin;
    private String _accountFrom;
    private String _status;
    private String _description;
    private final List<String> _profileInfoList = new ArrayList<>();
    private final Map<String, String> _profileInfoMap = new LinkedHashMap<>();
    private final List<String> _profileDataList = new ArrayList<>();
    private final List<String> _profileLookingForList = new ArrayList<>();
    private final Map<String, List<ProfileElement>> _profileElements = new LinkedHashMap<>();
    private final Map<Integer, List<? extends ProfileData>> _listings = new LinkedHashMap<>();
    private boolean _ready;
    private boolean _validating;
    private boolean _invalidated;
    private boolean _access;

    public Profile() {
    }

    @Override
    public String getTaskUrl(int taskCode) {
        switch (taskCode) {
            case ProfileTasks.REFRESH:
            case ProfileTasks.INFO:
                return URLS.DatezoneUrls.PROFILE_PAGE + _profileName;
            case ProfileTasks.SEND_INVITATION:
                return URLS.DatezoneUrls.ADD_TO_FRIENDS_PAGE;
            case ProfileTasks.ADD_TO_FOLLOWING:
                return URLS.DatezoneUrls.ADD_TO_FALLOWING_PAGE;
            case ProfileTasks.GROUPS:
                return URLS.DatezoneUrls.PROFILE_PAGE + _profileName + URLS.DatezonePaths.GROUPS_PATH;
            case ProfileTasks.FRIENDS:
                return URLS.DatezoneUrls.PROFILE_PAGE + _profileName + URLS.DatezonePaths.FRIENDS_PATH;
            default:
                throw new IllegalArgumentException("Bad type of task: " + taskCode);
        }
    }

    /**
     * The profile page and the listings are fetched without a query; the other tasks send the
     * user id of the profile.
     */
    @Override
    public String getTaskQuery(int taskCode) {
        switch (taskCode) {
            case ProfileTasks.REFRESH:
            case ProfileTasks.INFO:
            case ProfileTasks.GROUPS:
            case ProfileTasks.FRIENDS:
                return null;
            case ProfileTasks.MODULES:
            case ProfileTasks.SEND_INVITATION:
            case ProfileTasks.ADD_TO_FOLLOWING:
                return "id=" + _id;
            default:
                throw new IllegalArgumentException("Bad type of task: " + taskCode);
        }
    }

    @Override
    public void addProfileElement(int itemCode, ProfileElement element) {
        String key = String.valueOf(itemCode);
        List<ProfileElement> list = _profileElements.get(key);
        if (list == null) {
            list = new ArrayList<>();
            _profileElements.put(key, list);
        }
        list.add(element);
    }

    /**
     * Replaces the elements of the item code with the given ones.
     */
    @Override
    public void addProfileElementList(int itemCode, List<? extends ProfileElement> elements) {
        _profileElements.put(String.valueOf(itemCode), new ArrayList<ProfileElement>(elements));
    }

    @Override
    public List<ProfileElement> getProfileElementItemList(String key) {
        List<ProfileElement> list = _profileElements.get(key);
        return list != null ? new ArrayList<>(list) : new ArrayList<ProfileElement>();
    }

    @Override
    public void removeProfileElementList(int itemCode) {
        _profileElements.remove(String.valueOf(itemCode));
    }

    /**
     * Runs the task of the code for this profile; loading the profile page marks the profile as
     * validating until it is ready or invalidated.
     */
    @Override
    public void executeTask(int itemTaskCode, ExecutorTaskListener iOnItemTask) {
        if (itemTaskCode == ProfileTasks.INFO || itemTaskCode == ProfileTasks.REFRESH) {
            _validating = true;
        }
        Tasks.getProfileTask(itemTaskCode, this, iOnItemTask).execute();
    }

    @Override
    public void packProfileToIntent(Intent i) {
        i.putExtra(CreatedProfiles.PROFILE_ID_KEY, this);
    }

    @Override
    public void packProfileToFragment(BaseFragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            args.putSerializable(CreatedProfiles.PROFILE_ID_KEY, this);
            fragment.setArguments(args);
        } else {
            args.putSerializable(CreatedProfiles.PROFILE_ID_KEY, this);
        }
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public int getIntroCount() {
        return _profileInfoList.size();
    }

    @Override
    public String getLasLogin() {
        return _lastLogin;
    }

    @Override
    public List<? extends ProfileData> getListItemsForType(int listingType) {
        return _listings.get(listingType);
    }

    @Override
    public void setListingItemsForType(int listingType, List<? extends ProfileData> pdsList) {
        _listings.put(listingType, pdsList != null ? new ArrayList<>(pdsList) : null);
    }

    @Override
    public void setAccountFrom(String profileAccFrom) {
        _accountFrom = profileAccFrom;
    }

    /**
     * @return true while the pages made for the profile (createFragments) are current
     */
    @Override
    public boolean hasAccess() {
        return _access;
    }

    @Override
    public void invalidateAccess() {
        _access = false;
    }

    /**
     * @return true while the profile is not tied to a user of the site (no id read yet)
     */
    @Override
    public boolean isDetached() {
        return _id == null || _id.isEmpty();
    }

    @Override
    public boolean isOnline() {
        return _online;
    }

    @Override
    public Profile setId(String id) {
        _id = id;
        return this;
    }

    @Override
    public boolean isReady() {
        return _ready;
    }

    @Override
    public boolean isValid() {
        return !_invalidated;
    }

    @Override
    public boolean isValidating() {
        return _validating;
    }

    /**
     * Marks the profile for reloading: it is not valid, not ready and no longer validating.
     */
    @Override
    public void setInvalidate() {
        _invalidated = true;
        _ready = false;
        _validating = false;
    }

    @Override
    public void setLasLogin(String profileLastlogin) {
        _lastLogin = profileLastlogin;
    }

    @Override
    public void setOnline(boolean isOnline) {
        _online = isOnline;
    }

    @Override
    public void setProfileData(List<? extends Element> profileDataSearchForList) {
        _profileDataList.clear();
        readDataLists(profileDataSearchForList, _profileDataList, null);
    }

    @Override
    public void setProfileDescription(String profileDescription) {
        _description = profileDescription;
    }

    @Override
    public void setProfileInfo(List<? extends Element> profileInfoSearchForList) {
        _profileInfoList.clear();
        _profileInfoMap.clear();
        readDataLists(profileInfoSearchForList, _profileInfoList, _profileInfoMap);
    }

    @Override
    public void setProfileLooking(List<? extends Element> profileLookingSearchForList) {
        _profileLookingForList.clear();
        readDataLists(profileLookingSearchForList, _profileLookingForList, null);
    }

    /**
     * Reads the definition lists (dl) of the page: each term (dt) with its description (dd) gives
     * an entry "term: description" and, when a map is given, the pair term to description.
     */
    private static void readDataLists(List<? extends Element> dls, List<String> list, Map<String, String> map) {
        if (dls == null) {
            return;
        }
        for (Element dl : dls) {
            Elements terms = dl.select("dt");
            Elements descriptions = dl.select("dd");
            int count = Math.min(terms.size(), descriptions.size());
            for (int i = 0; i < count; i++) {
                String term = terms.get(i).text().trim();
                String description = descriptions.get(i).text().trim();
                if (term.endsWith(ByteSymbols.COLON_STRING)) {
                    term = term.substring(0, term.length() - 1).trim();
                }
                list.add(term + ByteSymbols.COLON_STRING + ByteSymbols.SPACE_STRING + description);
                if (map != null) {
                    map.put(term, description);
                }
            }
        }
    }

    /**
     * Returns the raw interface, as ProfileItem2 declares.
     */
    @Override
    public ProfileItem2 setProfileName(String profileName) {
        _profileName = profileName;
        return this;
    }

    /**
     * The profile page is read: the profile is ready and valid.
     */
    @Override
    public void setReady() {
        _ready = true;
        _validating = false;
        _invalidated = false;
    }

    @Override
    public void setStatus(String profileStatus) {
        _status = profileStatus;
    }

    @Override
    public void setUserAvatarSrc(String avatarSrc) {
        _userAvatarSrc = avatarSrc;
    }

    @Override
    public String getProfileName() {
        return _profileName;
    }

    @Override
    public String getUserAvatarSrc() {
        return _userAvatarSrc;
    }

    @Override
    public List<String> getProfileInfoList() {
        return new ArrayList<>(_profileInfoList);
    }

    @Override
    public List<String> getProfileLookingForList() {
        return new ArrayList<>(_profileLookingForList);
    }

    @Override
    public Map getProfileInfoMap() {
        return new LinkedHashMap<>(_profileInfoMap);
    }

    /**
     * Makes the pages of the profile screen: what the profile page tells of it, its pictures and
     * its films (the modules it has), and the listings it holds (its friends and its groups), each
     * with this profile packed in; the pages are current from now on.
     */
    @Override
    public Vector createFragments() {
        Vector<PagerFragment> fragments = new Vector<>();
        fragments.add(new ProfileInfoFragment());
        for (int module : new int[]{ProfileItem.ModuleIds.PICTURES, ProfileItem.ModuleIds.FILMS}) {
            if (!getProfileElementItemList(String.valueOf(module)).isEmpty()) {
                fragments.add(ProfileMediaFragment.forModule(module));
            }
        }
        if (_listings.get(ListingTypes.FRIENDS) != null) {
            fragments.add(new ProfileFriendsFragment());
        }
        if (_listings.get(ListingTypes.GROUPS) != null) {
            fragments.add(new ProfileGroupsFragment());
        }
        for (PagerFragment fragment : fragments) {
            packProfileToFragment(fragment);
        }
        _access = true;
        return fragments;
    }

    @Override
    public int hashCode() {
        return _profileName != null ? _profileName.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Profile)) return false;
        Profile other = (Profile) o;
        return _profileName != null ? _profileName.equals(other._profileName) : other._profileName == null;
    }
}
