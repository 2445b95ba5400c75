package pl.torvavik.projects.android.datezone.network;

import android.net.Uri;

import pl.torvavik.base.common.annotations.threads.NonMainThread;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;

/**
 * Common simple query app methods to request server
 * with device and app informations
 */
public class HelperQuery {


        /**
         * Gets session manager query.
         *
         * @param iSessionManager the i session manager
         * @param actionName      the action name
         * @return the session manager query
         */
        @NonMainThread
        public static String getSessionManagerQuery(SessionManager2 iSessionManager, final @URLS.Torvavik.Actions String actionName) {
            // Same query with no extra parameters.
            return getSessionManagerQuery(iSessionManager,actionName,null);
        }

        /**
         * Gets session manager query.
         *
         * @param iSessionManager the i session manager
         * @param actionName      the action name
         * @param addParams       the add params
         * @return the session manager query
         */
        @NonMainThread
        public static String getSessionManagerQuery(SessionManager2 iSessionManager,final @URLS.Torvavik.Actions String actionName, String addParams) {
            // Requires a current user with base data. The query is built fresh on each call, and
            // tstamp is the current time in milliseconds, so two calls yield different strings.
            AppConfig settings = iSessionManager.getSettings();
            IBaseData baseData = iSessionManager.getCurrentUser().getBaseData();
            String login = baseData.getLogin();
            // The login and the device name, which users choose, are URL-encoded.
            // addParams is appended raw as the last part, and null contributes ByteSymbols.EMPTY.
            String query = UtilsHttp.joinPairs(
                    UtilsHttp.getPairUnEncoded("action", actionName),
                    UtilsHttp.getPairUnEncoded("user_login", Uri.encode(login)),
                    UtilsHttp.getPairUnEncoded("vc",String.valueOf(settings.getVersionCode())),
                    UtilsHttp.getPairUnEncoded("vv",settings.getVariantWithVersion()),
                    UtilsHttp.getPairUnEncoded("vvc",settings.getVersionVariantCode()),
                    UtilsHttp.getPairUnEncoded("device_name",Uri.encode(settings.getDeviceSafe().getName())),
                    UtilsHttp.getPairUnEncoded("device_id",settings.getDeviceSafe().getId()),
                    UtilsHttp.getPairUnEncoded("device_mac",settings.getDeviceSafe().getMAC()),
                    UtilsHttp.getPairUnEncoded("ip_version",settings.getDeviceSafe().getExternalVersionIP()),
                    UtilsHttp.getPairUnEncoded("ip_value",settings.getDeviceSafe().getExternalIP()),
                    UtilsHttp.getPairUnEncoded("tstamp",String.valueOf(System.currentTimeMillis())),
                    addParams == null ? ByteSymbols.EMPTY :
                            addParams
            );
            return query;
        }
}
