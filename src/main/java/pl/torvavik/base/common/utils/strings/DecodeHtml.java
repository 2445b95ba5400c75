package pl.torvavik.base.common.utils.strings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import android.support.annotation.Nullable;

/**
 * HTML form decoding (application/x-www-form-urlencoded), the form in which the site's cookie
 * values arrive: "%7B%22id%22%3A%2242%22%7D" gives {"id":"42"}.
 */
public class DecodeHtml {

    private static final String CHARSET = "UTF-8";

    /**
     * @return the decoded text, or null when the value holds a malformed % escape
     */
    @Nullable
    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, CHARSET);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }
}
