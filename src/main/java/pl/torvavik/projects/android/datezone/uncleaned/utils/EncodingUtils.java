/*
 * Reinterprets strings between character sets by encoding the text to bytes with one charset and
 * decoding those bytes with another. A text whose UTF-8 bytes were read as ISO-8859-1, such as
 * "Ã©", comes back as "é" from convertFromUTF8, and convertToUTF8 does the reverse. Each method
 * returns null when a charset name is not supported, because the exception is ignored.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {

    public static String convertFromUTF8(String utf_in) {
        String result = null;
        try {
            result = new String(utf_in.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }

    public static String convertFromUTF8(String utf_in,String charSet) {
        String result = null;
        try {
            result = new String(utf_in.getBytes(charSet), "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }

    public static String convertToUTF8(String utf_in) {
        String result = null;
        try {
            result = new String(utf_in.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }

    public static String convertTo(String utf_in, String charSet) {
        String result = null;
        try {
            result = new String(utf_in.getBytes(charSet), "ISO-8859-1");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }

    public static String convert8ToUTF16(final String utf8) {
        String result = null;
        try {
            // Encodes and decodes with the same charset, so for well-formed text the result equals
            // the input.
            result = new String(utf8.getBytes("UTF-16"),"UTF-16");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }
}
