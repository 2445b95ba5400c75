/*
 * Holds the signed-in user's profile state: form fields parsed from the profile page, cached
 * friend and notification lists, message counts, gender and lockout timing. After construction,
 * onInitialize runs initialize, which creates every map, list, timer and counter; until then most
 * fields are null. setUserAboutData fills the about map from Jsoup form elements and then derives
 * gender and marks the profile valid. setList stores friend lists and restarts the timer that
 * isValidFriendList compares against the configured period. setMessagesCounts feeds
 * shouldStartMessageDownload, which may start the conversation list service, and requestList hands
 * a request to the subclass's requestCall and then runs GenerateList.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.app.Fragment;
import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.exceptions.UpdateException;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.location.FavoritesManager;
import pl.torvavik.os.location.Notification2;
import pl.torvavik.os.location.UserData;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.StoredMessage;
import pl.torvavik.projects.android.datezone.dao.UserAddress;
import pl.torvavik.projects.android.datezone.dao.UserField;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.services.ServiceController;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

/**
 * Abstract container-backed profile shared by concrete profile types; subclasses only have to
 * supply requestCall, which decides how the Request built in requestList is dispatched.
 */
public abstract class UserProfile<C extends IContainer<C>> extends Container<C> implements UserData<C> {

    /**
     * Sentinel returned by detectLockoutTime when no lockout is active; isInLockedState compares
     * against the literal -1, so both values must stay equal.
     */
    private static final long NO_LOCKOUT = -1;
    @Nullable private String _content;
    private String _charset;
    private String _activityId;
    private UserField _userFirstName;
    private UserField _countryField;
    private UserField _regionField;
    private UserField _placefield;
    private UserField _cbFeMaleField;
    private UserField _cbMaleField;
    private UserField _cbCoupleField;
    private UserField _cbTransField;
    private Map<String, String> _userAboutDatMap;
    private Map<String, String> overridenCbUserAboutDataMap;
    private boolean _userAboutMapIsSet;
    /**
     * Created in initialize and returned by getLockedUserState; shouldStartMessageDownload refuses
     * to start a download while it reports the user as locked.
     */
    private @NonNull LockedUserState _lockedUserState;
    private FavoritesManager _favorites;
    private Map<String, List<Notification2>> _notificationsLists;
    private Map<String, List<IFriendElement>> _friendsLists;
    /**
     * Restarted each time setList stores the "&mode=znajomi&f" list; isValidFriendList measures
     * the list's age from it, and reading it before the first start throws.
     */
    StreamTimer _friendsListStreamTimer;
    /**
     * Set only by setRequestToValidateFriendList and cleared only when setList stores a new
     * friends list; while set, isValidFriendList reports the list as invalid.
     */
    private boolean _requestToValidateFriendList;
    private boolean _isValid;
    /**
     * Set to true by isValidFriendList whenever the configured friend list period is -1.
     */
    private boolean _userDisabledContentAccessChecking;
    private UserProfile _finalUserProfileHtmlTableuserAdress;

    /**
     * Looks the root logger up on every call instead of caching it in a field.
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Checks data loaded correctly
     * @return true is valid data is loaded
     */
    @Override
    public boolean isValid() {
        // Becomes true when setUserAboutData finishes and false when requestInvalidate runs
        // without the refresh flag.
        return _isValid;
    }

    /**
     * Sets valid state after loading user details
     * @param valid
     */
    protected void setValid(boolean valid) {
        _isValid = valid;
    }

    /**
     * The container goes to the superclass; the maps, lists and timers stay null until
     * onInitialize calls initialize.
     */
    public UserProfile(C container){
        super(container);
    }
    @Override
    public void onInitialize(C container) {
        // The superclass runs first, then initialize replaces every collection, so calling this
        // again discards any data already loaded.
        super.onInitialize(container);
        initialize();
    }

    @Override
    public void onContainer(C container) {
        super.onContainer(container);
    }

    /**
     * Creates fresh state: no page limit (Integer.MAX_VALUE), an insertion-ordered dash map, and a
     * ConcurrentHashMap for about data, which rejects null keys and values.
     */
    private void initialize() {
        setSyncMaxPagesLimit(Integer.MAX_VALUE);
        _userDashInfoMap =
                new LinkedHashMap<Integer, String>();
        _userAboutDatMap =
                 new ConcurrentHashMap<String,String>();
        _lockedUserState =
                 new LockedUserState();
        _friendsLists = new HashMap<>();
        _friendsListStreamTimer = new StreamTimer();
        _notificationsLists = new HashMap<>();
        _storedMessages = new StoredMessage();
        // Favorites start empty under the "favorite" name; setFavorites can replace them later.
        setFavorites(new Favorites<>("favorite"));
    }
    /**
     * Only reachable from inside this class, and always throws, so every instance has to be built
     * through the container constructor.
     */
    private UserProfile()throws IllegalStateException{
        throw new IllegalStateException("Cant Use This CONSTRUCTOR!!!");
    }

    @Override
    public void setSyncMaxPagesLimit(int syncMaxPagesLimit) {
        // initialize sets this to Integer.MAX_VALUE; callers lower it to limit how many pages a
        // sync reads.
        _sync_max_pages_limit=syncMaxPagesLimit;
    }
    @Override
    public int getSyncMailMaxPagesLimit() {
        return _sync_max_pages_limit;
    }

    private int _sync_max_pages_limit;
    /**
     * Nazwy pól typu checkbox z danych usera
     */
    String[] cbList = {
            UserProfile.AboutFieldsNames._szukam_kobiet,
            UserProfile.AboutFieldsNames._szukam_meszczyzn,
            UserProfile.AboutFieldsNames._szukam_pary,
            UserProfile.AboutFieldsNames._szukam_trans,
            UserProfile.AboutFieldsNames._szukam_cel_cyber,
            UserProfile.AboutFieldsNames._szukam_cel_dluzsza_znajomosc,
            UserProfile.AboutFieldsNames._szukam_cel_flirt,
            UserProfile.AboutFieldsNames._szukam_cel_milosc,
            UserProfile.AboutFieldsNames._szukam_cel_przyjazn,
            UserProfile.AboutFieldsNames._szukam_cel_realne_spotkania,
            UserProfile.AboutFieldsNames._szukam_cel_romans,
            UserProfile.AboutFieldsNames._szukam_cel_seks_b_z,
            UserProfile.AboutFieldsNames._szukam_cel_sponsora,
            UserProfile.AboutFieldsNames._szukam_cel_zasponsoruje,
    };
    /**
     * True means the invitation list must be reloaded; setList clears it when it stores the
     * "&mode=znajomi&i" list, and isValidInvitationsList returns its negation.
     */
    private boolean _invalidateInvitationList;
    /**
     * Called by setActivityId only when the id actually changes; it can be null, in which case
     * changes go unreported.
     */
    private IOnActivityIdListener _iOnActivityIdChangedListener;
    @Override
    public void setRequestToValidateInvitationsList(boolean shouldValidate) {
        _invalidateInvitationList = shouldValidate;
    }
    /**
     * Wiadomości prywatne usera
     */
    private StoredMessage _storedMessages;
    @Nullable
    private String _finalUserProfileHtmlTable;
    private Elements userAboutData;
    @Override
    @Nullable public Map<Integer, String> getUserDashInfoMap() {
        // Null before initialize runs; afterwards the rows are kept in the order their numbers
        // were first added.
        return _userDashInfoMap;
    }
    @Nullable private Map<Integer, String> _userDashInfoMap;
    @Override
    public FavoritesManager getFavorites(){
        return _favorites;
    }
    public void setFavorites(FavoritesManager f){
        _favorites = f;
    }
    /**
     * Get Status data ( 'O mnie' field )
     * @return  returns users "O mnie" field
     */
    @Override
    public String getStatus() {
        // Reads the bracketed form key for the "o mnie" field; returns null when that field was
        // not parsed.
        return getUserAboutDataMap()!=null ? getUserAboutDataMap().get(AboutFieldsNames._o_mnie) : null;
    }
    @Override
    @NonNull public LockedUserState getLockedUserState() {
        return _lockedUserState;
    }
    /**
     * A null source gives a new empty list; otherwise the result is a shallow copy, so changes to
     * the returned list never reach the stored one, although the elements themselves are shared.
     */
    @NonNull private <T> List<T> getListCopy(@Nullable List<T> source){
        return source == null ? new ArrayList<T>() : new ArrayList<>(source);
    }

    /**
     * Set users notifications or other data lists
     * @param listTypeName List type name as notifications
     * @param friendElements list of basic elements derived from FriendElement
     */
    @Override
    public <F extends IFriendElement> void setList(String listTypeName, List<F> friendElements){
        // The cast through List<?> lets a list of any IFriendElement subtype be stored, and the
        // copy keeps the caller's later edits out of the cache.
        List<IFriendElement> listCopy = getListCopy((List<IFriendElement>) (List<?>) friendElements);
        _friendsLists.put(listTypeName,listCopy);
        // Only the friends and invitation keys have side effects: the friends key restarts the age
        // timer and clears the revalidation request, and the invitation key clears the
        // invalidation flag. Other keys are simply stored.
        switch(listTypeName){
            case "&mode=znajomi&f":
                _friendsListStreamTimer.start();
                _requestToValidateFriendList = false;
                break;
            case "&mode=znajomi&i":
                setRequestToValidateInvitationsList(false);
                break;
        }
    }

    /**
     * Get users notifications or other lists ( copy )
     * @param notificationTypeName list type name
     * @return List<IFriendElement> if differ from NULL copy of saved list else new ArrayList<>()
     */
    @Override
    @NonNull public List<IFriendElement> getFriendListCopy(String notificationTypeName) {
        // An unknown key finds no list and yields an empty list rather than null.
        List<IFriendElement> friends = _friendsLists.get(notificationTypeName);
        return getListCopy(friends);
    }

    @Override
    @NonNull
    public List<Notification2> getNotificationsListCopy(@NotificationThread.NotificationTypeName String notificationTypeName) {
        List<Notification2> profileNotificationsList = _notificationsLists.get(notificationTypeName);
        return getListCopy(profileNotificationsList);
    }

    /**
     * Set list of ProfileNotification elements
     * @param notificationTypeName notification type
     * @param profileNotificationsList list of ProfileNotification elements
     */
    @Override
    public void setProfileNotificationsList(@NotificationThread.NotificationTypeName String notificationTypeName, @Nullable List<Notification2> profileNotificationsList) {
        // A null list is stored as an empty list, so later reads of this key never see null.
        _notificationsLists.put(notificationTypeName,getListCopy(profileNotificationsList));
    }

    /**
     * Checks if profile on argument is in locally (offline) generated friend list.
     * Uses cached list; throws if the list is not valid and the profile is not validating.
     * @param viewedProfile profile to check in friend list
     * @return true if profile is in list
     */
    public boolean isInFriendList(Profile viewedProfile, AppConfig settings) throws UpdateException {
        // A profile that is validating skips the freshness check and is matched against whatever
        // list is cached, even an old or empty one. isValidFriendList can itself throw
        // UpdateException before the first list has been stored.
        if(!isValidFriendList(settings) && !viewedProfile.isValidating()){
            throw new UpdateException("List not valid - rebuild/request");
        }
        List<IFriendElement> friendListCopy = getFriendListCopy("&mode=znajomi&f");
        boolean is = false;
        // Matches by exact, case-sensitive profile name and stops at the first hit; with no
        // friends list stored this returns false.
        for(IFriendElement elem:friendListCopy){
            if(elem.getFriendName().equals(viewedProfile.getProfileName())){
                is=true;
                break;
            }
        }
        return is;
    }

    /**
     * Make flag for ask for validity of friend list
     */
    @Override
    public void setRequestToValidateFriendList(){
        // Forces isValidFriendList to return false until setList stores a newly generated friends
        // list.
        _requestToValidateFriendList = true;
    }

    /**
     * Checks if friend list is not expired if needed. It uses current config
     * from externals.
     * @param settings current app configuration
     * @return
     * true - if list is valid and we can use it.
     * false - if list is execed valid time and we mast wait for update
     */
    @Override
    public boolean isValidFriendList(AppConfig settings) throws UpdateException {
        // The configured period is in minutes. -1 turns on the disabled-checking flag and 0 both
        // return false, and any other value (other negatives included) compares the list's age to
        // it. For example, 5 minutes gives 300000 ms: a list timed at 120000 ms is valid, while
        // one at 400000 ms is not.
        boolean is = false;
        int userRequestedListValidity = settings.getDefaultFriendListValidPeriod();
        switch(userRequestedListValidity) {
            case -1:
                setUserDisabledContentAccessChecking(true);
                break;
            case 0:
                break;
            default:
                if (_requestToValidateFriendList) {
                    // The request stays set until setList stores a regenerated friend list.
                    is = false;
                } else {
                    int milMinutes = userRequestedListValidity * 1000 * 60;
                    long diff;
                    try {
                        // The timer is started only by setList for the friends key, so this throws
                        // InstantiationException before that first store; the exception is
                        // rethrown as UpdateException.
                        diff = _friendsListStreamTimer.getDuration();
                        is = diff < milMinutes;
                    } catch (InstantiationException e) {
                        throw new UpdateException("StreamTimer timer not set - probably before first list generation!");
                    }
                }
                break;
        }
        return is;
    }

    /**
     * Returns names in list order, since each name goes to its element's indexOf position; with no
     * friends list this returns a zero-length array, not null.
     */
    public String[] getFriendList() {
        List<IFriendElement> friendsListCopy = getFriendListCopy("&mode=znajomi&f");
        String[] friends=new String[]{};
        if(friendsListCopy.size()>0){
            friends=new String[friendsListCopy.size()];
            for(IFriendElement fe:friendsListCopy){
                friends[friendsListCopy.indexOf(fe)]=fe.getFriendName();
            }
        }
        return friends;
    }

    @Deprecated
    public Element getTableData(){
        // Always throws, so no caller can get data from it.
        throw new NullPointerException("DEPRECIATED");
    }
    @Nullable public String getUserProfileDataAsHTML(){
        // May return null; this profile's HTML table is kept separately from the about map.
        return _finalUserProfileHtmlTable;
    }

    @Override
    public void setContent(String html) {
        // Stores the raw page HTML as given; getContent returns it unchanged.
        _content=html;
    }

    // pobiera zawartosc strony
    @Nullable public String getContent(){
        return _content;
    }

    /*
    * pobiera skrot dostepnych wiadomości
    * jako obiekt klasy StoredMessage
    */
    @Override
    public StoredMessage getStoredMessageCount(){
        // Returns the same StoredMessage instance every time; setMessagesCounts updates it in
        // place.
        return _storedMessages;
    }

    @Override
    public void setMessagesCounts(SessionManager2 sessionManager,int[] msgc) {
        // Counts are stored before the check so that, when this object is the current user's
        // profile, shouldStartMessageDownload sees the new numbers. An IllegalStateException from
        // the check is only logged, and the counts stay stored.
        _storedMessages.setCount(msgc);
        try {
            inCaseNewMessages(sessionManager);
        } catch (IllegalStateException e) {
            getLogger().debug("Illegal State Exception Detected - Session Manager not initialized in service in -  CLASS: {} ",getClass().getName());
        }
    }
    @Nullable
    private Context getContext(RecallListener<Request,UserProfile> caller){
        // A Context caller is used as is and a Fragment caller gives its Activity; any other
        // caller gives null.
        return Context.class.isAssignableFrom(caller.getClass()) ? (Context)caller :
                Fragment.class.isAssignableFrom(caller.getClass()) ? ((Fragment)caller).getActivity() : null;
    }

    /**
     * W przypadku otrzymania nowych wiadomości od usera wysyłamy intent do
     * otrzymanych konwersacji
     */
    public void inCaseNewMessages(SessionManager2 sessionManager) {
        // Does nothing when the session manager is null or the current user is missing or not
        // logged in; otherwise shouldStartMessageDownload decides whether the conversation list
        // service starts.
        getLogger().trace("CHECKING IF IS NEED TO DOWNLOAD NEW CONVERSATION LIST");
        User2 user = null;
        if(sessionManager!=null){
            user = sessionManager.getCurrentUser();
        }
        getLogger().trace("Checking if user is logged in...");
        //jesli uzytkownik jest zalogowany
        if(user!=null&&user.getSession().isLoggedIn()) {

            getLogger().debug("Checking user lock out state before Firing conversation service in -  CLASS: {} ", getClass().getName());
            if (shouldStartMessageDownload(sessionManager)){
                new ServiceController(sessionManager.getAppContext()).startConversationListService();
            } else {
                getLogger().debug("Firing conversation service ABORTED because of USER LOCK OUT -  CLASS: {} ", getClass().getName());
            }
        }
    }

    /**
     * A null profile or lock state counts as unlocked. The reasons are tried in order: first sync,
     * forced server read, any unread messages, then more conversations on the server than received
     * locally. For example, a count of 12 conversations against 10 received ones returns true.
     */
    private boolean shouldStartMessageDownload(SessionManager2 sessionManager) {
        boolean ret = false;
        getLogger().trace("Checking conditions to download new conversation list...");
        UserData profile = null;
        if(sessionManager!=null){
            // inCaseNewMessages has already checked that the current user exists, so this read of
            // the user is only reached with a non-null user.
            profile = sessionManager.getCurrentUser().getProfile();
        }
        AppConfig settings = null;
        if(sessionManager!=null){
            settings = sessionManager.getSettings();
        }
        int convCount = 0;
        if(sessionManager!=null){
            convCount=sessionManager.getConversationSet().getReceivedConversationList().size();
        }
        boolean forceRead = settings != null && settings.shouldForceReadMessagesFromServer();
        boolean firstSync = settings != null && settings.isFirstSync(true);
        if(
                profile==null||
                profile.getLockedUserState()==null ||
                        !profile.getLockedUserState().isUserLocked()) {

            if(firstSync){
                ret=true;
            } else if(forceRead){
                ret=true;
            } else if(
                                    profile!=null&&
                                    profile.getStoredMessageCount()!=null&&
                                    profile.getStoredMessageCount().getUnreadMessageCount()>0 ){
                ret=true;
            }else if(
                                    profile!=null&&
                                    profile.getStoredMessageCount()!=null&&
                                    (profile.getStoredMessageCount().getAllConversationCount() > convCount) ){
                ret=true;
            }
        }
        return ret;
    }

    /**
     * Starts as NONE, which is the only state in which setGenderFromUserAboutMap overwrites it.
     */
    @NonNull private Gender _gender = Gender.NONE;
    @Override
    public Gender getGender() {
        return _gender;
    }
    public void setGender(int gender) {
        // The numeric id is mapped by Gender.getById and overwrites any gender derived from the
        // about map.
        _gender = Gender.getById(gender);
    }
    public void setGenderFromUserAboutMap() {
        // Runs only while gender is still NONE. The lower-cased value is tested for letters in the
        // order k, m, t, p, and the first match wins: "kobieta" gives FEMALE even though it also
        // contains "t", and "para" gives COUPLE. A missing field becomes "null" through
        // String.valueOf, which matches none of the letters and stays NONE.
        if(getGender().equals(Gender.NONE)) {
            String g = getUserAboutDataMap().get(UserProfile.AboutFieldsNames._plec);
            g= String.valueOf(g).toLowerCase();
            if(g.contains("k"))
                _gender = Gender.FEMALE;
            else if(g.contains("m"))  {
                _gender = Gender.MALE;
            }
            else   if(g.contains("t"))  {
                _gender = Gender.TRANS;
            }
            else   if(g.contains("p"))  {
                _gender = Gender.COUPLE;
            }
            else {
                _gender = Gender.NONE;
            }
        }
    }

    /**
     * Static counterpart of getListCopy for ProfileNotification lists: null becomes a new empty
     * list, and anything else a shallow copy.
     */
    public static List<ProfileNotification> getNotificationsListCopy(List<ProfileNotification> profileNotificationsList) {
        return profileNotificationsList==null ? new ArrayList<ProfileNotification>() : new ArrayList<>(profileNotificationsList);
    }

    @Override
    public void setCharset(String ch) {
        _charset=ch;
    }

    public void setUserDisabledContentAccessChecking(boolean isDisabledChecking) {
        _userDisabledContentAccessChecking = isDisabledChecking;
    }

    /**
     * Reports the flag that isValidFriendList sets when the configured validity period is -1.
     */
    public boolean userDisabledAccessChecking(){
        return _userDisabledContentAccessChecking;
    }

    @Override
    public int getAge() {
        // Current calendar year minus the stored birth year, so a birthday later this year is not
        // taken into account: a year 30 before the current one gives 30. A missing or non-numeric
        // year makes parseInt throw NumberFormatException, and the method falls back to 18.
        if(getUserAboutDataMap()!=null) {
            String year = getUserAboutDataMap().get(AboutFieldsNames._rok_rodzenia);
            try {
                int birthYear = Integer.parseInt(year);
                return Calendar.getInstance().get(Calendar.YEAR) - birthYear;
            } catch (NumberFormatException e) {
                // niepoprawny rok urodzenia - zwracamy wiek domyślny
            }
        }
        return 18;
    }

    @Override
    public String getBirthDate() {
        // Joins day, month and year with single spaces; string concatenation turns any missing
        // part into "null", so an empty map gives "null null null".
        String birthDate = "";
        if(getUserAboutDataMap()!=null) {
            Map<String,String> map = getUserAboutDataMap();
            birthDate = map.get(AboutFieldsNames._dzien_urodzenia) + " "
                    + map.get(AboutFieldsNames._miesiac_urodzenia) + " "
                    + map.get(AboutFieldsNames._rok_rodzenia);
        }
        return birthDate;
    }

    /**
     * Nazwy pól danych usera
     */
    public  interface AboutFieldsNames {
        /**
         * Bracketed keys are the form field names that setUserAboutData stores and the getters
         * read; only the string values matter, and some constant names differ from their values.
         */
        String _alkohol = "aUserDane[alkohol]";
        String _alkohol_para = "aUserDane[alkohol_para]";
        String _avatar ="aUserDane[avatar]";
        String _data_dodania = "aUserDane[data_dodania]";
        String _dlugosc_penisa ="aUserDane[dlugosc_penisa]";
        String _dzieci = "aUserDane[dzieci]";
        String _dzien_urodzenia ="aUserDane[dzien_urodzenia]";
        String _dzien_urodzenia_para = "aUserDane[dzien_urodzenia_para]";
        String _imie = "aUserDane[imie]";
        String _imie_para = "aUserDane[imie_para]";
        String _jezyk_glowny = "aUserDane[jezyk_glowny]";
        String _kolor_wlosow = "aUserDane[kolor_wlosow]";
        String _kolor_wlosow_para = "aUserDane[kolor_wlosow_para]";
        String _kraj = "aUserDane[kraj]";
        String _link_edycja_avatar = "aUserDane[link_edycja_avatar]";
        String _miejscowosc = "aUserDane[miejscowosc]";
        String _miesiac_urodzenia = "aUserDane[miesiac_urodzenia]";
        String _miesiac_urodzenia_para = "aUserDane[miesiac_urodzenia_para]";
        String _o_mnie ="aUserDane[o_mnie]";
        String _papierosy = "aUserDane[papierosy]";
        String _papierosy_para="aUserDane[papierosy_para]";
        String _pelny_link_profilu = "aUserDane[pelny_link_profilu]";
        String _plec ="aUserDane[plec]";
        String _rasa = "aUserDane[rasa]";
        String _rasa_para = "aUserDane[rasa_para]";
        String _rok_rodzenia = "aUserDane[rok_urodzenia]";
        String _rok_urodzenia_para = "aUserDane[rok_urodzenia_para]";
        String _rozmiar_biustu="aUserDane[rozmiar_biustu]";
        String _sylwetka = "aUserDane[sylwetka]";
        String _sylwetka_para = "aUserDane[sylwetka_para]";
        String _szukam_cel_cyber = "aUserDane[szukam_cel_cyber]";
        String _szukam_cel_dluzsza_znajomosc = "aUserDane[szukam_cel_dluzsza_znajomosc]";
        String _szukam_cel_flirt = "aUserDane[szukam_cel_flirt]";
        String _szukam_cel_milosc = "aUserDane[szukam_cel_milosc]";
        String _szukam_cel_przyjazn = "aUserDane[szukam_cel_przyjazn]";
        String _szukam_cel_realne_spotkania = "aUserDane[szukam_cel_realne_spotkania]";
        String _szukam_cel_romans = "aUserDane[szukam_cel_romans]";
        String _szukam_cel_seks_b_z = "aUserDane[szukam_cel_seks_b_z]";
        String _szukam_cel_sponsora = "aUserDane[szukam_cel_sponsora]";
        String _szukam_cel_zasponsoruje = "aUserDane[szukam_cel_zasponsoruje]";
        String _szukam_kobiet = "aUserDane[szukam_kobiet]";
        String _szukam_meszczyzn = "aUserDane[szukam_mezczyzn]";
        String _szukam_pary = "aUserDane[szukam_par]";
        String _szukam_trans = "aUserDane[szukam_trans]";
        String _szukam_wiek_do = "aUserDane[szukam_wiek_do]";
        String _szukam_wiek_od = "aUserDane[szukam_wiek_od]";
        String _wojewodztwo = "aUserDane[wojewodztwo]";
        String _wzrost = "aUserDane[wzrost]";
        String _wzrost_para = "aUserDane[wzrost_para]";
        String _znak_zodiaku = "aUserDane[znak_zodiaku]";
        String _znak_zodiaku_para="aUserDane[znak_zodiaku_para]";
        String _zwiazki = "aUserDane[zwiazki]";

        /**
         * Short names equal the text inside the brackets, which is the form
         * getAboutMapCopyOverrideCb derives when it adds checkbox entries.
         */
        String alkohol = "alkohol";
        String alkohol_para = "alkohol_para";
        String avatar="avatar";
        String data_dodania = "data_dodania";
        String dlugosc_penisa = "dlugosc_penisa";
        String dzieci = "dzieci";
        String dzien_urodzenia = "dzien_urodzenia";
        String dzien_urodzenia_para = "dzien_urodzenia_para";
        String imie = "imie";
        String imie_para = "imie_para";
        String jezyk_glowny = "jezyk_glowny";
        String kolor_wlosow = "kolor_wlosow";
        String kolor_wlosow_para = "kolor_wlosow_para";
        String kraj = "kraj";
        String miejscowosc = "miejscowosc";
        String miesiac_urodzenia = "miesiac_urodzenia";
        String miesiac_urodzenia_para = "miesiac_urodzenia_para";
        String o_mnie ="o_mnie";
        String papierosy = "papierosy";
        String papierosy_para="papierosy_para";
        String plec="plec";
        String rasa = "rasa";
        String rasa_para = "rasa_para";
        String rok_rodzenia = "rok_urodzenia";
        String rok_urodzenia_para = "rok_urodzenia_para";
        String rozmiar_biustu="rozmiar_biustu";
        String sylwetka = "sylwetka";
        String sylwetka_para = "sylwetka_para";
        String szukam_cel_cyber = "szukam_cel_cyber";
        String szukam_cel_dluzsza_znajomosc = "szukam_cel_dluzsza_znajomosc";
        String szukam_cel_flirt = "szukam_cel_flirt";
        String szukam_cel_milosc = "szukam_cel_milosc";
        String szukam_cel_przyjazn = "szukam_cel_przyjazn";
        String szukam_cel_realne_spotkania = "szukam_cel_realne_spotkania";
        String szukam_cel_romans = "szukam_cel_romans";
        String szukam_cel_seks_b_z = "szukam_cel_seks_b_z";
        String szukam_cel_sponsora = "szukam_cel_sponsora";
        String szukam_cel_zasponsoruje = "szukam_cel_zasponsoruje";
        String szukam_kobiet = "szukam_kobiet";
        String szukam_meszczyzn = "szukam_mezczyzn";
        String szukam_pary = "szukam_par";
        String szukam_trans = "szukam_trans";
        String szukam_wiek_do = "szukam_wiek_do";
        String szukam_wiek_od = "szukam_wiek_od";
        String wojewodztwo = "wojewodztwo";
        String wzrost = "wzrost";
        String wzrost_para = "wzrost_para";
        String znak_zodiaku = "znak_zodiaku";
        String znak_zodiaku_para="znak_zodiaku_para";
        String zwiazki = "zwiazki";}

    /**
     * Ustawia pola O mnie usera
     * @param userTable tabela z Jsoup
     */
    @Override
    public void setUserAboutData(Elements userTable) {

        //nadajemy wartosc do pola
        _userAboutDatMap.clear();
        // Each element's name attribute becomes the key; an element with a repeated name
        // overwrites the earlier one, and a missing name is stored under the empty key, which
        // getAboutDataQuery skips.
        for(Element e:userTable){
            String type = e.attr("type");
            String name = e.attr("name");
            String value;
            // Checkboxes store "1" or "0" depending on whether the checked attribute is present,
            // never the value attribute.
            if(type.equalsIgnoreCase("checkbox")){
                if(e.hasAttr("checked")){
                    value="1";
                } else {
                    value="0";
                }
            } else {
                // For a select element, the selected option's value wins; Elements.val takes the
                // first match, and with no selected option the element's own value attribute is
                // used.
                Elements sel = e.select("option[selected]");
                if(!sel.isEmpty()){
                    value=sel.val();
                }
                else {
                    value=e.attr("value");
                }
            }
            _userAboutDatMap.put(name,value);
        }
        // Marked as set only after the whole table is stored, so gender is derived from the
        // complete map; the profile then becomes valid.
        _userAboutMapIsSet =true;
        setGenderFromUserAboutMap();
        setValid(true);
    }

    /**
     * Kontroluje ustawienie pola userAboutData
     * @return
     * true - jesli pole ustawione
     */
    @Override
    public boolean isUserAboutMapSet() {
        return _userAboutMapIsSet;
    }
    @Override
    public Map<String,String> getUserAboutDataMap() {
        return _userAboutDatMap;
    }
    @Override
    public UserAddress getUserAddress() {
        // Reads the bracketed form-field keys the about map is stored under, as getStatus and
        // getAge do; the fields keep the short names.
        UserField kraj = new UserField("kraj",getUserAboutDataMap().get(AboutFieldsNames._kraj));
        UserField woj = new UserField("wojewodztwo",getUserAboutDataMap().get(AboutFieldsNames._wojewodztwo));
        UserField msc = new UserField("miejscowosc",getUserAboutDataMap().get(AboutFieldsNames._miejscowosc));
        return new UserAddress(kraj, woj, msc);
    }

    /**
     * A lockout lasts one hour from the last lockout time and yields the whole minutes left,
     * rounded down. Locked 20 minutes ago gives (3600000 - 1200000) / 60000 = 40; with only 30
     * seconds left the result is 0, which still counts as locked. After the hour, NO_LOCKOUT is
     * returned.
     */
    private long detectLockoutTime(User2 user) {
        Long lockedTimeDuration = 60 * 60 * 1000L;
        Long lockOutDate = user.getBaseData().getUserLastLockOutDate();
        Long now = new Date().getTime();
        Long diff = now - lockOutDate;
        Long left = (lockedTimeDuration - diff) / 1000L / 60L;
        return now<lockOutDate+lockedTimeDuration ? left : NO_LOCKOUT;
    }

    @Override
    public long getLeftLockoutTime(User2 user){
        return detectLockoutTime(user);
    }

    @Override
    public boolean isInLockedState(User2 user){
        // Only the sentinel counts as unlocked, so a remaining time of 0 minutes still reports a
        // locked state.
        return getLeftLockoutTime(user) != -1;
    }

    @Override
    @Nullable public String getUserProfileAvatarUrl() {
        String ret = null;
        // Before initialize runs the map is null; the exception this raises is caught and null is
        // returned.
        try {
            ret = getUserAboutDataMap().get(AboutFieldsNames._avatar);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    @Override
    public void addDataDashInfoTr(int nr, String html) {
        // Rows added before initialize are dropped; a repeated number replaces the html but keeps
        // its original position.
        if(_userDashInfoMap!=null) {
            _userDashInfoMap.put(nr, html);
        }
    }

    /**
     * Check if invitation list is valid
     * @return not invalidate is invitation list
     */
    @Override
    public boolean isValidInvitationsList(AppConfig settings) {
        // The settings argument plays no part; the result depends only on the invalidation flag.
        return !_invalidateInvitationList;
    }

    @Override
    public void emergencyConvServiceDetectionStart(SessionManager2 sm) {
        // Same check as setMessagesCounts, but it leaves the stored counts unchanged.
        inCaseNewMessages(sm);
    }

    @Override
    public void setActivityId(String activityId) {
        // Counts as changed when going from null to a value, from a value to null, or between two
        // different values; null to null does not. The listener is called after the assignment and
        // receives the new id.
        boolean changed = (_activityId==null && activityId!=null) || (_activityId!=null && !_activityId.equals(activityId));
        _activityId = activityId;
        if(_iOnActivityIdChangedListener!=null && changed){
            _iOnActivityIdChangedListener.onIdChanged(_activityId);
        }

    }
    public void setActivityIdListener(IOnActivityIdListener listener){
        _iOnActivityIdChangedListener = listener;
    }

    @Override
    public String getActivityId() {
        return _activityId;
    }

    @Override
    public void requestInvalidate(Context context){
        // Marks the profile invalid before asking for a new parse.
        requestInvalidate(context,false);
    }


    @Override
    public void requestRefresh(Context context){
        // Asks for a new parse but keeps the current valid state.
        requestInvalidate(context,true);
    }

    /**
     * Request for completion of incomplete invalid profile ( for refresh only is true )
     */
    public void requestInvalidate(Context context, boolean isTicketRefresh){
        // Only a non-refresh request clears validity, so a refresh keeps using the loaded data
        // until the new parse arrives. A null context sends a null intent.
        if(!isTicketRefresh) {
            setValid(false);
        }
        UtilsPendingIntent.sendBroadcastIntentManually(context,8822,
                context!=null ? UtilsIntent.createParseUserProfileReceiverIntent(context) : null,998877);
    }

    /**
     * @param copyMapWithCboverrideDone source map
     * @return map with checkbox values overridden
     */
    public Map<String, String> getAboutMapCopyOverrideCb(Map<String, String> copyMapWithCboverrideDone) {

        copyMapWithCboverrideDone.entrySet();
        //tworzymy kopię mapy i w niej będziemy pracować
        Map<String, String> map = new HashMap<>(copyMapWithCboverrideDone);
        // The copy keeps every original entry, bracketed checkbox keys included; each checked box
        // also adds its short name with "on". For example, "aUserDane[szukam_kobiet]"="1" adds
        // "szukam_kobiet"="on", while null, empty or "0" add nothing.
        for (String aCbList : cbList) {
            String val = copyMapWithCboverrideDone.get(aCbList);
            //jesli CHECKBOX == null lub "0" to nie był zaznaczony
            if (val != null && !val.isEmpty() && !"0".equals(val)) {
                //zastępujemy wartość pola
                String name = aCbList;
                //bierzemy indexy
                int open = name.indexOf("[");
                int closed = name.indexOf("]");
                //jesli indexy nie są OK
                if (closed <= open || closed <= -1) {
                    // A name with no valid bracket pair gets no "on" entry; every cbList entry has
                    // brackets, so this branch applies only to other input.
                    name = null;
                } else {
                    name = name.substring(open + 1, closed);
                }
                //jesli nie null
                if (name != null) {
                    //ustawiamy wartość na ON
                    map.put(name, "on");
                }
            }
        }
        return map;
    }

    /**
     * Encodes each entry as a name=value pair and puts an ampersand between pairs, skipping empty
     * names. Pair order follows the map's iteration order, and an empty map gives an empty string.
     */
    @Override
    public String getAboutDataQuery(Map<String,String> fields) {
        Set<Map.Entry<String, String>> entrySet = fields.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        StringBuilder query = new StringBuilder();
        while (iterator.hasNext()) {
            try {
            Map.Entry<String, String> next = iterator.next();
                String name = next.getKey();
                String value = next.getValue();
                if(!name.isEmpty()) {
                    query.append( UtilsHttp.getPairEncoded(name, value) );
                    if(iterator.hasNext()){
                        query.append(ByteSymbols.AMPERSAND_STRING);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // A pair that fails to encode is left out together with its ampersand, because the
                // append comes after the encoding.
                e.printStackTrace();
            }

        }
        return query.toString();
    }

    @Override
    public Map<String, String> getOverridenCbUserAboutDataMap() {
        // Builds a new map from the current about data on every call, so edits to the result never
        // reach the stored map.
        Map<String,String> map1 = getUserAboutDataMap();
        return getAboutMapCopyOverrideCb(map1);
    }

    @Override
    public <A extends IActivity> boolean requestList(A a, User2 user, AppConfig settings, RecallListener<Request,C> caller, String type_data) {
        // The activity lookup may yield null; typeId is taken from the type name and becomes the
        // request subtype.
        BaseDatezoneActivity act = UtilsActivities.getActivityOnContext(a.getActivity(), BaseDatezoneActivity.class);
        int typeId = GenerateList.getIdByTypeName(type_data);
        Request<C> request = new ProfileRequest(caller, 4, RequestCallable.RemainsType.SINGLE).setRequestSubtype(typeId);
        boolean requestAdded = false;
        // requestAdded is never changed, so the request always goes to requestCall first and the
        // method returns false.
        if(!requestAdded) {
            requestCall(request);
            GenerateList run = new GenerateList<>(act, settings, user, type_data);
            String tag = "GenerateList:" + type_data;
            // With an activity, the list generation runs through its task queue; without one, it
            // runs on a new thread tagged with the list type.
            if(act!=null){
                act.submitRunnableTask(run, 10);
            } else {
                new Thread(run,tag).start();
            }
        }

        return requestAdded;
    }

    /**
     * Subclasses decide how the request is queued or sent; requestList calls this before list
     * generation starts.
     */
    protected abstract void requestCall(Request<C> request);
}
