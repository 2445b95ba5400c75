/*
 * Models one user as a container of sub-objects (base data, session, web part, profile, avatar,
 * virtual currency account, location settings, activation, password storage), and also serves as a
 * recall bus for asynchronous requests. onContainer rebuilds each sub-object as an anonymous
 * subclass bound to this User. Given a source user, each one copies state from that user's
 * matching sub-object; given null, it shares this User's lock. Requests are stored by id in a
 * concurrent map through requestCall. available and cancelCall then flag them and hand dispatch or
 * cancellation to new threads. update refreshes everything under the lock's write lock and
 * notifies the ads interfaces.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import pl.torvavik.base.android.db.UserAccountCursor;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.firebase.FirebaseAuth;
import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.client.Avatar;
import pl.torvavik.os.client.PasswordStorage2;
import pl.torvavik.os.client.RegistrationData2;
import pl.torvavik.os.client.Session;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.user.auth.Credentials;
import pl.torvavik.os.location.FavoritesManager;
import pl.torvavik.os.location.UserData;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.projects.android.common.dao.user.UserWebPart;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.basic.Lock;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;

/**
 * Model klasy użytkownika.
 */
public class User<IS extends User2<IS>, U extends IContainer<IS>> extends Container<IS> implements User2<IS> , IReCallable<Request<IS>, IS> {

    /**
     * Fetches the root logger from RootLogger on each call instead of caching it. It is static so
     * the anonymous sub-objects built in onContainer can log through User.getLogger().
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Set by the password-storage constructor when non-null, and replaced in onContainer by the
     * source user's storage. It can be null until either happens, and getFirebaseWebIdAuth reads
     * it.
     */
    private PasswordStorage2<IS> _passwordStorage;

    @Override
    public IBaseData<IS> getBaseData() {
        return _baseData;
    }

    @Override
    public Session<IS> getSession() {
        return _session;
    }

    @Override
    public WebSession<IS> getUserWebPart() {
        return _webParts;
    }

    @Override
    public UserData<IS> getProfile() {
        return _profile;
    }

    @Override
    public Avatar<IS> getAvatar() {
        return _avatar;
    }

    @Override
    public Account<IS> getVirtualCurrencyAccount() {
        return _virtualCurrencyAccount;
    }

    @Override
    public ILocation<IS> getLocationSettings() {
        return _locationSettings;
    }

    @Override
    public ActivationRepository<IS> getActivation() {
        return _activation;
    }

    @Override
    public RegistrationData2<IS> getRegistrationData() {
        return _registration;
    }

    @Override
    public PasswordStorage2<IS> getPasswordStorage() {
        return _passwordStorage;
    }

    /**
     * Creates the disc on the first call, passing this User cast to IS, and returns that same
     * instance afterwards; later context arguments are ignored. The activation and avatar
     * sub-objects reach the disc only through this method.
     */
    @Override
    public IUserVirtualDisc<IS> getVirtualDisc(Context context) throws InstantiationException {
        if(_userVirtualDisc==null) {
            _userVirtualDisc = new UserVirtualDisc<>(context,(IS) this);
        }
        return _userVirtualDisc;
    }

    @Override
    public void setBaseData(IBaseData<IS> baseData) {
        this._baseData = baseData;
    }

    @Override
    public void setActivation(ActivationRepository<IS> activation) {
        this._activation = activation;
    }

    @Override
    public void setRegistrationData(RegistrationData2<IS> _registrationData) {
        this._registration = _registrationData;
    }

    @Override
    public void setPasswordStorage(PasswordStorage2<IS> passwordStorage) {
        this._passwordStorage = passwordStorage;
    }

    /**
     * Overwritten in onContainer by BaseData.createFromUser(user), so a value from the constructor
     * or setBaseData lasts only until onContainer runs.
     */
    private IBaseData<IS> _baseData;

    /**
     * These sub-objects are recreated in onContainer as anonymous subclasses tied to this User.
     */
    private Session<IS> _session;
    private WebSession<IS> _webParts;
    private UserData<IS> _profile;
    private RegistrationData2<IS> _registration;
    private Account<IS> _virtualCurrencyAccount;
    private Avatar<IS> _avatar;

    private RegistrationData2 _registrationData;
    private ILocation<IS> _locationSettings;

    private ActivationRepository<IS> _activation;

    /**
     * Filled lazily by getVirtualDisc and kept afterwards; it takes part in equals and hashCode.
     */
    private IUserVirtualDisc<IS> _userVirtualDisc;
    private AdsInterfaces _adsInterfaces;

    public AdsInterfaces getAdsInterfaces() {
        return _adsInterfaces;
    }

    /**
     * Always throws, so every User comes from a public constructor, and each public constructor
     * delegates to the private three-argument one.
     */
    private User() throws UnsupportedOperationException {
        super();
        throw new UnsupportedOperationException("User can't be instantiated by use of default constructor!!!");
    }

    /**
     * Builds a User with no source user and no password storage, keeping only the given base data.
     */
    public User(IBaseData<IS> userBaseData) {
        this((IS) null, userBaseData, null);
    }

    /**
     * The explicit null casts select the private three-argument constructor rather than one of the
     * single-argument overloads.
     */
    public User(PasswordStorage2<IS> passwordStorage) {
        this((IS) null, (IBaseData<IS>) null, passwordStorage);
    }



    /**
     * Copies from an existing user, leaving base data and password storage to what onContainer
     * takes from it.
     */
    public User(IS user) {
        this(user, null, null);
    }


    /**
     * Passes the source user to Container, then applies storage and base data only when non-null.
     * The request map is created last, and requestCall, available, cancelCall and isRequestInQue
     * all use it without a null check.
     */
    private User(IS user, IBaseData<IS> userBaseData, PasswordStorage2<IS> passwordStorage) {
        super(user);
        if (passwordStorage != null) {
            setPasswordStorage(passwordStorage);
        }
        if (userBaseData != null) {
            setBaseData(userBaseData);
        }
        _stateCallerRequestList = new ConcurrentHashMap<>();
    }

    @Override
    public int getNodeId() {
        // Returns the web part's web id, or -1 when there is no web part.
        return getUserWebPart() != null ?getUserWebPart().getWebId() :  -1;
    }

    @Override
    public String getNodeName() {

        // Returns the string form of the web id, or null when there is no web part.
        return getUserWebPart() != null ? getUserWebPart().getWebIdAsString() : null;
    }


    @Override
    public void onContainer(IS user) {
        // A null user gets a fresh Lock and empty registration data; a non-null user hands over
        // its password storage, which may itself be null. Every sub-object below overriding
        // onContainer copies from the source when it is non-null. Otherwise it adopts
        // User.this.getLock(), so all of them share this User's lock.
        super.onContainer(user);
        if (user == null) {
                setLock(new Lock<>());
                setRegistrationData(RegistrationData.EMPTY);
        } else {
            PasswordStorage2<IS> navi = user.getPasswordStorage();
            setPasswordStorage(navi);
        }
        // Activation sub-object whose read and save go through the user virtual disc.
        _activation = new Activation<IS>(user) {


            @Override
            public void readActivation(SessionManager2 sessionManager) throws InstantiationException {
                // Reads the stored activation from the disc and falls back to
                // Activation.EMPTY_STANDARD when the disc or its content is null. It then merges
                // the device activation through attachDeviceActivation and installs the result on
                // this User. An InstantiationException from getVirtualDisc passes through.
                Context context = sessionManager.getAppContext();
                // read activation from user virtual disc
                IUserVirtualDisc<IS> userVirtualDisc = User.this.getVirtualDisc(context);
                IActivationVirtualDisc<IS> virtualDisc = userVirtualDisc.getActivationVirtualDisc();
                ActivationRepository<IS> activationInSet = null;
                if (virtualDisc != null) {
                    activationInSet = virtualDisc.readActivation();
                }
                // The device-wide activation from the app settings may be null;
                // attachDeviceActivation accepts that.
                ActivationRepository deviceActivation = sessionManager.getSettings().getApplicationSafe().getAppActivation();
                ActivationRepository<IS> activation = activationInSet != null ? activationInSet : Activation.EMPTY_STANDARD;
                // attach device activation
                activationInSet = User.this.attachDeviceActivation(deviceActivation, activation);
                User.this.setActivation(activationInSet);
            }

            @Override
            public void saveActivation(SessionManager2 sessionManager, ActivationRepository<IS> activation) throws InstantiationException {
                // Writes to file before calling setActivation, so if the write throws, this User
                // keeps its previous activation.
                Context context = sessionManager.getAppContext();
                IUserVirtualDisc<IS> userVirtualDisc = User.this.getVirtualDisc(context);
                IActivationVirtualDisc<IS> virtualDisc = userVirtualDisc.getActivationVirtualDisc();
                virtualDisc.writeActivationToFile(activation);
                User.this.setActivation(activation);
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    // Only the activation map is copied from the source; a null source activation
                    // leaves the current map unchanged.
                    ActivationRepository<IS> activationRepository = user.getActivation();
                    if (activationRepository != null) {
                        setActivationMap(activationRepository.getActivationMap());
                    }
                } else {
                    setLock(User.this.getLock());
                }
            }
        };

        // Rebuilds base data from the source user, replacing any value set earlier.
        _baseData = BaseData.createFromUser(user);

        // Profile sub-object whose requests are forwarded to this User's requestCall, so they land
        // in the shared request map.
        _profile = new UserProfile<IS>(user) {
            @Override
            public int getDisabledInfoResId() {
                return pl.torvavik.base.common.R.string.user_profile_data_without_login_disabled;
            }

            @Override
            protected void requestCall(Request<IS> request) {
                User.this.requestCall(request);
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    // From a non-null source profile, copies the sync pages limit, favorites and
                    // gender. The gender comes from the source's base data, which must then be
                    // non-null.
                    UserData<IS> newProfile = user.getProfile();
                    if (newProfile != null) {
                        setSyncMaxPagesLimit(newProfile.getSyncMailMaxPagesLimit());
                        int genderId = user.getBaseData().getGenderId();
                        setGender(genderId);
                        FavoritesManager favoritesManager = newProfile.getFavorites();
                        setFavorites(favoritesManager);
                    }
                } else {
                    setLock(User.this.getLock());
                }
            }
        };


        // Web part sub-object carrying cookies, authorization state and login mode.
        _webParts = new UserWebPart<IS>(user) {

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    WebSession<IS> copied = user.getUserWebPart();
                    if (copied != null) {
                        setUserCookies(copied.getUserCookies());
                        authorize(copied.isAuthorized());
                        setLoginMode(copied.getLoginMode());
                        // The web id is handed to the source profile's favorites manager only when
                        // the manager has no user id yet, so an existing id is kept.
                        String userId = copied.getWebIdAsString();
                        UserData<IS> profile = user.getProfile();
                        if(profile != null) {
                            FavoritesManager favoritesManager = profile.getFavorites();
                            if(favoritesManager  != null &&  !favoritesManager .hasUserId()) {
                                favoritesManager.setUserId(userId);
                            }
                        }
                    }
                } else {
                    setLock(User.this.getLock());
                }
            }
        };

        // Session sub-object; getWebPart looks up this User's current web part on every call
        // instead of storing one.
        _session = new UserSession<IS>(user) {

            @Override
            public WebSession<IS> getWebPart() {
                return User.this.getUserWebPart();
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    Session<IS> copied = user.getSession();
                    if (copied != null) {
                        // Copies the session flag and logged-in state from the source session.
                        setSessionFlag(copied.hasSession());
                        setLoggedIn(copied.isLoggedIn());
                    }
                } else {
                    setLock(User.this.getLock());
                }
            }
        };

        // Avatar sub-object that draws cookies, settings, URL and directory from this User.
        _avatar = new UserAvatar<IS>(user) {
            @Override
            public String getCookies() {
                // Asks for the cookie string with a null language; this User must have a web part
                // here.
                return User.this.getUserWebPart().getCookieStringForLang(null);
            }

            @Override
            public AppConfig getSettings() {
                // Reads the weak reference written by the virtual currency account's update. It is
                // null before that update runs, or once the AppConfig has been collected.
                return User.this._settingsRef != null ? User.this._settingsRef.get() : null;
            }

            @Override
            public String getUserProfileAvatarUrl() {
                return User.this.getProfile().getUserProfileAvatarUrl();
            }

            @Override
            public File getAvatarDir(Context context) throws InstantiationException {
                IVirtualFile userAvatarsDir = User.this.getVirtualDisc(context).getUserAvatarsDir();
                // Returns null when the disc reports no avatar directory.
                return userAvatarsDir != null ? userAvatarsDir.getAsFile() : null;
            }

            @Override
            public void updateAvatarFrom(IUserSet set) {
                // An avatar update runs the full User.update, including its write lock.
                User.this.update(set);
            }

            @Override
            public void onInitialize(IS user) {
                super.onInitialize(user);
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    // A source user without an avatar gives 0 for show-avatar-from.
                    setShowAvatarFrom(user.getAvatar() != null ? user.getAvatar().getShowAvatarFrom() : 0);
                } else {
                    setLock(User.this.getLock());
                }
            }
        };


        // Virtual currency account whose update writes its fields to the content provider.
        _virtualCurrencyAccount = new VirtualCurrencyAccount<IS>(user) {
            @Override
            public void onInitialize(IS user) {
                super.onInitialize(user);
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    Account<IS> copied = user.getVirtualCurrencyAccount();
                    boolean shouldUpdate = false;
                    // Maps from the source account with the update flag false; copied is passed
                    // through even if the source has none.
                    mapFromExistingAccount(copied, shouldUpdate);
                } else {
                    setLock(User.this.getLock());
                }
            }

            @Override
            public void update(IUserSet set) {
                User.getLogger().warn("Updating Virtual Currency account from User.class!");
                // Keeps only a weak reference so this User does not keep the AppConfig alive.
                // set.getSettings() must be non-null because getContext is called on it.
                AppConfig settings = set.getSettings();
                User.this._settingsRef = new WeakReference<AppConfig>(settings);
                Context context = settings.getContext();
                if (context != null) {
                    // Boolean flags are stored as 1 or 0, so ad disabling on gives
                    // user_ads_disabling = 1. The user id is stored as the string of
                    // getBaseData().getId(). With a null context, only a warning is logged and
                    // nothing is inserted.
                    ContentValues cv = new ContentValues();
                    cv.put("user_id", String.valueOf(User.this.getBaseData().getId()));
                    cv.put("user_login", getUserName());
                    cv.put("user_password", getUserPassword());
                    cv.put("user_domain", getAccountDomain());
                    cv.put("user_domain_version", getAccountDomainVersion());
                    cv.put("user_level", getLevel());
                    cv.put("user_ads_disabling", isAdDisablingEnabled() ? 1 : 0);
                    cv.put("user_ads_force_with_valid_packet", isForceAdWithPacketValid() ? 1 : 0);
                    context.getContentResolver().insert(AppContentProvider.VIRTUAL_CURENCY_ALL_ID_URI, cv);
                } else {
                    User.getLogger().warn("Cant update Virtual Currency account Setting Context null!!!");
                }
            }
        };


        // Registers with false as the second argument, and forwards user-name changes to the ads
        // interfaces.
        _virtualCurrencyAccount.addIOnUserStateChanged(new Account.AccountListener() {


            @Override
            public void onUserNameChanged(String oldUserName, String newUserName) {
                // Acts when at least one of the two names is non-null, and calls the ads
                // interfaces only when they exist and report isInitialized.
                if (oldUserName != null || newUserName != null) {
                    AdsInterfaces adsInterfaces = getAdsInterfaces();
                    if(adsInterfaces!=null && adsInterfaces.isInitialized()) {
                        adsInterfaces.onUserNameUpdate(newUserName);
                    }
                }
            }
        }, false);


        // Location sub-object copying location and reporting permission from the source.
        _locationSettings = new LocationSettings<IS>(user) {

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    ILocation<IS> copied = user.getLocationSettings();
                    if (copied != null) {
                        setLocation(copied.getLocation());
                        setReportingPermission(copied.isReportPermitted());
                    }
                } else {
                    setLock(User.this.getLock());
                }
            }
        };


    }

    /**
     * Pending requests keyed by request id. A concurrent map is used because the threads started
     * by available and cancelCall read and remove entries. A later request with the same id
     * replaces the earlier one.
     */
    private Map<Integer, Request<IS>> _stateCallerRequestList;

    /**
     * Settings held weakly; written by the virtual currency account's update, read by the avatar,
     * and null until then.
     */
    public WeakReference<AppConfig> _settingsRef;


    /**
     * Metoda aktualizuje użytkownika
     *
     * @param inSet wejściowy set do użytkownika
     */
    @Override
    public synchronized void update(IUserSet inSet) {
        // Holds both the monitor of this User and the Lock's write lock. The set fills this User
        // first; then the saved virtual currency row for getBaseData().getId() is merged while
        // keeping other fields; then initialized ads interfaces get onUserUpdate. The finally
        // block releases the write lock even if any of these steps throws.
        getLogger().debug("UPDATING USER!");
        getLock().lockForWrite();
        try {
            AppConfig settings = inSet.getSettings();
            inSet.updateUserInSet(settings, this);
            Account<IS> virtualCurrencyAccount = getVirtualCurrencyAccount();
            virtualCurrencyAccount.mapFromExistingAccountPreserveRest(UserAccountCursor.
                    getUserVirtualCurrencyUserSavedData(settings.getContext(), getBaseData().getId()));
            AdsInterfaces adsInterfaces = settings.getAdsInterface();
            if(adsInterfaces!=null && adsInterfaces.isInitialized()) {
                adsInterfaces.onUserUpdate(this);
            }
        } finally {
            getLock().releaseWriteLock();
        }
    }

    /**
     * @param set settingis is this user emoji enabled for show
     * @return true if enabled
     */
    @Override
    public boolean isEmoji(AppConfig set) {
        // Needs both a valid packet 311 in the activation and emoji enabled in set. A valid packet
        // with set disabled gives false, and a null activation gives false.
        ActivationRepository<IS> aR = getActivation();
        Validatable emojiPacket = aR != null ? aR.getPacket(311) : null;
        boolean activeEmoji = (emojiPacket != null && emojiPacket.isValid());
        boolean setEmojiEnabled = set.isEmojiEnabled();
        return activeEmoji && setEmojiEnabled;
    }

    @Override
    public boolean isAvailable(Request<IS> requestCheck) throws NoSuchElementException {
        // Throws NoSuchElementException unless the stored request under this id equals
        // requestCheck, without checking the caller's liveness. Otherwise it returns the request's
        // own available flag.
        if (!isRequestInQue(requestCheck, false)) {
            String msg = "Given request: " + requestCheck.getId() + "doesn't exist in que";
            getLogger().error(msg);
            throw new NoSuchElementException(msg);
        }
        return requestCheck != null && requestCheck.isAvailable();
    }

    @Override
    public boolean isRequestInQueAlive(Request<IS> requestToCheck) {
        // Same check as isAvailable's lookup, but also requires the stored request's caller to be
        // alive.
        return isRequestInQue(requestToCheck, true);
    }

    @Override
    public int requestCall(Request<IS> requestInQue) {
        // A null request yields -666, which is returned but never stored. Any other request is
        // stored under its id, replacing an earlier entry with that id.
        int requestId = requestInQue != null ? requestInQue.getId() : -666;
        if (requestId != -666) {
            _stateCallerRequestList.put(requestId, requestInQue);
        }
        return requestId;
    }

    @Override
    public boolean recall(Request<IS> request) {
        // Recalls with this User as IS and false; a null request gives false.
        return request != null && request.tryRecall((IS) this, false) ;
    }

    @Override
    public boolean isRequestorAlive(Request<IS> request) {
        // Alive means the caller reports alive and, when the caller is an Activity, that it is not
        // finishing. A null request short-circuits before checkForFinishingActivity is reached.
        RecallListener<Request, IS> reCaller = request != null ? request.getCaller() : null;
        return request != null && request.isCallerAlive() && !checkForFinishingActivity(reCaller);
    }

    @Override
    public void available(boolean availableState, int reqId, int reqSubTypeId) {
        // A subtype of -1 means none: (s, 5, -1) looks up generateId(5), while (s, 5, 2) looks up
        // generateId(5, 2).
        available(availableState,reqSubTypeId != -1 ? Request.generateId(reqId, reqSubTypeId) : Request.generateId(reqId));
    }

    @Override
    public void available(final boolean availableState, int reqId) {
        // Ids inside Request's range are converted with generateId; ids outside it are taken as
        // already generated and used as they are.
        int resultId = Request.inRange(reqId) ? Request.generateId(reqId) : reqId;
        final Request<IS> request = _stateCallerRequestList.get(resultId);
        if (request != null) {
            // The flag is set on the caller's thread, but dispatch runs on a new thread, so this
            // method returns before any recall. An id missing from the map only logs a warning.
            request.setAvailable(availableState);
            new Thread("RequestReCallerThread" + System.currentTimeMillis()) {
                @Override
                public void run() {
                    int id = request.getId();
                    getLogger().trace("Calling for requested id {} with state: {}", id, availableState);
                    processDispatchRequest(request);
                }
            }.start();
        } else {
            getLogger().warn("... request id: {} report as available but missing in state caller list - bad id / not shifted??? ", reqId);
        }

    }

    @NonCallerThread
    private void processDispatchRequest(Request<IS> request) {
        // Must run off the caller thread, as available arranges. SINGLE and canceled requests are
        // removed from the map first, and a canceled one is then dropped without recall. For the
        // rest, a dead caller means removal without recall, and a living caller means removal only
        // when recall returns true.
        if (request != null) {
            int id = request.getId();
            getLogger().trace("... checking request id: {} type for remain/remove... ", id);
            RequestCallable.RemainsType remains = request.getRemains();
            if ((remains != null && remains.equals(RequestCallable.RemainsType.SINGLE) || request.isCanceled())) {
                getLogger().trace("... request id: {} remain: {} or canceled so removing from state caller list...", id, remains != null ? remains.toString() : "remains null");
                tryRemoveRequest(request, id);
            }
            if (request.isCanceled()) {
                getLogger().warn(".. request id: {} was canceled so not involving dispatch to caller - abandon!", id);
            } else {
                // recall is only tried for a living caller; the request is removed unless that recall returned false
                boolean removeRequest = !isRequestorAlive(request) || recall(request);
                if (removeRequest) {
                    getLogger().warn("Request available but request caller not alive so omitting recall! / will remove orphaned request!");
                    tryRemoveRequest(request, id);
                }
            }
        }
    }

    @Override
    public void cancelCall(final Request<IS> request) throws NoSuchElementException {
        // Looks up the stored request by the given request's id; an unknown id does nothing, and
        // request must be non-null. The cancel flag is set on a new thread and only when the call
        // references match, so a different request stored under the same id stays active.
        int id = request.getId();
        final Request<IS> requestInQue = _stateCallerRequestList.get(id);
        if (requestInQue != null) {
            getLogger().trace("Canceling requested {} for type {}", id, request.getRequestType());
            new Thread("CallerThread" + System.currentTimeMillis()) {
                @Override
                public void run() {
                    // check it's the same call!!!
                    if (requestInQue.getCallRef().equals(request.getCallRef())) {
                        requestInQue.setCanceled(true);
                    }
                }
            }.start();

        }
    }

    @Override
    public boolean isRequestInQue(Request<IS> requestToCheck, boolean checkCallerAlive) {
        // A match needs an entry under the id that equals requestToCheck. With checkCallerAlive,
        // the stored request's caller must also be alive. requestToCheck must be non-null.
        int id = requestToCheck.getId();
        boolean result;
        Request<IS> requestInQue = _stateCallerRequestList.get(id);
        boolean sameCaller = requestInQue != null && requestInQue.isSameCaller(requestToCheck);
        result = requestInQue != null && requestInQue.equals(requestToCheck);
        boolean callerAlive = requestInQue != null && requestInQue.isCallerAlive();
        return result && (!checkCallerAlive || callerAlive);
    }


    private void tryRemoveRequest(Request<IS> request, int id) {
        // Removes by id, logging at warn level when nothing was stored under it and at trace level
        // otherwise.
        Request<IS> remove = _stateCallerRequestList.remove(id);
        if (remove == null) {
            getLogger().warn("... request id: {} was not removed from state caller list!", id);
        } else {
            getLogger().trace("... request id: {} was not removed from state caller list (in existent?)...", id);
        }
    }

    /**
     * funkcja sprawdza czy ReCaller jest activity i czy w fazie finishowania
     *
     * @param reCaller obiekt wywołujący
     * @return true jeśli jest activity i w fazie finishingu (koniec życia)
     */
    private boolean checkForFinishingActivity(RecallListener reCaller) {
        // reCaller must be non-null; any caller that is not an Activity counts as not finishing.
        return (Activity.class.isAssignableFrom(reCaller.getClass())) && ((Activity) reCaller).isFinishing();
    }

    /**
     * Zwraca informację tekstową o użytkowniku.
     */
    @Override
    public String toString() {
        // Uses a fixed text when base data is null.
        return getBaseData() != null ? getBaseData().toString() : "null user base data login";
    }

    @Override
    public boolean equals(Object o) {
        // Compares base data, profile, web part, session, registration, password storage,
        // activation, virtual disc, avatar and the request map, each null-safely. The account,
        // location settings, firebase provider and settings reference are left out.
        if (this == o) return true;
        if (!(o instanceof User)) return false;

        User user = (User) o;

        if (_baseData != null ? !_baseData.equals(user._baseData) : user._baseData != null)
            return false;
        if (_profile != null ? !_profile.equals(user._profile) : user._profile != null)
            return false;
        if (_webParts != null ? !_webParts.equals(user._webParts) : user._webParts != null)
            return false;
        if (_session != null ? !_session.equals(user._session) : user._session != null)
            return false;
        if (_registration != null ? !_registration.equals(user._registration) : user._registration != null)
            return false;
        if (_passwordStorage != null ? !_passwordStorage.equals(user._passwordStorage) : user._passwordStorage != null)
            return false;
        if (_activation != null ? !_activation.equals(user._activation) : user._activation != null)
            return false;
        if (_userVirtualDisc != null ? !_userVirtualDisc.equals(user._userVirtualDisc) : user._userVirtualDisc != null)
            return false;
        if (_avatar != null ? !_avatar.equals(user._avatar) : user._avatar != null) return false;
        return !(_stateCallerRequestList != null ? !_stateCallerRequestList.equals(user._stateCallerRequestList) : user._stateCallerRequestList != null);

    }

    @Override
    public int hashCode() {
        // Folds the same ten fields as equals, in the same order, with the usual multiplier 31,
        // where a null field adds 0. Because the request map is included, the hash changes
        // whenever a request is added or removed.
        int result = _baseData != null ? _baseData.hashCode() : 0;
        result = 31 * result + (_profile != null ? _profile.hashCode() : 0);
        result = 31 * result + (_webParts != null ? _webParts.hashCode() : 0);
        result = 31 * result + (_session != null ? _session.hashCode() : 0);
        result = 31 * result + (_registration != null ? _registration.hashCode() : 0);
        result = 31 * result + (_passwordStorage != null ? _passwordStorage.hashCode() : 0);
        result = 31 * result + (_activation != null ? _activation.hashCode() : 0);
        result = 31 * result + (_userVirtualDisc != null ? _userVirtualDisc.hashCode() : 0);
        result = 31 * result + (_avatar != null ? _avatar.hashCode() : 0);
        result = 31 * result + (_stateCallerRequestList != null ? _stateCallerRequestList.hashCode() : 0);
        return result;
    }

    /**
     * Always returns the activation passed in. A null activation stays null even with valid device
     * packets, and a null or non-qualifying device activation leaves it untouched. readActivation
     * installs the returned value.
     */
    public ActivationRepository<IS> attachDeviceActivation(ActivationRepository deviceActivation, ActivationRepository<IS> activation) {
        // add device activation map to user activation when device packet 22 or 23 is valid
        if ((deviceActivation != null) && (deviceActivation.existAndIsValid(22) || deviceActivation.existAndIsValid(23))) {
            if(activation != null) {
                Map activationMap = deviceActivation.getActivationMap();
                activation.addActivationMap(activationMap);
            }
        }
        return activation;
    }

    @Override
    public boolean showAds() {
        // Ads are shown when there is no activation, or when it is neither valid for adverts nor
        // forced for this user.
        ActivationRepository<IS> activationRepository = getActivation();
        boolean show = activationRepository == null || !activationRepository.isValidAdvertOrForced((IS) this);
        return show;
    }

    @Override
    public IReCallable<Request<IS>, IS> getCallBus() {
        // This User is its own call bus, so requests reach the map above.
        return this;
    }

    @Override
    public Credentials getMqtt() {
        // Always returns null.
        return null;
    }
    /**
     * Firebase provider cached on the first call to getFirebaseWebIdAuth.
     */
    private IFirebaseAuth.IBaseAuthProvider _firebaseWebIdAuth;

    @Override
    public IFirebaseAuth.IBaseAuthProvider getFirebaseWebIdAuth() {
        // Delegates with a null callback.
        return getFirebaseWebIdAuth(null);
    }

    public IFirebaseAuth.IBaseAuthProvider  getFirebaseWebIdAuth(IFirebaseAuth.IBaseAuthProvider.IOnFirebaseAuth callback) {
        // Builds the provider once from the current web part and password storage; later calls
        // return the cached one even if those change. The callback argument is not used here.
        if (_firebaseWebIdAuth == null) {
            _firebaseWebIdAuth = FirebaseAuth.getDefault().getNewWebIdCredentials(getUserWebPart(), getPasswordStorage());
        }
        return _firebaseWebIdAuth;
    }


}
