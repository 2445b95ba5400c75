package pl.torvavik.base.common.exceptions;

import android.content.res.Resources;
import android.util.SparseIntArray;

import java.util.Map;

import pl.torvavik.base.common.R;

/**
 * Error whose message is shown to the user in the app's language. It is built either from a
 * service response map, whose "message" entry names a string resource (or is the server's own
 * text), or from a result code of the app's own checks.
 */
public class LocalizedException extends Exception {

    /**
     * Key of the response map entry that names the error.
     */
    public static final String KEY_MESSAGE = "message";

    private static final String RES_TYPE_STRING = "string";

    /**
     * Result codes of the app's own checks and the strings that describe them.
     */
    private static final SparseIntArray CODE_MESSAGES = new SparseIntArray();

    static {
        // response missing or not 200
        CODE_MESSAGES.put(-404, R.string.bad_response_error);
        // licence packet could not be read from the response
        CODE_MESSAGES.put(-136, R.string.license_parsing_error);
        // licence packet added
        CODE_MESSAGES.put(-139, R.string.license_added_no_error);
        // licence packet added but could not be saved
        CODE_MESSAGES.put(-140, R.string.license_save_error);
    }

    private final Map<String, String> _response;
    private final int _code;
    private IOnExceptionMessage _onMessageGet;

    public LocalizedException(Map<String, String> response) {
        super(response != null && response.get(KEY_MESSAGE) != null ? response.get(KEY_MESSAGE) : String.valueOf(response));
        _response = response;
        _code = 0;
    }

    public LocalizedException(int code) {
        super("Result code: " + code);
        _response = null;
        _code = code;
    }

    /**
     * The callback gets the localized message and its resource id and returns the message to use.
     */
    public LocalizedException setOnMessageGetCallback(IOnExceptionMessage onMessageGet) {
        _onMessageGet = onMessageGet;
        return this;
    }

    /**
     * Returns the message in the language of the given resources. A response message that names
     * no string resource is returned as it is; no message and unknown codes give
     * general_error_no_resource_found. Without resources the plain message is returned and the
     * callback is not called.
     */
    public String getMessage(Resources resources) {
        if (resources == null) {
            return getMessage();
        }
        int resId;
        String message;
        if (_response != null) {
            String name = _response.get(KEY_MESSAGE);
            resId = name != null
                    ? resources.getIdentifier(name, RES_TYPE_STRING,
                    resources.getResourcePackageName(R.string.general_error_no_resource_found))
                    : R.string.general_error_no_resource_found;
            message = resId != 0 ? resources.getString(resId) : name;
        } else {
            resId = CODE_MESSAGES.get(_code, R.string.general_error_no_resource_found);
            message = resources.getString(resId);
        }
        return _onMessageGet != null ? _onMessageGet.onMessageGet(message, resId) : message;
    }
}
