package pl.torvavik.projects.android.datezone.network.login;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.strings.DecodeHtml;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;

/**
 * Class UserCookies.
 */

public
        class UserCookies
        implements
        IUserCookies {

    /**
     * The cookie list.
     */
    @Nullable
    private List<HttpCookie> _httpCookieList;
    /**
     * The phpsessid.
     */
    public static final String PHPSESSID = "PHPSESSID";

    /**
     * The data key.
     */

    public static final String DATA_KEY = "data";/* pole data w cookies*/

    /*
    * Constant
    * WARTOSC_DO_USUNIECIA_CIASTECZKA
    *
    * */
    public static final String DATA_VAL_DELETE = "deleted";/*ciastko do usunięcia*/

    /*
    * Constant
    * LANGUAGE
    * pole language na cookies
    * */
    public static final String LANGUAGE = "language";

    /*
    * Constant
    * SESSION_START
    * */
    public static final String SESSION_START = "session_start";

    /**
     * These four have no static final, so each instance carries them as fields. LOGIN, ID and
     * HASHCODE are keys inside the JSON held by the data cookie; LOGIN is also looked up as a
     * plain cookie name.
     */
    String LOGIN = "login";
    String ID = "id";
    String HASHCODE = "hashcode";
    String DATA = "data";
    /**
     * Checked only by getCookies.
     */
    private static final int MIN_USER_COOKIE_SIZE = 2;//minimalna ilość elementów list

    /**
     * Instantiates new user cookies.
     *
     * @param cookieList the cookie list
     */
    public UserCookies(@Nullable List<HttpCookie> cookieList) {
        // The list is kept as given, so adds and removes here show in the caller's list. With a
        // null list, adds and removes do nothing and every lookup yields null.
        this._httpCookieList = cookieList;

    }

    /**
     * The data cookie's JSON login wins over a plain login cookie; the sub cookie is decoded twice
     * when present.
     */
    @Override
    @NonNull
    public String getLogin() {
        // login from the data sub cookie, else from the login cookie
        return getSubCookieValue(DATA, LOGIN)
                != null ? getSubCookieValue(DATA, LOGIN) : getCookieValue(LOGIN);
    }

    @Override
    public void addCookie(String name, String value) {
        // With a null list the cookie is dropped without notice.
        if (this._httpCookieList != null) {
            this._httpCookieList.add(new HttpCookie(name, value));
        }
    }

    @Override
    public void appendIfNotExist(String name, String value, boolean deleteOld) {
        // With deleteOld, every cookie of that name is removed and one new cookie is added.
        // Without it, an existing name keeps its old value and the new value is ignored.
        boolean has = hasCookie(name);
        if (has) {
            if (deleteOld) {
                removeCookie(name);
                has = false;
            }
        }
        if (!has) {
            addCookie(name, value);
        }
    }

    private int removeCookie(String name) {
        // Matches are collected first because removing from the list inside its for-each loop
        // would throw ConcurrentModificationException. Returns the number removed, 0 for a null
        // list.
        List<HttpCookie> toRemove = new ArrayList<HttpCookie>();
        if (_httpCookieList != null) {
            if (this._httpCookieList != null)
                for (HttpCookie cookie : _httpCookieList) {
                    if (cookie.getName().equals(name)) {
                        toRemove.add(cookie);
                    }
                }
            //remove
            for (HttpCookie cookie : toRemove) {
                this._httpCookieList.remove(cookie);
            }
        }
        return toRemove.size();
    }

    @Override
    public void appendIfNotExist(List<HttpCookie> cookies, boolean deleteOld) {
        if (cookies != null) {
            for (HttpCookie cookie : cookies) {
                // Only name and value are carried over; other attributes of the given cookies are
                // not copied.
                appendIfNotExist(cookie.getName(), cookie.getValue(), deleteOld);
            }
        }
    }

    @Override
    public List<HttpCookie> asList() {
        // Returns the live list, which may be null.
        return this._httpCookieList;
    }

    @Override
    public boolean delete(String name) {
        // Returns true whether or not a cookie was removed.
        this.removeCookie(name);
        return true;
    }

    @Override
    public int delete(List<HttpCookie> toDelete) {
        int out = 0;
        // Removes by name, so one entry can remove several cookies and add more than 1 to the
        // count. toDelete must not be null.
        for (HttpCookie cookie : toDelete) {
            String name = cookie.getName();
            out += removeCookie(name);
        }
        return out;
    }

    @Override
    public void purge() {
        if (_httpCookieList != null) {
            synchronized (_httpCookieList) {
                _httpCookieList.clear();
            }
        }
    }

    private boolean hasCookie(String name) {
        // Presence is judged by the first cookie with that name.
        return getCookieValue(name) != null;
    }

    /**
     * Gets the web id.
     *
     * @return the web id
     * @throws NumberFormatException the number format exception
     */
    @Override
    @NonNull
    public Integer getWebId() throws NumberFormatException {
        String value = getWebIdAsString();
        // -99 when the data cookie or its id is missing. A non-numeric id throws
        // NumberFormatException.
        return value != null ? Integer.parseInt(value) : -99;
    }

    @Override
    @NonNull
    public String getWebIdAsString() {
        return getSubCookieValue(DATA, ID);
    }

    /**
     * Gets the phpsessd from cookie.
     *
     * @return phpsesid value
     */
    @Override
    @NonNull
    public String getPHPSESSID() {
        return getCookieValue(PHPSESSID);
    }

    /**
     * Gets the hash code.
     *
     * @return the hash code
     */
    @NonNull
    public String getUserHashCode() {
        return getSubCookieValue(DATA, HASHCODE);
    }

    /**
     * Gets the cookie by name full obkect.
     *
     * @param field the field
     * @return the cookie by name full obkect | null if no cookie
     */

    public HttpCookie getWholeCookieByName(String field) {
        List<HttpCookie> cookieSList = getCookiesNotThrow();
        return getCookieByName(cookieSList, field);
    }

    /**
     * Gets the cookie as string by name or null if not exist.
     *
     * @param field the field
     * @return the cookie as string if not null
     */
    public String getWholeCookieAsStringByName(String field) {
        List<HttpCookie> cookieSList = getCookiesNotThrow();
        HttpCookie value = getCookieByName(cookieSList, field);
        // Every match of ByteSymbols.QUOTE_STRING is removed from the cookie's toString form;
        // replaceAll treats that argument as a regular expression.
        return value != null ? value.toString().replaceAll(ByteSymbols.QUOTE_STRING, ByteSymbols.EMPTY) : null;
    }

    /**
     * Gets the cookie value.
     *
     * @param field the field
     * @return the cookie value | null if not exist
     */

    private String getCookieValue(String field) {
        List<HttpCookie> cookieSList = getCookiesNotThrow();
        HttpCookie value = getCookieByName(cookieSList, field);
        return value != null ? value.getValue() : null;
    }

    /**
     * Gets the sub cookie value.
     *
     * @param subCookie the sub cookie
     * @param field     the field
     * @return the sub cookie value or null
     */
    private String getSubCookieValue(String subCookie, String field) {
        // Two-level lookup: the named cookie's value is HTML-decoded, parsed as a JSON object, and
        // the field read from it. A data cookie holding {"id":"42"} makes getWebId return 42.
        String subCookieValue = getCookieValue(subCookie);
        return subCookieValue != null ? lookupSubCookie(subCookieValue, field) : null;
    }

    /**
     * Lookup sub cookie.
     *
     * @param value the sub cookie value field cookie
     * @param field the field
     * @return the sub cookie value or null
     */
    private String lookupSubCookie(String value, String field) {
        String out = null;
        String data = DecodeHtml.decode(value);
        if (data != null) {
            try {
                JSONObject object = new JSONObject(data);
                out = JsonMap.get(object).get(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Gets the cookie by name.
     *
     * @param field the cookie name
     * @return the cookie | null if not exist
     */

    @Nullable
    public static HttpCookie getCookieByName(List<HttpCookie> cookieSList, String field) {
        // The first cookie whose name matches exactly, with case counted, is returned; later
        // duplicates are never seen.
        if (cookieSList == null) {
            return null;
        }
        for (HttpCookie cookie : cookieSList) {

            String name = cookie.getName();

            if (name.equals(field)) {

                return cookie;
            }
        }

        return null;
    }

    @NonNull
    protected List<HttpCookie> getCookies()
            throws NoSuchElementException {

        // Fewer than 2 cookies counts as absent here, unlike the other getters, which accept any
        // size.
        if (_httpCookieList != null && _httpCookieList.size() >= MIN_USER_COOKIE_SIZE) {
            return _httpCookieList;
        } else {
            throw new NoSuchElementException(
                    "Cookie list null or expected size < " + MIN_USER_COOKIE_SIZE + " - no such element!");
        }
    }

    /**
     * Gets the cookies not throw.
     *
     * @return the cookies not throw
     */
    @Nullable
    public List<HttpCookie> getCookiesNotThrow() {
        return _httpCookieList;
    }

    @Nullable
    @Override
    public String getCookieString() {
        return getCookiesNotThrow() != null ? join(getCookiesNotThrow()) : null;
    }

    @NonNull
    protected String join(List<HttpCookie> cookies) {
        // Each cookie becomes a space, then name, EQUALS_STRING, value, SEMICOLON_STRING. trim
        // removes the leading space. An empty list gives an empty string.
        StringBuilder out = new StringBuilder();
        String s = null;
        for (HttpCookie cookie : cookies) {
            s = cookie.getName() + ByteSymbols.EQUALS_STRING + cookie.getValue() + ByteSymbols.SEMICOLON_STRING;
            out.append(' ').append(s);
        }
        return out.toString().trim();
    }

    /**
     * From string colon delimiter.
     *
     * @param rawString the raw string
     * @return the user cookies
     */
    public static UserCookies fromStringColonDelimiter(String rawString) {
        UserCookies out;
        try {
            // Input that the parser rejects with IllegalArgumentException gives an empty instance
            // instead of an exception.
            List<HttpCookie> list = HttpRawResponse.parseCookieString(rawString, String.valueOf(ByteSymbols.SEMICOLON_STRING));
            out = new UserCookies(list);
        } catch (IllegalArgumentException iex) {
            out = emptyNew();
        }

        return out;
    }

    private static UserCookies emptyNew() {
        // A real list rather than null, so addCookie works on the result.
        return new UserCookies(new ArrayList<HttpCookie>());
    }

    public static boolean hasDeleteCookie(List<HttpCookie> cookieList) {
        List<HttpCookie> httpCookieList = getDeleteCookie(cookieList);
        return httpCookieList != null && httpCookieList.size() > 0;
    }

    /**
     * Never returns null; a null input gives an empty list.
     */
    public static List<HttpCookie> getDeleteCookie(List<HttpCookie> cookieList) {
        final List<HttpCookie> out = new ArrayList<HttpCookie>();
        if (cookieList != null) {

            for (HttpCookie cook : cookieList) {
                // Only cookies whose value is exactly "deleted" are collected.
                if (cook.getValue().equals(DATA_VAL_DELETE)) {
                    out.add(cook);
                }
            }
        }
        return out;
    }
}
