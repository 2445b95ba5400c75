/*
 * Adapts the shared session-aware application base to the Datezone project. During spoofClasses it
 * fills the shared Classes configuration with Datezone's color, profile class, project delegate
 * (domains, per-variant download links, variant replacement, enabled component ids) and ad keys.
 * initializeApp registers an AppSessionListener, and its onAppStarted runs initDatezoneApp. That
 * method starts a DatezoneSearchThread, tracks open conversation screens by id and subscribes to
 * BootThread. Each boot component it reports (settings, session manager, permissions info) then
 * starts its own initializer thread, which in turn sets up services, Firebase, preferences or ads.
 * Logout and close finish the tracked conversation screens and empty the map, and close also shuts
 * down ads and payments.
 */
package pl.torvavik.projects.android.datezone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.activities.ActivityLifecycleCallbacks;
import pl.torvavik.base.android.applications.specialized.SessionUserStateApp;
import pl.torvavik.base.android.listener.EmptyComponentListener;
import pl.torvavik.base.android.providers.BaseContentProvider;
import pl.torvavik.base.android.receivers.BootCompleteReceiver;
import pl.torvavik.base.android.service.ComponentBinder;
import pl.torvavik.base.android.service.SessionBinder;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.android.ads.cepheus.anads.AnAds;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsCommon;
import pl.torvavik.os.android.firebase.FirebaseIdService;
import pl.torvavik.os.android.firebase.FirebaseMsgService;
import pl.torvavik.os.android.firebase.instances.DatezoneFirebaseAppCreators;
import pl.torvavik.os.android.google.AppInstallTrackingService;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.android.threads.BootThreadWatcher;
import pl.torvavik.os.android.threads.PermissionsInfo;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.AbstractProjectConfig;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.ads.AdKeys;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.firebase.FirebaseAppDelegate;
import pl.torvavik.projects.android.datezone.gui.login.ILoginRunnable;
import pl.torvavik.projects.android.datezone.gui.user.content.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.network.login.LoginRunnable;
import pl.torvavik.projects.android.datezone.threads.DatezoneSearchThread;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.AppSessionListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ComponentManager;

/**
 * Application subclass that fills the SessionUserStateApp hooks spoofClasses, spoofProviders and
 * initializeApp with project settings, and keeps a registry of open conversation screens that
 * other code can query or close.
 */
public class DatezoneApp extends SessionUserStateApp {

    /**
     * Open conversation screens keyed by conversation id. It stays null until initDatezoneApp
     * creates it, the lifecycle callbacks then add and remove entries, and
     * closeConversationActivities empties it. A second screen started with the same id replaces
     * the first entry.
     */
    private  Map<String,ConversationActivityMainView> conversationActivities;


    /**
     * Returns null both before initDatezoneApp has created the map and when no started
     * ConversationActivityMainView has registered that id, so callers cannot tell these two cases
     * apart.
     */
    public ConversationActivityMainView getConversationActivityById(String cvId) {
        if(conversationActivities!=null) {
            return conversationActivities.get(cvId);
        }
        return null;
    }

    /**
     * The parent hook runs first, then the static configuration in Classes is replaced. Every
     * later lookup through Classes therefore sees Datezone's color, profile class and project
     * delegate. The method ends by initializing the ad keys against base and checking for a
     * debugging session.
     */
    @Override
    protected void spoofClasses(Context base) {

        super.spoofClasses(base);
        // override resources related
        getLogger().debug("spoofClasses(Context) called ...");
        // Points the startColor entry of the shared pl.torvavik.R color table at this project's
        // own resource id, so library code reading that table gets Datezone's color.
        Classes.setRColor(pl.torvavik.R.class,"startColor", R.color.startColor);
        // set profile class to be instantiated
        Classes.setProfileClass(Profile.class);
        // set app configuration settings
        Classes.getInstance().setDefaultProjectDelegate(new AbstractProjectConfig() {
            /**
             * get app name res id
             *
             * @return res id
             */
            @Override
            public int getAppNameResId() {
                // Shared code receives the app name as a string resource id, not as text.
                return R.string.datezone_app_name;
            }

            @Override
            public String getProjectWebDomainName() {
                // Domain and host getters come in pairs, one pair each for project web, client
                // service, app service and credits service. Only the client service pair returns a
                // non-empty host part.
                return "project.example";
            }

            @Override
            public String getProjectWebHostName() {
                return "";
            }

            @Override
            public String getClientServiceDomainName() {
                return "client.example";
            }

            @Override
            public String getClientServiceHostName() {
                return "adz.";
            }

            @Override
            public String getAppServiceDomainName() {
                return "service.example";
            }

            @Override
            public String getAppServiceHostName() {
                return "";
            }

            @Override
            public String getECoinsServiceDomainName() {
                return "credits.example";
            }

            @Override
            public String getECoinsServiceHostName() {
                return "";
            }

            /**
             * Get address to which support requests can be sent.
             */
            @Override
            public String getMailToAddress() {
                // Both values are fixed strings, and the terms address carries no scheme, unlike
                // the store links further down.
                return "app@client.example";
            }


            /**
             * Get terms of services address.
             *
             * @return A string representing and address where terms of operating in app are located
             */
            @Override
            public String getTosAddress() {
                return "service.example/tos";
            }


            /**
             * get Home Activity Class
             *
             * @return Class
             */
            @Override
            public Class<? extends Activity> getHomeActivityClass() {
                // The same DatezoneHomeActivity class is what onAppLogout checks before it
                // finishes the home screen.
                return DatezoneHomeActivity.class;
            }

            /**
             * get Login Runnable Class
             *
             * @return Class
             */
            @Override
            public Class<? extends ILoginRunnable> getLoginRunnableClass() {
                // Given as a class, not an instance, so shared code chooses when to create the
                // login runnable.
                return LoginRunnable.class;
            }

            /**
             * get Download Version Variant Url
             *
             * @return String Url
             */
            @Override
            public String getDownloadUrl(String versionVariant, @Classes.DownloadType int downloadType) {
                // Dispatches on the download type: APK goes to the direct-link table, PLAY_STORE
                // and AMAZON_STORE to their store tables. For example, getDownloadUrl("lite.v1",
                // PLAY_STORE) returns the Play Store details link for place.datezone.lite.v1.
                switch (downloadType) {
                    case Classes.DownloadType.APK: {
                        return this.getDownloadVariantUrl(versionVariant);
                    }
                    case Classes.DownloadType.PLAY_STORE: {
                        return this.getDownloadPlayStoreVariantUrl(versionVariant);
                    }
                    case Classes.DownloadType.AMAZON_STORE: {
                        return this.getDownloadAmazonStoreVariantUrl(versionVariant);
                    }
                }
                // Reached only when downloadType matches none of the three cases, because each
                // case returns directly.
                return null;
            }

            /**
             * get Default App Theme
             *
             * @return int id of theme
             */
            @Override
            public int getDefaultAppThemeId() {
                // Together with hasTheme answering false for every id and getTheme answering null,
                // this means the delegate offers no themes of its own.
                return 0;
            }

            /**
             * Check if app theme with given id exists.
             *
             * @param themeId an app theme id
             * @return <b>true</b> if hasTheme, <b>false</b> otherwise.
             */
            @Override
            public boolean hasTheme(int themeId) {
                return false;
            }

            /**
             * Get an app theme.
             *
             * @param themeId id of theme
             * @return Theme
             */
            @Override
            public Theme getTheme(int themeId) {
                return null;
            }

            /**
             * Check if component is enabled.
             *
             * @param componentTypeId an id of component
             * @return <b>true</b> if enabled, <b>false</b> otherwise.
             */
            @Override
            public boolean isComponentEnabled(int componentTypeId) {
                // Whitelist of component type ids. The seventeen listed values return true, and
                // every other int returns false, negative ones included.
                switch (componentTypeId) {
                    case 1:
                    case 3:
                    case 5:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 200:
                    case 210:
                    case 300:
                    case 301:
                    case 302:
                    case 303: {
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }

            /**
             * Get download direct version variant url.
             *
             * @param versionVariant a variant
             * @return A direct url to apk.
             */
            @Override
            protected String getDownloadVariantUrl(String versionVariant) {
                String url;
                // A switch on a String throws NullPointerException for a null versionVariant
                // instead of reaching default. An unknown variant returns null. standard.v1 and
                // standard.v2 share the same direct APK URL.
                switch (versionVariant) {
                    case "pro.v1": {
                        url = URLS.Torvavik.ClientServiceAddresses.PRO_APK_URL;
                        break;
                    }
                    case "beta.v1": {
                        url = URLS.Torvavik.ClientServiceAddresses.BETA_APK_URL;
                        break;
                    }
                    case "lite.v1": {
                        url = URLS.Torvavik.ClientServiceAddresses.LITE_APK_URL;
                        break;
                    }
                    case "standard.v2":
                    case "standard.v1": {
                        url = URLS.Torvavik.ClientServiceAddresses.STANDARD_APK_URL;
                        break;
                    }
                    case "uncut": {
                        url = URLS.Torvavik.ClientServiceAddresses.UNCUT_APK_URL;
                        break;
                    }
                    default: {
                        url = null;
                    }
                }
                return url;
            }

            /**
             * called on window created by type.
             *
             * @param dialogQuestion a dialog question displayed to user
             * @param actionsAvailable an actions available
             * @return optional message to toast
             */
            @Override
            public String onWindowTypeCreateMessage(String dialogQuestion, List<Integer> actionsAvailable) {
                // Returns null for every dialog and action list, so no toast text is ever supplied
                // from here.
                return null;
            }





            /**
             * Get download google play store version variant url.
             *
             * @param versionVariant a variant
             * @return A google play store url to apk.
             */
            @Override
            protected String getDownloadPlayStoreVariantUrl(String versionVariant) {
                String url;
                // Each known variant maps to its own Play Store details link. Here standard.v1 and
                // standard.v2 get separate listings, unlike the direct APK table. Unknown variants
                // give null, and a null variant throws as in the direct table.
                switch (versionVariant) {
                    case "pro.v1": {
                        url = "https://play.google.com/store/apps/details?id=place.datezone.pro.v1";
                        break;
                    }
                    case "beta.v1": {
                        url = "https://play.google.com/store/apps/details?id=place.datezone.beta.v1";
                        break;
                    }
                    case "lite.v1": {
                        url = "https://play.google.com/store/apps/details?id=place.datezone.lite.v1";
                        break;
                    }
                    case "standard.v2" : {
                        url = "https://play.google.com/store/apps/details?id=place.datezone.standard.v2";
                        break;
                    }
                    case "standard.v1": {
                        url = "https://play.google.com/store/apps/details?id=place.datezone.standard.v1";
                        break;
                    }
                    case "uncut": {
                        url = "https://play.google.com/store/apps/details?id=";
                        break;
                    }
                    default: {
                        url = null;
                    }
                }
                return url;
            }

            /**
             * Get download amazon store version variant url.
             *
             * @param versionVariant a variant
             * @return An amazon store url to apk.
             */
            @Override
            protected String getDownloadAmazonStoreVariantUrl(String versionVariant) {
                String url;
                // Amazon store links per variant. standard.v2 has no case here, so it falls to
                // default and yields null, as does any unknown variant.
                switch (versionVariant) {
                    case "pro.v1": {
                        url = "http://www.amazon.com/gp/mas/dl/android?p=";
                        break;
                    }
                    case "beta.v1": {
                        url = "http://www.amazon.com/gp/mas/dl/android?p=";
                        break;
                    }
                    case "lite.v1": {
                        url = "http://www.amazon.com/gp/mas/dl/android?p=place.datezone.lite.v1";
                        break;
                    }
                    case "standard.v1": {
                        url = "http://www.amazon.com/gp/mas/dl/android?p=";
                        break;
                    }
                    case "uncut": {
                        url = "http://www.amazon.com/gp/mas/dl/android?p=";
                        break;
                    }
                    default: {
                        url = null;
                    }
                }
                return url;
            }

            @Override
            public boolean isVariantDiscontinued(String versionVariant) {
                // Only standard.v1 is reported as discontinued, and every other variant, known or
                // not, returns false. The two getReplaced methods below supply successor links for
                // that same variant.
                boolean discontinued = false;
                switch (versionVariant) {
                    case "standard.v1": {
                        discontinued = true;
                        break;
                    }
                }
                return discontinued;
            }

            @Override
            protected String getReplacedVariantDownloadPlayStoreUrl(String versionVariant) {
                // Successor Play Store link: standard.v1 points at the standard.v2 listing, and
                // any other variant gives null.
                String url = null;
                switch (versionVariant) {
                    case "standard.v1": {
                        url = "https://play.google.com/store/apps/details?id=place.datezone.standard.v2";
                        break;
                    }
                }
                return url;
            }

            @Override
            protected String getReplacedVariantDownloadUrl(String versionVariant) {
                // The direct-download successor for standard.v1 is the shared standard APK URL,
                // the same one getDownloadVariantUrl already returns for both standard variants.
                String url = null;
                switch (versionVariant) {
                    case "standard.v1": {
                        url = URLS.Torvavik.ClientServiceAddresses.STANDARD_APK_URL;
                        break;
                    }
                }
                return url;
            }
        });
        // override additional classes
        AdKeys adKeys = new AdKeys() {
            @Override
            public void initialize(Context appContext) {
                // super.initialize runs first so the Google and Facebook app ids are available
                // before they are copied into the shared pl.torvavik.R string table under
                // google_app_id and facebook_app_id.
                super.initialize(appContext);
                Classes.setRString(pl.torvavik.R.class,"google_app_id", getGoogleResAppId());
                Classes.setRString(pl.torvavik.R.class,"facebook_app_id", getFacebookResAppId());
            }
        };
        // Initialized right away with the base context passed to spoofClasses, so the ad keys are
        // in place before any later application startup code reads the R strings.
        adKeys.initialize(base);
        // Inherited check, run only after every Classes override above is installed.
        checkDebuggingSession();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Runs only in emulated processes: the ad delegate set in spoofClasses ends with this
        // application, as it would with the process on a device.
        AnAds.releaseDelegate();
    }

    @Override
    protected void spoofProviders(Context base) {
        // Runs the parent provider setup, then sets the provider name shared through
        // BaseContentProvider to one fixed authority string, the same for every build variant.
        super.spoofProviders(base);
        // spoof provider name
        BaseContentProvider.setProviderName("place.datezone.lite.v1.dbProvider");
    }


    /**
     * Called from onAppStarted. Each call creates a new conversation map, starts another
     * DatezoneSearchThread and registers another lifecycle callback and BootThread watcher. The
     * applicationContext argument is not read.
     */
    private void initDatezoneApp(Context applicationContext) {
        getLogger().debug(" Initializing DatezoneAp from DatezoneApplication ...");
        // Starts a DatezoneSearchThread under the key workerThread and stores the threads map that
        // addToMapAndStartThread returns. Null is passed as the existing map.
        setThreadsMap(addToMapAndStartThread(null,"workerThread",new DatezoneSearchThread()));
        // register for activity start/destroy events

        conversationActivities = new HashMap<>();


        // Activity lifecycle callbacks exist only from API 14 on. On older devices the map is
        // created but never filled, so lookups return null and closing finds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new pl.torvavik.base.android.activities.ActivityLifecycleCallbacks(){ // the inherited Application.ActivityLifecycleCallbacks would shadow the import

                @Override
                public void onActivityStarted(Activity activity) {
                   // Only ConversationActivityMainView instances, subclasses included, with a
                   // non-null conversation id are registered, keyed by that id. A screen whose id
                   // is still null at start is never tracked.
                   if(activity != null && ConversationActivityMainView.class.isAssignableFrom(activity.getClass())) {
                       ConversationActivityMainView cvActivity = (ConversationActivityMainView) activity;
                       String conversationId = cvActivity.getConversationId();
                       if (conversationId != null) {
                           conversationActivities.put(conversationId,cvActivity);
                       }
                   }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Removal is by id alone. If a newer screen with the same conversation id has
                    // replaced this one in the map, destroying the older screen removes the newer
                    // entry.
                    if(activity != null && ConversationActivityMainView.class.isAssignableFrom(activity.getClass())) {
                        ConversationActivityMainView cvActivity = (ConversationActivityMainView) activity;
                        String conversationId = cvActivity.getConversationId();
                        if (conversationId != null) {
                            conversationActivities.remove(conversationId);
                        }
                    }
                }
            });
        }
        getLogger().debug("... adding BootThreadWatcher to track BootThread state in DatezoneApp ...");

        // The watcher fires once BootThread is initialized and then subscribes a component
        // listener. Each boot component reported later (settings, session manager, permissions
        // info) then triggers its own initializer.
        BootThread.addInitializationWatcher(new BootThreadWatcher() {
            /**
             * called when {@link BootThread} is initialized
             *
             * @param bootThread parent {@link BootThread}
             */
            @Override
            public void onInitialized(BootThread bootThread) {
                getLogger().debug(
                        "... Boot thread created/initialized called  in SessionUserStateApp so adding BootThread Component watcher to track SessionManager  ...");

                // Each initialized callback hands work to a new named thread, so the BootThread
                // callback returns at once. The three initializers may run concurrently, and no
                // order between them is enforced here.
                bootThread.addOnBootComponentInitializedListener(
                        new EmptyComponentListener(){

                            /**
                             * called when settings are initialized
                             *
                             * @param settings initialized settings
                             */
                            @Override
                            public void settingsInitialized(final AppConfig settings) {
                                super.settingsInitialized(settings);
                                getLogger().debug("... Settings initialize called in DatezoneApp so calling initialize with settings ...");

                                // settings is captured as a final value. initializeWithSettings
                                // itself handles null and a disabled framework flag.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initializeWithSettings(settings);
                                    }
                                },"SettingsInitializerHelperThread").start();
                            }

                            /**
                             * called when user session manager is initialized
                             *
                             * @param sessionManager initialized sessionManager
                             */
                            @Override
                            public void sessionManagerInitialized(final SessionManager2 sessionManager) {
                                super.sessionManagerInitialized(sessionManager);
                                getLogger().debug(
                                        "... SessionManager initialize called in DatezoneApp so calling initialize with SessionManager ..");
                                // The session manager is captured as a final value, and the
                                // service and Firebase setup runs off the BootThread callback
                                // thread.
                                new Thread(new           Runnable() {
                                    @Override
                                    public void run() {
                                        initializeWithSessionManager(sessionManager);
                                    }
                                },"SessionManagerInitializerHelperThread").start();

                            }

                            /**
                             * called when sessionManager is not valid
                             *
                             * @param sessionManager session manager
                             */
                            @Override
                            public void sessionManagerNotValid(final SessionManager2 sessionManager) {
                                // Only forwards to the parent; an invalid session manager starts
                                // no initializer here.
                                super.sessionManagerNotValid(sessionManager);
                            }

                            /**
                             * called when boot thread un-initialize its components
                             * @param componentIds an ended components ids
                             * @param state an end state of boot thread
                             */
                            @Override
                            public void onInvalidated(Integer[] componentIds, int state) {
                                super.onInvalidated(componentIds, state);
                                // re-register this listener when boot thread components were de-initialized
                                if(state == -1) {
                                    getLogger().debug("... adding to BootThread same observer in DatezoneApp to track component state...");
                                    bootThread.addOnBootComponentInitializedListener(this,false);
                                }
                            }

                            /**
                             * called when user permissions info is initialized
                             *
                             * @param permissionsInfo initialized permissions info
                             */
                            @Override
                            public void permissionsInfoInitialized(final PermissionsInfo permissionsInfo) {
                                super.permissionsInfoInitialized(permissionsInfo);
                                getLogger().debug("... Permissions initialize called in DatezoneApp so calling initializeWithPermissionInfo(PermissionInfor ..");
                                // Ad initialization gets its own thread like the other two
                                // initializers.
                                new Thread(new           Runnable() {
                                    @Override
                                    public void run() {
                                        initializeWithPermissionInfo(permissionsInfo);
                                    }
                                },"SessionManagerInitializerHelperThread").start();

                            }
                        },
                        false);
            }

            /**
             * called when boot thread is de-initialized
             *
             * @param bootThread parent {@link BootThread}
             */
            @Override
            public void onDeinitialized(BootThread bootThread) {
                // Only logs; the component listener added in onInitialized is left as it is.
                getLogger().debug("... Boot thread deInitialized called in  DatezoneApp ...");
            }
        });
    }


    private void initializeWithPermissionInfo(PermissionsInfo permissionsInfo) {
        getLogger().info("initializeWitPermissionInfo(PermissionsInfo) called will check if PI framework is enabled ...");
        // Evaluates to true only when permissionsInfo is non-null, has settings, and those
        // settings enable the permission framework. For example, a PermissionsInfo without
        // settings gives false, and ads stay uninitialized.
        boolean permissionFwkEnabled = (permissionsInfo != null &&
                permissionsInfo.hasSettings() && (
                        !permissionsInfo.hasSettings() || permissionsInfo.getSettings().isPermissionFrameworkEnabled()
                        ));

        if( permissionFwkEnabled ) {
            getLogger().info("initializeWitPermissionInfo(PermissionsInfo) PI framework enabled so initializing...");
            Context applicationContext = getApplicationContext();
            // Ads are set up through the AnAdsCommon instance obtained for the application
            // context, with this application passed in. onAppClosed later calls deInitialize on
            // the instance obtained for the closing context.
            AnAdsCommon anAdsCommon = AnAdsCommon.getInstance(applicationContext);
            anAdsCommon.initializeAds(this);
            getLogger().info("initializeWitPermissionInfo(PermissionsInfo) PI framework initialization done!");
        } else {
            getLogger().warn("initializeWitPermissionInfo(PermissionsInfo) PI framework is disabled by config so skipping!");
        }
    }

    private void initializeWithSessionManager(SessionManager2 sessionManager) {
        getLogger().info("initializeWithSessionManager(SessionManager) called checking if SM framework is enabled...");
        // Everything below depends on the session manager's settings enabling the Firebase
        // framework. A null manager or null settings skips all five steps.
        boolean sessionManagerFwkEnabled = sessionManager != null &&
                sessionManager.getSettings() != null && sessionManager.getSettings().isFirebaseFrameworkEnabled();
        if (sessionManagerFwkEnabled) {
            getLogger().info("initializeWithSessionManager(SessionManager) SM framework enabled so initializing ...");
            Context applicationContext = getApplicationContext();
            // Order: remote config service, install tracking service, Firebase apps, then the
            // Firebase messaging and id services. Each service helper only enables, starts and
            // binds its service here. The session manager reaches it later, when
            // onServiceConnected delivers the binder, so that step finishes after this method
            // returns.
            startRemoteConfigService(applicationContext, sessionManager);
            initializeAppTrackingService(applicationContext, sessionManager);
            initializeFirebaseApp(sessionManager);
            initializeFirebaseService(sessionManager);
            initializeFirebaseIdService(sessionManager);
            getLogger().info("initializeWithSessionManager(SessionManager) SM framework done!");
        } else {
            getLogger().warn("initializeWithSessionManager(SessionManager) SM framework skipped by config!!");
        }
    }

    private void initializeFirebaseApp(SessionManager2 sessionManager) {
        getLogger().info("initializeFirebaseApp(SessionManager) called ...");
        Context applicationContext = getApplicationContext();
        // The default creator is built with the ad delegate from AnAdsCommon. The common and
        // common-user creators each get a FirebaseAppDelegate that supplies an app name and a
        // storage bucket. Both delegates use the same bucket and differ only in the name.
        DatezoneFirebaseAppCreators.initializeDefaultCreator(applicationContext,
                AnAdsCommon.getInstance(applicationContext).getDelegateSafe());
        FirebaseAppDelegate commonAppConfigDelegate = new FirebaseAppDelegate() {
            @Override
            protected String getFirebaseAppName() {
                return "place.datezone.common";
            }

            @Override
            protected String getFirebaseStorageBucket() {
                return "common.storage.example";
            }
        };
        DatezoneFirebaseAppCreators.initializeCommonCreator(applicationContext, commonAppConfigDelegate);
        FirebaseAppDelegate commonUserAppConfigDelegate = new FirebaseAppDelegate() {
            @Override
            protected String getFirebaseAppName() {
                return "place.datezone.common.user";
            }

            @Override
            protected String getFirebaseStorageBucket() {
                return "common.storage.example";
            }
        };
        DatezoneFirebaseAppCreators.initializeCommonUserCreator(applicationContext, commonUserAppConfigDelegate);
        // Monthly files are fetched with the common-user delegate, right after its creator is
        // initialized.
        DatezoneFirebaseAppCreators.downloadMonthlyFiles(applicationContext, commonUserAppConfigDelegate);
    }

    private void initializeWithSettings(AppConfig settings) {
        getLogger().info("initializeWithSettings(Settings) called checking if SE framework is enabled ...");
        // A null AppConfig or a disabled settings framework skips both steps below.
        boolean settingsEnabled = settings != null && settings.isSettingsFrameworkEnabled();
        if(settingsEnabled) {
            getLogger().info("initializeWithSettings(Settings) SE framework enabled so initializing...");
            getApplicationContext();
            // Component permissions are applied before the inherited Rollbar initialization, which
            // receives the same settings.
            initializeComponentsPermissions(settings);
            initializeRollbar(settings);
            getLogger().info("initializeWithSettings(Settings) SE framework initialization done!");
        } else {
            getLogger().warn("initializeWithSettings(Settings) SE framework initialization skipped by config!");
        }
    }


    private void initializeFirebaseService(final SessionManager2 sessionManager) {
        getLogger().debug("initializeAppTrackingService(Context,SessionManager) called ...");
        // The context comes from the session manager, not from this application, so a null manager
        // or a manager without a context only logs a warning.
        Context applicationContext = sessionManager != null ? sessionManager.getAppContext() : null;
        if(applicationContext!=null) {
            // The service is enabled through ComponentManager, started so it runs on its own, and
            // then bound with BIND_AUTO_CREATE so its binder can be reached.
            ComponentManager.enableComponent(applicationContext, FirebaseMsgService.class);
            Intent intent = new Intent(applicationContext,FirebaseMsgService.class);
            applicationContext.startService(intent);
            applicationContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (service != null) {
                        // The binder is searched reflectively for FirebaseMsgService instances,
                        // and the first match receives the session manager. A null or empty result
                        // is logged as an error, and a null binder is ignored without a log.
                        final List<FirebaseMsgService> firebaseMsgServices = ReflectionsBase.lookupObjectsByClass(service, FirebaseMsgService.class, true);
                        if (firebaseMsgServices != null && firebaseMsgServices.size() > 0) {
                            FirebaseMsgService firebaseMsgService = firebaseMsgServices.get(0);
                            firebaseMsgService.setSessionManager(sessionManager);
                        } else {
                            getLogger().error("Lookup for FirebaseMsgService failed!");
                        }
                    }
                }

                // Disconnection is not handled: no rebind or cleanup happens here.
                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);

        } else {
            getLogger().warn("Cant initialize FirebaseMsgService Service as context null!");
        }
    }

    private void initializeFirebaseIdService(final SessionManager2 sessionManager) {
        getLogger().debug("initializeAppTrackingService(Context,SessionManager) called ...");
        // Same context source and the same enable, start, bind and reflective lookup sequence as
        // for the messaging service, applied to FirebaseIdService.
        Context applicationContext = sessionManager != null ? sessionManager.getAppContext() : null;
        if(applicationContext!=null) {
            ComponentManager.enableComponent(applicationContext, FirebaseIdService.class);
            Intent intent = new Intent(applicationContext,FirebaseIdService.class);
            applicationContext.startService(intent);
            applicationContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (service != null) {
                        // The first FirebaseIdService found behind the binder gets the session
                        // manager; no match is logged as an error.
                        final List<FirebaseIdService> firebaseIdServices = ReflectionsBase.lookupObjectsByClass(service, FirebaseIdService.class, true);
                        if (firebaseIdServices != null && firebaseIdServices.size() > 0) {
                            FirebaseIdService firebaseIdService = firebaseIdServices.get(0);
                            firebaseIdService.setSessionManager(sessionManager);
                        } else {
                            getLogger().error("Lookup for FirebaseIdService failed!");
                        }
                    }
                }

                // Disconnection is not handled here either.
                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);

        } else {
            getLogger().warn("Cant initialize FirebaseIdService Service as context null!");
        }
    }

    private void initializeComponentsPermissions(AppConfig settings) {
        getLogger().debug("initializeComponentsPermissions(Settings) called ...");
        // With settings present, logcat inclusion and the version string are copied into this
        // application. The preference header list is then set, and the ACL definitions are
        // replaced by those from AclDefinitions. Null settings only log a warning.
        if (settings!=null) {
            // (re/)set variables determined by settings
            setIncludeLogCat(settings.getIncludeLogcat());
            setAppVersion(settings.getVersionString());
            // The nine header ids passed here are the ones handed to the settings as enabled.
            settings.setEnabledPreferenceHeaderList(new Integer[]
                    {
                            R.id.restart,
                            R.id.feel_empty,
                            R.id.appUserSettings,
                            R.id.notificationSettings,
                            R.id.appSettings,
                            R.id.otherSettings,
                            R.id.accessibilitySettings,
                            R.id.debugSettings,
                            R.id.activationSettings});
            settings.overrideAclDefinitions(AclDefinitions.getAclDefinitions());

            getLogger().debug("initializeComponentsPermissions(Settings) done!");
        } else {
            getLogger().warn("initializeComponentsPermissions(Settings) failed null Settings...");
        }
    }

    private void initializeAppTrackingService(final Context appContext,
                                              final SessionManager2 sessionManager) {
        getLogger().debug("initializeAppTrackingService(Context,SessionManager) called ...");
        // appContext must be non-null, because getApplicationContext is called on it before the
        // null check. Unlike the Firebase helpers, this context comes from the caller, not from
        // the session manager.
        Context applicationContext = appContext.getApplicationContext();
        if(applicationContext!=null) {
            ComponentManager.enableComponent(applicationContext, AppInstallTrackingService.class);
            Intent intent = new Intent(applicationContext,AppInstallTrackingService.class);
            applicationContext.startService(intent);
            applicationContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Only a binder that is a ComponentBinder receives the session manager; any
                    // other binder type is ignored without a log.
                    if (service != null &&
                            ComponentBinder.class.isAssignableFrom(service.getClass())) {

                        ComponentBinder trackingServiceBinder = (ComponentBinder) service;
                        trackingServiceBinder.setSessionManager(sessionManager,true);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else {
            getLogger().warn("Cant initialize AppTrackingService Service as context null!");
        }
    }

    private void startRemoteConfigService(final Context appContext,
                                          final SessionManager2 sessionManager) {
        getLogger().debug("startRemoteConfigService(Context,SessionManager) called ...");
        // Same precondition and the same enable, start and bind sequence as the tracking service,
        // for AppConfigSessionManagerService.
        Context applicationContext = appContext.getApplicationContext();
        if(applicationContext!=null) {
            ComponentManager.enableComponent(applicationContext,AppConfigSessionManagerService.class);
            Intent intent = new Intent(applicationContext,AppConfigSessionManagerService.class);
            applicationContext.startService(intent);
            applicationContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Here the binder must be a SessionBinder to receive the session manager;
                    // other binder types are skipped silently.
                    if (service != null &&
                            SessionBinder.class.isAssignableFrom(service.getClass())) {

                        SessionBinder sessionAndSettingsBinder = (SessionBinder) service;
                        sessionAndSettingsBinder.setSessionManager(sessionManager,true);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else {
            getLogger().warn("Cant initialize AppConfigSessionManagerService Service as context null!");
        }
    }

    private void initializeTestPayments(Context startingContext, final AppConfig settings) {

        // Both payment initializers pass the starting context, an app id and the settings to
        // PayPalInstance.initPayPalInstance. deInitializePayments undoes this through
        // PayPalInstance.deInitialize.
        PayPalInstance.initPayPalInstance( startingContext,"YOUR_PAYPAL_TEST_APP_ID" , settings);
    }

    private void initializePayments(Context startingContext, final AppConfig settings) {
        getLogger().info("initializePayments(Context,Settings) called ...");
       PayPalInstance.initPayPalInstance(startingContext,
                                       "YOUR_PAYPAL_APP_ID",
                                       settings);
        getLogger().info("initializePayments(Context,Settings) done!");
    }

    /**
     * called on initialization of application
     */
    @Override
    protected void initializeApp(boolean isDebuggable) {
        // App-level startup all runs through this watcher. onAppStarted does the Datezone
        // initialization and registers the boot receiver. Logout and close tear down conversation
        // screens, and close also tears down ads and payments.
        registerWatcher(new AppSessionListener(){

            /**
             * called on attempt to close the app
             *
             * @param closingContext application context or other context {@link android.app.Activity} on app close.
             */
            @Override
            public void onAppAttemptClose(Context closingContext) {
                getLogger().debug("onAppAttemptLClose(Context) called ...");
                // Asks the AnAdsCommon instance for closingContext to show the exit ad, passing
                // true and this listener.
                if (!AnAdsCommon.getInstance(closingContext).showExitAd(closingContext,true,this));
            }

            /**
             * called on attempt to logout
             *
             * @param logoutContext application context or other context {@link android.app.Activity} on app logout.
             */
            @Override
            public void onAppAttemptLogOut(Context logoutContext) {
                getLogger().debug("onAppAttemptLogout(Context) called ...");
                // Requests the logout ad with false, this listener and a null last argument; the
                // result does not change what follows.
                if (!AnAdsCommon.getInstance(logoutContext).showLogOutAd(logoutContext,false,this,null)) {

                }
            }

            /**
             * called on logout
             *
             * @param logoutContext application context or other context {@link android.app.Activity} on app logout.
             */
            @Override
            public void onAppLogout(Context logoutContext) {
                getLogger().debug("onAppLogout(Context) called ...");
                // Conversation screens are closed first. The home activity is finished only when
                // the context is a DatezoneHomeActivity that is not already finishing, so other
                // contexts, such as the application context, get the conversation cleanup alone.
                closeConversationActivities(logoutContext);
                if (Activity.class.isAssignableFrom(logoutContext.getClass())) {
                    if (DatezoneHomeActivity.class.isAssignableFrom(((Activity)logoutContext).getClass()) &&
                            !((Activity)logoutContext).isFinishing()) {
                        getLogger().debug("...onAppLogout(Context) finishing Home Activity...");
                        ((Activity) logoutContext).finish();
                    }
                }
            }

            /**
             * called on app re-started
             *
             * @param restartingContext a context {@link android.app.Activity} or other where this event occurred.
             */
            @Override
            public void onAppReStarted(Context restartingContext) {

            }


            /**
             * called on app started
             *
             * @param startingContext a context {@link android.app.Activity} or other where this event occurred.
             */
            @Override
            public void onAppStarted(Context startingContext) {
                getLogger().debug("Calling onCatcherAppStarted(Context) from DatezoneApp ...");
                 // initDatezoneApp runs on every onAppStarted call, followed by registration of
                 // the boot-complete receiver with the starting context.
                 Context applicationContext = getApplicationContext();
                // init DatezoneAp
                 initDatezoneApp(applicationContext);
                // register boot complete listener
                initializeOnBootCompleteService(startingContext);
            }

            @Override
            public void onAppClosed(Context closingContext) {
                getLogger().debug("onAppClosed(Context) called ...");
                // Teardown order: ads, then payments, then conversation screens and their map.
                AnAdsCommon.getInstance(closingContext).deInitialize();
                deInitializePayments();
                closeConversationActivities(closingContext);

            }
        },false);
    }


    /**
     * Static entry point for code that holds any Context. It resolves the application context and
     * closes the conversation screens only when that context is a DatezoneApp. It returns false
     * for a null context or another Application class, and otherwise whatever
     * closeConversationActivities returns, which is true.
     */
    public static boolean closeAllConversationActivities(Context closingContext) {
        Context baseContext = closingContext != null ? closingContext.getApplicationContext() : null;
        return (baseContext != null && DatezoneApp.class.isAssignableFrom(baseContext.getClass()))
                && ((DatezoneApp)baseContext).closeConversationActivities(closingContext);

    }

    private boolean closeConversationActivities(Context closingContext) {
        getLogger().debug("Closing all sublime conversations activities...");
        // Iterates under the map's monitor and calls finishRemove on each tracked screen that is
        // not already finishing, then empties the map. For example, with ids a and b where a is
        // already finishing, only b gets finishRemove, and both entries are cleared. It returns
        // true even when the map was never created.
        if(conversationActivities!=null) {
            synchronized (conversationActivities) {
                Set<Map.Entry<String, ConversationActivityMainView>> entries =
                        conversationActivities.entrySet();
                Iterator<Map.Entry<String, ConversationActivityMainView>> entriesIterator =
                        entries != null ? entries.iterator() : null;
                while (entriesIterator != null && entriesIterator.hasNext()) {
                    Map.Entry<String, ConversationActivityMainView> next = entriesIterator.next();
                    ConversationActivityMainView cvActivity = next.getValue();
                    if (!cvActivity.isFinishing()) {
                        getLogger().debug("Closing {} activity...", next.getKey());
                        cvActivity.finishRemove();
                    }
                }
            }
            conversationActivities.clear();
        }
        return true;
    }

    private void deInitializePayments() {
        // Counterpart to the PayPal initializers above, called from onAppClosed.
        PayPalInstance.deInitialize();
    }

    /**
     * init listener to boot complete broadcast
     */
    private void initializeOnBootCompleteService(Context startingContext) {

        // Creates a new AppBootCompleteReceiver and lets it register itself with the starting
        // context. A VerifyError from loading or registering it is printed and swallowed, so app
        // startup continues without the receiver.
        try {
            AppBootCompleteReceiver appBootCompleteReceiver = new AppBootCompleteReceiver();
            appBootCompleteReceiver.registerSelfCreateFilterIfNeed(startingContext);
        } catch (VerifyError verifyError) {

            verifyError.printStackTrace();
        }
    }


    /**
     * Inner, non-static receiver, so it can use the application's logger. It adds only a log line
     * after BootCompleteReceiver's own onReceive handling.
     */
    public class AppBootCompleteReceiver extends BootCompleteReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            getLogger().info("TEST BOOT COMPLETE RECEIVED IN {}",DatezoneApp.class.getName());
        }
    }

}
