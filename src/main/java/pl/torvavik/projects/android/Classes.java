/*
 * Keeps process-wide project configuration. Static setters pass class references, service host and
 * domain names, derived https addresses and resource values to ReflectionsBase.setStatic under
 * field names. Each service setter stores domain and host first and then builds addresses by
 * reading those stored fields. A lazily created singleton maps project names to ProjectDelegate
 * objects: lookups by project name give null when none is registered, while theme, visibility,
 * variant and window-message queries go to the delegate under DEFAULT_PROJECT and fall back to
 * fixed values without one. getDisclaimersText assembles the about text from resources and the
 * stored addresses.
 */
package pl.torvavik.projects.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.List;
import java.util.Map;

import android.util.ArrayMap;
import pl.torvavik.base.common.constrains.R;
import pl.torvavik.base.common.constrains.attachments.HtmlParserBase;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.License;
import pl.torvavik.projects.android.datezone.gui.login.ILoginRunnable;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.network.URLSV;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public class Classes implements ProjectManager {

    /**
     * Starts as null and is only given a class through setHomeActivity.
     */
    @SuppressWarnings("unused")
    public static final Class CLASS_HOME_ACTIVITY = null;
    // class name
    public static final String CLASS_CONVERSATION_ACTIVITY
            = "pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView";

    /**
     * Null until setLoginRunnable supplies a class.
     */
    public static final Class CLASS_LOGIN_RUNNABLE = null;

    /**
     * Null until setProfileClass supplies a ProfileItem2 subclass.
     */
    public static final Class<ProfileItem2> CLASS_PROFILE = null;

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static ProjectManager _sInstance;

    /**
     * Synchronized so that concurrent first calls create a single Classes instance.
     */
    public static synchronized ProjectManager getInstance() throws IllegalStateException {
        return _sInstance == null ? (_sInstance = new Classes()) : _sInstance;
    }

    /**
     * Keys are project names such as those in ProjectName; the entry under DEFAULT_PROJECT answers
     * every query that takes no project name.
     */
    private Map<String,ProjectDelegate> _projectDelegates = new ArrayMap<>();

    /**
     * Names of intent extras; each value equals its constant's name.
     */
    public interface IntentKeys {
        String CV_NOTIFICATION_ID = "CV_NOTIFICATION_ID";
        String CREATE_NEW_INTENT = "CREATE_NEW_INTENT";
        String ADDITIONAL_AVATAR_URI = "ADDITIONAL_AVATAR_URI";
    }

    /**
     * Download channel codes for the type argument of the download-link methods; as declared, the
     * annotation only marks the parameter and does not restrict which int is passed.
     */
    public @interface DownloadType {
        int APK = 1;
        int PLAY_STORE = 2;
        int AMAZON_STORE = 3;
    }

    /**
     * Keys of the delegate map; DEFAULT_PROJECT is the one consulted by the default-delegate
     * queries.
     */
    public @interface ProjectName {
        String DATEZONE_PROJECT = "datezone";
        String FELLOW_PROJECT = "fellow";
        String UNKNOWN_PROJECT = "unknown";
        String DEFAULT_PROJECT = "default";
    }

    public static <A extends Activity> void setHomeActivity(Class<A> cls){
        ReflectionsBase.setStatic(Classes.class, "CLASS_HOME_ACTIVITY", cls);
    }
    public static <L extends ILoginRunnable> void setLoginRunnable(Class<L> cls){
        ReflectionsBase.setStatic(Classes.class, "CLASS_LOGIN_RUNNABLE", cls);
    }

    /**
     * Domain and host have to be stored before attachClientServiceFullSecureAddress runs, because
     * it reads them back from URLSV.Domains to build the addresses.
     */
    public static void setClientService(String domain, String host){
        setBaseClientServiceDomain(domain);
        setBaseClientServiceHost(host);
        attachClientServiceFullSecureAddress();
    }

    private static void setBaseClientServiceDomain(String domain) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "CLIENT_SERVICE_DOMAIN_NAME", domain);
    }

    private static void setBaseClientServiceHost(String host) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "CLIENT_SERVICE_HOST_NAME", host);
    }

    private static void attachClientServiceFullSecureAddress() {
        ReflectionsBase.setStatic(URLS.Torvavik.class, "CLIENT_SERVICE_SERVER_NAME",
                URLSV.Domains.CLIENT_SERVICE_HOST_NAME + URLSV.Domains.CLIENT_SERVICE_DOMAIN_NAME);

        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_CLIENT_SERVICE_ADDRESS_WITH_PORT",
                "https://" + URLSV.Domains.CLIENT_SERVICE_HOST_NAME
                        + URLSV.Domains.CLIENT_SERVICE_DOMAIN_NAME + ":443");
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT",
                "https://" + URLSV.Domains.CLIENT_SERVICE_HOST_NAME
                            + URLSV.Domains.CLIENT_SERVICE_DOMAIN_NAME);
    }

    /**
     * Same store-then-build order as setClientService, writing into URLS.WebServer.
     */
    public static void setProjectWebServer(String domain, String host){
        setProjectWebServerDomainName(domain);
        setProjectWebServerHostName(host);
        attachWebServerFullSecureAddress();
    }
    private static void setProjectWebServerDomainName(String domain) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "PROJECT_WEB_SERVER_DOMAIN_NAME", domain);
    }
    private static void setProjectWebServerHostName(String host) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "PROJECT_WEB_SERVER_HOST_NAME", host);
    }
    private static void attachWebServerFullSecureAddress() {
        ReflectionsBase.setStatic(URLS.WebServer.class, "SERVER_NAME",
                URLSV.Domains.PROJECT_WEB_SERVER_HOST_NAME + URLSV.Domains.PROJECT_WEB_SERVER_DOMAIN_NAME);

        ReflectionsBase.setStatic(URLS.WebServer.class, "FULL_SECURE_ADDRESS_WITH_PORT",
                "https://"+URLSV.Domains.PROJECT_WEB_SERVER_HOST_NAME
                        +URLSV.Domains.PROJECT_WEB_SERVER_DOMAIN_NAME+":443");
        ReflectionsBase.setStatic(URLS.WebServer.class, "FULL_SECURE_ADDRESS_NO_PORT",
                "https://"+URLSV.Domains.PROJECT_WEB_SERVER_HOST_NAME
                        +URLSV.Domains.PROJECT_WEB_SERVER_DOMAIN_NAME);
        // emoji in a message are sent as the site's own emoticon pictures
        HtmlParserBase.setEmojiReplaceScrUrl(URLS.WebServer.FULL_SECURE_ADDRESS_WITH_PORT + URLS.DatezonePaths.EMOJI_PATH);
    }

    /**
     * Same store-then-build order; the builder is declared above its two setters but only runs
     * after both have stored their values.
     */
    public static void setAppWebServer(String domain, String host){
        setAppWebServerDomainName(domain);
        setAppWebServerHostName(host);
        attachAppWebServerFullSecureAddress();
    }

    private static void attachAppWebServerFullSecureAddress() {
        ReflectionsBase.setStatic(URLS.Torvavik.class, "APP_SITE_SERVER_NAME",
                URLSV.Domains.APP_SITE_HOST_NAME + URLSV.Domains.APP_SITE_DOMAIN_NAME);

        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_APP_SITE_ADDRESS_WITH_PORT",
                "https://"+URLSV.Domains.APP_SITE_HOST_NAME
                        +URLSV.Domains.APP_SITE_DOMAIN_NAME+":443");
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_APP_SITE_ADDRESS_NO_PORT",
                "https://"+URLSV.Domains.APP_SITE_HOST_NAME
                        +URLSV.Domains.APP_SITE_DOMAIN_NAME);
    }
    private static void setAppWebServerDomainName(String domain) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "APP_SITE_DOMAIN_NAME", domain);
    }

    private static void setAppWebServerHostName(String host) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "APP_SITE_HOST_NAME", host);
    }

    /**
     * Same store-then-build order, writing the eCoins server name and https addresses into
     * URLS.Torvavik.
     */
    public static void setECoinsService(String domain, String host){
        setBaseECoinsServiceDomain(domain);
        setBaseECoinsServiceHost(host);
        attachECoinsServiceFullSecureAddress();
    }

    private static void setBaseECoinsServiceDomain(String domain) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "ECOINS_SERVICE_DOMAIN_NAME", domain);
    }

    private static void setBaseECoinsServiceHost(String host) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "ECOINS_SERVICE_HOST_NAME", host);
    }

    private static void attachECoinsServiceFullSecureAddress() {
        ReflectionsBase.setStatic(URLS.Torvavik.class, "ECOINS_SERVICE_SERVER_NAME",
                URLSV.Domains.ECOINS_SERVICE_HOST_NAME + URLSV.Domains.ECOINS_SERVICE_DOMAIN_NAME);

        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_ECOINS_SERVICE_ADDRESS_WITH_PORT",
                "https://" + URLSV.Domains.ECOINS_SERVICE_HOST_NAME
                        + URLSV.Domains.ECOINS_SERVICE_DOMAIN_NAME + ":443");
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT",
                "https://" + URLSV.Domains.ECOINS_SERVICE_HOST_NAME
                        + URLSV.Domains.ECOINS_SERVICE_DOMAIN_NAME);
    }

    /**
     * The stored value is printed after the terms-of-service line in the about text.
     */
    public static void setTosString(String tosString){
        ReflectionsBase.setStatic(URLS.Torvavik.class, "APP_TOS_ADDRESS", tosString);
    }

    public static void setImgAddress(String imgAddress){
        ReflectionsBase.setStatic(URLS.App.class , "ImgDataBaseUrl", imgAddress);
    }

    /**
     * Splits the value at ByteSymbols.AT_STRING into MAIL_TO_USER and MAIL_TO_SERVER, which
     * getAboutText joins again with the same separator. One separator yields its two sides; null
     * or no separator leaves both empty. Because String.split drops trailing empty pieces, a value
     * ending in the separator also leaves both empty, and with more separators only the first two
     * pieces are kept.
     */
    public static void setMailToServerString(String mailToServer) {
        String[] m = mailToServer !=  null ? mailToServer.split(ByteSymbols.AT_STRING) : null;
        // user
        String muser = m != null && m.length > 1 ? m[0] : ByteSymbols.EMPTY;
        ReflectionsBase.setStatic(URLS.Torvavik.class, "MAIL_TO_USER", muser);
        // server
        String mserver = m != null && m.length > 1 ? m[1] : ByteSymbols.EMPTY;
        ReflectionsBase.setStatic(URLS.Torvavik.class, "MAIL_TO_SERVER", mserver);
    }

    public static <L extends ProfileItem2> void setProfileClass(Class<L> cls){
        ReflectionsBase.setStatic(Classes.class, "CLASS_PROFILE", cls);
    }

    /**
     * Shortcuts to setR for the color and string nested classes of the given class.
     */
    public static void setRColor(Class cls, String name, Object value){
        setR(cls,"color",name,value);
    }

    public static void setRString(Class cls, String name, Object value){
        setR(cls,"string",name,value);
    }

    /**
     * Builds a nested-class name from the class name, DOLLAR_STRING and innerClassName, so a class
     * R with "color" names R's color class, and passes that name with the field name and value to
     * ReflectionsBase.setStatic.
     */
    public static void setR(Class cls, String innerClassName, String name, Object value){
        String fcn = cls.getName()+ ByteSymbols.DOLLAR_STRING+innerClassName;
        ReflectionsBase.setStatic(fcn,name,value);
    }

    /**
     * Null when no delegate is registered under project; otherwise the delegate chooses the URL
     * for the variant and download type.
     */
    @Override
    public String getDownloadLink(String project, String versionVariant, @DownloadType int type) {
        return  hasProjectDelegate(project) ?
                getProjectDelegate(project).getDownloadUrl(versionVariant, type) : null;
    }

    @Override
    public String getReplacedVariantDownloadLink(String project,
                                                 String forVersionVariant, @DownloadType int type) {
        return hasProjectDelegate(project) ? getProjectDelegate(project)
                .getReplacedVariantDownloadUrl(forVersionVariant,type) : null;
    }

    /**
     * True only after a delegate has been put under DEFAULT_PROJECT, either here or through
     * setProjectDelegate with that name.
     */
    private boolean hasProjectDefaultDelegate() {
        return _projectDelegates != null && _projectDelegates
                .containsKey(ProjectName.DEFAULT_PROJECT);
    }

    /**
     * Same as setProjectDelegate with DEFAULT_PROJECT; a later call replaces the earlier delegate.
     */
    @Override
    public void setDefaultProjectDelegate(ProjectDelegate projectDelegate) {
        if (_projectDelegates!=null) {
            _projectDelegates.put(Classes.ProjectName.DEFAULT_PROJECT,projectDelegate);
        }
    }
    private boolean hasProjectDelegate(@Classes.ProjectName String forProjectName) {
        return _projectDelegates!=null && _projectDelegates.containsKey(forProjectName);
    }

    @Override
    public void setProjectDelegate(@Classes.ProjectName String forProjectName, ProjectDelegate projectDelegate) {
        if (_projectDelegates!=null) {
            _projectDelegates.put(forProjectName,projectDelegate);
        }
    }

    @Override
    public ProjectDelegate getProjectDelegate(@Classes.ProjectName String forProjectName) {
        return hasProjectDelegate(forProjectName) ? _projectDelegates.get(forProjectName) : null;
    }

    /**
     * Without a default delegate the activity value comes back unchanged.
     */
    @Override
    public String onWindowTypeCreateMessage(String activityValue, List<Integer> activityViews) {
        return hasProjectDefaultDelegate() ? getProjectDelegate(ProjectName.DEFAULT_PROJECT)
                .onWindowTypeCreateMessage(activityValue, activityViews) : activityValue;
    }

    /**
     * Without a default delegate no variant counts as discontinued.
     */
    @Override
    public boolean isVariantDiscontinued(String catName) {
        return hasProjectDefaultDelegate() && getProjectDelegate(ProjectName.DEFAULT_PROJECT)
                .isVariantDiscontinued(catName);
    }

    /**
     * Gives 0 when no default delegate is set.
     */
    @Override
    public int getAppDefaultTheme() {
        return hasProjectDefaultDelegate() ? getProjectDelegate(ProjectName.DEFAULT_PROJECT)
                .getDefaultAppThemeId() : 0;
    }

    /**
     * Without a default delegate hasTheme is false and getTheme gives null, whereas
     * DefaultThemeDelegate answers true and one fixed theme for any id.
     */
    @Override
    public boolean hasTheme(int id) {
        return hasProjectDefaultDelegate() && getProjectDelegate(ProjectName.DEFAULT_PROJECT)
                .hasTheme(id);
    }

    @Override
    public Theme getTheme(int id) {
        return hasProjectDefaultDelegate() ? getProjectDelegate(ProjectName.DEFAULT_PROJECT)
                .getTheme(id) : null;
    }

    /**
     * Static shortcut that goes through the singleton, creating it on first use;
     * trIsComponentEnabled works the same way for the enabled flag.
     */
    public static int tryGetComponentVisibility(int forId){
        return getInstance().getComponentVisibility(forId);
    }

    public static boolean trIsComponentEnabled(int forId){
        return getInstance().isComponentEnabled(forId);
    }


    /**
     * Components stay hidden as View.GONE until a default delegate decides otherwise.
     */
    @Override
    public int getComponentVisibility(int forId) {
        // default
        return !hasProjectDefaultDelegate() ? View.GONE : getProjectDelegate(ProjectName.DEFAULT_PROJECT).getComponentVisibility(forId);
    }

    /**
     * Components are disabled when no default delegate is set.
     */
    @Override
    public boolean isComponentEnabled(int forId) {
        // default
        return !hasProjectDefaultDelegate() ? false : getProjectDelegate(ProjectName.DEFAULT_PROJECT).isComponentEnabled(forId);
    }

    @Override
    public String getDisclaimersText(Context context, AppConfig settings) {
        return getAboutText(settings, context);
    }


    private static String getAboutText(AppConfig iSettings, Context context) {

        // Fetched whether or not iSettings is null, before any of the null checks below.
        License.LicenseTimeOut license = License.getLicense(iSettings).getLicenseTimeOut();

        // A passed context wins over the settings' context; with neither, resources stays null and
        // every label below uses its fallback text.
        Resources resources = (context!=null) ?
                context.getResources() : (iSettings != null ? iSettings.getContext().getResources() : null );


        String sversion, sauthor,sauthor_app_version,swebsite,smailto,scopyright;
        String stos = null, sltimeout = null;
        String slangs = null;
        sversion = resources != null ? resources.getString(R.string.about_app_version)  : "App version";
        sauthor =  resources != null ? resources.getString(R.string.about_app_publisher)  : "Example Software Ltd.";
        sauthor_app_version =  resources != null ? resources.getString(R.string.about_author)  : "Author";
        swebsite =  resources != null ? resources.getString(R.string.about_website)  : "website";
        smailto =  resources != null ? resources.getString(R.string.about_mailto)  : "mailto";
        scopyright =  resources != null ? resources.getString(R.string.about_reserved)  : "All rights reserved.";
        stos =  resources != null ? resources.getString(pl.torvavik.base.common.R.string.accept_tos)  :
                "By using this app you are accepting TERMS OF SERVICE provided on the web page";
        sltimeout =  resources != null ? resources.getString(pl.torvavik.base.common.R.string.licenseTimeout_text)  :
                "License remaining time (timeout)";
        slangs =  resources != null ? resources.getString(pl.torvavik.base.common.R.string.changing_language_text)  :
                "Language content can be changed in the settings. Interface (GUI) language depends on device settings";


        StringBuilder sb = new StringBuilder();

        // Website, mail and terms values read URLS fields, so they show whatever setAppWebServer,
        // setMailToServerString and setTosString stored; the version is empty when iSettings is
        // null.
        sb.append(sversion).append(':').append(ByteSymbols.SPACE)
                .append( (iSettings != null ? iSettings.getVersionString() : ByteSymbols.EMPTY) )
                .append(ByteSymbols.LF)
                .append(sauthor_app_version).append(':').append(ByteSymbols.SPACE).append(sauthor).append(ByteSymbols.LF)
                .append(swebsite).append(':').append(ByteSymbols.SPACE).append(URLS.Torvavik.FULL_SECURE_APP_SITE_ADDRESS_NO_PORT).append(ByteSymbols.LF)
                .append(smailto).append(':').append(ByteSymbols.SPACE).append(URLS.Torvavik.MAIL_TO_USER)
                    .append(ByteSymbols.AT_STRING).append(URLS.Torvavik.MAIL_TO_SERVER).append(ByteSymbols.LF)
                .append(scopyright).append(ByteSymbols.LF)
        .append(ByteSymbols.LF).append(stos).append(ByteSymbols.COLON).append(ByteSymbols.SPACE).append(URLS.Torvavik.APP_TOS_ADDRESS)
                .append(ByteSymbols.LF)
        .append(ByteSymbols.LF).append(sltimeout).append(ByteSymbols.COLON).append(ByteSymbols.LF).append(license.getDurationBreakdown())
                .append(ByteSymbols.LF).append(ByteSymbols.LF).append(slangs);
        return sb.toString();
    }


}
