package pl.torvavik.os.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Map;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ActivationListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IUserMessage;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

/**
 * Extends SafeProvider, so every config also hands out the device and application info objects.
 */
public interface AppConfig extends SafeProvider {

    /**
     * Used only as a holder of int constants, from 0 to 5.
     */
    @SuppressWarnings({"unused"})
    @interface SettingLevel {
        int LEVEL_0 = 0;
        int LEVEL_1 = 1;
        int LEVEL_2 = 2;
        int LEVEL_3 = 3;
        int LEVEL_4 = 4;
        int LEVEL_5 = 5;

    }

    /**
     * Sentinel -2, outside the 0 to 5 setting levels and the non-negative preference file ids. It
     * equals ActivationRepository.ResponseCodes.CODE_NEG_2, so the two cannot be told apart by
     * value.
     */
    int INVALID_VALUE = -2;

    /**
     * These names parallel the isSettings, isPermission and isFirebase FrameworkEnabled methods
     * below.
     */
    @SuppressWarnings({"unused"})
    @interface FeatureKeys {
        String SETTINGS = "settings";
        String PERMISSIONS = "permissions";
        String FIREBASE = "firebase";

    }

    /**
     * Constants for application variants.
     */
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    @interface Variant {
        // Most values carry a dot-separated version suffix, as in "standard.v2". The values
        // "unknown" and "uncut" have no suffix.
        String VARIANT_UNKNOWN = "unknown";
        String VARIANT_BETA_V1 = "beta.v1";
        String VARIANT_STANDARD_V1 = "standard.v1";
        String VARIANT_STANDARD_V2 = "standard.v2";
        String VARIANT_UNCUT = "uncut";
        String VARIANT_PRO_V1 = "pro.v1";
        String VARIANT_LITE_V1 = "lite.v1";
    }

    /**
     * The constant lastVersionCodeKey.
     */
    String STORED_VERSION_CODE_KEY = "stored_version_code_key";

    /**
     * The constant messageToUserKey.
     */
    String MESSAGE_TO_USER_KEY = "messageToUserKey";

    /**
     * Preference scopes.
     */
    @SuppressWarnings("WeakerAccess")
    @interface PreferenceScope {
        /**
         * Scope values start at 1 and are passed to getPreferenceActivityClassName.
         */
        int SCOPE_1 = 1;
        int SCOPE_2 = 2;
    }

    /**
     * Preference file ids.
     */
    @SuppressWarnings("WeakerAccess")
    @interface PreferenceFile {
        /**
         * File ids run from 0 to 10 and are passed to getSharedPreferenceForName and
         * getPreferenceFileName; 0 and 6 name no file.
         */
        int PREF_FILE_0 = 0;
        int APP = 1;
        int APP_USER = 2;
        int AVATAR = 3;
        int VIRTUAL_CURRENCY_ACCOUNT = 4;
        int NOTIFICATION = 5;
        int PREF_FILE_6 = 6;
        int ACCESSIBILITY = 7;
        int APPEARANCE = 8;
        int AGREEMENTS = 9;
        int DEBUG = 10;

    }

    /**
     * returns emoji enabled feature flag.
     *
     * @return boolean
     */
    @SuppressWarnings({"unused"})
    boolean isEmojiEnabled();

    /**
     * Gets user agent.
     *
     * @return user agent
     */
    String getUserAgent();

    /**
     * Gets the currently set state of ionProxy. See
     * {@link #setGlobalIonProxy}
     *
     * @return the current get state of ion proxy
     */
    boolean getProxyEnabled();

    /**
     * The newCode argument is meant to be a Validatable.ResultCode value. Because the map value
     * type is a wildcard, the map can be read here but no non-null entry can be put into it.
     */
    void activateUserPacket(ActivationListener activationListener, Map<Integer, ? extends Validatable> activationMap, @Validatable.ResultCode int newCode, String userLogin, String userDevice);

    /**
     * Gets ads interface.
     *
     * @return AdsInterfaces
     */
    AdsInterfaces getAdsInterface();

    /**
     * Returns events interface.
     *
     * @return events interface
     */
    EventSender getEventsInterface();

    /**
     * Override acl definitions.
     *
     * @param newAclValues the new acl values
     */
    void overrideAclDefinitions(int[][] newAclValues);

    /**
     * get Safe code user user message.
     *
     * @param key the key
     * @return IUserMessage safe code user user message
     */
    IUserMessage getUserMessage(Map<String, String> resultData, String key);

    /**
     * get Safe code user user message.
     *
     * @param key the key
     * @return IUserMessage safe code user user message
     */
    IUserMessage getUserMessage(String key);

    /**
     * Numeric version, kept apart from the text form that getVersionString returns.
     */
    int getVersionCode();

    String getVersionString();

    /**
     * Gets version variant code.
     *
     * @return the version variant code
     */
    String getVersionVariantCode();

    /**
     * Compare with getUnVersionedVariant, which is documented as the variant without its version.
     */
    String getVariantWithVersion();

    /**
     * Gets un versioned variant.
     *
     * @return the un versioned variant
     */
    String getUnVersionedVariant();

    /**
     * Set enabled preference header list.
     *
     * @param enabledAddr the enabled addr
     */
    void setEnabledPreferenceHeaderList(Integer[] enabledAddr);

    /**
     * Gets enabled preference header list. ID.
     *
     * @return the enabled preference header list
     */
    Integer[] getSafeEnabledPreferenceHeaderList();

    @SuppressWarnings("all")
    String getAmazonLink(Context context);

    @SuppressWarnings("all")
    String getDownloadLink(Context context);

    @SuppressWarnings("all")
    String getPlayLink(Context context);

    @SuppressWarnings("all")
    String getReplacedDownloadLink(Context context);

    @SuppressWarnings("all")
    String getReplacedPlayLink(Context context);

    /**
     * Returns a String, while getAlarmReceiverInterval returns an int, so callers that mix the two
     * must convert.
     */
    String getDefaultAlarmReceiverInterval();

    /**
     * The state set here is the one that getProxyEnabled reports.
     */
    @SuppressWarnings("all")
    void setGlobalIonProxy(boolean enable);

    /**
     * The port comes back as a String, so callers that need a number must parse it.
     */
    String getProxyPort();

    String getProxyAddress();

    /**
     * Gets socket read time out.
     *
     * @return the socket read time out
     */
    int getSocketReadTimeOut();

    /**
     * Reuse socket factory boolean.
     *
     * @return the boolean
     */
    boolean reuseSocketFactory();

    /**
     * Gets default rate value.
     *
     * @return the default rate value
     */
    int getDefaultRateValue();

    /**
     * Is default rate enabled boolean.
     *
     * @return the boolean
     */
    boolean isDefaultRateEnabled();

    /**
     * Is fake data enabled boolean.
     *
     * @return the boolean
     */
    boolean isFakeDataEnabled();

    /**
     * Gets default friend list valid period.
     *
     * @return the default friend list valid period
     */
    int getDefaultFriendListValidPeriod();

    /**
     * Cleanup preferences.
     */
    void cleanupPreferences();

    /**
     * Gets user content lang or default supported.
     *
     * @return the user content lang or default supported
     */
    @SuppressWarnings("unused")
    String getUserContentLangOrDefaultSupported();

    /**
     * Gets projectName.
     *
     * @param context the dstContext
     * @return the projectName
     */
    @SuppressWarnings("all")
    String getProjectName(Context context);

    /**
     * Is auto conversation remote status check enabled boolean.
     *
     * @return the boolean
     */
    boolean isAutoConversationRemoteStatusCheckEnabled();

    /**
     * Is navigation history enabled boolean.
     *
     * @return the boolean
     */
    boolean isNavigationHistoryEnabled();

    /**
     * Loads the last stored changelog.
     *
     * @return the boolean
     */
    boolean loadLastStoredChangelog();

    /**
     * Deletes the stored changelog string.
     *
     * @return the boolean
     */
    boolean deleteStoredChangelog();

    /**
     * Stores the loaded changelog.
     *
     * @param strategyData the strategy data
     * @return the boolean success
     */
    boolean storeChangelog(Map<String, String> strategyData);

    /**
     * Store last installed app version code.
     *
     * @return the boolean
     */
    boolean storeLastInstalledAppVersionCode();

    /**
     * Gets last installed app version code.
     *
     * @return version code
     */
    @SuppressWarnings("unused")
    int getLastStoredInstalledAppVersionCode();

    /**
     * Is first sync boolean.
     *
     * @param forced the forced
     * @return the boolean
     */
    boolean isFirstSync(boolean forced);

    /**
     * Store license time out date as long boolean.
     *
     * @param newDate the new date
     * @return the boolean
     */
    boolean storeLicenseTimeOutDateAsLong(long newDate);

    /**
     * Read counterpart of storeLicenseTimeOutDateAsLong; both use the same long value.
     */
    long getLicenseTimeoutDateAsLong();

    /**
     * Is component enabled.
     *
     * @param resultCode result code
     * @return the boolean
     */
    boolean isComponentEnabled(int resultCode);

    /**
     * Gets component visibility.
     *
     * @param resultCode result code
     * @return the component visibility
     */
    int getComponentVisibility(int resultCode);

    /**
     * Gets default user login.
     *
     * @return the default user login
     */
    String getDefaultUserLogin();

    /**
     * Binds current listener.
     *
     * @param shared    the shared
     * @param listeners the shared preference change listener
     */
    void bindCurrentListener(PreferenceManager shared, SharedPreferences.OnSharedPreferenceChangeListener listeners);

    /**
     * Un bind current listener.
     *
     * @param shared the shared
     */
    void unBindCurrentListener(PreferenceManager shared);

    /**
     * Gets ACL definitions
     *
     * @return ACL_DEF
     */
    int[][] getACL_DEF();

    /**
     * get Safe code shared preferences.
     *
     * @param preferenceFileId pref id
     * @return Shared preference
     */
    SharedPreferences getSharedPreferenceForName(@PreferenceFile int preferenceFileId);

    /**
     * Gets the preference activity class for the given scope.
     *
     * @param scope the preference scope
     * @return the preference activity class
     */
    Class<? extends PreferenceActivity> getPreferenceActivityClassName(@PreferenceScope int scope);

    /**
     * Gets the click listener that resets preferences.
     *
     * @return the click listener
     */
    Preference.OnPreferenceClickListener getOnResetPreferencesClickListener();

    /**
     * Sets username.
     *
     * @param userToStore the user to store
     * @return boolean
     */
    boolean setStoredUserLogin(String userToStore);

    /**
     * Gets username.
     *
     * @return the stored user login
     */
    String getStoredUserLogin();

    int getConversationDownloadCountLimit();

    /**
     * Sets default address.
     *
     * @return the boolean
     */
    boolean setDefaultAddress();

    int getDefaultTextSize();

    /**
     * Gets theme.
     *
     * @return the theme
     */
    Theme getTheme();

    /**
     * Sets theme.
     *
     * @param dstContext the context
     * @param toSet      the to set
     */
    void setTheme(Context dstContext, String toSet);

    /**
     * Gets background drawable.
     *
     * @param isSelected the is selected
     * @return background drawable
     */
    Drawable getBackgroundDrawable(boolean isSelected);

    /**
     * Gets background text color.
     *
     * @return int color
     */
    @ColorInt
    @NonNull
    int getBackgroundTextColor();

    /**
     * Gets toolbar text color.
     *
     * @return int color
     */
    @ColorInt
    int getToolbarTextColor();

    /**
     * On strict debug enabled.
     *
     * @param debugEnabled if debug is enabled
     */
    void onStrictDebugEnabled(boolean debugEnabled);

    /**
     * Gets preference explicit debug level.
     *
     * @return the preference explicit debug level
     */
    boolean getPreferenceExplicitDebugLevel();

    /**
     * Gets notification about app actions.
     *
     * @return the boolean
     */
    boolean getNotificationAboutAppActions();

    /**
     * Gets preference file name by id.
     *
     * @param idPref the id pref
     * @return the preference file name
     */
    String getPreferenceFileName(@PreferenceFile int idPref);

    /**
     * Do we have app new messages alerts enable.
     *
     * @return true alerts enabled
     */
    boolean getAppNewMessagesState();

    /**
     * Do we have push window alerts.
     *
     * @return true push window alert
     */
    boolean getPushNotificationState();

    /**
     * Gets push new messages state.
     *
     * @return the boolean
     */
    boolean getPushNewMessagesState();

    void clearIonCache();

    boolean allowDownloadBeforeShow();

    /**
     * The limit passed in is an argument, so the result can differ from call to call.
     */
    int getProfileNotificationsCountLimit(int profileLinkedNotificationsReferenceLimit);

    String getApplicationId();

    /**
     * Gets progress indeterminate drawable.
     *
     * @return the progress indeterminate drawable
     */
    Drawable getProgressIndeterminateDrawable();

    Context getContext();

    int getAlarmReceiverInterval();

    /**
     * Returns object setting enabled or disabled.
     *
     * @param constant the constant
     * @return boolean is enabled
     */
    boolean is(String constant);

    /**
     * Compare with requestDeinitializedState, which asks for the opposite state.
     */
    boolean isInitialized();

    /**
     * Variant check with no arguments; it depends only on this config.
     */
    boolean isVariantDiscontinued();

    /**
     * Requests deinitialized state.
     */
    void requestDeinitializedState();

    /**
     * Is all list number picker focusable enabled boolean.
     *
     * @return the boolean
     */
    boolean isAllowNumberPickerFocusableEnabled();
    boolean getIncludeLogcat();

    /**
     * Sets the notification service working flag.
     *
     * @param workingFlag the flag to set
     */
    boolean setNotificationServiceWorkingFlag(boolean workingFlag);

    /**
     * Returns true if messages
     * should be read directly from server.
     *
     * @return true to force read from server
     */
    boolean shouldForceReadMessagesFromServer();

    /**
     * Same as the three framework checks below: one flag each for the FeatureKeys entries.
     */
    boolean isSettingsFrameworkEnabled();

    boolean isPermissionFrameworkEnabled();

    @SuppressWarnings("unused")
    boolean isFirebaseFrameworkEnabled();

    /**
     * Callers may ignore the returned success flag. The value is read back through
     * getAddLoginFieldValueDelim.
     */
    @SuppressWarnings("UnusedReturnValue")
    boolean saveAddLoginFieldValueDelim(String value);

    /**
     * The name is read back through getAddLoginFieldName, and the result is often unused.
     */
    @SuppressWarnings("UnusedReturnValue")
    boolean saveAddLoginFieldName(String name);

    String getAddLoginFieldName();

    String getAddLoginFieldValueDelim();

    /**
     * These getters return builders, not finished drawables, so callers still build or copy them
     * with a Context.
     */
    DrawableBuilder getCaution();

    DrawableBuilder getSecColor();

    DrawableBuilder getPrimColor();

    DrawableBuilder getToolbarExDrawable();

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean isProfileButtonDrawerEnabled();

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean getEnableUserLimitCount();

    boolean getConversationStackFromBottom();
}
