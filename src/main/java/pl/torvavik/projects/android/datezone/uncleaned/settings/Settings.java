/*
 * Keeps one process-wide settings object that reads and writes app options across eleven private
 * SharedPreferences files, each opened once in the constructor, and falls back to defaults taken
 * from resources when a key is absent. Callers must run initialize before getInstance stops
 * throwing. Initialize builds the instance, stores the SSL context, configures the default Ion
 * client, runs the boot sequence (first-start defaults, then theme), applies the logger level and
 * settles the device activation. The chosen Theme is kept in a field and backs the colour and
 * drawable getters, which fall back to ExtDrawable defaults when no theme or theme part is set.
 * Build variant and version strings are read from the build config once and drive all variant
 * checks, while a static menu access table is shared by every caller and can be replaced at
 * runtime.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import java.security.KeyManagementException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import pl.torvavik.base.android.build.BuildConfigReader;
import pl.torvavik.base.android.exceptions.MessageException;
import pl.torvavik.base.android.providers.security.SecurityProviders;
import pl.torvavik.base.android.settings.AndroidSettingsBase;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.log.LogDumper;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpBaseClient;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import pl.torvavik.os.android.activation.ActivationRequest;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.android.threads.Initializable;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.usermessage.UserMessage2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.device.AndroidDevice;
import pl.torvavik.os.device.DeviceInfo;
import pl.torvavik.os.activation.ActivationFactory;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.dao.usr.Activation;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.AccessType;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ActivationListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IUserMessage;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.BlackTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.CarmazTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.DashTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.DefaultTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.GreenTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.PurpleTheme;
import pl.torvavik.projects.android.datezone.uncleaned.utils.CaseInsensitiveString;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Holds the application settings singleton.
 * Allows to get and manipulate values stored in shared preferences XML files.
 */
public class Settings extends AndroidSettingsBase implements Initializable, AppConfig {

    private static final int _defualtTextSize = 14;

    /**
     * Access table with three rows indexed by AccessType, each row listing the menu and item
     * resource ids allowed for that access level. It is static, so every instance shares it;
     * overrideAclDef and overrideAclDefinitions replace rows in place, and getACL_DEF hands out
     * this same array, so changes made through it are live for all readers.
     */
    private static final int[][] ACL_DEF = new int[3][];

    /**
     * Set by initialize, cleared by initialize with a null context or by
     * requestDeinitializedState. Declared volatile so a write made on one thread is seen by
     * getInstance and isInitialized on other threads.
     */
    private static volatile Settings _sInstance;

    static {
        // Row 0 holds five entries for viewing profile, friends, groups and comments only. Rows 1
        // and 2 hold the same seventeen entries, adding update, invitation, following, email,
        // adding comments, rating, save, location and state queries and close-all. Rows mix R.menu
        // and R.id values.
        ACL_DEF[0] = new int[]{R.id.itemShowProfile, R.id.itemShowFriends, R.id.itemShowGroups, R.menu.comments_menu, R.id.itemShowComments};
        ACL_DEF[1] = new int[]{R.id.itemShowProfile, R.id.itemUpdate, R.id.itemSendInvitation, R.id.itemAddToFollowing, R.id.itemEmail, R.id.itemShowFriends, R.id.itemShowGroups, R.menu.comments_menu, R.id.itemShowComments, R.id.itemAddComment, R.menu.rate_menu, R.id.itemRate, R.id.itemDefaultRate, R.id.itemSave,R.id.itemQueryUserLocation,R.id.itemQueryUserState,R.id.itemCloseAll};
        ACL_DEF[2] = new int[]{R.id.itemShowProfile, R.id.itemUpdate, R.id.itemSendInvitation, R.id.itemAddToFollowing, R.id.itemEmail, R.id.itemShowFriends, R.id.itemShowGroups, R.menu.comments_menu, R.id.itemShowComments, R.id.itemAddComment, R.menu.rate_menu, R.id.itemRate, R.id.itemDefaultRate, R.id.itemSave,R.id.itemQueryUserLocation,R.id.itemQueryUserState,R.id.itemCloseAll};
    }

    // Logging
    private static Logger getLogger() {
        // Looked up on every call instead of being cached in a field; setDebugLevel changes the
        // level of this same root logger, so the change shows in every later call.
        return RootLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    @NonNull
    public DrawableBuilder getPrimColor() {
        // Falls back to ExtDrawable.getDEFAULT both when no theme is applied yet and when the
        // theme has no primary drawable, so a value is returned even before bootSequence has
        // called setTheme.
        return  _theme != null && _theme.getPrimExDrawable() != null ?
                _theme.getPrimExDrawable() : ExtDrawable.getDEFAULT(getContext());
    }

    @Override
    @NonNull
    public DrawableBuilder getSecColor() {
        return _theme != null && _theme.getSecExDrawable() != null ?
                _theme.getSecExDrawable() : ExtDrawable.getDEFAULT(getContext());
    }

    @Override
    @NonNull
    public DrawableBuilder getCaution() {
        // Same fallback shape as the primary and secondary getters, but the fallback is the
        // separate caution default from ExtDrawable.getDefaultCaution.
        return _theme != null && _theme.getCautionColor() != null ?
                _theme.getCautionColor() :  ExtDrawable.getDefaultCaution(getContext());
    }

    @Override
    @NonNull
    public android.graphics.drawable.Drawable getBackgroundDrawable(boolean asMutableCopy) {
        // asMutableCopy selects getDrawableMutableCopy instead of getDrawable on the theme
        // background. With no theme or no background the drawable of ExtDrawable.getEMPTY is
        // returned and the flag has no effect.
        return _theme != null && _theme.getBackground() != null ?
                (asMutableCopy ? _theme.getBackground().getDrawableMutableCopy(): _theme.getBackground().getDrawable()) :
                 ExtDrawable.getEMPTY().getDrawable();
    }

    @Override
    public @ColorInt int getBackgroundTextColor() {
        // Uses the background text colour when a theme background exists, otherwise the text
        // colour of the default ExtDrawable.
        return _theme != null && _theme.getBackground() != null ?
                _theme.getBackground().getTextColor() : ExtDrawable.getDEFAULT(getContext()).getTextColor();
    }

    @Override
    public DrawableBuilder getToolbarExDrawable() {
        // Only the theme itself is null-checked here, unlike the other getters; a theme without a
        // toolbar drawable returns null, which getToolbarTextColor turns into white.
        return _theme != null ? _theme.getToolbarExDrawable() : ExtDrawable.getDEFAULT(getContext());
    }

    @Override
    public @ColorInt int getToolbarTextColor() {
        // Color.WHITE when getToolbarExDrawable returns null, that is when the applied theme has
        // no toolbar drawable.
        return getToolbarExDrawable() != null ? getToolbarExDrawable().getTextColor() : Color.WHITE;
    }

    @Override
    public Drawable getProgressIndeterminateDrawable() {
        // Returns null, not a default, when there is no theme or the theme has no progress
        // drawable, so callers must handle null.
        return _theme != null && _theme.getProgressIndeterminateExDrawable() != null ?
                _theme.getProgressIndeterminateExDrawable().getDrawable() : null;
    }

    @Override
    public boolean is(@Variant String vv) {
        // Maps a variant name to the matching substring check on the version name. "standard.v1"
        // and "standard.v2" both answer isStandard, and "unknown" is true only when none of the
        // five checks match. Any other string throws UnsupportedOperationException. Because the
        // checks are substring tests, several can hold at once; a version name containing both
        // "beta.v1" and "pro.v1" answers true for both and false for "unknown".
        boolean is = true;
        switch (vv) {

            case "unknown" :
                is = !isBeta() && !isLite() && !isPro() && !isUncut() && !isStandard();
                break;
            case "beta.v1":
                is = isBeta();
                break;
            case "lite.v1":
                is = isLite();
                break;
            case "standard.v1":    // fallthrough
            case "standard.v2":
                is = isStandard();
                break;
            case "pro.v1":
                is = isPro();
                break;
            case "uncut":
                is = isUncut();
                break;
            default:
                throw new UnsupportedOperationException("Unsupported AppVariant passed to is() method: " + vv);
        }
        return is;
    }


    @Override
    public boolean isVariantDiscontinued() {
        // Passes the project variant and version string parsed from the application id, not the
        // version name used by the is checks.
        return Classes.getInstance().isVariantDiscontinued(getVariantWithVersion());
    }

    /**
     * Package-private; assigned by setTheme through applyTheme and null until bootSequence has run
     * setThemeDefault.
     */
    Theme _theme;


    private boolean _allowRegistrationEnabled;

    private boolean _paidVersion;


    private final String SETTINGS_DIALOG_FRAGMENT_TAG = "ssTag";

    /**
     * Returned by getDefaultRateValue while the accessibility file holds no rate value.
     */
    private int _defaultRateValue = 10;

    /**
     * Names of the private preference files opened in the constructor. getPreferenceFileName maps
     * PreferenceFile ids to these, and setDefaultPreferences loads XML defaults into nine of them;
     * the cookies and virtual currency files get no XML defaults.
     */
    private String debugPreferencesFileName = "debugSettings";
    private String appPreferencesFileName = "appSettings";
    private String appUserPreferencesFileName = "appUserSettings";
    private String notificationPreferencesFileName = "notificationSettings";
    private String cookiesPreferencesFileName = "cookies";
    private String accessibilityPreferencesFileName = "accessibilitySettings";
    private String activationPreferencesFileName = "activationSettings";
    private String avatarPreferencesFileName = "avatarSettings";
    private String agreementsPreferencesFileName = "agreementsSettings";
    private String appearancePreferencesFileName = "appearanceSettings";
    private String virtualCurrencyAccountPreferencesFileName = "virtualCurrencyAccountSettings";

    /**
     * Null until setEnabledPreferenceHeaderList is called; getSafeEnabledPreferenceHeaderList
     * turns null into an empty array.
     */
    private Integer[] _enabledPreferenceHeaderList;


    private SharedPreferences debugPreferences;
    private SharedPreferences appUserPreferences;
    private SharedPreferences appPreferences;
    private SharedPreferences cookiesPreferences;
    private SharedPreferences notificationPreferences;
    private SharedPreferences accessibilityPreferences;
    private SharedPreferences activationPreferences;
    private SharedPreferences avatarPreferences;
    private SharedPreferences agreementsPreferences;
    private SharedPreferences appearancePreferences;
    private SharedPreferences virtualCurrencyAccountPreferences;

    /**
     * Both timeout defaults are read from entry 7 of the same socket read timeout array in the
     * constructor, so they hold equal values.
     */
    private final String _defaultConnectionTimeOut;
    private final String _defaultSocketReadTimeOut;
    private final int _defaultConversationCountEntries;
    private final int _defaultProfileNotificationsCountEntries;
    private final int _defaultFriendListTimeout;

    private final boolean _defNotificationServiceEnabled;
    private final boolean _defParseUserProfileServiceEnabled;
    private final boolean _defConversationServiceEnabled;
    private final boolean _defUnreadMessagesServiceEnabled;

    /**
     * Theme id as a string, chosen in the constructor from the theme entry values; getAppTheme
     * returns it while the appearance file has no theme stored.
     */
    private String _defaultTheme;

    /**
     * Entry 3 of the alarm interval array, kept as a string because getAlarmReceiverInterval
     * parses the stored string on each read.
     */
    private final String _defaultAlarmReceiverInterval;

    private final String _defaultUserAgent ;


    private boolean _defaultAllowDownloadBeforShow;

    private boolean _defaultAutoCheckUserOnline;

    private boolean _defStackFromBotom;

    private boolean _defspCheckForNewAppVersion;

    private boolean _defaultDebugFlag;

    private boolean _defaultWaitForDebuggerFlag;

    private final boolean _defaultSpEnabledNavigationHistory;

    private boolean _notificationForcedLogOut;

    private boolean _enableUserLimitCount;

    private boolean showMyAvatar_default;

    private int syncMailMaxPages;
    private Map<String,String> _currentChangelog;

    /**
     * Set right after construction in initialize; it is null when the two-argument initialize was
     * used, which also hands null to configureIon.
     */
    private SSLContext _sslContext;
    /**
     * Keeps the listener registered in bindCurrentListener so unBindCurrentListener can unregister
     * the same instance. Android SharedPreferences does not hold a strong reference to registered
     * listeners, so this field also keeps the listener alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener _spHardRefListener;
    private String _defaultUserLogin = null;

    /**
     * Resolved once from a string resource at the end of the constructor and used as the key for
     * the stored login in the user file.
     */
    public String USER_LOGIN_KEY;

    protected SSLContext getSSLContext() {
        return _sslContext;
    }

    public void setSSLContext(SSLContext sslContext) {
        this._sslContext = sslContext;
    }

    /**
     * Runs only from initialize. Version properties are read first, then every preference file is
     * bound, then defaults are taken from resources. Every final default field must be assigned
     * here; a missing resource array entry throws during construction.
     */
    private Settings(Context context) {

        super(context);

        if(getLogger().isTraceEnabled()) {
            getLogger().trace("CONSTRUCTING SETTINGS CLASS OBJECT...");
            getLogger().trace("Checking valid context...");
        }

        // super(context) has already run when this check is reached; a null context ends
        // construction with a NullPointerException naming the class.
        if (context == null) {
            getLogger().debug("EXCEPTION Context not initialized in {} in {} ", StackTraceInfo.getCurrentMethodName(), StackTraceInfo.getCurrentClassName());
            throw new NullPointerException("EXCEPTION Context not initialized in +" + StackTraceInfo.getCurrentClassName());
        }

        /**get version properties*/
        setVersionProperties(context);

        //get resources
        Resources _resources = context.getResources();

        /*  load preferences for application*/

        //debugging flag
        _defaultDebugFlag = _resources.getBoolean(UtilsResources.getBooleanResId(context, "cbEnableDebug_default"));
        /*** binding shared preferences instances to corresponding files */
        getLogger().trace("Binding shared preferences instances to corresponding files...");
        // Uses getContext() from the base class rather than the parameter; all eleven files are
        // opened in MODE_PRIVATE, and these references never change afterwards.
        this.debugPreferences = getContext().getSharedPreferences(this.debugPreferencesFileName, Context.MODE_PRIVATE);
        this.appUserPreferences = getContext().getSharedPreferences(this.appUserPreferencesFileName, Context.MODE_PRIVATE);
        this.appPreferences = getContext().getSharedPreferences(this.appPreferencesFileName, Context.MODE_PRIVATE);
        this.cookiesPreferences = getContext().getSharedPreferences(this.cookiesPreferencesFileName, Context.MODE_PRIVATE);
        this.notificationPreferences = getContext().getSharedPreferences(this.notificationPreferencesFileName, Context.MODE_PRIVATE);
        this.accessibilityPreferences = getContext().getSharedPreferences(this.accessibilityPreferencesFileName, Context.MODE_PRIVATE);
        this.activationPreferences = getContext().getSharedPreferences(this.activationPreferencesFileName, Context.MODE_PRIVATE);
        this.avatarPreferences = getContext().getSharedPreferences(this.avatarPreferencesFileName, Context.MODE_PRIVATE);
        this.agreementsPreferences = getContext().getSharedPreferences(this.agreementsPreferencesFileName, Context.MODE_PRIVATE);
        this.appearancePreferences = getContext().getSharedPreferences(this.appearancePreferencesFileName, Context.MODE_PRIVATE);
        this.virtualCurrencyAccountPreferences = getContext().getSharedPreferences(this.virtualCurrencyAccountPreferencesFileName, Context.MODE_PRIVATE);


        /*defaults connection timeouts*/
        _defaultConnectionTimeOut = _resources.getStringArray(R.array.slSocketReadTimeOut_entryValues)[7];
        /*defaults socket read timeout*/
        _defaultSocketReadTimeOut = _resources.getStringArray(R.array.slSocketReadTimeOut_entryValues)[7];

        // Takes the first entry of the debug conversation limit array and passes it through
        // convertNegativeStringLimitParameter to get the int default.
        String slConLimitAsString = _resources.getStringArray(R.array.slConversationDownloadCountLimitDebug_entryValues)[0];
        _defaultConversationCountEntries = UtilsManipulation.convertNegativeStringLimitParameter(slConLimitAsString);

        String slNotLimitAsString = _resources.getStringArray(R.array.slProfileNotificationsCountLimit_entryValues)[0];
        _defaultProfileNotificationsCountEntries = UtilsManipulation.convertNegativeStringLimitParameter(slNotLimitAsString);

        // Entry 5 of the friends list valid time array, converted the same way as the two count
        // limits.
        String slFriendListTimeoutAsString = _resources.getStringArray(R.array.slFriendsListValidTime_entryValues)[5];
        _defaultFriendListTimeout = UtilsManipulation.convertNegativeStringLimitParameter(slFriendListTimeoutAsString);

        _defNotificationServiceEnabled = _resources.getBoolean(R.bool.cbNotificationServiceEnabled_default);
        _defParseUserProfileServiceEnabled = _resources.getBoolean(R.bool.cbParseUserProfileServiceEnabled_default);
        _defConversationServiceEnabled = _resources.getBoolean(R.bool.cbConversationServiceEnabled_default);
        _defUnreadMessagesServiceEnabled = _resources.getBoolean(R.bool.cbShowUnreadMessagesServiceEnabled_default);

        // The default theme id comes from Classes and is used as an index into the theme entry
        // values.
        int themeId = Classes.getInstance().getAppDefaultTheme();

        String[] entryValues = _resources.getStringArray(R.array.slTheme_entryValues);

        // Falls back to "0" when the array is missing or too short. With six entries, themeId 2
        // gives entryValues[2], while themeId 7 gives "0".
        _defaultTheme = entryValues != null && entryValues.length > themeId ? entryValues[themeId] : "0";

        /** default boot alarm receiver interval*/
        _defaultAlarmReceiverInterval = _resources.getStringArray(R.array.slAlarmReceiverInterval_entryValues)[3];

        /** default user agent*/
        _defaultUserAgent = _resources.getStringArray(R.array.slUserAgents_entryValues)[0];

        /**allow download before show*/
        _defaultAllowDownloadBeforShow = _resources.getBoolean(R.bool.cbAllowDownloadMediaBeforeShow_default);
        /**auto check if user is online*/
        _defaultAutoCheckUserOnline = _resources.getBoolean(R.bool.spAutoCheckUserOnline_default);
        /**stack mail or conversation from the bottom up*/
        _defStackFromBotom = _resources.getBoolean(R.bool.spAppPrefsAdvancedMailConversationGravity_default);
        /**enable check for new version*/
        _defspCheckForNewAppVersion = _resources.getBoolean(R.bool.spCheckForNewAppVersion_default);

        _defaultSpEnabledNavigationHistory = _resources.getBoolean(R.bool.spNavigationHistoryEnabled_default);

        // Forced logout notification and user limit counting defaults are fixed here rather than
        // read from resources.
        this._notificationForcedLogOut = false;

        this._enableUserLimitCount = true;
        this._defaultUserLogin = null;
        // Must follow the setup above because getString resolves through getContext.
        this.USER_LOGIN_KEY = getString(R.string.userLogin_key);
    }

    /**
     * Initialize Settings class using app Context.
     *
     * @param context application context
     * @param bootThread thread calling during initialization phase of application
     * @param sslContext ssl context used for Ion requests
     * @return true if has been initialized correctly
     */
    public static boolean initialize(final Context context, final BootThread bootThread, SSLContext sslContext) {

        // Three outcomes: a null context clears the instance and returns true; an existing
        // instance returns true without using the new context, boot thread or SSL context;
        // otherwise a new instance is built and booted.
        getLogger().info("INITIALIZING SETTINGS INSTANCE...");

        //null context resets the instance
        if (context == null) {
            Settings._sInstance = null;
            getLogger().debug("Settings class instance was set to null.");
        } else {
            getLogger().trace("Checking for existing Settings class instance...");
            if (Settings._sInstance != null) {
                getLogger().trace("Settings class instance already initialized.");
            } else {
                getLogger().trace("Settings class instance don't exist Initializing new AppUser class instance...");
                // The instance is published before configureIon and bootSequence run, so
                // getInstance already returns it during the rest of this setup.
                Settings._sInstance = new Settings(context);
                // after constructing
                Settings._sInstance.setSSLContext(sslContext);
                Settings._sInstance.configureIon(context, sslContext);
                getLogger().info("Settings class instance was successful created.");
                // Returns false only when bootSequence reports failure; the debug level and
                // activation are applied only after a successful boot.
                if (Settings._sInstance.bootSequence(context)) {
                    // A boot thread in debug mode forces Level.DEBUG; a null boot thread counts as
                    // not in debug mode, so stored preferences decide.
                    Settings._sInstance.setDebugLevel(bootThread != null && bootThread.isInDebugMode());
                    // The result of settleAppActivation is not checked here; it returns true on
                    // every path.
                    Settings._sInstance.settleAppActivation();
                } else {
                    getLogger().debug("Settings class instance was not initialized!");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the device activation stored for the current variant. When none exists or it equals
     * ActivationFactory.DEFAULT_ACTIVATION, Activation.EMPTY_STANDARD is saved for that variant. A
     * failed save is only logged, and the empty activation is still handed to the application.
     */
    private boolean settleAppActivation() {
        ActivationRepository<DeviceInfo> activation = ((AndroidDevice)getDeviceSafe()).getActivation(getContext(),getVariantWithVersion());
        if(((null==activation || activation.equals(ActivationFactory.DEFAULT_ACTIVATION)))) {
            getLogger().warn("Device activation not found - creating new one!");
            activation = Activation.EMPTY_STANDARD;
            AndroidDevice device = ((AndroidDevice)getDeviceSafe());
            boolean saved = AndroidDevice.saveActivation(getContext(),getVariantWithVersion(), activation);
            if(!saved) {
                getLogger().error("Failure to save device activation");
            } else {
                getLogger().info("New device activation saved!");
            }
        }
        // Whatever activation was found or created becomes the application activation that
        // isAppActivationAdvertPacketValid later reads.
        getApplicationSafe().setAppActivation(activation);
        return true;
    }

    /**
     * @param context  application context
     * @param bootThread thread calling during initialization phase of application
     * @return true if has been initialized correctly
     */
    public static synchronized boolean initialize(final Context context, final BootThread bootThread) {
        // Delegates with a null SSL context, so the Ion SSL middleware is configured with null.
        return initialize(context,bootThread,null);
    }

    /**
     * Get static Settings instance.
     * @return Settings instance or throws Exception
     * @throws IllegalStateException if returned is null
     */
    public static synchronized Settings getInstance() throws IllegalStateException {

        getLogger().trace("Getting Settings instance...");

        // Throws before the first initialize and again after a reset, until initialize runs with a
        // non-null context.
        if (Settings._sInstance == null) {
            throw new IllegalStateException(StackTraceInfo.getCurrentClassName() + " is not initialized, call initialize(..) method first.");
        }

        return Settings._sInstance;
    }

    @Override
    @Nullable
    public AdsInterfaces getAdsInterface() {
        return AdFactories.getAdsInterface(getContext());
    }

    @Override
    @Nullable
    public EventSender getEventsInterface() {
        return EventsFactories.getEventsInterface(getContext());
    }

    @Override
    public boolean storeLastInstalledAppVersionCode() {
        // Stores the current build version code under a fixed key; the commit result is returned.
        return appPreferences.edit().putInt("stored_version_code_key", getVersionCode()).commit();
    }

    @Override
    public int getLastStoredInstalledAppVersionCode() {
        // Returns -2 while no version code has been stored.
        return appPreferences.getInt("stored_version_code_key", -2);
    }

    private String getString(@StringRes int stringId) {
        // Falls back to ByteSymbols.EMPTY when getContext returns null, and every caller then uses
        // that as the preference key.
        return getContext() != null ? getContext().getResources().getString(stringId) : ByteSymbols.EMPTY;
    }


    private void enableCrashCollecting() {
    }

    public SharedPreferences.OnSharedPreferenceChangeListener getSharedPreferencesListener() {
        return _spHardRefListener;
    }
    private void setSharedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this._spHardRefListener = listener;
    }

    @Override
    public void bindCurrentListener(PreferenceManager preferenceManager, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // A null listener is ignored and the stored one stays. A second bind replaces the stored
        // reference without unregistering the first, so unBindCurrentListener then removes only
        // the latest.
        if(null!=listener) {
            setSharedListener(listener);
            preferenceManager.getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(listener);
        }

    }
    @Override
    public void unBindCurrentListener(PreferenceManager preferenceManager) {
        // Unregisters from the preferences of the manager passed here, which must be the one used
        // when binding; the stored reference is then cleared.
        SharedPreferences.OnSharedPreferenceChangeListener listener = getSharedPreferencesListener();
        if(listener!=null) {
            preferenceManager.getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(listener);
            setSharedListener(null);
        }

    }

    @Override
    public long getLicenseTimeoutDateAsLong() {
        String key = getString(R.string.licenseTimeout_key);
        // License timeout is kept as a long in the app file; 0 while nothing is stored.
        return appPreferences.getLong(key,0);
    }

    @Override
    public boolean storeLicenseTimeOutDateAsLong(long lockLongDateTimeOut) {
        String key = getString(R.string.licenseTimeout_key);
        return appPreferences.edit().putLong(key,lockLongDateTimeOut).commit();
    }

    @Override
    public String getDefaultAlarmReceiverInterval() {
        return this._defaultAlarmReceiverInterval;
    }

    public String getDefaulTheme() {
        return this._defaultTheme;
    }


    /**
     * Set or reset default preferences.
     *
     * @param context application context
     * @param reset   reset flag
     * @return true if default values have been set
     */
    public boolean setDefaultPreferences(final Context context, boolean reset) {

        // With reset false the global first-start flag is written as false before anything else.
        // Either way, nothing more happens when the default SharedPreferences already hold
        // _has_set_default_values as true; the method then returns false, and a reset neither
        // removes the unlock code nor writes defaults.
        getLogger().trace("Calling {} in {} ", StackTraceInfo.getCurrentMethodName(), StackTraceInfo.getCurrentClassName());

        /*check if Application is running for first time. If it is, setting bootSequence flag.*/
        if (!reset) {

            getLogger().info("App starting for firs time. Setting bootSequence flag...");

            setFirstStartFlag(context, false, null);
        } else {
            getLogger().info("App flag set to reset. Reasserting settings...");
        }

        //getting default shared preference for context to check if defaults were already set
        boolean pref = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("_has_set_default_values", false);

        //if defaults have to be set
        if (!pref) {

            getLogger().info("Settings default preferences values from files...!");

            if (reset) {
                getLogger().debug("Removing debug unlock code from preferences file to reset.");
                removeDebugUnlockCode();
            }

            // XML defaults are applied only when the context is an Activity, and they are posted
            // to its UI thread, so they may land after this method returns. A non-Activity context
            // skips them but still writes the three string defaults below.
            if(Activity.class.isAssignableFrom(context.getClass())) {
                final Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // PreferenceManager.setDefaultValues only fills keys that have no value
                        // yet, so even a reset leaves existing user values in these nine files as
                        // they are.
                        PreferenceManager.setDefaultValues(activity, Settings.this.appUserPreferencesFileName, 0,
                                R.xml.app_user_preferences, true);
                        PreferenceManager.setDefaultValues(activity, Settings.this.appPreferencesFileName, 0,
                                R.xml.app_preferences, true);
                        PreferenceManager.setDefaultValues(activity, Settings.this.debugPreferencesFileName, 0,
                                R.xml.debug_preferences, true);
                        PreferenceManager.setDefaultValues(activity, Settings.this.notificationPreferencesFileName, 0,
                                R.xml.notification_preferences, true);
                        PreferenceManager.setDefaultValues(activity, Settings.this.accessibilityPreferencesFileName, 0,
                                R.xml.accessibility_settings, true);
                        PreferenceManager.setDefaultValues(activity, Settings.this.activationPreferencesFileName, 0,
                                R.xml.activation_prefrence, true);
                        PreferenceManager.setDefaultValues(activity, Settings.this.avatarPreferencesFileName, 0,
                                R.xml.avatar_preference, true);
                        PreferenceManager.setDefaultValues(activity, Settings.this.agreementsPreferencesFileName, 0,
                                R.xml.agreements_preference, true);
                        PreferenceManager.setDefaultValues(activity, Settings.this.appearancePreferencesFileName, 0,
                                R.xml.appearance_preferences, true);
                    }
                });
            }
            //Set default socket read out
            setDefaultSockedReadTimeOut();
            //Set Default boot alarm
            setDefaultAlarmReceiverInterval();
            //set default user agent
            setDefaultUserAgent();

            getLogger().info("Settings default preferences values done!");

            return true;

        } else {
            return false;
        }
    }

    /**
     * Override current access definition for given type see ACL_DEF for definitions.
     *
     * @param accessTo  for what type access is different
     * @param accessDef array of definition to override
     */
    public void overrideAclDef(@AccessType int accessTo, int[] accessDef) {
        // accessTo must be 0, 1 or 2, or the array index throws. The row is replaced in the static
        // table, so the change applies to every caller.
        ACL_DEF[accessTo] = accessDef;
    }

    @Override
    public void overrideAclDefinitions(int[][] newAccessDefinitions) {
        // Needs at least three rows; extra rows are ignored and fewer rows throw
        // ArrayIndexOutOfBoundsException after earlier rows were already replaced.
        Settings.ACL_DEF[0] = newAccessDefinitions[0];
        Settings.ACL_DEF[1] = newAccessDefinitions[1];
        Settings.ACL_DEF[2] = newAccessDefinitions[2];
    }

    @Override
    public String getStoredUserLogin() {
        // Null while no login is stored under USER_LOGIN_KEY.
        return appUserPreferences.getString(USER_LOGIN_KEY, null);
    }

    @Override
    public boolean setStoredUserLogin(String login) {
        return appUserPreferences.edit().putString(USER_LOGIN_KEY,login).commit();
    }

    @Override
    public String getDefaultUserLogin() {
        String key = getString(R.string.slDefaultUserLogin_key);
        // _defaultUserLogin is null on every path in this class, so an absent key returns null.
        return appPreferences.getString(key,_defaultUserLogin);
    }

    public boolean  setUserAgent(String userAgent) {
        String key = getString(R.string.slUserAgent_key);
        return appPreferences.edit().putString(key,userAgent).commit();
    }

    public boolean  setDefaultUserAgent() {
        // The default user agent is the first entry of the user agents array.
        return this.setUserAgent(this._defaultUserAgent);
    }

    @Override
    public String getUserAgent() {
        String key = getString(R.string.slUserAgent_key);
        return appPreferences.getString(key,_defaultUserAgent);
    }

    @Deprecated
    public boolean setCleanExitFlag(boolean flag) {

        String key = getString(R.string.exitCleanFlag_key);
        return appPreferences.edit().putBoolean(key, flag).commit();
    }

    public boolean endUserSession() {

        // The clean-exit key doubles as the session marker: startUserSession writes true, this
        // removes the key, and getUserSession tests only whether the key exists.
        String key = getString(R.string.exitCleanFlag_key);
        return appPreferences.edit().remove(key).commit();
    }

    @Deprecated
    public boolean getCleanExitFlag() {

        String key = getString(R.string.exitCleanFlag_key);
        return appPreferences.getBoolean(key,false);
    }

    public boolean startUserSession() {

        String key = getString(R.string.exitCleanFlag_key);
        return appPreferences.edit().putBoolean(key,true).commit();
    }

    public boolean getUserSession() {

        String key = getString(R.string.exitCleanFlag_key);
        // Presence only: a false stored by setCleanExitFlag(false) still counts as an open
        // session, while false is returned only after endUserSession removed the key.
        return appPreferences.contains(key);
    }

    /**
     * Get Database name.
     *
     * @return database name
     */
    public String getDatabaseName() {

        String key = getString(R.string.databaseName_key);

        // Null while no database name is stored.
        return appPreferences.getString(key, null);
    }

    /**
     * Get database version.
     *
     * @return Database version
     */
    @Deprecated
    public int getDatabaseVersion() {

        String key = getString(R.string.databaseVersion_key);

        return appPreferences.getInt(key, 0);
    }

    /**
     * Set new database version
     *
     * @param databaseVersion database version
     * @return true if set
     */
    public boolean setDatabaseVersion(int databaseVersion) {

        String key = getString(R.string.databaseVersion_key);

        return appPreferences.edit().putInt(key, databaseVersion).commit();

    }

    /**
     * Get Show pictures in debug mode settings from preferences file.
     *
     * @return true if enabled
     */
    public boolean isShowPicturesInMessagesEnabled() {

        String key = getString(R.string.cbEnablePicturesDebug_key);

        return debugPreferences.getBoolean(key, false);

    }

    /**
     * Get Fake Data settings from preferences file.
     *
     * @return true if enabled
     */
    @Override
    public boolean isFakeDataEnabled() {

        String key = getString(R.string.cbEnableFakeDebug_key);

        return debugPreferences.getBoolean(key, false);
    }

    /**
     * Get connection time out value.
     *
     * @return connection time out value
     */
    public int getConnectionTimeOut() {

        String key = getString(R.string.slConnectionTimeOutDebug_key);

        // Read from the debug file as a string and parsed, so a stored value that is not a number
        // throws NumberFormatException; the default is entry 7 of the socket read timeout array.
        return Integer.parseInt(debugPreferences.getString(key, this._defaultConnectionTimeOut));
    }

    /**
     * Get socket read time out value.
     *
     * @return socket read time out value
     */
    @Override
    public int getSocketReadTimeOut() {

        String key = getString(R.string.slSocketReadTimeOut_key);

        String def = this._defaultSocketReadTimeOut;

        // Read from the app file, unlike the connection timeout, which lives in the debug file.
        String socketReadTimeOutAsString = appPreferences.getString(key, def);

        // Integer.parseInt throws NumberFormatException for a stored value that is not a number.
        int socketReadTimeOut = Integer.parseInt(socketReadTimeOutAsString);

        return socketReadTimeOut;
    }

    /**
     * Set new socked read timeout value
     *
     * @param timeOut given time out value
     */
    public boolean setSockedReadTimeOut(String timeOut) {

        String key = getString(R.string.slSocketReadTimeOut_key);

        return appPreferences.edit().putString(key, timeOut).commit();

    }

    public boolean setDefaultSockedReadTimeOut() {
       // Passes the connection timeout default, which was read from the same array entry as the
       // socket read default, so the stored value equals _defaultSocketReadTimeOut.
       return setSockedReadTimeOut(_defaultConnectionTimeOut);
    }


    /**
     * Get Conversation download count limit
     *
     * @return entries count limit
     */
    @Override
    public int getConversationDownloadCountLimit() {

        String key = getString(R.string.slConversationDownloadCountLimitDebug_key);

        // Stored as an int in the debug file, not as a string like the timeouts.
        return debugPreferences.getInt(key, _defaultConversationCountEntries);
    }

    /**
     * Get number of last profile notifications. Can be set different for profile notification subtypes:
     * others (2), all (3) or own (any other value).
     *
     * @param notSubType notification subtype
     * @return entries count limit
     */
    @Override
    public int getProfileNotificationsCountLimit(int notSubType) {

        int keyId;

        // Subtype 2 selects the others key, 3 the all key, and any other value, including 0 and
        // negatives, the own key.
        switch (notSubType) {
            case 2:
                keyId = R.string.slProfileNotificationsOthers_countLimit_key;
                break;
            case 3:
                keyId = R.string.slProfileNotificationsAll_countLimit_key;
                break;
            default:
                keyId = R.string.slProfileNotificationsOwn_countLimit_key;
                break;
        }
        String key = getString(keyId);

        int countLimit = accessibilityPreferences.getInt(key, _defaultProfileNotificationsCountEntries);

        // The stored count passes through convertNegativeIntLimitParameter before it is returned.
        return UtilsManipulation.convertNegativeIntLimitParameter(countLimit);
    }

    /**
     * Remove debug unlock code from preferences file and reset to default status.
     *
     * @return true if removed
     */
    private boolean removeDebugUnlockCode() {

        // Called only from setDefaultPreferences on a reset, and only when defaults have not been
        // marked as set.
        String key = getString(R.string.etDebugUnlockCode_key);

        return debugPreferences.edit().remove(key).commit();
    }

    /**
     * Set First start flag to true or false.
     *
     * @param context application context
     * @param flag    value to store
     * @param userId  user id the flag is stored for or null for the global flag
     * @return true if committed
     */
    private boolean setFirstStartFlag(Context context, boolean flag, Integer userId) {

        getLogger().debug("Saving flag to shared preferences to file: {}.xml", appPreferencesFileName);

        //setting first time flag status in shared preferences file.

        String key = context.getResources().getString(R.string.firstTimeFlag_key);

        // A user id turns the flag into a per-user key; for userId 42 the key is the base key plus
        // "_user_id-42". A null id writes the plain key that checkFirstStartFlagExist tests.
        String keyName;
        if (userId != null) {
            keyName = key + "_user_id-" + userId;
        } else {
            keyName = key;
        }

        SharedPreferences.Editor edit = appPreferences.edit();

        edit.putBoolean(keyName, flag);

        return edit.commit();
    }

    public boolean setFirstTimeFlagForUser(Context context,int userId) {
        // Stores false under the per-user key, marking the flag as ready to be consumed once.
        return setFirstStartFlag(context,false,userId);
    }

    /**
     * Consumes the first start flag for given user id: if the stored flag is false it is set to true.
     * @param context application context
     * @param id user id for which first flag should be consumed.
     * @return true if the flag has been consumed and committed
     */
    public boolean consumeFirstStartFlagForUserId(Context context,Integer id) {

        // An absent key reads as true, so this returns false without writing. Only after
        // setFirstTimeFlagForUser stored false does the first call write true and return the
        // commit result; for user 42 that gives true on the first call and false on every call
        // after. A null id builds a key ending in "_user_id-null".
        String key = context.getResources().getString(R.string.firstTimeFlag_key) + "_user_id-" + id;
        if(appPreferences.getBoolean(key,true)) {
            return false;
        } else {
            SharedPreferences.Editor edit = appPreferences.edit();
            edit.putBoolean(key,true);
            return edit.commit();
        }
    }

    /**
     * Get debugging flag status from preferences file
     *
     * @return true if enabled
     */
    public boolean getPreferenceDebugLevel() {

        String key = getString(R.string.cbEnableDebug_key);

        // Default comes from the cbEnableDebug_default boolean resource read in the constructor.
        return debugPreferences.getBoolean(key, _defaultDebugFlag);
    }

    /**
     * Get if should put Explicit debug level
     *
     * @return true if preference set
     */
    @Override
    public boolean getPreferenceExplicitDebugLevel() {

        String key = getString(R.string.cbEnableExplicitDebug_key);

        return debugPreferences.getBoolean(key, false);
    }

    Level getLogLevel() {
        // The trace preference wins over the debug preference, and when neither is set Level.INFO is
        // used.
        return isPreferenceTraceEnabled() ? Level.TRACE : getPreferenceDebugLevel() ? Level.DEBUG : Level.INFO;
    }

    /**
     * Applies the logger level based on boot debug mode or stored preferences.
     */
    public Level setDebugLevel(boolean isBootDebuggingMode) {

        // Chooses the level, sends the explicit debug preference to onStrictDebugEnabled, and only
        // then sets the root logger level. The explicit debug preference is applied in boot debug
        // mode as well.
        getLogger().info("Setting debug level corresponding to selected option...");

        // Boot debug mode forces Level.DEBUG and ignores the trace and debug preferences.
        if (isBootDebuggingMode) {
            getLogger().info("... we are in debug mode so discarding debug level will set to debug level...");
        } else {
            getLogger().info("... checking stored option for debug level...");
        }

        Level level = isBootDebuggingMode ? Level.DEBUG : getLogLevel();

        // The switch only logs; the level passed to setLevel is the one computed above.
        switch (level.toInt()) {
            case Level.TRACE_INT:
                getLogger().info("... trace level was requested! Setting Logger level to TRACE");
                getLogger().warn("WARNING - THIS MEAN FULL DEBUG MESSAGE OUTPUT TO LOGCAT AND APPENDER!!!");
                break;
            case Level.DEBUG_INT:
                getLogger().info("... trace level is not requested Setting Logger level to DEBUG");
                break;
            case Level.INFO_INT:
                getLogger().info("... debugging option is disabled. Setting Logger level to INFO");
                getLogger().warn("THIS MEAN NO DEBUG MESSAGE OUTPUT TO LOGCAT OR APPENDER");
                break;
            default:
                break;
        }

        getLogger().info("Setting applying strict debug level option...");

        boolean explicitDebug = getPreferenceExplicitDebugLevel();

        onStrictDebugEnabled(explicitDebug);

        getLogger().setLevel(level);

        return level;
    }

    /**
     * Return Wait for debugger shared preference
     *
     * @return true if set
     */
    private boolean getWaitForDebugger() {

        getLogger().debug("Returning wait for debugger shared preference...");

        String key = getString(R.string.cbDebugWaitForDebugger_key);

        // _defaultWaitForDebuggerFlag is never assigned in this class, so the Java default false
        // applies when the key is absent.
        return debugPreferences.getBoolean(key, _defaultWaitForDebuggerFlag);
    }

    /**
     * Sets the wait for debugger flag based on preferences.
     *
     * @return true if wait for debugger is enabled and the debug level is at least DEBUG
     */
    public boolean setWaitForDebuggerFlag() {

        String disabled = "DISABLED";

        getLogger().debug("Setting wait for debugger flag base on preferences...");

        getLogger().debug("-checking wait for debugger option in shared preferences...");
        boolean waitForDebugger = getWaitForDebugger();


        getLogger().debug("-wait for debugger option is {}.", !waitForDebugger ? disabled : "ENABLED");
        getLogger().debug("-checking debug level to corresponding shared preferences...");
        // Passing waitForDebugger as the boot debug flag has a side effect: it changes the logger
        // level. When waiting is on, the level is forced to DEBUG, so the check below passes and
        // the result equals waitForDebugger.
        Level setDebugLevel = setDebugLevel(waitForDebugger);
        getLogger().debug("-debugging level is {}.", setDebugLevel.levelStr);

        // wait for debugger must be enabled and the debug level must be at least DEBUG.


        if (waitForDebugger && setDebugLevel.isGreaterOrEqual(Level.DEBUG)) {

            getLogger().debug("-setting WAIT FOR DEBUGGER TO ON!");
            return true;

        } else {

            getLogger().debug("-setting wait for debugger is CANCELED!");
            return false;

        }
    }

    /**
     * Run application boot sequence: set default preferences on first start and apply theme.
     *
     * @return true if boot sequence has finished
     */
    private synchronized boolean bootSequence(Context context) {

        getLogger().info("Checking first start flag...");

        // A missing first-start key means first start; setDefaultPreferences then writes that key,
        // so later boots skip this step.
        if (checkFirstStartFlagExist()) {
            setDefaultPreferences(context, false);
        }

        // The theme is applied on every boot, after any first-start defaults, so a theme default
        // written by the XML defaults can already be read.
        setThemeDefault(context);

        // Returns true on every path, so initialize never takes its failure branch from here.
        return true;
    }

    private void setThemeDefault(Context context) {
        getLogger().info("Reading theme from shared preferences....");
        // Read from the appearance file, falling back to the default theme id chosen in the
        // constructor.
        String theme = getAppTheme();
        getLogger().info("Initializing THEME id: {}...", theme);
        this.setTheme(context, theme);
    }

    public String getAppTheme() {
        String key = getString(R.string.slTheme_key);
        return appearancePreferences.getString(key, this._defaultTheme);
    }

    @Override
    public void setGlobalIonProxy(boolean enabled) {
        // System proxy properties are set first, including when disabling. With proxying on, a
        // port that is not a number, such as the absent-value default, makes Ion drop its proxy
        // while the system properties keep the host and port. With proxying off, the Ion
        // configuration is left unchanged.
        setSystemProxy(enabled);
        if(enabled) {
            try {
                Ion.getDefault(getContext()).configure().proxy(getProxyAddress(), Integer.parseInt(getProxyPort()));
            } catch (NumberFormatException nfe) {
                getLogger().warn("Cant set global Ion proxy {}",nfe.getMessage());
                Ion.getDefault(getContext()).configure().disableProxy();
            }
        }
    }

    @Override
    public void clearIonCache() {
        // Clears both the response cache and the bitmap cache of the default Ion instance.
        Ion ion = Ion.getDefault(getContext());
        ion.getCache().clear();
        ion.getBitmapCache().clear();
    }

    /**
     * Static and independent of the instance, so it can build the SSL context before initialize.
     * SSLContext.init with three nulls uses the default key managers, trust managers and random
     * source. The socket factory becomes the default for every HttpsURLConnection in the process.
     * A KeyManagementException is only logged, and the context is returned uninitialized.
     */
    public static SSLContext initializeConscrypt() {
        SSLContext sslContext = SecurityProviders.newContext(SecurityProviders.getConscryptProvider());
        try {
            sslContext.init(null, null, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        } catch (KeyManagementException e) {
            getLogger().error(e.getMessage());
            e.printStackTrace();
        }
        return sslContext;
    }

    protected void configureIon(Context context, SSLContext secureContext) {
        Ion ion = Ion.getDefault(context);
        AsyncSSLSocketMiddleware middleware = ion.getHttpClient().getSSLSocketMiddleware();
        // The SSL context is set on Ion's middleware before the request below, so that request
        // already uses it.
        middleware.setSSLContext(secureContext);

        try {
            // Sends an asynchronous GET to the secure app address; a non-null response body is
            // dumped, while an error passed to the callback is not reported. Exceptions thrown
            // while building the request are caught and their message dumped.
            ion.build(context).load(URLS.App.FULL_SECURE_ADDRESS_WITH_PORT).asString()
                    .setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    if(result!=null)
                        LogDumper.get().dumpTrace(result);
                }
            });

        } catch (Exception e) {
            LogDumper.get().dumpTrace(e.getMessage());
        }

    }

    public void setSystemProxy(boolean enabled) {
        // When disabled, host and port are written as ByteSymbols.EMPTY instead of being removed
        // from the JVM properties.
        String port = enabled ? getProxyPort() : ByteSymbols.EMPTY;
        String host = enabled ? getProxyAddress(): ByteSymbols.EMPTY;
        Properties systemSettings = System.getProperties();
        // system
        systemSettings.put("http.proxyHost", host);
        systemSettings.put("http.proxyPort", port);
    }

    @Override
    public void requestDeinitializedState() {
        // Clears only the static reference; objects already obtained keep working, but getInstance
        // throws and isInitialized reports false until initialize runs again.
        Settings._sInstance = null;
    }

    /**
     * Is checking for new application version enabled.
     *
     * @return true if enabled
     */
    public boolean isAppNewVersionCheckingEnabled() {

        String key = getString(R.string.spCheckForNewAppVersion_key);

        return appPreferences.getBoolean(key, _defspCheckForNewAppVersion);
    }

    /**
     * -1 until storeAppInstalledTransientInnNMillis parses a value; transient only affects Java
     * serialization of this object.
     */
    private transient long _appInstalledMilis = -1;

    public boolean storeAppInstalledTransientInnNMillis(String installedMillis) {
        try {
            // A string that does not parse leaves the previous value in place, logs a warning and
            // returns false.
            this._appInstalledMilis = Long.parseLong(installedMillis);
            return true;
        } catch (Exception e) {
            getLogger().warn("Can't store app transient install millis.");
        }
        return false;
    }

    public long getAppInstaledTransientMillis() {
        return this._appInstalledMilis;
    }

    private String APP_PROJECT_VARIANT_WITH_VERSION = "unknown";

    private String APP_VERSION_VARIANT = "unknown";
    private int APP_VERSION_CODE;

    @Override
    public String getProjectName(Context context) {
        // Returns the second segment of the split application id; when the split gives [org, demo,
        // lite, v1] the result is "demo", and fewer than two segments give null.
        String applicationId = BuildConfigReader.getApplicationId(context);
        String[] split = UtilsManipulation.splitUsingIndex(applicationId, '.');
        return split != null && split.length > 1 ? split[1] : null;
    }

    /**
     * From the same split, [org, demo, lite, v1] gives "lite.v1", exactly three segments give only
     * the third, and fewer give null.
     */
    private String getProjectVariantWithVersion(Context context) {
        String projectVariantAndVersion = null;
        String applicationId = BuildConfigReader.getApplicationId(context);
        String[] split = UtilsManipulation.splitUsingIndex(applicationId, '.');
        if(split != null) {
            if (split.length > 3) {
                projectVariantAndVersion = split[2] + '.' + split[3];
            } else if (split.length > 2) {
                projectVariantAndVersion = split[2];
            }
        }
        return projectVariantAndVersion;
    }

    public void setVersionProperties(Context context) {
        this.APP_VERSION_CODE = BuildConfigReader.getVersionCode(context);
        this.APP_VERSION_VARIANT = BuildConfigReader.getVersionName(context);
        // The version name, not the application id, feeds the is, isBeta-style and variant code
        // checks, while the application id feeds getVariantWithVersion.
        this.APP_PROJECT_VARIANT_WITH_VERSION = getProjectVariantWithVersion(context);
    }


    @Override
    public String getVariantWithVersion() {
        return this.APP_PROJECT_VARIANT_WITH_VERSION;
    }

    @Override
    public int getVersionCode() {
        return this.APP_VERSION_CODE;
    }
    @Override
    public String getVersionString() {
        return this.APP_VERSION_VARIANT;
    }


    public boolean isBeta() {
        // Substring tests on the version name, so several of these checks can be true for one
        // build.
        return this.APP_VERSION_VARIANT.contains("beta.v1");
    }

    public boolean isLite() {
        return this.APP_VERSION_VARIANT.contains("lite.v1");
    }

    public boolean isStandard() {
        return this.APP_VERSION_VARIANT.contains("standard.v1") ||
        this.APP_VERSION_VARIANT.contains("standard.v2");
    }

    public boolean isUncut() {
        return this.APP_VERSION_VARIANT.contains("uncut");
    }

    public boolean isPro() {
        return this.APP_VERSION_VARIANT.contains("pro.v1");
    }

    @Override
    public String getUnVersionedVariant() {
        // Checks run in the order beta, uncut, standard, pro, lite; the first match wins, and a
        // "standard.v2" build still reports "standard.v1".
        return isBeta() ? "beta.v1":isUncut()?"uncut":isStandard()? "standard.v1" :isPro()? "pro.v1" :isLite()? "lite.v1" :"unknown";
    }

    @Override
    public String getVersionVariantCode() {
        // Returns the first token before ByteSymbols.SPACE_STRING; a version name "1.4.2 beta.v1"
        // gives "1.4.2". "-2" is returned only when the split yields no tokens at all.
        String[] split = APP_VERSION_VARIANT.split(ByteSymbols.SPACE_STRING);
        return split.length > 0 ? split[0] : String.valueOf(-2);
    }

    public String getDeviceSupportedGuiLang() {
        String deviceSupportedLang = getDeviceSafe().getDeviceLang();
        if(deviceSupportedLang==null) {
            deviceSupportedLang="en";
        }
        String supported="en";
        // "pl" and "en" are kept and fall through to the shared break; "unknown", any other
        // language and a null device language all give "en".
        switch (deviceSupportedLang) {
            case "pl":
            case "en": supported=deviceSupportedLang;
            case "unknown":
                break;
        }
        return supported;
    }

    @Override
    public String getUserContentLangOrDefaultSupported() {
        String key = getString(R.string.user_selected_content_language_key);
        // The stored value "device" means follow the device language, limited to the supported
        // set; other stored values are returned as they are.
        String userLang = appPreferences.getString(key, "device");
        if(userLang.equals("device")) {
            userLang = getDeviceSupportedGuiLang();
        }
        return userLang;
    }

    public String getUserGuiLangOrDefaultSupported() {
        String key = getString(R.string.user_selected_gui_language_key);
        String userLang = appPreferences.getString(key, "device");
        if(userLang.equals("device")) {
            userLang = getDeviceSupportedGuiLang();
        }
        return userLang;
    }

    @Override
    public void cleanupPreferences() {
        cleanupVirtualAccountPrefData();
    }

    private void cleanupVirtualAccountPrefData() {
        // The four virtual currency account keys are removed in a single commit; other keys in
        // that file are kept.
        if(null!= virtualCurrencyAccountPreferences) {
            String vDomainKey = getString(R.string.virtualCurrencyAccountUserDomain_key);
            String vPasswordKey = getString(R.string.virtualCurrencyAccountUserPassword_key);
            String vUserKey = getString(R.string.virtualCurrencyAccountUserLogin_key);
            String vTierKey = getString(R.string.virtualCurrencyAccountUserTier_key);
            virtualCurrencyAccountPreferences.edit().remove(vDomainKey)
                    .remove(vPasswordKey).remove(vUserKey).remove(vTierKey).commit();
        }

    }

    @Override
    public boolean loadLastStoredChangelog() {

        Context context = getContext();
        UserDirectoryController<Map<String,String>> myIndex  = new UserDirectoryController<>(context);
        // Reads the changelog map stored under "messageToUserKey" and replaces the in-memory copy
        // even when the result is null.
        Map<String,String> dataToShow = myIndex.readObjectData("messageToUserKey");

        _currentChangelog = dataToShow;

        return dataToShow!=null;
    }

    @Override
    public boolean deleteStoredChangelog() {
        Context context = getContext();
        UserDirectoryController<Map<String, String>> myIndex = new UserDirectoryController<>(context);
        // The in-memory copy is cleared whether or not the stored file was deleted; only the
        // return value reports the delete.
        boolean stored = myIndex.delete("messageToUserKey");
        if (!stored) {
            getLogger().error("Settings:showChangelogOnNextStart() {} delete failed!", "messageToUserKey");
        } else if (isStrictDebugEnabled()) {
            getLogger().info("Settings:showChangelogOnNextStart() {} successful removed",
                    "messageToUserKey");
        }
        _currentChangelog =null;
        return stored;
    }

    public Map<String, String> getOriginalChangelog() {
        return _currentChangelog;
    }

    @Override
    public IUserMessage getUserMessage(String locale) {
        // Uses the in-memory changelog, so it reflects the last load, store or delete in this
        // process.
        return getUserMessage(_currentChangelog,locale);
    }

    @Override
    public IUserMessage getUserMessage(Map<String, String> changelog, String locale) {
        return UserMessage2.parseFrom(changelog,locale);
    }

    @Override
    public boolean storeChangelog(Map<String, String> messageMap) {

        // The in-memory copy is replaced before saving, so it holds the new map even when the save
        // fails.
        _currentChangelog = messageMap;

        Context context = getContext();
        boolean stored;

        UserDirectoryController<Map<String,String>> myIndex  = new UserDirectoryController<>(context);
        myIndex.saveData(getOriginalChangelog(), "messageToUserKey");

        // Success is judged from the controller's error state after saveData, not from a return
        // value.
        if (!myIndex.hasError()) {
            stored=true;
        } else {
            stored = false;
        }

        if (isStrictDebugEnabled()) {
            if(stored) {
                getLogger().info("Settings:showChangelogOnNextStart() {} saved for next start", "messageToUserKey");
            } else {
                getLogger().warn("Settings:showChangelogOnNextStart() {} save failed error:", "messageToUserKey", myIndex.getErrorCode());
            }
        }

        return stored;
    }

    @Override
    public Integer[] getSafeEnabledPreferenceHeaderList() {
        return this._enabledPreferenceHeaderList != null ? this._enabledPreferenceHeaderList : new Integer[0];
    }

    @Override
    public void setEnabledPreferenceHeaderList(Integer[] values) {
        this._enabledPreferenceHeaderList = values;
    }


    public boolean isAppActivationAdvertPacketValid() {
        // Relies on settleAppActivation having set the application activation during initialize.
        return getApplicationSafe().getAppActivation().isValidAdvertPacket();
    }

    @Override
    public boolean isInitialized() {
        // Checks the static reference, not this object, so an instance kept after
        // requestDeinitializedState reports false.
        return Settings._sInstance!=null;
    }

    @Override
    public String getReplacedDownloadLink(Context context) {
        // Link kinds are passed as numbers: 1 for the download link, 2 for the play link, with the
        // replaced form taken from Classes.
        return Classes.getInstance().getReplacedVariantDownloadLink("default",getVariantWithVersion(), 1);
    }
    @Override
    public String getReplacedPlayLink(Context context) {
        return Classes.getInstance().getReplacedVariantDownloadLink("default",getVariantWithVersion(), 2);
    }


    @Override
    public String getDownloadLink(Context context) {
        return Classes.getInstance().getDownloadLink("default",getVariantWithVersion(), 1);
    }
    @Override
    public String getPlayLink(Context context) {
        return Classes.getInstance().getDownloadLink("default",getVariantWithVersion(), 2);
    }
    @Override
    public String getAmazonLink(Context context) {
        // Kind 3 selects the third store link for the current variant.
        return Classes.getInstance().getDownloadLink("default",getVariantWithVersion(), 3);
    }

    @Override
    public String getApplicationId() {
        return BuildConfigReader.getApplicationId(getContext());
    }

    @Override
    public boolean setNotificationServiceWorkingFlag(boolean isWorking) {

        String key = getString(R.string.sp_notification_service_is_working_flag_key);

        // Stored in the notification file; the getter below returns false while nothing is stored.
        return notificationPreferences.edit().putBoolean(key, isWorking).commit();
    }

    public boolean getNotificationServiceWorkingFlag() {

        String key = getString(R.string.sp_notification_service_is_working_flag_key);

        return notificationPreferences.getBoolean(key, false);
    }

    @Override
    public void onStrictDebugEnabled(boolean enabled) {
        // Sends the flag to the HTTP client, fragment manager logging and RootLogger;
        // isStrictDebugEnabled reads it back from RootLogger.
        getLogger().info("Settings:onStrictDebugEnabled({}) applying", enabled);
        HttpBaseClient.setStrictDebugEnabled(enabled);
        FragmentManager.enableDebugLogging(enabled);
        RootLogger.get().setStrictDebugEnabled(enabled);
    }

    /**
     * Runs a reset of default preferences on click. Returning false leaves the click unhandled, so
     * the preference's normal click behaviour still runs. The reset only acts while defaults are
     * not marked as set.
     */
    public Preference.OnPreferenceClickListener _onResetPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            getLogger().trace("Calling {} in {} ", StackTraceInfo.getCurrentMethodName(), StackTraceInfo.getCurrentClassName());

            getLogger().trace("Resetting preferences...");

            setDefaultPreferences(getContext(), true);

            return false;
        }


    };

    @Override
    public Preference.OnPreferenceClickListener getOnResetPreferencesClickListener() {
        return this._onResetPreferenceClickListener;
    }



    @Override
    public boolean isFirebaseFrameworkEnabled() {
        return isFrameworkEnabled("firebase");
    }
    @Override
    public boolean isPermissionFrameworkEnabled() {
        return isFrameworkEnabled("permissions");
    }
    @Override
    public boolean isSettingsFrameworkEnabled() {
        return isFrameworkEnabled("settings");
    }

    protected boolean isFrameworkEnabled(@FeatureKeys String frameKey) {
        String key = getString(R.string.pref_enable_frameworks_key);
        Set<String> preferencesString = this.debugPreferences.getStringSet(key, null);
        // The stored set lists frameworks to turn off: a name found in it returns false, while an
        // absent set or a missing name returns true. A set holding only "permissions" makes
        // isPermissionFrameworkEnabled false and the other two true.
        if(null!=preferencesString) {
            for (String name : preferencesString) if (name!=null && name.equals(frameKey)) return false;
        }
        return true;
    }

    @Override
    public String getAddLoginFieldName() {
        String key = getString(R.string.user_add_field_name_key);
        // "val2" is returned while no field name is stored in the user file.
        return this.appUserPreferences.getString(key,"val2");
    }

    @Override
    public String getAddLoginFieldValueDelim() {
        String key = getString(R.string.user_add_field_param_delim_key);
        // The literal is returned only while no delimiter is stored in the user file.
        return this.appUserPreferences.getString(key,"hrsxcvaqr1ib8slcxmalzas321");
    }

    @Override
    public boolean saveAddLoginFieldName(String fieldName) {
        String key = getString(R.string.user_add_field_name_key);
        return this.appUserPreferences.edit().putString(key,fieldName).commit();
    }

    @Override
    public boolean saveAddLoginFieldValueDelim(String delimValue) {
        String key = getString(R.string.user_add_field_param_delim_key);
        return this.appUserPreferences.edit().putString(key,delimValue).commit();
    }

    @Override
    public int getComponentVisibility(int component) {
        return Classes.getInstance().getComponentVisibility(component);
    }

    @Override
    public boolean isComponentEnabled(int component) {
        return Classes.getInstance().isComponentEnabled(component);
    }

    @Override
    public Theme getTheme() {
        return this._theme;
    }

    @Override
    public void setTheme(Context context, String theme) {

        int themeId = 0;

        getLogger().info("Setting THEME to {}", theme);

        // A null or ByteSymbols.EMPTY theme string keeps id 0; otherwise string2Int parses it with
        // 0 as the fallback, so "3" gives 3.
        if (theme != null && !theme.equals(ByteSymbols.EMPTY)) {
            //theme id
            themeId = UtilsInt.string2Int(theme, 0);
        }

        // A theme supplied by Classes for this id takes precedence over the built-in themes below.
        if(Classes.getInstance().hasTheme(themeId)) {

            Theme iTheme = Classes.getInstance().getTheme(themeId);

            this._theme = this.applyTheme(iTheme, true);

        }
        else {

            // Built-in ids 1 to 5 map to fixed theme classes; 0 and any other id get DefaultTheme.
            switch (themeId) {
                case 1:
                    this._theme = this.applyTheme(new BlackTheme(context), true);
                    break;
                case 2:
                    this._theme = this.applyTheme(new PurpleTheme(context), true);
                    break;
                case 3:
                    this._theme = this.applyTheme(new GreenTheme(context), true);
                    break;
                case 4:
                    this._theme = this.applyTheme(new DashTheme(context), true);
                    break;
                case 5:
                    this._theme = this.applyTheme(new CarmazTheme(context), true);
                    break;
                default:
                    this._theme = this.applyTheme(new DefaultTheme(context), true);
                    break;
            }
        }


    }

    /**
     * Applies the current default text size to the builders that getBoundedTextExDrawable returns
     * for the four theme drawables, skipping any that are null. The theme passed in is returned as
     * it is, including null.
     */
    private Theme applyTheme(Theme iTheme, final boolean applyTextSize) {

        getLogger().info("Initializing THEME id: {} progress...");

        if (iTheme != null) {

            DrawableBuilder toolBarExDrawable = iTheme.getPrimExDrawable()!=null?iTheme.getPrimExDrawable().getBoundedTextExDrawable():null;

            DrawableBuilder actionMainColorDrawable = iTheme.getSecExDrawable()!=null?iTheme.getSecExDrawable().getBoundedTextExDrawable():null;

            DrawableBuilder actionSecondColorDrawable = iTheme.getThirdExDrawable()!=null?iTheme.getThirdExDrawable().getBoundedTextExDrawable():null;

            DrawableBuilder actionThirdColorDrawable = iTheme.getForthExDrawable()!=null?iTheme.getForthExDrawable().getBoundedTextExDrawable():null;

            // The size comes from the appearance file each time a theme is applied, so changing it
            // takes effect on the next setTheme.
            int textSize = this.getDefaultTextSize();

            if(applyTextSize) {

                if(actionThirdColorDrawable!=null) {
                    actionThirdColorDrawable.setTextSize(textSize);
                }

                if(actionSecondColorDrawable!=null) {
                    actionSecondColorDrawable.setTextSize(textSize);
                }

                if(actionMainColorDrawable!=null) {
                    actionMainColorDrawable.setTextSize(textSize);
                }

                if(toolBarExDrawable!=null) {
                    toolBarExDrawable.setTextSize(textSize);
                }
            }
        }

        return iTheme;
    }

    /**
     * Checks whether the first start flag is not stored yet.
     *
     * @return true if the flag is missing
     */
    public boolean checkFirstStartFlagExist() {

        String key = getString(R.string.firstTimeFlag_key);

        // True while the global first-start key is absent, which bootSequence treats as the first
        // start.
        return !appPreferences.contains(key);
    }

    @Override
    public boolean isProfileButtonDrawerEnabled() {
        String key = getString(R.string.spEnableProfileButtonPanel_key);
        // The default is read from a boolean resource on each call rather than cached in the
        // constructor.
        boolean defEnabled = getContext().getResources().getBoolean(R.bool.spEnableProfileButtonPanel_default);
        return appPreferences.getBoolean(key,defEnabled);
    }

    @Override
    public String getPreferenceFileName(@PreferenceFile int prefFile) {
        String file;
        // Id 6 maps to an empty file name; ids not listed throw MessageException. The cookies and
        // activation files cannot be reached through this switch.
        switch (prefFile) {
            case PreferenceFile.APP:
                file =  this.appPreferencesFileName;
                break;
            case PreferenceFile.APP_USER:
                file =  this.appUserPreferencesFileName;
                break;
            case PreferenceFile.AVATAR:
                file =  this.avatarPreferencesFileName;
                break;
            case PreferenceFile.VIRTUAL_CURRENCY_ACCOUNT:
                file =  this.virtualCurrencyAccountPreferencesFileName;
                break;
            case PreferenceFile.NOTIFICATION:
                file =  this.notificationPreferencesFileName;
                break;
            case 6:
                file =  "";
                break;
            case PreferenceFile.ACCESSIBILITY:
                file =  this.accessibilityPreferencesFileName;
                break;
            case PreferenceFile.APPEARANCE:
                file =  this.appearancePreferencesFileName;
                break;
            case PreferenceFile.AGREEMENTS:
                file =  this.agreementsPreferencesFileName;
                break;
            case PreferenceFile.DEBUG:
                file =  this.debugPreferencesFileName;
                break;
            default:
                throw new MessageException("Cant return file name for preference id: " + prefFile);
        }
        return file;
    }

    @Override
    public SharedPreferences getSharedPreferenceForName(@PreferenceFile int prefFile) {
        SharedPreferences pref = null;
        // Mirrors getPreferenceFileName: id 6 returns null, unlisted ids throw MessageException,
        // and the cookies and activation files are not reachable here.
        switch (prefFile) {
            case PreferenceFile.APP:
                pref =  this.appPreferences;
                break;
            case PreferenceFile.APP_USER:
                pref =  this.appUserPreferences;
                break;
            case PreferenceFile.AVATAR:
                pref =  this.avatarPreferences;
                break;
            case PreferenceFile.VIRTUAL_CURRENCY_ACCOUNT:
                pref =  this.virtualCurrencyAccountPreferences;
                break;
            case PreferenceFile.NOTIFICATION:
                pref =  this.notificationPreferences;
                break;
            case 6:
                pref =  null;
                break;
            case PreferenceFile.ACCESSIBILITY:
                pref =  this.accessibilityPreferences;
                break;
            case PreferenceFile.APPEARANCE:
                pref =  this.appearancePreferences;
                break;
            case PreferenceFile.AGREEMENTS:
                pref = this.agreementsPreferences;
                break;
            case PreferenceFile.DEBUG:
                pref = this.debugPreferences;
                break;
            default:
                throw new MessageException("Cant return shared preference for id: " + prefFile);
        }
        return pref;
    }

    @Override
    public Class<? extends PreferenceActivity> getPreferenceActivityClassName(@PreferenceScope int forClassId) {
        Class<? extends PreferenceActivity> clazz = null;
        // Only scope 1 is mapped; any other id throws MessageException.
        switch (forClassId) {
            case 1:
                clazz = SettingsPreferenceActivity.class;
                break;
            default:
                throw new MessageException("Cant return preference activity class for id: " + forClassId);
        }

        return  clazz;
    }

    /**
     * Get the Boot alarm receiver interval from shared preferences.
     *
     * @return - interval for boot alarm receiver
     */
    @Override
    public int getAlarmReceiverInterval() {

        String key = getString(R.string.slAlarmReceiverInterval_key);

        // The interval is stored as a string and parsed on each read; the default is entry 3 of
        // the alarm interval array, and a stored value that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(appPreferences.getString(key, this._defaultAlarmReceiverInterval));
    }

    /**
     * store alarm interval on preferences
     *
     * @return if has been successfully stored
     */
    public boolean setAlarmReceiverInterval(String milliseconds) {

        String key = getString(R.string.slAlarmReceiverInterval_key);

        return appPreferences.edit().putString(key, milliseconds).commit();

    }

    public boolean setDefaultAlarmReceiverInterval() {
        // Overwrites any stored interval with the constructor default; called from
        // setDefaultPreferences.
        return this.setAlarmReceiverInterval(this._defaultAlarmReceiverInterval);
    }

    @Override
    public boolean getPushNewMessagesState() {

        String key = getString(R.string.cbShowNewMessagesPush_key);

        return notificationPreferences.getBoolean(key, true);
    }

    @Override
    public boolean getAppNewMessagesState() {

        String key = getString(R.string.cbShowNewMessagesApp_key);

        return notificationPreferences.getBoolean(key, true);

    }

    @Override
    public boolean getPushNotificationState() {

        String key = getString(R.string.cbShowNewNotificationsPush_key);
        return notificationPreferences.getBoolean(key, true);
    }


    @Override
    public boolean getConversationStackFromBottom() {

        String key = getString(R.string.spAppPrefsAdvancedMailConversationGravity_key);

        return appPreferences.getBoolean(key, _defStackFromBotom);

    }

    @Override
    public int[][] getACL_DEF() {
        // Returns the live static table, not a copy, so writes through it change access for every
        // caller.
        return ACL_DEF;
    }

    public boolean getNotificationAboutForcedLogOut() {
        String key = getString(R.string.cb_NotificationAboutForcedLogOut_key);
        // False while nothing is stored, since the constructor sets the default to false.
        return appUserPreferences.getBoolean(key, this._notificationForcedLogOut);
    }

    @Override
    public boolean getEnableUserLimitCount() {
        String key = getString(R.string.cbEnableUserLimitCount_key);
        // The default is true, set in the constructor.
        return debugPreferences.getBoolean(key, this._enableUserLimitCount);
    }


    /**
     * Double-brace initialisation builds an anonymous ArrayList subclass holding a single login,
     * matched without regard to case.
     */
    private List<CaseInsensitiveString> AUTHORIZED_USERS_LIST = new ArrayList<CaseInsensitiveString>() {
        {
            add(new CaseInsensitiveString("demouser"));
        }
    };

    public boolean isPaidVersion() {

        // Depends on SessionManager holding a current user; the login is wrapped so the list
        // lookup ignores case.
        String userLogin = SessionManager.getInstance().getCurrentUser().getBaseData().getLogin();

        return AUTHORIZED_USERS_LIST.contains(new CaseInsensitiveString(userLogin));
    }

    @Override
    public int getDefaultRateValue() {
        String key = getString(R.string.slAccessibilityDefaultRate_key);
        // Stored as an int in the accessibility file; 10 while absent.
        return accessibilityPreferences.getInt(key,this._defaultRateValue);
    }

    @Override
    public boolean isDefaultRateEnabled() {
        String key = getString(R.string.spAccessibilityDefaultRate_key);

        boolean defaultValue = getContext().getResources().getBoolean(R.bool.spAccessibilityDefaultRate_default);

        return accessibilityPreferences.getBoolean(key,defaultValue);
    }

    @Override
    public boolean shouldForceReadMessagesFromServer() {
        String key = getString(R.string.spApplicationDefaultForceMessagesDownload_key);
        boolean defaultValue = getContext().getResources().getBoolean(R.bool.spApplicationDefaultForceMessagesDownload_default);
        return appPreferences.getBoolean(key,defaultValue);
    }

    public boolean setRememberMe(boolean autoLoginEnabled) {
        String key = getString(R.string.cb_RememberMe_key);
        return appUserPreferences.edit().putBoolean(key,autoLoginEnabled).commit();
    }

    @Override
    public boolean getNotificationAboutAppActions() {
        String key = getString(R.string.spAppPrefsActionsInfo_key);
        return notificationPreferences.getBoolean(key,false);
    }

    @Override
    public int getDefaultFriendListValidPeriod() {
        String key = getString(R.string.slFriendsListValidTime_key);
        // Returns -1 while nothing is stored; the _defaultFriendListTimeout read in the
        // constructor is not used here.
        return accessibilityPreferences.getInt(key,-1);
    }

    @Override
    public int getDefaultTextSize() {

        int defSize = 14;

        String key = getString(R.string.lpTextSize_key);

        String sizeStr = appearancePreferences.getString(key, null);


        // The stored string, or null when absent, is converted; a result of Integer.MAX_VALUE is
        // replaced by 14.
        int i = UtilsManipulation.convertNegativeStringLimitParameter(sizeStr);

        if(i == Integer.MAX_VALUE) {
            i = defSize;
        }

        return i;
    }

    public boolean isPreferenceTraceEnabled() {

        String keyTrace = getString(R.string.cbEnableTrace_key);

        return debugPreferences.getBoolean(keyTrace, false);
    }

    public boolean isSetPhpDebugCookiesPreferenceEnabled() {

        String keyTrace = "sp_php_cookie_key";

        return debugPreferences.getBoolean(keyTrace, false);
    }

    public String getUnlockCode() {
        String key = getString(R.string.etActivationUnlockCode_key);
        return activationPreferences.getString(key,"");
    }

    @Override
    public void activateUserPacket(ActivationListener iOnActivate, Map<Integer, ? extends Validatable> old_packet_map, @Validatable.ResultCode int packetId, String unlockCode, String userLogin) {
        // Builds an activation request with the fixed value 1 and starts it at once; outcomes
        // reach the caller through the listener.
        new ActivationRequest(iOnActivate, 1, old_packet_map, packetId,unlockCode, userLogin ).activate();
    }


    public boolean setShowMyAvatarFrom(int showMyAvatarFrom) {
        String key = getString(R.string.lpShowMyAvatarInAppFrom_key);
        return avatarPreferences.edit().putInt(key,showMyAvatarFrom).commit();
    }

    public boolean isSearchChildrenCorrectionEnabled() {

        String key = this.getString(R.string.spSearchChildrenCorrection_key);

        return this.accessibilityPreferences.getBoolean(key,true);
    }

    @Override
    public boolean setDefaultAddress() {
        // Only reads the preference from the accessibility file, false while absent; nothing is
        // written.
        String key = getString(R.string.spSetMyAddressAsSearchEntry_key);
        return accessibilityPreferences.getBoolean(key,false);
    }

    public boolean isAdjustAndDownloadTagsEnabled() {
        String key = getString(R.string.spAdjustDownloadTags_key);
        return appPreferences.getBoolean(key,false);
    }

    @Override
    public boolean isEmojiEnabled() {
        String key = getString(R.string.spEmojiEnabled_key);
        return appUserPreferences.getBoolean(key,false);
    }

    public boolean setSyncMailMaxPages(int count) {

        String key = getString(R.string.sp_max_sync_pages_count_key);

        String asStr = Integer.toString(count);

        // The count is stored as a string in the user file, not as an int.
        return appUserPreferences.edit().putString(key,asStr).commit();

    }

    @Override
    public boolean allowDownloadBeforeShow() {

        String key = getString(R.string.cbAllowDownloadBeforeShow_key);

        return appUserPreferences.getBoolean(key,this._defaultAllowDownloadBeforShow);
    }

    public boolean isNotificationServiceEnabled() {

        String key = getString(R.string.cbNotificationServiceEnabled_key);
        return this.notificationPreferences.getBoolean(key,this._defNotificationServiceEnabled);
    }

    public boolean isParseUserProfileServiceEnabled() {
        String key = getString(R.string.cbParseUserProfileServiceEnabled_key);
        return appPreferences.getBoolean(key,this._defParseUserProfileServiceEnabled);
    }

    public boolean isConversationServiceEnabled() {
        String key = getString(R.string.cbConversationServiceEnabled_key);
        return appPreferences.getBoolean(key,this._defConversationServiceEnabled);
    }

    public boolean isUnreadMessagesServiceEnabled() {
        String key = getString(R.string.cbUnreadMessageServiceEnabled_key);
        return appPreferences.getBoolean(key,this._defUnreadMessagesServiceEnabled);
    }

    @Override
    public boolean isAutoConversationRemoteStatusCheckEnabled() {
        String key = getString(R.string.spAutoCheckUserOnline_key);
        return appUserPreferences.getBoolean(key,this._defaultAutoCheckUserOnline);
    }

    @Override
    public boolean isFirstSync(boolean setOff) {
        String key = "first_mail_sync";
        // Returns the stored value, true until it is turned off. With setOff the false is written
        // after reading, so the current call still sees true: the first isFirstSync(true) returns
        // true and every call after it returns false. The commit result is not checked.
        boolean ret = appPreferences.getBoolean(key,true);
        if(setOff)
            appPreferences.edit().putBoolean(key,false).commit();
        return ret;
    }

    @Override
    public boolean isAllowNumberPickerFocusableEnabled() {

        String key = getString(R.string.spAppAppearanceAllowInputInNumberPicker_key);

        boolean defaultVal = getContext()
                .getResources()
                .getBoolean(R.bool.spAppAppearanceAllowInputInNumberPicker_default);

        return appearancePreferences.getBoolean(key,defaultVal);
    }

    @Override
    public String getProxyPort() {
        // Uses literal keys in the debug file instead of resource strings; ByteSymbols.EMPTY while
        // unset, which setGlobalIonProxy fails to parse as a port.
        return debugPreferences.getString("proxyPort", ByteSymbols.EMPTY);
    }
    @Override
    public boolean reuseSocketFactory() {
        // Returns true on every call; no preference is read.
        return true;
    }
    @Override
    public String getProxyAddress() {
        return debugPreferences.getString("proxyAdress", ByteSymbols.EMPTY);
    }

    @Override
    public boolean getProxyEnabled() {
        return debugPreferences.getBoolean("proxyEnabled", false);
    }

    @Override
    public boolean isNavigationHistoryEnabled() {
        String key = getString(R.string.spNavigationHistoryEnabled_key);
        return appPreferences.getBoolean(key,_defaultSpEnabledNavigationHistory);
    }

    @Override
    public boolean getIncludeLogcat() {
        // True while the key is absent from the app file.
        return appPreferences.getBoolean(getString(R.string.spIncludeLogcat_key),true);
    }

    private void setStrictDeath() {
        // Turns on StackTraceInfo strict death exactly when the trace preference is set.
        StackTraceInfo.enableStrictDeath(isPreferenceTraceEnabled());
    }
}
