/*
 * Builds and rewrites HTTP query strings and URLs. Name=value pairs are made with or without UTF-8
 * URL encoding, joined with AMPERSAND_STRING, and optionally prefixed for a GET. Whole URLs are
 * normalised to ASCII through java.net.URI. encodeWhole splits a raw query into pairs and
 * re-encodes each one through getPairEncoded and joinPairs.
 */
package pl.torvavik.base.common.network.http;

import static pl.torvavik.base.common.constrains.constants.ByteSymbols.AMPERSAND_STRING;
import static pl.torvavik.base.common.constrains.constants.ByteSymbols.EMPTY;
import static pl.torvavik.base.common.constrains.constants.ByteSymbols.EQUALS_STRING;
import static pl.torvavik.base.common.constrains.constants.ByteSymbols.QUESTION_STRING;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import pl.torvavik.base.common.utils.strings.UtilsManipulation;

public class UtilsHttp {


    /**
     * Null names or values become EMPTY before encoding, so a pair string is always produced.
     * UTF-8 is a charset every JVM supports.
     */
    public static String getPair(String name, String value, boolean encode) throws UnsupportedEncodingException {
        return encode ? URLEncoder.encode(name != null ? name : EMPTY, "UTF-8") + EQUALS_STRING + URLEncoder.encode(value != null ? value : EMPTY, "UTF-8")
                : getPairUnEncoded(name,value);
    }

    public static String getPairUnEncoded(String name, String value) {
        return (name != null ? name : EMPTY) + EQUALS_STRING + (value != null ? value : EMPTY);
    }

    public static String getPairEncoded(String name, String value) throws UnsupportedEncodingException {
        return getPair(name, value, true);
    }

    public static String joinPairs(String... paired) {
        return UtilsManipulation.join(AMPERSAND_STRING, paired);
    }

    public static String joinPairsForGet(String... paired) {
        return QUESTION_STRING + joinPairs(paired);
    }

    /**
     * Returns the part after the question mark. URL.getQuery gives null when the URL has none, and
     * a malformed URL leaves EMPTY.
     */
    public static String encodeUrlToQuery(String url) {
        String wholePost = EMPTY;
        try {
            URL url1 = new URL(url);
            wholePost = url1.getQuery();

        } catch (MalformedURLException e) {
            // not a valid url - no query
        }
        return wholePost;
    }


    public static String getEncodeUrl(String url, String queryToAppend) {
        // Adds a question mark when the url has no QUESTION_STRING yet, otherwise
        // AMPERSAND_STRING, so the new query extends an existing one.
        url += !url.contains(QUESTION_STRING) ? '?' : AMPERSAND_STRING;
        url += queryToAppend;
        return getEncodeUrl(url);
    }

    public static String getEncodeUrl(String url) {
        try {
            URL url1 = new URL(url);
            // toASCIIString percent-encodes non-ASCII characters. toURI throws for characters such
            // as spaces, and any such exception ends in EMPTY.
            return url1.toURI().toASCIIString();
        } catch (Exception e) {
            // not a valid url or uri - empty result
        }
        return EMPTY;
    }


    /**
     * splits the string into name=value pairs and url-encodes each name and value in utf-8
     *
     * @param nonEncodedString the string to encode to utf-8
     * @param charsetUtf8 not used
     * @return the encoded string in utf-8
     */
    public static String encodeWhole(String nonEncodedString, String charsetUtf8) {
        // A part without a value gets EMPTY from getValueAt, so it is encoded as a name followed
        // by the equals sign and nothing after it.
        String[] names = UtilsManipulation.split(nonEncodedString, AMPERSAND_STRING);
        String result = EMPTY;
        if (names != null) {
            for (String str : names) {
                String[] nameValuePair = UtilsManipulation.split(str, EQUALS_STRING);
                try {
                    result = joinPairs(result, getPairEncoded(getValueAt(nameValuePair, 0), getValueAt(nameValuePair, 1)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // result starts as EMPTY when the first joinPairs call runs; replaceFirst then removes the
        // first AMPERSAND_STRING match from the joined text.
        return result.replaceFirst(AMPERSAND_STRING, EMPTY);
    }

    private static String getValueAt(String[] nameValuePair, int nameIndex) {
        return nameValuePair != null && nameValuePair.length > nameIndex ? nameValuePair[nameIndex] : EMPTY;
    }

}
