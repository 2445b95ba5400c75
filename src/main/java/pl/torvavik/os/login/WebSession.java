/*
 * Contract for a web login session tied to one site id. It builds URLs and queries per mode, holds
 * login name, password and token, tracks a PHPSESSID and user cookies, and produces cookie strings
 * with or without a language. It checks jsoup Documents for a login form and fills login fields
 * from it, supplies scripts for filling and submitting that form, keeps an authorized flag and
 * login mode, and stores extra key and value fields.
 */
package pl.torvavik.os.login;

import org.jsoup.nodes.Document;

import pl.torvavik.projects.android.common.dao.user.WebPartsDelegate;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;

public interface WebSession<C> {

    String getUrlForMode(int mode);

    String getQueryForMode(int mode, IBaseData iBaseData, boolean forceSecure);

    boolean setLoginFields(String loginName, String passWord, String token);

    String getPHPSESSID();

    boolean hasPHPSESSID();

    IUserCookies getUserCookies();

    void setUserCookies(IUserCookies iUserCookies);

    boolean hasWebPartsDelegate();

    void authorize(boolean toState);

    boolean isAuthorized();

    void setLoginMode(int mode);

    int getLoginMode();

    boolean isCookiesSet();

    void purgeCookies();

    String getCookieStringForLang(String lang);

    String getCookieStringForLang(int web, String lang, boolean delRec);

    String getCookieStringNoLang();

    String getCookieStringNoLang(int web);

    String getCookieStringForLang(int web, String lang);

    boolean hasProperFormFields(Document doc);

    boolean trySetLoginFields(Document doc);

    boolean setIWebParts(WebPartsDelegate iWebParts);

    String getWebLogin();

    String getLoginFormScript();

    String getLoginFormSubmitScript();

    boolean hasLoginForm(Document doc);

    int getWebId();

    String getWebIdAsString();

    boolean addToAdditionalFields(String key, String value);

    boolean hasInAdditionalFields(String key);
}
