package pl.torvavik.projects.android.datezone.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.client.Avatar;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.PasswordStorage2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.network.login.UserCookies;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * dao user set
 */
public class UserSet implements IUserSet {
    /**
     * instance of user set
     */
    @Nullable
    private static UserSet _userSetInstance = null;
    /**
     * static exception message
     */
    private static String message = "Fatal exception in: "
            + StackTraceInfo.getInvokingClassName() + ByteSymbols.SPACE_STRING +
            StackTraceInfo.getCurrentClassName()
            + " is not initialized, call initialize(..) method first.";
    /**
     * log getter
     *
     * @return logger instance
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();

    }

    /**
     * empty user
     */
    private User2 EMPTY;
    /**
     * default user as state
     */
    public User2 DEFAULT;
    /**
     * stored user
     */
    private User2 STORED;

    /**
     * default user flag
     */
    private static boolean DEFAULT_USER_FLAG = true;

    /**
     * current user
     */
    private User2 CURRENT;
    /**
     * session manager
     */
    @NonNull
    private final SessionManager2 _sessionManager;
    /**
     * cached user list
     */
    @NonNull
    private final List<User2> _userList;

    /**
     * reference to session manager
     *
     * @return session manager ref
     */
    @NonNull
    @Override
    public SessionManager2 getSessionManager() {
        return _sessionManager;
    }

    /**
     * reference to password storage
     *
     * @return password storage ref
     */
    @NonNull
    public PasswordStorage2 getPasswordStorage() {
        return _sessionManager.getPasswordStorage();
    }

    /**
     * reference to settings
     *
     * @return settings ref
     */
    @NonNull
    @Override
    public AppConfig getSettings() {
        return _sessionManager.getSettings();
    }

    /**
     * create user set
     *
     * @param session session manager reference
     */
    private UserSet(SessionManager2 session) {
        _sessionManager = session;
        _userList = new ArrayList<>();
    }

    /**
     * user set exception constructor
     */
    private UserSet() {
        // Blocks construction without a session manager; instances come only from initialize(..).
        throw new UnsupportedOperationException("Can't use this constructor!!!");
    }

    /**
     * get current instance ref, throws if user set was not initialized
     *
     * @return user set ref
     * @throws IllegalStateException if user set was not initialized
     */
    @Nullable
    public static UserSet getInstance() {
        // Fails fast until initialize(..) has run once. After that the most recently initialized
        // set is returned, so a later initialize(..) replaces the instance every caller sees.
        if (_userSetInstance == null) {
            getLogger().error(message);
            throw new IllegalStateException(message);
        }
        return _userSetInstance;
    }

    /**
     * create new user set instance and notify the callback
     *
     * @param session              the session
     * @param onUserSetInitialized callback receiving the new set
     */
    public static synchronized void initialize(SessionManager2 session,
                                               IUserSet.OnUserSetInitialized onUserSetInitialized
    ) {
        // The static reference is set before the callback runs, so the callback may already call
        // getInstance(). Calling this again drops the previous set together with its cached users.
        final UserSet user_set = new UserSet(session);
        _userSetInstance = user_set;
        onUserSetInitialized.onNewSet(user_set);
    }


    /**
     * initialize user list
     *
     * @param session session manager object ref
     */
    @Override
    public void initializeUserList(SessionManager2 session) {
        // Clears and refills the same list object, so references obtained earlier from
        // getUserList() see the new content.
        List<User2> userList = getUserList();
        userList.clear();
        userList.addAll(generateUserList(session));
    }


    /**
     * get user as default state
     *
     * @return default user
     */
    @Override
    public User2 getDefault() {
        return DEFAULT;
    }

    /**
     * get current user
     *
     * @return current user
     */
    @Override
    public User2 getCurrent() {
        return CURRENT;
    }

    /**
     * return an empty user
     *
     * @return empty user
     */
    @Override
    public User2 getEmpty() {
        return EMPTY;
    }

    /**
     * set current user
     *
     * @param current_user valid User ref
     */
    @Override
    public void setCurrent(User2 current_user) {
        CURRENT = current_user;
    }

    /**
     * initialize all static users, empty, default and stored, current
     *
     * @param session session manager object ref
     */
    @Override
    public void initializeStaticUsers(SessionManager2 session) {
        // Order matters. EMPTY must exist as the last fallback, and DEFAULT and STORED are looked
        // up by login in the cached list, so initializeUserList should have filled it first.
        // CURRENT is picked from the other three, so it must come last.
        EMPTY = createNew(session.getPasswordStorage());
        DEFAULT = setDefault(session);
        STORED = setStored(session);
        CURRENT = setCurrentStatic();
    }

    /**
     * create new valid user
     *
     * @param passwordStorage password storage instance
     * @return new user
     */
    @Override
    public <IS extends User2> IS createNew(PasswordStorage2<IS> passwordStorage) {
        // Unchecked cast: whatever IS the caller expects, the object created is always a User.
        return (IS) new User<>(passwordStorage);
    }

    /**
     * set the default user
     *
     * @param session session manager object ref
     * @return default user found by the default login from settings
     */
    private User2 setDefault(SessionManager2 session) {
        String defaultLogin = session.getSettings().getDefaultUserLogin();
        // No null check on settings here, unlike setStored(..).
        return getUserByLogin(defaultLogin);
    }

    /**
     * set stored user
     *
     * @param session session manager object ref
     * @return stored user found by the stored login from settings
     */
    private User2 setStored(SessionManager2 session) {
        // A missing session or settings gives a null login, which makes the lookup return null
        // instead of throwing.
        final AppConfig settings = session != null ? session.getSettings() : null;
        String storedLogin = settings != null ? settings.getStoredUserLogin() : null;
        return getUserByLogin(storedLogin);
    }

    /**
     * get current user from default, stored or empty user
     *
     * @return current user
     */
    private User2 setCurrentStatic() {
        // Reads as: DEFAULT when the flag is set and DEFAULT exists, else STORED if present, else
        // EMPTY. With the flag true, the default login takes priority over the stored one.
        return DEFAULT_USER_FLAG && DEFAULT != null ? DEFAULT : STORED != null ? STORED : EMPTY;
    }

    /**
     * generate user list from cursor
     *
     * @param session session manager object ref
     * @return list of user generated
     */
    private synchronized List<User2> generateUserList(SessionManager2 session) {
        Uri USERS_CONTENT_URI = AppContentProvider.USERS_CONTENT_URI;
        ContentResolver providerClient = session.getAppContext().getContentResolver();
        Cursor userListCursor = providerClient.query(USERS_CONTENT_URI, null, null, null, null);
        // Every column of every row is requested; a null cursor gives an empty list instead of
        // failing.
        if (userListCursor == null) {
            return new ArrayList<User2>();
        }
        try {
            return createUserListFromUserCursor(session, userListCursor);
        } finally {
            userListCursor.close();
        }
    }

    /**
     * parse User list data from user cursor to List<User>
     *
     * @param session session manager object ref
     * @param cursor  cursor instance
     */
    @Override
    public synchronized void setNewUserListFromCursor(SessionManager2 session, Cursor cursor) {
        // The cache is cleared before the cursor is parsed, so if parsing throws the cache stays
        // empty. The cursor is closed in either case.
        try {
            List<User2> userList = getUserList();
            userList.clear();
            userList.addAll(createUserListFromUserCursor(session, cursor));
        } finally {
            cursor.close();
        }
    }

    /**
     * method interpreting cursor with list of users from db
     *
     * @param session    session manager object ref
     * @param userCursor the user cursor
     * @return list of users from cursor
     */
    public synchronized List<User2> createUserListFromUserCursor(SessionManager2 session, @NonNull Cursor userCursor) {
        List<User2> userList = new ArrayList<>();
        PasswordStorage2 passwordStorage = session.getPasswordStorage();

        // On an empty cursor moveToFirst() fails and isAfterLast() is true at once, so no user is
        // created and an empty list comes back. The cursor is left open for the caller to close.
        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()) {
            User2 user = session.getUserSet().createNew(passwordStorage);
            user.getBaseData().setUserId(userCursor.getInt(userCursor.getColumnIndex("user_id")));
            user.getBaseData().setUserLogin(userCursor.getString(userCursor.getColumnIndex("user_login")));
            String passwordCrypted = userCursor.getString(userCursor.getColumnIndex("user_password"));
            user.getBaseData().setUserEmail(userCursor.getString(userCursor.getColumnIndex("user_email")));
            // Flags are stored as integers; only exactly 1 counts as true.
            user.getBaseData().setUserAutoLog(userCursor.getInt(userCursor.getColumnIndex("user_auto_login")) == 1);
            user.getBaseData().setFingerprintAccessEnabled(userCursor.getInt(userCursor.getColumnIndex("fa_enabled")) == 1);
            user.getBaseData().setUserLastLoginDate(userCursor.getLong(userCursor.getColumnIndex("user_last_login_date")));
            user.getBaseData().setLockoutDate(userCursor.getLong(userCursor.getColumnIndex("user_last_lockout_date")));
            user.getBaseData().setGenderId(userCursor.getInt(userCursor.getColumnIndex("user_gender")));
            user.getBaseData().setIntro(userCursor.getInt(userCursor.getColumnIndex("user_show_intro")) == 1);
            user.getAvatar().setShowAvatarFrom(userCursor.getInt(userCursor.getColumnIndex("user_show_avatar")));
            user.getProfile().setSyncMaxPagesLimit(userCursor.getInt(userCursor.getColumnIndex("sync_mail_max_page")));
            String cookie_string = userCursor.getString(userCursor.getColumnIndex("user_cookie_string"));

            // UTF-8 byte lengths are computed only for the failure logs, so the values themselves
            // never reach the log; a null column logs length 0.
            int passwordLen = passwordCrypted != null ? passwordCrypted.getBytes(Charset.forName("UTF-8")).length : 0;
            int cookieLen = cookie_string != null ? cookie_string.getBytes(Charset.forName("UTF-8")).length : 0;

            // If decryption throws, the stored encrypted text is kept as the password and the rest
            // of the list is still built. The cookie string below uses the same fallback.
            String passwordDecrypted = passwordCrypted;
            try {
                passwordDecrypted = passwordStorage.decryptWithRSA(passwordCrypted);
            } catch (Exception e) {
                getLogger().error("decrypting password string with lenght {} failed: {}", passwordLen, e.getMessage());
            }

            String cookie_string_decrypted = cookie_string;
            try {
                cookie_string_decrypted = passwordStorage.decryptWithRSA(cookie_string);
            } catch (Exception e) {
                getLogger().error("decrypting cookie string  with lenght {} failed: {}", cookieLen, e.getMessage());
                getLogger().error(e.getMessage());
            }
            user.getBaseData().setUserPassword(passwordDecrypted);
            // Cookies are parsed from the decrypted string, or from the raw column value when
            // decryption failed.
            UserCookies cookies = UserCookies.fromStringColonDelimiter(cookie_string_decrypted);
            user.getUserWebPart().setUserCookies(cookies);
            userList.add(user);
            userCursor.moveToNext();
        }
        return userList;
    }

    /**
     * get this user set list
     *
     * @return the _userList
     */
    @Override
    public List<User2> getUserList() {
        return _userList;
    }

    /**
     * generate login list of users
     *
     * @param context context
     * @return array of login strings
     */
    @Override
    public String[] generateLoginList(Context context) {
        List<String> userLoginList = new ArrayList<>();
        for (User2 user : _userList) {
            userLoginList.add(user.getBaseData().getLogin());
        }
        // A placeholder entry from resources is always appended last, so the array has one more
        // element than the user list. For example, two users give three entries, and index 2
        // selects the placeholder.
        String nullUser = context.getResources().getString(R.string.null_user_login_for_list);
        userLoginList.add(nullUser);
        return userLoginList.toArray(new String[userLoginList.size()]);
    }

    /**
     * get copy of user list
     *
     * @param session session manager object ref
     * @return new array list object of current user set
     */
    public List<User2> getUserListCopy(SessionManager2 session) {
        // A new list of new User objects built by the copy constructor, so adding or removing
        // entries here leaves the cache untouched.
        ArrayList<User2> allUser = new ArrayList<>();
        for (User2 user : getUserList()) {
            User userCopy = new User<>(user);
            allUser.add(userCopy);
        }
        return allUser;
    }

    /**
     * try encrypt value, return an empty value if encryption fails on index error
     *
     * @param passwordStorage storage used to encrypt the value
     * @param value           value to encrypt
     * @return encrypted data or an empty value
     * @throws GeneralSecurityException
     * @throws UnsupportedEncodingException
     */
    private String tryEncrypt(PasswordStorage2 passwordStorage, String value) throws GeneralSecurityException, UnsupportedEncodingException {
        String ret = MessageManager.emptyString;
        try {
            // A null value is encrypted as MessageManager.emptyString. Only
            // IndexOutOfBoundsException is absorbed, and then an empty value is stored, never the
            // plain one; any other failure propagates to the caller.
            ret = passwordStorage.encryptWithRSA(value != null ? value : MessageManager.emptyString);
        } catch (IndexOutOfBoundsException e) {
            // The logged length is that of the unencrypted value.
            int len = value != null ? value.length() : 0;
            e.printStackTrace();
            getLogger().error(e.getMessage() + " length: " + len);
        }
        return ret;
    }

    /**
     * insert or update user in db
     *
     * @param context     android context instance
     * @param userToStore user to store in database
     * @return id of user
     * @throws NullPointerException if user is null
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws SQLiteConstraintException
     */
    private long addOrUpdateUserViaContentProvider(Context context, User2 userToStore)
            throws NullPointerException, IOException, GeneralSecurityException, SQLiteConstraintException {

        if (userToStore == null) {
            throw new NullPointerException("User null");
        }
        final User2 user = userToStore;
        final IBaseData baseData = user.getBaseData();
        // A last login date of 0 means unset. It is replaced by the current time in milliseconds,
        // directly on the caller's user object.
        if (baseData.getLastLoginDate() == 0) {
            baseData.setUserLastLoginDate(new Date().getTime());
        }
        getLogger().debug("Performing app DB operation to add User record to database using content resolver via content provider");
        final PasswordStorage2 passwordStorage = user.getPasswordStorage();
        String passwordToEncrypt = baseData.getPassword();
        String passwordEncrypted = tryEncrypt(passwordStorage, passwordToEncrypt);
        String cookieString = user.getUserWebPart().getCookieStringNoLang();
        String cookieEncrypted = tryEncrypt(passwordStorage, cookieString);
        ContentValues user_values = new ContentValues();
        // The id column is sent only for users already stored. For new users the provider assigns
        // one, which is read back from the returned URI.
        if (!userToStore.getBaseData().isNew()) {
            user_values.put("user_id", baseData.getId()); // ID
        }
        //define some data from user
        user_values.put("user_login", baseData.getLogin());
        user_values.put("user_password", passwordEncrypted);
        // Booleans go in as Boolean values, which SQLite keeps as 1 or 0; the reader compares
        // against 1.
        user_values.put("user_auto_login", baseData.isAutoLoginEnabled());
        user_values.put("fa_enabled", baseData.isFingerprintAccessEnabled());
        user_values.put("user_last_login_date", baseData.getLastLoginDate());
        user_values.put("user_email", baseData.getEmail());
        user_values.put("user_last_lockout_date", baseData.getUserLastLockOutDate());
        user_values.put("user_gender", baseData.getGenderId());
        user_values.put("user_show_intro", baseData.showIntro());
        user_values.put("user_show_avatar", user.getAvatar().getShowAvatarFrom());
        user_values.put("sync_mail_max_page", user.getProfile().getSyncMailMaxPagesLimit());
        user_values.put("user_cookie_string", cookieEncrypted);

        //as argument, use the base uri for the content provider, USERS_CONTENT_URI,
        //and then insert into users database the new row of values
        getLogger().debug("Sending uri via content resolver to content provider...");
        Uri newUserUri = context.getContentResolver().insert(
                AppContentProvider.USERS_CONTENT_URI, user_values);

        //insert() method returns the URI of the new row created,
        //the row id is parsed from it
        getLogger().debug("Getting uri & parsing row Id received via content resolver from content provider after insert try...");
        // The row id is taken from the last path segment of the URI returned by insert().
        return ContentUris.parseId(newUserUri);
    }

    /**
     * update or insert user via user provider
     *
     * @param settings current settings
     * @param userToPut user to store
     * @return false if insertion / update failed, true otherwise
     */
    @Override
    public boolean updateUserInSet(AppConfig settings, User2 userToPut) {

        User2 user = userToPut;
        try {
            long userId = addOrUpdateUserViaContentProvider(settings.getContext(), user);
            // -1 is the only result treated as failure here. Exceptions caught below are logged
            // and end in false.
            if (userId == -1) {
                getLogger().error("User insertion / update to db failed!!!");
                return false;
            }
            IBaseData baseData = user.getBaseData();
            // Only new users get the generated id and join the cache. addUserToSet throws
            // IllegalStateException when the login is already cached, which skips the event and
            // the avatar setup.
            if (baseData.isNew()) {
                baseData.setUserId(userId);
                addUserToSet(user);
                EventSender es = settings.getEventsInterface();
                if (es != null) {
                    es.sendAccountingEvent("Account-Created", baseData.getLogin());
                }
            }

            Avatar<User> avatar = user.getAvatar();

            avatar.initialize(settings.getContext());
        } catch (GeneralSecurityException e) {
            getLogger().error(e.getMessage());
            return false;
        } catch (IOException e) {
            getLogger().error(e.getMessage());
            return false;
        } catch (IllegalStateException ise) {
            getLogger().error(ise.getMessage());
            return false;
        } catch (NullPointerException npx) {
            getLogger().error(npx.getMessage());
            return false;
        }
        return true;
    }

    /**
     * try add an user to cached user list
     *
     * @param user user ref to add
     * @throws IllegalStateException if user exist in set
     */
    private void addUserToSet(User2 user) throws IllegalStateException {
        // Logins are kept unique in the cache, compared without regard to case.
        User2 user_cached = getUserByLogin(user.getBaseData().getLogin());
        if (user_cached != null) {
            throw new IllegalStateException("User already exist in userSet!!!");
        }
        List<User2> userList = getUserList();
        userList.add(user);
    }

    /**
     * try remove user from cached user list
     *
     * @param user user ref to remove from cache
     * @throws IllegalStateException if user does not exist in set
     * @return if remove was succesfull
     */
    private boolean removeUserFromSet(User2 user) throws IllegalStateException {
        // Presence is checked by login, while removal goes by equals() on the passed object.
        User2 user_cached = getUserByLogin(user.getBaseData().getLogin());
        if (user_cached == null) {
            throw new IllegalStateException("User not exist in userSet!!!");
        }
        return _userList.remove(user);
    }

    /**
     * remove user from app database
     *
     * @param context app context
     * @param user_id user id
     * @return if delete was success
     */
    public boolean removeUserFromDb(Context context, long user_id) {
        // The id is appended as the last path segment of USERS_CONTENT_URI; success requires
        // exactly one deleted row.
        Uri db_user_uri = Uri.withAppendedPath(AppContentProvider.USERS_CONTENT_URI, String.valueOf(user_id));
        //delete the user from the database
        ContentResolver contentResolver = context.getContentResolver();
        long count = contentResolver.delete(db_user_uri, null, null);

        return count == 1;
    }

    /**
     * remove user id
     *
     * @param context      application context
     * @param user_id_long unboxed long of user id
     * @return if removeUser by id successfully completed without exception
     */
    @Override
    public boolean removeUserById(Context context, long user_id_long) {
        User2 userById = getUserById(user_id_long);
        if (userById == null) {
            return false;
        }
        return removeUser(context, userById);
    }

    /**
     * try remove user from cached user list and app database
     *
     * @param context app context
     * @param user_to_remove  user to remove from cached user list
     * @return if remove user was success
     * @throws IllegalStateException if user does not exist in set
     */
    @Override
    public boolean removeUser(Context context, User2 user_to_remove) throws IllegalStateException {
        return removeUserAccount(context, user_to_remove);
    }

    /**
     * if new user can be activated on current device
     *
     * @param settings current settings
     * @return if new user can be activated
     */
    @Override
    public boolean isNewUserCreationAllowed(AppConfig settings) {
        // The activation packet is read only once BootThread is initialized. Before that, only the
        // first two conditions below can allow creation.
        Validatable code = BootThread.isInitialized()
                ? settings.getApplicationSafe().getAppActivation().getPacket(200) : null;

        // && binds tighter than ||. Creation is allowed when no user is cached yet, or the user
        // limit is disabled in settings, or the activation packet is valid.
        boolean canActivateMoreUsers = _userList != null && _userList.size() == 0
                || (settings != null && !settings.getEnableUserLimitCount())
                || (code != null && code.isValid()); // unlocked

        return canActivateMoreUsers;
    }

    /**
     * try remove user in set
     *
     * @param context application context
     * @param user_to_remove ref to user to remove
     * @return if remove was successfull
     * @throws IllegalStateException if user does not exist in set
     */
    private boolean removeUserAccount(Context context, User2 user_to_remove) throws IllegalStateException {
        // The database row is deleted only after the user has left the cache. A user not in the
        // cache throws IllegalStateException, and the database is not touched.
        boolean user_removed = removeUserFromSet(user_to_remove);
        if (user_removed) {
            user_removed = removeUserFromDb(context, user_to_remove.getBaseData().getId());
        }
        return user_removed;
    }

    /**
     * refresh users list
     */
    public void refreshUserList(SessionManager session) {
        initializeUserList(session);
    }

    /**
     * get user by id
     *
     * @param user_id the user id long
     * @return user with given id or null if is not exist
     */
    @Nullable
    @Override
    public User2 getUserById(long user_id) {
        for (User2 user : this.getUserList()) {
            // The first match wins; ids are compared as longs.
            if (user.getBaseData().getId() == user_id) {
                return user;
            }
        }
        return null;
    }

    /**
     * get user by user_login
     *
     * @param user_login the login to get user By
     * @return user with given login of not found returns null
     */
    @Nullable
    @Override
    public User2 getUserByLogin(@NonNull String user_login) {
        for (User2 user : this.getUserList()) {
            // Case-insensitive match. A null login never matches because equalsIgnoreCase(null) is
            // false, so null is returned.
            if (user.getBaseData().getLogin().equalsIgnoreCase(user_login)) {
                return user;
            }
        }
        return null;
    }

    /**
     * get user copy by user id
     *
     * @param session session manager ref
     * @param user_id user_id to get from users list
     * @return new user object
     */
    @Nullable
    @Override
    public User2 getUserCopyById(SessionManager2 session, long user_id) {
        // Copies the whole list to find one user, so the result is a copy-constructed User, not
        // the cached object.
        for (User2 user : getUserListCopy(session)) {
            if (user.getBaseData().getId() == user_id) {
                return user;
            }
        }
        return null;
    }

    /**
     * get user copy by login
     *
     * @param session    the session
     * @param user_login the user login string
     * @return new user object of user found or null if not found
     */
    @Nullable
    public User2 getUserCopyByLogin(SessionManager2 session, @NonNull String user_login) {
        for (User2 user : getUserListCopy(session)) {
            if (user.getBaseData().getLogin().equalsIgnoreCase(user_login)) {
                return user;
            }
        }
        return null;
    }
}
