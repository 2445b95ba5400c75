/*
 * Holds one link result built from an HTTP response and the request that produced it. The id comes
 * from the request's "id" parameter. The response becomes a flat string map, and the getters read
 * url, res, width and height from it lazily, caching each value on first use. isValid and the has
 * checks are built on these getters.
 */
package pl.torvavik.os.android.web;

import java.io.Serializable;
import java.util.HashMap;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.utils.json.JsonMap;

public class WebLink implements WebLinkLoader.Identifiable {
    private static final String KEY_URL = "result.url";
    private static final String KEY_RES = "result.res";
    private static final String KEY_WIDTH = "result.width";
    private static final String KEY_HEIGHT = "result.height";
    /**
     * Marks a size that has not been read yet; it is distinct from the 0 that getAsInt returns for
     * a missing value.
     */
    private static final int UNSET_SIZE = -1;
    private final String linkId;
    private String cachedUrl;
    private String cachedRes;
    private HashMap<String,String> resultMap;
    private int cachedWidth = UNSET_SIZE;
    private int cachedHeight = UNSET_SIZE;

    public static final float DEFAULT_WIDTH = 320F;
    public static final float DEFAULT_HEIGHT = 50F;

    protected static final String PLACEHOLDER_IFA = "%ifa%";
    protected static final String PLACEHOLDER_USER_ID = "%user_id%";
    protected static final String VALUE_UNKNOWN = "unknown";
    protected static final String PLACEHOLDER_SUBID = "%subid%";
    protected static final String PLACEHOLDER_PL_ID = "%pl_id%";

    public WebLink(HttpRawResponse response, Serializable request) {
        this.linkId = getFrom(request);
        parseResponse(response);
    }

    private void parseResponse(HttpRawResponse response) {
        resultMap = JsonMap.tryGetFromHttpRawResponse(response);
    }

    /**
     * Splits the unwrapped request string into key=value pairs and returns the value of the first
     * "id" key that has one, so "action=gl&language=pl&id=7" gives "7". It returns null when the
     * request can't be unwrapped as a String or has no such pair. For "id=a=b" the result is just
     * "a".
     */
    private String getFrom(Serializable request) {
        String req = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class, request);
        if(req!=null) {
            String[] params = req.split(ByteSymbols.AMPERSAND_STRING);
            if(params!=null) {
                for (String pair: params) {
                    String[] keyVal = pair.split(ByteSymbols.EQUALS_STRING);
                    if(keyVal!=null && keyVal.length>1) {
                        if(keyVal[0].equals("id")) {
                            return keyVal[1];
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getId() {
        return linkId;
    }

    public String getUrl() {
        // A null result stays null, so a missing key is looked up again on every call rather than
        // cached.
        if(cachedUrl==null) {
            cachedUrl = resultMap!=null ? resultMap.get(KEY_URL) : null;
        }
        return cachedUrl;
    }

    public String getRes() {
        if(cachedRes==null) {
            cachedRes = resultMap!=null ? resultMap.get(KEY_RES) : null;
        }
        return cachedRes;
    }

    public int getWidth() {
        // A missing or non-numeric width becomes 0 and is cached. A stored value of -1 equals
        // UNSET_SIZE, so it is re-read on each call.
        if(cachedWidth==UNSET_SIZE) {
            String size = resultMap!=null ? resultMap.get(KEY_WIDTH) : null;
            cachedWidth = getAsInt(size);
        }
        return cachedWidth;
    }

    /**
     * Integer.parseInt throws NumberFormatException for both null and non-numeric text, so either
     * case returns 0.
     */
    private int getAsInt(String val) {
        int value = 0;
        try {
            value = Integer.parseInt(val);
        } catch (NumberFormatException ignored) {

        }
        return  value;
    }

    public int getHeight() {
        if(cachedHeight==UNSET_SIZE) {
            String size = resultMap!=null ? resultMap.get(KEY_HEIGHT) : null;
            cachedHeight =  getAsInt(size);
        }
        return cachedHeight;
    }

    /**
     * Both res and url must be non-empty; width and height are not required for a link to count as
     * valid.
     */
    public boolean isValid() {
        return !getResNullOrEmpty() && !getUrlNullOrEmpty();
    }

    /**
     * False both for the 0 fallback and for any negative value.
     */
    public boolean hasWidth() {
        return getWidth()>0;
    }

    public boolean hasHeight() {
        return getHeight()>0;
    }

    public boolean getResNullOrEmpty() {
        String s = getRes();
        return s == null || s.isEmpty();
    }

    public boolean getUrlNullOrEmpty() {
        String s = getUrl();
        return s==null || s.isEmpty();
    }
}
