/*
 * Declares a user's cookie store: the web id, the full cookie string and PHPSESSID, adding cookies
 * from a list, a delimited string or a name and value, deleting, listing and purging them.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.net.HttpCookie;
import java.util.List;

public interface IUserCookies {
    String getWebIdAsString();
    Integer getWebId();
    String getCookieString();
    String getPHPSESSID();

    void appendIfNotExist(List<HttpCookie> input, boolean timeStamp);
    void appendIfNotExist(String cookieAsString,String delimiter,boolean timeStamp);
    void addCookie(String name, String value);
    boolean delete(String cookieName);
    int delete(List<HttpCookie> list);

    String getLogin();
    List<HttpCookie> asList();
    void purge();
}
