/*
 * Abstract web-session part of a user container. It holds the current cookies, an authorization
 * flag and a login mode, and it builds cookie header strings for a login mode with an optional
 * language pair. Cookies that get replaced are archived in a map keyed by the time of replacement.
 * Form and login operations are forwarded to a WebPartsDelegate, which must be set through
 * setIWebParts first; until then each of them throws UnsupportedOperationException.
 */
package pl.torvavik.projects.android.common.dao.user;

import ch.qos.logback.classic.Logger;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;

public abstract class UserWebPart<C extends IContainer<C>>
        extends Container<C>
        implements WebSession<C> {
    /**
     * Returned by getWebIdAsString while no cookies are set.
     */
    public static final String NO_WEB_ID_STRING = "noWebIdSet";

    /**
     * Unboxed to -1 by getWebId while no cookies are set.
     */
    private static final Integer NO_WEB_ID = -1;
    private boolean _isAuthorized;
    private IUserCookies _userCookies;
    /**
     * Package-private, so classes in this package can read or replace the delegate directly.
     */
    WebPartsDelegate _iWebPartsDelegate;
    private boolean _isCaptcha;
    private int _loginMode;
    /**
     * Created on the first setUserCookies call and keyed by System.currentTimeMillis. Two
     * replacements in the same millisecond keep only the later old cookies.
     */
    private Map<Long, IUserCookies> _obsoleteCookies;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    private Map<Long, IUserCookies> getObsoleteCookies() {
        return _obsoleteCookies;
    }

    private boolean hasObsoleteCookies() {
        return getObsoleteCookies() != null;
    }

    @Override
    public boolean setIWebParts(WebPartsDelegate iWebPartsDelegate) {
        _iWebPartsDelegate = iWebPartsDelegate;
        return true;
    }

    protected WebPartsDelegate getWebDelegate () {
        return _iWebPartsDelegate;
    }

    @Override
    public boolean hasWebPartsDelegate() {
        return _iWebPartsDelegate != null;
    }

    public UserWebPart(C parent) {
        super(parent);
    }

    @Override
    public void authorize(boolean only) {
        _isAuthorized = only;
    }

    @Override
    public boolean isAuthorized() {
        return _isAuthorized;
    }

    @Override
    public boolean isCookiesSet() {
        return _userCookies != null;
    }

    @Override
    public void setUserCookies(IUserCookies userCookies) {
        // Locking on this makes reading the old cookies, archiving them and assigning the new ones
        // a single step for any other code that locks on this instance.
        synchronized (this) {
            IUserCookies oldCookies = getUserCookies();
            // assign it to obsolete
            addToObsoleteCookies(System.currentTimeMillis(), oldCookies);
            _userCookies = userCookies;
        }
    }

    /**
     * The map is created even when oldCookies is null. A null value is never stored, so the first
     * assignment leaves the map empty.
     */
    private void addToObsoleteCookies(long time, IUserCookies oldCookies) {
        if (!hasObsoleteCookies()) {
            _obsoleteCookies = new HashMap<>();
        }
        if(oldCookies != null) {
            getObsoleteCookies().put(time, oldCookies);
        }
    }

    @Override
    public IUserCookies getUserCookies () {
        return _userCookies;
    }


    @Override
    public String getPHPSESSID () {
        return isCookiesSet()? getUserCookies().getPHPSESSID() : ByteSymbols.EMPTY;
    }


    @Override
    public String getCookieStringNoLang() {
        return isCookiesSet()? getCookieStringForMode(
                WebPartsDelegate.WebPartModes.MODE_FIRST) : ByteSymbols.EMPTY;
    }

    @Override
    public String getCookieStringNoLang(int forLoginMode) {
        return isCookiesSet()? getCookieStringForMode(forLoginMode) : ByteSymbols.EMPTY;
    }

    /**
     * Modes first, second, sixth, eighth and ninth use the stored cookie string, third gives an
     * empty string, and fifth gives a fixed session_start pair. Any other mode throws
     * IllegalStateException. Callers reach this only when cookies are set, so with no cookies
     * every mode yields an empty string instead.
     */
    private String getCookieStringForMode(int forLoginMode) {
        String cookieStringByMode;
        switch (forLoginMode) {
            case WebPartsDelegate.WebPartModes.MODE_FIRST:
            case WebPartsDelegate.WebPartModes.MODE_SECOND:
            case WebPartsDelegate.WebPartModes.MODE_SIXTH:
            case WebPartsDelegate.WebPartModes.MODE_EIGHTH:
            case WebPartsDelegate.WebPartModes.MODE_NINTH:
                cookieStringByMode = getUserCookies().getCookieString();
            break;
            case WebPartsDelegate.WebPartModes.MODE_THIRD:
                cookieStringByMode = ByteSymbols.EMPTY;
            break;
            case WebPartsDelegate.WebPartModes.MODE_FIFTH:
                cookieStringByMode = "session_start".concat(ByteSymbols.EQUALS_STRING)
                        .concat("1");
            break;
            default: throw new IllegalStateException("Get cookie string not " +
                    "supported for selected mode: " + forLoginMode );
        }
        return cookieStringByMode;
    }

    @Override
    public String getCookieStringForLang(String language) {
        return getCookieStringForLang(WebPartsDelegate.WebPartModes.MODE_FIRST, language);
    }

    @Override
    public String getCookieStringForLang(int forLoginMode, String language) {
        return getCookieStringForLang(forLoginMode, language, true);
    }

    /**
     * Combines the base cookie string with the language pair, ensuring each part ends with a
     * semicolon and separating them with a space. For example, base "a=1" and a language pair of
     * "language=pl;" give "a=1; language=pl;" with langAsLast true, and "language=pl; a=1;" with
     * false.
     */
    @Override
    public String getCookieStringForLang(
            int forLoginMode, String language, boolean langAsLast) {
        boolean hasNoBaseCookiesString;
        String cookieString = getCookieStringNoLang(forLoginMode);
            // This flag is true when the base cookie string is non-empty.
            hasNoBaseCookiesString = cookieString != null && !cookieString.isEmpty();
        String lang = getLangIfNeeded(forLoginMode, language);
        boolean hasLang = lang != null & !lang.isEmpty();
        if (!hasLang) {
            // With no language, the base string comes back as it is, without a semicolon being
            // added.
            return cookieString;
        } else {
            if (langAsLast) {
                // With an empty base, the language pair is returned alone.
                return hasNoBaseCookiesString ?
                        tryAppendSemicolon(cookieString)
                                .concat(ByteSymbols.SPACE_STRING)
                                .concat(tryAppendSemicolon(lang)) : lang;
            } else {
                return hasNoBaseCookiesString ?
                        tryAppendSemicolon(lang)
                                .concat(ByteSymbols.SPACE_STRING)
                                .concat(
                                        tryAppendSemicolon(cookieString))
                        : tryAppendSemicolon(lang);
            }
        }
    }

    /**
     * Returns an empty string when the language is null or empty, or when the mode forces no
     * language. Otherwise it returns the unencoded language pair followed by a semicolon.
     */
    private String getLangIfNeeded (int forLoginMode, String language) {
        return !isForceNoLang(forLoginMode) && language != null && !language.isEmpty() ? UtilsHttp.getPairUnEncoded(
                 "language", language) + ByteSymbols.SEMICOLON_STRING : ByteSymbols.EMPTY;
    }

    /**
     * Returns false for every mode, so only the language argument decides whether a pair is added.
     */
    private boolean isForceNoLang(int forLoginMode) {
        return false;
    }

    /**
     * Null, empty or already semicolon-terminated strings are returned unchanged, so "a=1" becomes
     * "a=1;" but "a=1;" stays as it is.
     */
    private String tryAppendSemicolon(String s) {
        return s != null && !s.isEmpty() && s.charAt(s.length() - 1) != ';' ?
                s.concat(ByteSymbols.SEMICOLON_STRING) : s;
    }


    @Override
    public int getWebId() {
        return _userCookies != null ? getUserCookies().getWebId() : NO_WEB_ID;
    }

    @Override
    public String getWebIdAsString() {
        return _userCookies != null ?
                getUserCookies().getWebIdAsString() : NO_WEB_ID_STRING;
    }

    @Override
    public String getWebLogin() {
        return _userCookies != null ? getUserCookies().getLogin() : ByteSymbols.EMPTY;
    }

    @Override
    public int getLoginMode() {
        return _loginMode;
    }

    @Override
    public void setLoginMode(int loginMode) {
        _loginMode = loginMode;
    }

    /**
     * This and the other delegate-backed methods below pass their arguments straight to the
     * delegate, and throw UnsupportedOperationException when none is set.
     */
    @Override
    public String getQueryForMode (int loginMode, IBaseData baseData, boolean encode)
            throws UnsupportedOperationException {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().getQueryForMode(loginMode, baseData, encode);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public String getUrlForMode(int loginMode) {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().getUrlForMode(loginMode);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public boolean hasLoginForm(Document captchaCoupFormResponse) {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().checkHasLoginForm(captchaCoupFormResponse);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public boolean trySetLoginFields(Document captchaCoupFormResponse) {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().trySetLoginField(captchaCoupFormResponse);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public boolean setLoginFields(String pathRest,
                                  String loginAutoGeneratedName,
                                  String restString) {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().setLoginField(pathRest,
                    loginAutoGeneratedName, restString);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public boolean hasProperFormFields(Document formResponse) {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().checkLoginFormPresents(formResponse);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    /**
     * Asks the delegate for the login string built from an empty login and an empty second value.
     * It is not part of the overridden interface.
     */
    public String getEmptyLoginString() {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().getLoginNotEncodedString(ByteSymbols.EMPTY, ByteSymbols.EMPTY);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public boolean addToAdditionalFields(String fieldName, String value) {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().addToAdditionalFields(fieldName, value);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public boolean hasPHPSESSID() {
        // False while no cookies are set, because getPHPSESSID then returns an empty string.
        return getPHPSESSID() != null && !getPHPSESSID().isEmpty();
    }

    @Override
    public String getLoginFormScript() {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().getLoginFormScript();
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public String getLoginFormSubmitScript() {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().getLoginFormSubmitScript();
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

    @Override
    public void purgeCookies() {
        if(_userCookies != null) {
            _userCookies.purge();
        }
    }

    @Override
    public boolean hasInAdditionalFields(String fieldName) {
        if (hasWebPartsDelegate()) {
            return getWebDelegate().hasInAdditionalFields(fieldName);
        } else {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
    }

}
