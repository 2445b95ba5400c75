/*
 * Gathers URLs, host names, path fragments, request keys and short codes as string constants,
 * grouped in nested interfaces and annotation types that serve only as namespaces. Host prefixes
 * and domain names are joined into server names and then into scheme-plus-port addresses. Separate
 * path groups are appended to those addresses to give full URLs in ClientServiceAddresses,
 * DatezoneMobiAddresses, DotpayAddresses and DatezoneUrls. The only mutable state is the
 * CALLBACK_NAMES list, and no call order is needed: compile-time constants are inlined where they
 * are used, and every other value is fixed when its holding type is initialized.
 */
package pl.torvavik.projects.android.datezone.network;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;

/**
 * URLS declares no fields of its own, only nested groups, so any constant or nested type inherited
 * from URLSV is also reached through URLS.
 */
public class URLS extends URLSV
{
    /**
     * Fields of an interface or annotation type are implicitly public, static and final, and
     * nested member types are implicitly static, so every value here is read as Group.NAME with no
     * instance; this holds for every group below.
     */
    public interface App
    {
        String FACEBOOK_APP_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
        String FULL_SECURE_ADDRESS_WITH_PORT = null;
        String ImgDataBaseUrl = null;
        /**
         * Holds the same string as ClientServiceAddresses.GET_IP_URL, which is the client service
         * base plus '/services/data/get_ip.php'.
         */
        String GET_EXTERNAL_IP = Torvavik.ClientServiceAddresses.GET_IP_URL;
    }

    /**
     * Annotation type used only as a namespace for constants. It is never applied as an
     * annotation, and its members are reached as Torvavik.X or Torvavik.Nested.X.
     */
    public @interface Torvavik
    {
        String TORVAVIK_HOST = "www." ;
        String CEPHEUS_HOST = "www." ;
        String NS1_HOST = "ns1." ;

        /**
         * Ends with a hyphen, not a dot, so 'unsec-' is fused onto the front of
         * Domains.APP_SITE_HOST_NAME instead of forming a separate label.
         */
        String UNSEC_CLIENT_SERVICE_HOST = "unsec-" ;

        String TORVAVIK_SERVER_NAME = TORVAVIK_HOST + "appmaker.example";
        String CEPHEUS_SERVER_NAME = CEPHEUS_HOST + "appvendor.example" ;

        /**
         * A null literal is not a constant expression, so each null field here is an ordinary
         * static field, and any string concatenated from it is computed at interface
         * initialization instead of being inlined into callers; if such a field is given a literal
         * value, its dependents become compile-time constants and callers must be recompiled
         * whenever it changes.
         */
        String ECOINS_SERVICE_SERVER_NAME = null;
        String FULL_SECURE_TORVAVIK_ADDRESS = "https://" + TORVAVIK_SERVER_NAME + ":443";
        String FULL_SECURE_CEPHEUS_ADDRESS = "https://" + CEPHEUS_SERVER_NAME + ":443";

        /**
         * Only ECOINS_TRACK_INSTALLS_URL and ECOINS_TRACK_EVENTS_URL are built on this base.
         */
        String FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT = null;
        String FULL_SECURE_ECOINS_SERVICE_ADDRESS_WITH_PORT = null;

        String NS1_TORVAVIK_SERVER_NAME = NS1_HOST + TORVAVIK_SERVER_NAME;
        String NS1_CEPHEUS_SERVER_NAME = NS1_HOST + CEPHEUS_SERVER_NAME;

        /**
         * The NO_PORT form is the base for most entries in ClientServiceAddresses; the WITH_PORT
         * form is used here only by DatezoneUrls.REGISTRATION_PAGE.
         */
        String CLIENT_SERVICE_SERVER_NAME = null;
        String FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT = null;
        String FULL_SECURE_CLIENT_SERVICE_ADDRESS_WITH_PORT = null;


        /**
         * The two Domains values are joined with no separator, so any dot between them must
         * already be part of one of those values.
         */
        String UNSEC_CLIENT_SERVICE_SERVER_NAME = UNSEC_CLIENT_SERVICE_HOST+ Domains.APP_SITE_HOST_NAME + Domains.CLIENT_SERVICE_DOMAIN_NAME;
        /**
         * Plain http on port 80; UNSEC_LOG_POST_URL is the only URL in this file built on it.
         */
        String FULL_UNSECURE_CLIENT_SERVICE_ADDRESS = "http://"+ UNSEC_CLIENT_SERVICE_SERVER_NAME+":80";

        String APP_SITE_SERVER_NAME = null; //not available
        /**
         * Base for every DatezoneMobiAddresses entry except REGISTER_NEW_ECOINS_ACCOUNT_URL, which
         * is a complete literal.
         */
        String FULL_SECURE_APP_SITE_ADDRESS_NO_PORT = null;
        String FULL_SECURE_APP_SITE_ADDRESS_WITH_PORT = null;

        String MAIL_TO_SERVER = null; //not available
        String MAIL_TO_USER = null; //not available
        String APP_TOS_ADDRESS = null; //not available

        /**
         * Each value is its constant's name written in lower case.
         */
        interface CallbackNames
        {
            String CHARTBOOST_CALLBACKS = "chartboost_callbacks";
            String APPNEXT_CALLBACKS = "appnext_callbacks";
            String TAPJOY_CALLBACKS = "tapjoy_callbacks";
            String NATIVEX_CALLBACKS = "nativex_callbacks";

            String APPLOVIN_CALLBACKS = "applovin_callbacks";
            String FYBER_CALLBACKS = "fyber_callbacks";
            String ADCOLONY_CALLBACKS = "adcolony_callbacks";
            String ADCLICK_CALLBACKS = "adclick_callbacks";
            String INSTALLS_CALLBACKS = "installs_callbacks";

            /**
             * Anonymous ArrayList subclass filled by an instance initializer, so the list keeps
             * insertion order and holds all nine names above, each once. It is created in a static
             * context and keeps no outer instance. The field is final, but the list can still be
             * changed through add or remove, and since there is one shared instance every reader
             * sees such a change.
             */
            List<String> CALLBACK_NAMES =
                    new ArrayList<String>() {
                            {
                                add(CHARTBOOST_CALLBACKS);
                                add(APPNEXT_CALLBACKS);
                                add(TAPJOY_CALLBACKS);
                                add(NATIVEX_CALLBACKS);
                                add(APPLOVIN_CALLBACKS); // nativex is listed once (above), so its events count once
                                add(FYBER_CALLBACKS);
                                add(ADCOLONY_CALLBACKS);
                                add(ADCLICK_CALLBACKS);
                                add(INSTALLS_CALLBACKS);
                    }};
        }

        /**
         * Host-free path fragments that the address groups append to a base address. Entries built
         * on DATA_PATH or SERVICE_PATH sit under '/services/'; the rest start at the root of
         * whatever base they are joined to.
         */
        @interface AdzPaths
        {
            String APP_PATH = "/app/";
            String ASSETS_PATH = "/assets/";

            String DATA_PATH = "/services/data/";
            /**
             * '/services/data/' + 'get_changelog.php' gives '/services/data/get_changelog.php'.
             */
            String CHANGELOG_PATH = DATA_PATH+"get_changelog.php";

            String SERVICE_PATH = "/services/";

            String COLLAGE_FILE = "collage.jpg";
            String COLLAGE_FILE2 = "ad2.jpg";

            /**
             * ASSETS_PATH already ends with '/', so the file name is appended directly:
             * '/assets/collage.jpg', and '/assets/ad2.jpg' for the second.
             */
            String GET_COLLAGE = ASSETS_PATH+COLLAGE_FILE;
            String GET_COLLAGE2 = ASSETS_PATH+COLLAGE_FILE2;

            String FELLOW_PLACE_LOGO_PATH = ASSETS_PATH+"fellow_place.logo1.96x96.png";

            String GET_IP_PATH = DATA_PATH+"get_ip.php";

            String GET_CURRENT_APP_VERSION = DATA_PATH+"current_version.php";
            String GET_KNOWN_ISSUES_PATH = DATA_PATH+"get_known_issues.php";
            String GET_NECESSARY_DATA = DATA_PATH+"get_data.php";

            /**
             * TEST_PATH ends with a slash, so the test scripts join as
             * '/services/test/php-connection.php' and '/services/test/mysql-connection.php'.
             */
            String TEST_PATH = SERVICE_PATH + "test/";

            /**
             * '/services/state.php' sits one folder above the test scripts.
             */
            String SERVICE_STATE_PATH = SERVICE_PATH + "state.php";

            String SERVICE_STATE_PHP_PATH = TEST_PATH + "php-connection.php";
            String SERVICE_STATE_MYSQL_PATH = TEST_PATH + "mysql-connection.php";

            String MULTIPART_TEST = TEST_PATH + "test_multipart.php";

            /**
             * USER_PATH + 'user_state.php' gives '/services/user/user_state.php'.
             */
            String USER_PATH = SERVICE_PATH + "user/";
            String USER_STATE_PATH = USER_PATH + "user_state.php";

            /**
             * From here on, paths start with '/' and do not use SERVICE_PATH or DATA_PATH, so they
             * resolve at the root of the base address.
             */
            String AUTO_TAGS = "/get_tags.php";
            String GET_MESSAGES = "/get_messages.php";
            String GET_STATISTICS = "/get_statistics.php";
            String GET_VACCOUNT_DATA = "/get_vaccount_data.php";
            String GET_PROMOS_IMG = "/get_promos.php";

            String TOKEN_PATH = "/token.php";

            String VERIFY_OTP_PATH = "/verify_sms_otp.php";

            String USER_PKEYS = "/remote_keys.php";

            String VALIDATE_REG_CODE = "/validate.php";

            String GET_NEW_CODE_PATH = "/get_new_code.php";

            String STORE_CODE_PATH = "/store_code.php";

            String GET_NEW_CODE_FROM_BALANCE_PATH = "/get_new_code_from_balance.php";

            String BITPAY_PAYMENTS_CALLBACK_PATH = "/pp/bitpay.php";

            String GET_AD_LINKS_PATH = "/ads/get_links.php";

            String TRACK_INSTALLS_PATH = "/callbacks/track_installs.php";

            /**
             * Joined with SERVICE_PATH as '/services/tracking/app_installs.php' and used only with
             * the ECOINS base, while TRACK_INSTALLS_PATH is used with the client service base.
             */
            String ECOINS_TRACK_INSTALLS_PATH = SERVICE_PATH + "tracking/app_installs.php";
            String ECOINS_TRACK_EVENTS_PATH = SERVICE_PATH + "tracking/app_events.php";


            String LOCATION_DATA_PATH = "/report/location.php";

            /**
             * Already contains a query string, so any further parameter added to LOG_POST_URL or
             * UNSEC_LOG_POST_URL must be joined with '&', not '?'.
             */
            String LOG_PATH = "/logs/getlogs.php?action=send_logs";
            String ALLOW_HUNTING_PATH = "/allow_hunting.php";

            /**
             * Store ids have no leading slash, unlike the paths around them. The same literals are
             * written again in ClientServiceAddresses rather than referenced, so a change must be
             * made in both places.
             */
            String STANDARD_PLAY_STORE_PATH = "YOUR_STANDARD_APP_ID";
            String STANDARD_AMAZON_STORE_PATH = "";
            String LITE_PLAY_STORE_PATH = "YOUR_LITE_APP_ID";
            /**
             * Reuses the Play id, so the lite build has the same id on both stores; the standard,
             * beta and pro Amazon ids are empty strings.
             */
            String LITE_AMAZON_STORE_PATH = LITE_PLAY_STORE_PATH;
            String BETA_PLAY_STORE_PATH = "YOUR_BETA_APP_ID";
            String BETA_AMAZON_STORE_PATH = "";
            String PRO_PLAY_STORE_PATH = "YOUR_PRO_APP_ID";
            String PRO_AMAZON_STORE_PATH = "";

            /**
             * These lie under '/app/' but are written out in full rather than built from APP_PATH,
             * so changing APP_PATH does not move them.
             */
            String STANDARD_APK_PATH = "/app/latest-standard.apk";
            String LITE_APK_PATH = "/app/latest-lite.apk";
            String BETA_APK_PATH = "/app/latest-beta.apk";
            String PRO_APK_PATH = "/app/latest-pro.apk";

            String UNCUT_PLAY_STORE_PATH = "";
            String UNCUT_AMAZON_STORE_PATH = "";
            String UNCUT_APK_PATH = "/app/latest-uncut.apk";

            /**
             * '/app/' + 'beta.test.apk' gives '/app/beta.test.apk', which is a different file from
             * BETA_APK_PATH ('/app/latest-beta.apk').
             */
            String LAST_APP_PATH = APP_PATH+"beta.test.apk";

            String STANDARD_PLAY_STORE_PATH2 = "YOUR_STANDARD_V2_APP_ID";


        }//End paths

        /**
         * Each path begins with '/' and has no query; DatezoneMobiAddresses joins them onto
         * FULL_SECURE_APP_SITE_ADDRESS_NO_PORT.
         */
        @interface TorvavikDatezonePaths
        {
            String SECURITY_RULES_PATH = "/security";

            String REGISTER_NEW_ACCOUNT_PATH = "/pl/moje-konto/rejestracja";
            String REGISTER_NEW_ACCOUNT_PACKET_PATH = "/pl/pakiety-pl/20-pakiet-pur";
            String ADVERTS_PACKET_PATH = "/pl/pakiety-pl/11-pakiet-pua";
            String ACCOUNTING_PACKET_PATH = "/pl/pakiety-pl/13-pakiet-pam";
            String SAVE_CONTENT_PACKET_PATH = "/pl/pakiety-pl/12-pakiet-puz";
            String MAIL_PACKET_PATH = "/pl/pakiety-pl/8-pakiet-pum";
            String SEARCH_PACKET_PATH = "/pl/pakiety-pl/9-pakiet-pus";
            String EMOJI_PACKET_PATH = "/pl/pakiety-pl/10-pakiet-pue";
            String TOS_PATH = "/pl/tos";
            String PACKET_TABLE_PATH = "/pl/dodatkowe-pakiety/tabela-cen-paczek";
            String MORE_ABOUT_VCURRENCY = "/pl/dodatki-i-ulepszenia/zbieraj-datezonki";
        }

        /**
         * The key text often differs from the constant name (TIMESTAMP is 'tstamp', LICENSE_TYPE
         * is 'lict'), so match server fields against the value, not the name.
         */
        @interface  Params
        {
            String ACTION_NAME = "action";
            String USER_ID = "user_id";
            String USER_LOGIN = "user_login";
            String USER_TOKEN = "user_token";
            String STATE = "state";
            String EMAIL = "email";
            String PASSWORD = "password";
            String AGREE = "agree";
            String STATUS = "status";
            String AGREE_CHECK = "check";
            String MONTH = "month";
            String DEVICE_ID = "device_id";
            @Deprecated String DEV_ID = "dev_id";
            String DEVICE_NAME = "device_name";
            String DEVICE_MAC_ADDRESS = "device_mac";
            String VALUE = "value";
            String LICENSE_VALUE = "lic";
            String LICENSE_TYPE = "lict";
            String VALID_FROM_UNIX = "valid_from_unix";
            String VALID_PERIOD_DAYS = "valid_period_days";
            String VALID_MS = "valid_ms";
            String TIMESTAMP = "tstamp";
            String BALANCE = "balance";
            String CODE = "code";
            String CODE_TYPE = "code_type";
            String ADV_ID = "adv_id";
            String PAYPAL_KEY = "paypal_key";
            String PACKET = "packet";
            String RESULT = "result";
            String USER_KEY = "key";
            String STATE_LOGIN = "state_login";
            String SERVICE_STATE_USER_SNAME = "ssusn";
            String SERVICE_STATE_USER_SVAL = "ssusv";
            String IP_VERSION = "ip_version";
            String IP_VALUE = "ip_value";
            String VV = "vv";
            String VC = "vc";
            String VVC = "vvc";

            /**
             * The four install keys share the 'itr' prefix and differ only in the last letter.
             */
            String INSTALL_TRACKED_ID = "itri";
            String INSTALL_TRACKED_REFERRER = "itrr";
            String INSTALL_TRACKED_FLAGS = "itrf";
            String INSTALL_TRACKED_ACTION = "itra";
            String INSTALL_24 = "install_24";
            String FROM_PACKAGE_ID = "from_package_id";
            String TO_PACKAGE_ID = "to_package_id";

            /**
             * Nested in an annotation type, so implicitly static and reached as
             * Params.VirtualCurrency.NAME.
             */
            interface VirtualCurrency
            {
                String DOMAIN_VERSION = "dv";
                String EXCHANGE_RATE = "exchange_rate";
                String DOMAIN = "domain";
                String GENERATED_CODE = "creation_code";
                String CURRENCY = "currency";
                String AMOUNT = "amount";
                String PERIOD = "period";
                String ACCOUNT_TIER = "atier";
                /**
                 * PERIOD_TYPE sends the key 'period_days', while PERIOD_TYPE_DAYS is the different
                 * key 'ptd'.
                 */
                String PERIOD_TYPE = "period_days";
                String PERIOD_TYPE_DAYS = "ptd";

                /**
                 * 'ss' is the same text as Actions.USER_SET_STATE, so the value alone does not
                 * show which of the two a request carries.
                 */
                String SYNC_VIRTUAL_CURRENCY_ACCOUNT_SYNC_STATE_KEY = "ss";
            }

            interface LocationParams {
                String LATITUDE = "latitude";
                String LONGITUDE = "longitude";
                String LOCATION_TIMESTAMP = "ltstamp";
                String LOCATION_PROVIDER = "lprovider";
                String LOCATION_ACCURACY = "laccuracy";
                String LOCATION_MOCK = "lmock";
                String LOCATION_PERMISSION = "lrpermission";
                String LOCATION_FIX_TIMESTAMP = "lfixtstamp";
                String PAIRING_KEY = "pairingkey";
            }

            interface MessageParams {
                String USER_LOGIN_TO = "user_login_to";
                String USER_LOGIN_FROM = "user_login_from";
                String ENC_MSG = "enc_msg";
            }
        }

        /**
         * Extending Params makes every Params constant and nested type reachable through
         * ActivationParams as well; for example ActivationParams.USER_ID is 'user_id'.
         */
        interface ActivationParams extends Params
        {
            String VALIDATE_LICENSE = "vlic";
            String ERROR = "error";
            String SMS_OTP = "sms_otp";
            String PACKET_ID = "packet_id";
        }

        /**
         * Inherits Params the same way and adds two values of its own.
         */
        interface LocParams extends Params{
            String LOCATION_REPORT = "rloc";
            String LOCATION_GET = "gloc";
        }

        /**
         * Each code is distinct within Actions and within VirtualCurrencyAccountActions, and no
         * code is shared between the two groups, so a code maps back to a single constant.
         */
        @interface  Actions
        {
            String SERVICE_STATE_USER_SET = "ssus";
            String GET_CHANGELOG = "gcl";
            String GET_KNOWN_ISSUES = "gks";
            String USER_AGREE_GET = "ag";
            String USER_AGREE_SET = "as";
            String USER_SET_STATE = "ss";
            String USER_GET_STATE = "gs";
            String USER_GET_MESSAGES = "gm";
            String USER_SEND_MESSAGES = "ms";
            String USER_SET_PUBLIC_KEY = "pk";
            String USER_GET_PUBLIC_KEY = "gk";
            String USER_ACTIVATE_PACKET = "ap";
            String STORE_CODE = "sc";
            String GENERATE_CODE_FROM_BALANCE = "gcfb";

            String USER_TOKEN_SET = "uts";
            String USER_TOKEN_GET = "utg";

            @interface VirtualCurrencyAccountActions {
                String TRACK_INSTALLS = "tri";
                String REDEEM = "gfab";
                String GET_ACCOUNT_BALANCE = "gab";
                String GET_REGISTERED_CLICKS = "grc";
                String GET_REGISTERED_EVENTS = "gre";
                String GET_REGISTERED_USER_LOGINS = "grul";

                String SYNC_VIRTUAL_CURRENCY_ACCOUNT_ACTION_KEY = "svc";
            }

        }

        /**
         * Each full URL is either the client service base plus an AdzPaths entry, or a store
         * prefix plus an app id.
         */
        @interface ClientServiceAddresses
        {
            /**
             * Uses the 'amzn' scheme instead of http or https, unlike every other address in this
             * group.
             */
            String AMAZON_URI = "amzn://apps/android?p=";
            String FULL_SEC_AMAZON_ADDRESS = "http://www.amazon.com/gp/mas/dl/android?p=";
            String FULL_SEC_PLAY_ADDRESS = "https://play.google.com/store/apps/details?id=";

            /**
             * The pro, standard, beta and uncut Amazon URLs stop at 'p=' with no id; only
             * LITE_AMAZON_STORE_URL has an id after it.
             */
            String PRO_AMAZON_STORE_URL = FULL_SEC_AMAZON_ADDRESS;
            String PRO_PLAY_STORE_URL = FULL_SEC_PLAY_ADDRESS + "YOUR_PRO_APP_ID";

            String STANDARD_AMAZON_STORE_URL = FULL_SEC_AMAZON_ADDRESS;
            String STANDARD_PLAY_STORE_URL2 = FULL_SEC_PLAY_ADDRESS + "YOUR_STANDARD_V2_APP_ID";
            String STANDARD_PLAY_STORE_URL = FULL_SEC_PLAY_ADDRESS + "YOUR_STANDARD_APP_ID";

            String LITE_AMAZON_STORE_URL = FULL_SEC_AMAZON_ADDRESS+"YOUR_LITE_APP_ID";
            String LITE_PLAY_STORE_URL = FULL_SEC_PLAY_ADDRESS + "YOUR_LITE_APP_ID";

            String BETA_AMAZON_STORE_URL = FULL_SEC_AMAZON_ADDRESS;
            String BETA_PLAY_STORE_URL = FULL_SEC_PLAY_ADDRESS + "YOUR_BETA_APP_ID";

            String UNCUT_AMAZON_STORE_URL = FULL_SEC_AMAZON_ADDRESS;
            /**
             * Stops at 'id=' with no app id; UNCUT_PLAY_STORE_PATH is also empty.
             */
            String UNCUT_PLAY_STORE_URL = FULL_SEC_PLAY_ADDRESS;

            /**
             * The path supplies the leading '/', so the base must not end with a slash, or the URL
             * gets '//'.
             */
            String MULTIPART_TEST = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+ AdzPaths.MULTIPART_TEST;

            String USER_STATE_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+ AdzPaths.USER_STATE_PATH;
            String USER_PKEYS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+ AdzPaths.USER_PKEYS;
            String GET_MESSAGES_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+AdzPaths.GET_MESSAGES;
            String GET_STATISTICS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+AdzPaths.GET_STATISTICS;
            String GET_VACCOUNT_DATA_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+AdzPaths.GET_VACCOUNT_DATA;
            String GET_PROMOS_IMG_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+AdzPaths.GET_PROMOS_IMG;
            String GET_COLLAGE_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+ AdzPaths.GET_COLLAGE;
            String GET_COLLAGE_URL2 = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+ AdzPaths.GET_COLLAGE2;

            String GET_VALIDATE_REG_CODE = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+AdzPaths.VALIDATE_REG_CODE;

            /**
             * Base + '/services/data/current_version.php'.
             */
            String GET_LAST_APP_VERSION_URL =
                    FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT +AdzPaths.GET_CURRENT_APP_VERSION;

            String CHANGELOG_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT +AdzPaths.CHANGELOG_PATH;

            String GET_NEW_REG_CODE = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_NEW_CODE_PATH;
            String STORE_CODE_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.STORE_CODE_PATH;
            String GET_NEW_CODE_FROM_BALANCE = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_NEW_CODE_FROM_BALANCE_PATH;
            String BITPAY_PAYMENTS_CALLBACKS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.BITPAY_PAYMENTS_CALLBACK_PATH;
            String GET_ADS_LINKS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_AD_LINKS_PATH;

            /**
             * Uses the client service base with the root-level '/callbacks/track_installs.php',
             * while the two ECOINS tracking URLs below use their own base and
             * '/services/tracking/' paths.
             */
            String TRACK_INSTALLS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.TRACK_INSTALLS_PATH;
            String ECOINS_TRACK_INSTALLS_URL = FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT + AdzPaths.ECOINS_TRACK_INSTALLS_PATH;
            String ECOINS_TRACK_EVENTS_URL = FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT + AdzPaths.ECOINS_TRACK_EVENTS_PATH;

            String LOCATION_DATA_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.LOCATION_DATA_PATH;
            String FELLOW_APP_LOGO_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.FELLOW_PLACE_LOGO_PATH;

            String TOKEN_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.TOKEN_PATH;

            /**
             * One download URL per build (beta, lite, standard, uncut, pro), each paired with the
             * matching *_APK_PATH.
             */
            String BETA_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.BETA_APK_PATH;
            String LITE_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.LITE_APK_PATH;
            String STANDARD_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.STANDARD_APK_PATH;
            String UNCUT_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.UNCUT_APK_PATH;
            String PRO_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.PRO_APK_PATH;


            /**
             * Points at LAST_APP_PATH, '/app/beta.test.apk', not at BETA_APK_URL's
             * '/app/latest-beta.apk'.
             */
            String GET_LAST_TEST_APP_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.LAST_APP_PATH;
            /**
             * SERVICES_STATE_URL ends in '/services/state.php'; the MySQL and PHP checks sit one
             * folder deeper, under '/services/test/'.
             */
            String SERVICES_STATE_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+AdzPaths.SERVICE_STATE_PATH;
            String SERVICES_STATE_MYSQL_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+AdzPaths.SERVICE_STATE_MYSQL_PATH;
            String SERVICES_STATE_PHP_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT+AdzPaths.SERVICE_STATE_PHP_PATH;

            String GET_NECESSARY_DATA = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_NECESSARY_DATA;
            String GET_IP_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_IP_PATH;
            String GET_KNOWN_ISSUES_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_KNOWN_ISSUES_PATH;
            String URL_VERIFY_OTP = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.VERIFY_OTP_PATH;
            String URL_ALLOW_HUNTING =FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.ALLOW_HUNTING_PATH;
            /**
             * LOG_PATH appears on two bases: here https through the client service base, and below
             * plain http on port 80 through the unsec base.
             */
            String LOG_POST_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.LOG_PATH;
            String UNSEC_LOG_POST_URL = FULL_UNSECURE_CLIENT_SERVICE_ADDRESS + AdzPaths.LOG_PATH;
            String ADZ_AUTO_TAGS = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.AUTO_TAGS;

        }//end servers

        /**
         * REGISTER_NEW_ECOINS_ACCOUNT_URL is a complete literal; every other entry is the app site
         * base plus a TorvavikDatezonePaths entry.
         */
        @interface DatezoneMobiAddresses
        {
            String REGISTER_NEW_ECOINS_ACCOUNT_URL = "https://rewards.example/index.php?a=register";

            String MAIL_PACKET_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.MAIL_PACKET_PATH;
            String SEARCH_PACKET_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.SEARCH_PACKET_PATH;
            String ACCOUNTING_PACKET_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.ACCOUNTING_PACKET_PATH;
            String ACCOUNT_REGISTRATION_PACKET_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.REGISTER_NEW_ACCOUNT_PACKET_PATH;
            String ADVERTS_PACKET_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.ADVERTS_PACKET_PATH;
            String EMOJI_PACKET_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.EMOJI_PACKET_PATH;
            String SAVE_CONTENT_PACKET_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.SAVE_CONTENT_PACKET_PATH;
            String REGISTER_NEW_ACCOUNT_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.REGISTER_NEW_ACCOUNT_PATH;
            String PACKET_TABLE_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.PACKET_TABLE_PATH;
            String DATEZONE_MOBI_TOS_ADDRESS = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.TOS_PATH;
            String MORE_ABOUT_VCURRENCY_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.MORE_ABOUT_VCURRENCY;
            String SECURITY_RULES_URL = FULL_SECURE_APP_SITE_ADDRESS_NO_PORT + TorvavikDatezonePaths.SECURITY_RULES_PATH;
        }

        /**
         * Keys are snake-case words such as 'created_at', unlike the short codes used in Params
         * and Actions.
         */
        interface ActivationJsonVal
        {
            String CREATE_DATE = "created_at";
            String IS_AUTHORIZED = "is_authorized";
            String MESSAGE = "message";
            String RESPONSE_CODE = "response_code";
            String SMS_OTP_SET = "sms_otp_set";
            String USER_LOGIN_SET = "user_login_set";
        }

        interface Values
        {
            String VAL_UNKNOWN = "unknown";
        }

        /**
         * String.equals is case sensitive, so input must match the 'IPv4' and 'IPv6'
         * capitalization exactly.
         */
        interface Ip
            {
            String IP_VERSION_V4 = "IPv4";
            String IP_VERSION_V6 = "IPv6";
        }

    }//end Torvavik

    public @interface Dotpay
    {
        String DOTPAY_HOST = "ssl.";
        String DOTPAY_SERVER_NAME = "dotpay.pl";
        String DOTPAY_ADDRESS = DOTPAY_HOST + DOTPAY_SERVER_NAME;
        String FULL_SEC_DOTPAY_ADDRESS_NO_PORT = "https://" + DOTPAY_ADDRESS;
        String FULL_SEC_DOTPAY_ADDRESS = FULL_SEC_DOTPAY_ADDRESS_NO_PORT + ":443";

        @interface DotpayAddresses
        {
            String CHECK_CODE = FULL_SEC_DOTPAY_ADDRESS + DotpayAddressesPaths.CHECK_CODE_FULL_INFO_PATH;
        }

        @interface DotpayAddressesPaths
        {
            String CHECK_CODE_PATH = "/check_code.php";
            String CHECK_CODE_FULL_INFO_PATH = "/check_code_fullinfo.php";
        }

        /**
         * Kept apart from Params, although 'check' and 'code' match Params.AGREE_CHECK and
         * Params.CODE by text.
         */
        @interface DotpayAddressesProperties
        {
            String ID = "id";
            String CHECK = "check";
            String CODE = "code";
            String DEL = "del";
            String TYPE = "type";

        }
    }

    /**
     * The CDN prefixes end with a dot and are joined onto Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;
     * SERVER_NAME instead joins Domains' project host name with that domain.
     */
    public @interface WebServer {
        String IMG_CDN_HOST = "imgcdn.";
        String IMG_DOT_CDN_HOST = "img.cdn.";
        String MQ_HOST = "mq.cdn.";
        String TMP_SERVER_HOST = "tmp.cdn.";
        String TMP_SERVER_NAME =  TMP_SERVER_HOST+Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;
        String SERVER_NAME = Domains.PROJECT_WEB_SERVER_HOST_NAME+Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;

        /**
         * host:port with no scheme, the form of a URI authority: SERVER_NAME + ':443'.
         */
        String DATEZONE_AUTHORITY = SERVER_NAME+":443";

        /**
         * FULL_SECURE_ADDRESS_WITH_PORT, built from this, is the base for nearly all of
         * DatezoneUrls.
         */
        String FULL_SECURE_ADDRESS_NO_PORT = "https://" + SERVER_NAME;
        String FULL_SECURE_ADDRESS_WITH_PORT =  FULL_SECURE_ADDRESS_NO_PORT+":443";

        String MQ_SERVER_NAME = MQ_HOST+Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;
        String IMGCDN_SERVER_NAME = IMG_CDN_HOST+Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;

        /**
         * The MQ address exists only with the port; DatezoneUrls.NOTIFICATIONS_REQUEST_PAGE is the
         * one URL built on it.
         */
        String FULL_SECURE_MQ_CDN_ADDRESS_WITH_PORT = "https://" +MQ_SERVER_NAME+":443";
        String FULL_SECURE_IMGCDN_SERVER_NAME_NO_PORT = "https://" + IMGCDN_SERVER_NAME;
        String FULL_SECURE_IMGCDN_SERVER_NAME_WITH_PORT =  FULL_SECURE_IMGCDN_SERVER_NAME_NO_PORT +":443";

        /**
         * AlbumModes and AlbumItemModes use the same constant names with different text, so the
         * outer interface must be named to pick the right value.
         */
        interface AlbumModes
        {
            String AlbumModeFilms = "albumy_filmy";
            String AlbumModePictures = "albumy_zdjec";
        }

        interface AlbumItemModes
        {
            String AlbumModeFilms = "filmy";
            String AlbumModePictures = "galeria";
        }
    }

    /**
     * Most entries are WebServer.FULL_SECURE_ADDRESS_WITH_PORT plus a DatezonePaths entry; the
     * ones built differently are noted on their own lines.
     */
    public @interface DatezoneUrls
    {
        /**
         * A fixed http literal that is not derived from WebServer, so changing the web server
         * domain does not change it.
         */
        String IMGCDN_ATTACHMENT_BEFORE_LINK_PAGE = "http://imgcdn.dating.example/attachments/";
        String IMAGES_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.IMAGES_PATH;
        String BASE_USERS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.BASE_USERS_PATH;
        String ADD_TO_FRIENDS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.ADD_TO_FRIENDS_PATH;
        String ADD_TO_FALLOWING_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.ADD_TO_FALLOWING_PATH;
        String LOGIN_PAGE_FULL = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.LOGIN_PATH;
        /**
         * Ends with ByteSymbols.PATH_SEPARATOR instead of a DatezonePaths entry.
         */
        String DZ_COARSO_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT+ByteSymbols.PATH_SEPARATOR;
        String USER_PANEL_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT+DatezonePaths.USER_PANEL_PATH;
        /**
         * Built from the same parts as BASE_USERS_PAGE, so the two hold equal strings.
         */
        String PROFILE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.BASE_USERS_PATH;
        /**
         * Alias of USER_PANEL_PAGE; both end in '/index.php?action=user_panel'.
         */
        String COMMON_LISTS_PAGE = USER_PANEL_PAGE;
        String REVIEW_PICTURE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.REVIEW_PICTURE_PATH;
        String RANKS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.RANKS_PATH;

        String FILM_LINKS = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILMS_LINKS_PATH;
        String PICTURES_LINKS = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PICTURES_LINKS_PATH;
        /**
         * MY_ALBUMS_LIST_PAGE, ALBUM_ACTION_PAGE and ALBUM_MODE_GALLERY_PAGE hold equal strings
         * ending in 'mode=', because their three paths have the same text.
         */
        String MY_ALBUMS_LIST_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.MY_ALBUM_LIST_PATH;
        String ALBUM_ACTION_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.ALBUM_ACTION_PATH;
        String ALBUM_MODE_GALLERY_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.ALBUM_MODE_GALLERY_PATH;
        String CHANGE_PASSWORD_PAGe = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.CHANGE_PASSWORD_PATH;
        String FILMS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILMS_PATH;


        String PHOTO_SHOW_COMMENTS_PRIVATE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PHOTO_SHOW_COMMENTS_PRIVATE_PATH;
        String FILM_SHOW_COMMENTS_PRIVATE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILM_SHOW_COMMENTS_PRIVATE_PATH;
        String PHOTO_SHOW_COMMENTS_PUBLIC_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PHOTO_SHOW_COMMENTS_PUBLIC_PATH;
        String FILM_SHOW_COMMENTS_PUBLIC_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILM_SHOW_COMMENTS_PUBLIC_PATH;
        String PHOTO_ADD_COMMENT_PRIVATE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PHOTO_ADD_COMMENT_PRIVATE_PATH;
        String FILM_ADD_COMMENT_PRIVATE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILM_ADD_COMMENT_PRIVATE_PATH;
        String PHOTO_ADD_COMMENT_PUBLIC_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PHOTO_ADD_COMMENT_PUBLIC_PATH;
        String FILM_ADD_COMMENT_PUBLIC_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILM_ADD_COMMENT_PUBLIC_PATH;

        String SAVE_ABOUT_ME_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SAVE_ABOUT_ME_PATH;

        String SEARCH_FETCH_COUNTRIES_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_FETCH_COUNTRIES_PATH;
        String SEARCH_FETCH_REGIONS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_FETCH_REGIONS_PATH;
        String SEARCH_FETCH_PLACES_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_FETCH_PLACES_PATH;
        String SEARCH_FETCH_DISTANCE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_FETCH_DISTANCE_PATH;
        String LOGOUT_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.LOGOUT_PATH;

        String DZ_COARSO_SMALL_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT+DatezonePaths.CONTACT_PATH;
        String SIMPLE_SEARCH_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SIMPLE_SEARCH_PATH;
        String SEARCH_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_PATH;

        /**
         * Both end with 'id=', so any text appended becomes the id value.
         */
        String SEND_MESSAGE_PART_LINK_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT+DatezonePaths.SEND_MESSAGE_PART_LINK_PATH;
        String SEND_MESSAGE_PART_LINK_AJAX_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT+DatezonePaths.SEND_MESSAGE_PART_LINK_AJAX_PATH;

        String USER_PANEL_RECEIVED_MAIL_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.USER_PANEL_RECEIVED_MAIL_PATH;

        String NOTIFICATIONS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.NOTIFICATIONS_PATH;
        String NOTIFICATIONS_PREF_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.NOTIFICATIONS_PREF_PATH;

        String GET_ALL_MESSAGES_FOR_USER_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.GET_ALL_MESSAGES_FOR_USER_PATH;


        /**
         * ROOT ends in '/', so INDEX is base + '/index.php', the same text as base +
         * DatezonePaths.SEARCH_PATH.
         */
        String ROOT = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + "/";
        String INDEX = ROOT+"index.php";

        String NOTIFICATIONS_REQUEST_PAGE = WebServer.FULL_SECURE_MQ_CDN_ADDRESS_WITH_PORT+ DatezonePaths.NOTIFICATION_REQUEST_PATH;

        /**
         * Uses Torvavik's client service base with port, not the web server, followed by
         * '/signup.php'.
         */
        String REGISTRATION_PAGE = Torvavik.FULL_SECURE_CLIENT_SERVICE_ADDRESS_WITH_PORT + DatezonePaths.REGISTRATION_PATH;


    } //end urls


    /**
     * Path fragments for DatezoneUrls; most are '/index.php' plus a query, so they already contain
     * '?', and any extra parameter must be joined with '&'.
     */
    public @interface DatezonePaths
    {
        String CONTACT_PATH = "/contact/";

        /**
         * Holds '/index.php' and is the base of every query-string path below, LOGIN_PATH
         * included.
         */
        String SEARCH_PATH = "/index.php";

        String LOGIN_PATH = SEARCH_PATH+"?action=logowanie";
        /**
         * LOGIN_PATH2 is a plain '/login' folder path and is not built on SEARCH_PATH.
         */
        String LOGIN_PATH2 = "/login";

        String REGISTRATION_PATH = "/signup.php";

        String IMAGES_PATH = "/images/";
        String BASE_USERS_PATH = "/users/";
        String ADD_TO_FRIENDS_PATH =  SEARCH_PATH +"?action=datezone&mode=zapros_uzytkownika_do_znajomych";
        String ADD_TO_FALLOWING_PATH = SEARCH_PATH +"?action=datezone&mode=dodaj_uzytkownika_do_ulubionych";
        String USER_PANEL_PATH = SEARCH_PATH +"?action=user_panel";
        String REVIEW_PICTURE_PATH = SEARCH_PATH +"?action=datezone_ajax";
        String RANKS_PATH = "/rankings/";
        String FRIENDS_PATH = "/friends/";
        String GROUPS_PATH =  "/groups/";
        String FILMS_PATH = "/videos/";

        String FILMS_LINKS_PATH = SEARCH_PATH +"?action=datezone_ajax&mode=sexfotka_ajax_profil_filmy";
        String PICTURES_LINKS_PATH = SEARCH_PATH +"?action=datezone_ajax&mode=sexfotka_ajax_profil_galerie";
        /**
         * All three are '/index.php?action=user_panel&mode=' and end at the mode value, so
         * whatever follows is read as the mode.
         */
        String MY_ALBUM_LIST_PATH =  SEARCH_PATH +"?action=user_panel&mode=";
        String ALBUM_ACTION_PATH = SEARCH_PATH +"?action=user_panel&mode=";
        String ALBUM_MODE_GALLERY_PATH =SEARCH_PATH + "?action=user_panel&mode=";


        String PHOTO_SHOW_COMMENTS_PRIVATE_PATH = SEARCH_PATH +"?action=datezone_ajax&mode=pokaz_komentarze_fotka_prywatna";
        String FILM_SHOW_COMMENTS_PRIVATE_PATH = SEARCH_PATH +"?action=datezone_ajax&&mode=pokaz_komentarze_film_prywatny";
        String PHOTO_SHOW_COMMENTS_PUBLIC_PATH = SEARCH_PATH +"?action=datezone_ajax&mode=pokaz_komentarze_fotka_publiczna";
        String FILM_SHOW_COMMENTS_PUBLIC_PATH = SEARCH_PATH +"?action=datezone_ajax&&mode=pokaz_komentarze_film_publiczny";
        String PHOTO_ADD_COMMENT_PRIVATE_PATH = SEARCH_PATH +"?action=datezone_ajax&mode=dodaj_komentarz_fotka_prywatna";
        String FILM_ADD_COMMENT_PRIVATE_PATH = SEARCH_PATH +"?action=datezone_ajax&mode=dodaj_komentarz_film_prywatny";
        String PHOTO_ADD_COMMENT_PUBLIC_PATH = SEARCH_PATH +"?action=datezone_ajax&mode=dodaj_komentarz_fotka_publiczna";
        String FILM_ADD_COMMENT_PUBLIC_PATH = SEARCH_PATH +"?action=datezone_ajax&mode=dodaj_komentarz_film_publiczny";

        String SAVE_ABOUT_ME_PATH = SEARCH_PATH +"?action=user_panel&mode=zapisz_o_mnie";

        /**
         * Unlike the other search fetch paths, this is a folder path, '/search/simple/', with no
         * query.
         */
        String SEARCH_FETCH_COUNTRIES_PATH = "/search/simple/";
        String SEARCH_FETCH_REGIONS_PATH = SEARCH_PATH +"?action=szukaj_ajax&mode=zaladuj_wojewodztwa_dla_kraju";
        String SEARCH_FETCH_PLACES_PATH = SEARCH_PATH +"?action=szukaj_ajax&mode=zaladuj_miasta_dla_regionu";
        String SEARCH_FETCH_DISTANCE_PATH = SEARCH_PATH +"?action=szukaj_ajax&mode=zaladuj_odleglosci_dla_miasta";
        String SIMPLE_SEARCH_PATH =  SEARCH_PATH +"?action=szukaj";
        String LOGOUT_PATH = "/logout/";
        String EMOJI_PATH = "/static/img/emoticon/";

        /**
         * Both end at 'id=', so the URL is incomplete until an id is appended.
         */
        String SEND_MESSAGE_PART_LINK_PATH = SEARCH_PATH +"?action=user_panel&mode=zapisz_wiadomosc_odebrane&id=";
        String SEND_MESSAGE_PART_LINK_AJAX_PATH = SEARCH_PATH +"?action=user_panel_ajax&mode=wyslij_wiadomosc_odebrane&id=";

        String USER_PANEL_RECEIVED_MAIL_PATH = SEARCH_PATH +"?action=user_panel&mode=poczta_odebrane";
        String NOTIFICATIONS_PATH = SEARCH_PATH +"?action=user_panel&mode=powiadomienia";
        String NOTIFICATIONS_PREF_PATH = SEARCH_PATH +"?action=user_panel&mode=zapisz_preferencje_powiadomienia";
        /**
         * Has no '/index.php' prefix; DatezoneUrls joins it to the MQ base, not the main web
         * server.
         */
        String NOTIFICATION_REQUEST_PATH = "/activity";
        String GET_ALL_MESSAGES_FOR_USER_PATH = SEARCH_PATH +"?action=user_panel&mode=pobierz_wszystkie_wiadomosci";
        String CHANGE_PASSWORD_PATH = SEARCH_PATH +"?action=user_panel&mode=zmiana_hasla";

    }

}
