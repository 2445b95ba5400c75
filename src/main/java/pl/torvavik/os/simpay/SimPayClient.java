package pl.torvavik.os.simpay;

import java.util.HashMap;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.json.JsonMap;

/**
 * Client of the SimPay SMS-code API (API version 1). A code bought by SMS is checked with a POST of
 * {@link #getQueryCheckPUR(String)} to {@link #getSimPayUrl(String, String)} (action "status"); the
 * request itself goes through the project's HTTP runnables. The JSON answer is read here:
 * <pre>
 * {"respond":{"status":"OK","used_at":1500000000, ...}}
 * {"error":[{"error_code":"404","error_name":"CODE_NOT_FOUND"}]}
 * </pre>
 * "OK" means the code is valid and was used by this check; "used_at" is the unix time (seconds) of
 * its first use.
 */
public class SimPayClient {

    /**
     * magic strings
     */
    private static final String API_KEY = "<SIMPAY_API_KEY>";
    private static final String API_SECRET = "<SIMPAY_API_SECRET>";
    private static final String SERVICE_ID = "<SIMPAY_SERVICE_ID>";
    private static final String SMS_NUMBER = "<SIMPAY_SMS_NUMBER>";

    private static final String SIMPAY_API_ADDRESS = "https://simpay.pl:443/api/";

    private static final String RESPOND_STATUS = "respond.status";
    private static final String RESPOND_USED_AT = "respond.used_at";
    private static final String STATUS_OK = "OK";

    /**
     * Gets the API url, e.g. version "1" and action "status" give
     * https://simpay.pl:443/api/1/status.
     *
     * @param apiVersion API version
     * @param action     API action
     * @return the url
     */
    public static String getSimPayUrl(String apiVersion, String action) {
        return SIMPAY_API_ADDRESS + apiVersion + "/" + action;
    }

    /**
     * Gets the query that checks a code of the premium-rate SMS service.
     *
     * @param code the code from the SMS
     * @return query with the API credentials, service, SMS number and code
     */
    public static String getQueryCheckPUR(String code) {
        return UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("key", API_KEY),
                UtilsHttp.getPairUnEncoded("secret", API_SECRET),
                UtilsHttp.getPairUnEncoded("service_id", SERVICE_ID),
                UtilsHttp.getPairUnEncoded("number", SMS_NUMBER),
                UtilsHttp.getPairUnEncoded("code", code));
    }

    /**
     * The code is valid when the answer is HTTP 200 with respond status "OK".
     *
     * @param response the answer of the status action
     * @return true when valid
     */
    public static boolean isValidRegCode(HttpRawResponse response) {
        HashMap<String, String> respond = getRespond(response);
        return respond != null && STATUS_OK.equals(respond.get(RESPOND_STATUS));
    }

    /**
     * A code used before stays valid for the given time from its first use.
     *
     * @param response       the answer of the status action
     * @param validInSeconds how long the code is valid after its first use, e.g. 86400 (a day)
     * @return true when the answer has the time of first use and that time plus validInSeconds is
     * still to come
     */
    public static boolean isCodeNotExpiredFromNow(HttpRawResponse response, long validInSeconds) {
        long usedAt = getUsedAt(response);
        return usedAt >= 0 && usedAt + validInSeconds > UtilsTime.currentMillisToUnix();
    }

    /**
     * Gets the time of the code's first use.
     *
     * @param response the answer of the status action
     * @return unix time in seconds, or -1 when the answer has none
     */
    public static long getUsedAt(HttpRawResponse response) {
        HashMap<String, String> respond = getRespond(response);
        String usedAt = respond != null ? respond.get(RESPOND_USED_AT) : null;
        long result = -1L;
        if (usedAt != null) {
            try {
                result = Long.parseLong(usedAt);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * Gets the time of the code's first use or, when the answer has none, the current time.
     *
     * @param response the answer of the status action
     * @return unix time in seconds
     */
    public static long getUsedAtOrNow(HttpRawResponse response) {
        long usedAt = getUsedAt(response);
        return usedAt >= 0 ? usedAt : UtilsTime.currentMillisToUnix();
    }

    /**
     * @return the flattened JSON of an HTTP 200 answer, or null
     */
    private static HashMap<String, String> getRespond(HttpRawResponse response) {
        return response != null && response.isStatus200() ? JsonMap.tryGetFromHttpRawResponse(response) : null;
    }
}
