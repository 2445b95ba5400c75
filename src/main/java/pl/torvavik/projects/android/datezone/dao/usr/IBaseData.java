/*
 * Declares a user's stored account record as a Parcelable, Serializable container: credentials,
 * language, numeric id, login and lockout dates, gender, and auto-login, intro and fingerprint
 * flags, plus hooks run on session creation and after login.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import pl.torvavik.os.login.WebSession;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public interface IBaseData<C extends IContainer<C>> extends Parcelable,Serializable,
                                      IContainer<C> {
    boolean    isWithoutLogin();
    String     getLogin();
    void       setUserLogin(String login);
    String     getPassword();
    void       setUserPassword(String password);
    String     getEmail();
    void       setUserEmail(String email);
    String     getUserLang();
    void       setUserLang(String userLang);
    long       getId(); /* userId */
    void       setUserId(long userId);
    long       getLastLoginDate();
    void       setUserLastLoginDate(long lastLoginDate);
    long       getUserLastLockOutDate();
    void       setLockoutDate(long newLockoutDate);
    int        getGenderId();
    void       setGenderId(int gender);
    boolean    isNew();
    boolean    isAutoLoginEnabled();
    void       setUserAutoLog(boolean autoLog);

    Parcelable asParcelable();
    /**
     * Returns an IBaseData, so the object built from the parcel is the result.
     */
    IBaseData<C> fromParcel(Parcel src);
    void       handleCreate(WebSession source);
    void       handlePostLoggedIn(IUserCookies cookies);
    void       setIntro(boolean intro);
    void       setUnsetShowIntroSession();

    boolean    isFingerprintAccessEnabled();
    void       setFingerprintAccessEnabled(boolean fingerprintAccessEnabled);
    boolean    showIntro();
    boolean    showIntroSession();
}
