/*
 * Builds the query string for checking an SMS registration code with a payment service, and reads
 * the service's reply to decide whether that code was accepted.
 */
package pl.torvavik.os.dotpay;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;

public class DotpayQuery {

    /**
     * magic strings
     */
    private static final String ID = "<DOTPAY_ACCOUNT_ID>";

    /**
     * Annotation marking serviceCode parameters; its constants list the service codes the query
     * uses.
     */
    public @interface DotpayServiceCode {
        String GPL = "gpl";
        String CODE_CBA = "CBA";
    }

    /**
     * Joins encoded pairs id, code, type=sms, del=0 and check=regCode in that order. An encoding
     * failure surfaces to the caller as UnsupportedEncodingException.
     */
    public static String createDotpayQuery(String regCode, @DotpayServiceCode String serviceCode) throws UnsupportedEncodingException {
        String id = UtilsHttp.getPairEncoded("id",DotpayQuery.ID);
        String code = UtilsHttp.getPairEncoded("code",serviceCode);
        String type = UtilsHttp.getPairEncoded("type","sms");
        String del = UtilsHttp.getPairEncoded("del","0");
        String check = UtilsHttp.getPairEncoded("check",regCode);
        return UtilsHttp.joinPairs(id,code,type,del,check);
    }

    public static boolean isValidRegCode(HttpRawResponse response) {
        // Valid only for HTTP 200 with a body whose first line is exactly "1". Any other first
        // line, such as "0" or "1 " with a trailing space, counts as invalid.
        return response!=null && response.isStatus(HttpURLConnection.HTTP_OK) && response.hasBody() && response.getBody().split(ByteSymbols.LF)[0].equals("1");
    }
}
