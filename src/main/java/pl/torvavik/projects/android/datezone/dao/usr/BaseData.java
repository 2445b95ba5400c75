/*
 * Holds one user's account record and moves it between IBaseData copies and Android Parcels. The
 * record covers id, login, password, e-mail, auto-login and fingerprint flags, last login and
 * lockout timestamps, gender id and intro flag. fromBaseData copies another record, or resets to
 * defaults when given null. createFromUser builds an anonymous subclass that fills itself from its
 * container in onInitialize. CREATOR rebuilds instances through createFromUser(null) and then
 * fromParcel, so fromParcel must read fields in exactly the order toParcel writes them.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import android.support.annotation.NonNull;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.constants.CommonValues;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public abstract class BaseData<C extends IContainer<C>> extends Container<C> implements Parcelable, Serializable, IContainer<C>, IBaseData<C> {
    /**
     * Entry point Android uses to rebuild instances from a Parcel; it delegates to the private
     * static createFromParcel, and newArray only allocates an array of the requested size.
     */
    public static Creator<IBaseData> CREATOR = new Creator<IBaseData>() {
        @Override
        public IBaseData createFromParcel(Parcel source) {
            return BaseData.createFromParcel(source);
        }

        @Override
        public IBaseData[] newArray(int size) {
            return new IBaseData[size];
        }
    };

    /**
     * Logins that isInTestList treats as test accounts; isMe compares only against the first
     * entry, so reordering this list changes isMe.
     */
    private List<String> inTestList = Arrays.asList(
            "tester"
    );

    /**
     * Per-instance intro flag that starts true and is only ever cleared by
     * setUnsetShowIntroSession; being transient and absent from toParcel, it is never carried
     * across serialization or parcelling.
     */
    private transient boolean _transientIntorSession = true;

    @Override
    public Class<C> getContainerType() {
        return null;
    }

    @Override
    public void onContainer(C container) {
        super.onContainer(container);
    }

    private static final long INITIAL_LAST_LOGIN_DATE = -1L;
    private static final long INITIAL_LAST_LOCKOUT_DATE = -1L;
    private static final boolean INITIAL_AUTO_LOGIN = false;

     private static final boolean INITiAL_FINGERPRINT_ACCESS = false;
    private static final boolean INITIAL_SHOW_INTRO = true;
    private static final int NO_WEB_ID = -1;
    /**
     * Id marking a record that has no assigned id yet; fromBaseData(null) sets it and isNew tests
     * for it.
     */
    public static final int NO_ID = -99;
    /**
     * Integer.MAX_VALUE widened to long (2147483647); isWithoutLogin compares the id against this
     * value.
     */
    public static final long WITHOUT_LOGIN_ID = Integer.MAX_VALUE;
    public static final String LOGIN_UNSET = "login_unset";

    /**
     * Gender id assigned by fromBaseData when it resets to defaults.
     */
    private static final int INITIAL_GENDER = Gender.NONE.getId();
    /**
     * Transient and never written by toParcel or copied by fromBaseData, so a rebuilt or copied
     * record falls back to "pl".
     */
    private transient String _user_lang = "pl";

    @NonNull
    protected long _user_id;
    @NonNull
    protected String _user_login;
    @NonNull
    protected String _user_password;
    @NonNull
    protected String _user_email;
    @NonNull
    protected boolean _user_auto_login;
    @NonNull
    protected boolean _is_fingerprint_access_enabled;
    @NonNull
    protected long _user_last_login_date;
    @NonNull
    protected int _user_gender_as_int;
    @NonNull
    protected long _user_last_lockout_date;

    @NonNull
    protected boolean _user_show_intro;

    public BaseData(C container) {
        super(container);
    }

    /**
     * Copies every persisted field through the source's getters; with null it resets to NO_ID,
     * empty strings, auto-login and fingerprint false, both dates -1, Gender.NONE's id and intro
     * true. Language and the session intro flag are left as they were.
     */
    public void fromBaseData(IBaseData baseData) {
        if(baseData!=null) {
            this._user_id = baseData.getId();
            this._user_login = baseData.getLogin();
            this._user_password = baseData.getPassword();
            this._user_auto_login = baseData.isAutoLoginEnabled();
            this._is_fingerprint_access_enabled = baseData.isFingerprintAccessEnabled();
            this._user_email = baseData.getEmail();
            this._user_last_login_date = baseData.getLastLoginDate();
            this._user_last_lockout_date = baseData.getUserLastLockOutDate();
            this._user_gender_as_int = baseData.getGenderId();
            this._user_show_intro = baseData.showIntro();
        }else{
            this._user_id = NO_ID;
            this._user_login = CommonValues.EMPTY;
            this._user_password = CommonValues.EMPTY;
            this._user_auto_login = INITIAL_AUTO_LOGIN;
            this._is_fingerprint_access_enabled = INITiAL_FINGERPRINT_ACCESS;
            this._user_email = CommonValues.EMPTY;
            this._user_last_login_date = INITIAL_LAST_LOGIN_DATE;
            this._user_last_lockout_date = INITIAL_LAST_LOCKOUT_DATE;
            this._user_gender_as_int = INITIAL_GENDER;
            this._user_show_intro = INITIAL_SHOW_INTRO;
        }
    }

    @Override
    public String getUserLang() {
        return _user_lang;
    }

    @Override
    public void setUserLang(String userLang) {
        this._user_lang = userLang;
    }

    /**
     * Fills the fields from the parcel in the same order toParcel writes them.
     */
    public BaseData(Parcel parcel) {fromParcel(parcel);}

    @Override
    public void setUserId(long id) {this._user_id = id;}

    @Override
    public void setUserLogin(String login) {this._user_login = login;}

    @Override
    public void setUserPassword(String password) {this._user_password = password;}

    @Override
    public void setUserEmail(String email) {this._user_email = email;}

    @Override
    public void setUserAutoLog(boolean auto_login) {this._user_auto_login = auto_login;}

    @Override
    public void setFingerprintAccessEnabled(boolean enabled) { this._is_fingerprint_access_enabled = enabled;}

    @Override
    public void setUserLastLoginDate(long last_login_date) {
        this._user_last_login_date = last_login_date;
    }

    @Override
    public boolean isFingerprintAccessEnabled() { return _is_fingerprint_access_enabled;}

    @Override
    public String getLogin() {
        return _user_login;
    }

    @Override
    public long getId() {
        return _user_id;
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return _user_auto_login;
    }

    @Override
    public String getPassword() {
        return _user_password;
    }

    @Override
    public String getEmail() {
        return _user_email;
    }

    @Override
    public long getLastLoginDate() {
        return _user_last_login_date;
    }

    @Override
    public void setLockoutDate(long userLastLockOutDate) {
        this._user_last_lockout_date = userLastLockOutDate;
    }

    @Override
    public int getGenderId() {
        return _user_gender_as_int;
    }

    @Override
    public void setGenderId(int genderId) {
        _user_gender_as_int = genderId;
    }

    @Override
    public long getUserLastLockOutDate() {
        return _user_last_lockout_date;
    }

    @Override
    public boolean showIntro() {
        return _user_show_intro;
    }

    @Override
    public void setIntro(boolean show_intro) {
        this._user_show_intro = show_intro;
    }

    /**
     * True only while the id equals NO_ID, for example after fromBaseData(null) and before
     * setUserId.
     */
    @Override
    public boolean isNew() {
        return getId() == NO_ID;
    }

    @Override
    public boolean isWithoutLogin() {
        return getId() == WITHOUT_LOGIN_ID;
    }

    /**
     * Combines the id, folding its high and low 32 bits together, with login, password, e-mail and
     * gender id. It matches the five fields equals compares, so flags, dates and the intro setting
     * never affect equality or hashing.
     */
    @Override
    public int hashCode() {
        int result = (int) (_user_id ^ (_user_id >>> 32));
        result = 31 * result + (_user_login != null ? _user_login.hashCode() : 0);
        result = 31 * result + (_user_password != null ? _user_password.hashCode() : 0);
        result = 31 * result + (_user_email != null ? _user_email.hashCode() : 0);
        result = 31 * result + _user_gender_as_int;
        return result;
    }

    /**
     * Two records are equal when id, gender id, login, password and e-mail all match; the e-mail
     * comparison treats two null values as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseData)) return false;

        BaseData<?> baseData = (BaseData<?>) o;

        if (_user_id != baseData._user_id) return false;
        if (_user_gender_as_int != baseData._user_gender_as_int) return false;
        if (!_user_login.equals(baseData._user_login)) return false;
        if (!_user_password.equals(baseData._user_password)) return false;
        return _user_email != null ? _user_email.equals(baseData._user_email) : baseData._user_email == null;

    }

    @Override
    public String toString() {
        // String.valueOf turns a null login into "null", so the switch runs without a null check.
        // Any casing of "tester" yields "tester_nick"; every other login, null included, is
        // returned unchanged.
        switch (String.valueOf(_user_login).toLowerCase()) {
            case "tester":
                return "tester_nick";
            case "null":
            default:
                return _user_login;
        }
    }

    @Override
    public void handleCreate(WebSession userWebPart) {

    }

    @Override
    public void handlePostLoggedIn(IUserCookies userCookies) {
        // A login containing ByteSymbols.AT_STRING (an e-mail address) is moved into the email
        // field. The login is then replaced with the one from the cookies.
        if(_user_login.contains(ByteSymbols.AT_STRING)){
            _user_email = _user_login;
            _user_login = userCookies.getLogin();
        }
    }

    @SuppressWarnings("unused")
    public boolean isInTestList(AppConfig settings) {
        boolean test = settings.isFakeDataEnabled();
        if(!test) {
            for (String s : inTestList) {
               if( _user_login.equalsIgnoreCase(s)) {
                   test = true;
                   break;
               }
            }
        }
        return test;
    }

    public  boolean isMe() {
        // Case-insensitive comparison against the first inTestList entry only.
        return _user_login.equalsIgnoreCase(inTestList.get(0));
    }

    /**
     * The anonymous subclass calls super.onInitialize first, then copies the user's base data, or
     * takes the defaults of fromBaseData(null) when the container is null.
     */
    public  static <C extends User2<C>> IBaseData<C> createFromUser(final C user) {
       return new BaseData<C>(user) {
           @Override
           public void onInitialize(C container) {
               super.onInitialize(container);
               fromBaseData(container != null ? container.getBaseData():null);
           }
       };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are ignored; the layout comes entirely from toParcel.
        toParcel(dest);
    }

    private static <C extends IContainer<C>> IBaseData createFromParcel(Parcel parcel) {
         // Builds a container-less instance, then overwrites all persisted fields from the parcel
         // and returns that same instance.
         IBaseData fromUser = createFromUser(null);
        return fromUser.fromParcel(parcel);
    }

    @Override
    public IBaseData<C> fromParcel(Parcel parcel) {
       // A null parcel leaves every field untouched and still returns this; booleans were stored
       // as ints, and any non-zero value reads as true.
       if(parcel!=null) {
           this._user_id = parcel.readLong();
           this._user_login = parcel.readString();
           this._user_password = parcel.readString();
           this._user_auto_login = parcel.readInt() != 0;

           this._is_fingerprint_access_enabled = parcel.readInt() != 0;
           this._user_email = parcel.readString();
           this._user_last_login_date = parcel.readLong();
           this._user_last_lockout_date = parcel.readLong();
           this._user_gender_as_int = parcel.readInt();
           this._user_show_intro = parcel.readInt() != 0;
       }
       return this;
   }

    /**
     * The write order is id, login, password, auto-login, fingerprint, e-mail, last login,
     * lockout, gender, intro, with booleans stored as 1 or 0. Changing it requires the same change
     * in fromParcel, and a null parcel is returned with nothing written.
     */
    public Parcel toParcel(Parcel parcel) {
        if(parcel!=null) {
            parcel.writeLong(this._user_id);
            parcel.writeString(this._user_login);
            parcel.writeString(this._user_password);
            parcel.writeInt(this._user_auto_login ? 1 : 0);
            parcel.writeInt(this._is_fingerprint_access_enabled ? 1 : 0);
            parcel.writeString(this._user_email);
            parcel.writeLong(this._user_last_login_date);
            parcel.writeLong(this._user_last_lockout_date);
            parcel.writeInt(_user_gender_as_int);
            parcel.writeInt(_user_show_intro ? 1 : 0);
        }
        return parcel;
    }

    @Override
    public Parcelable asParcelable() {
        return this;
    }

    @Override
    public void setUnsetShowIntroSession() {
        // One-way switch: no method here sets the session flag back to true for this instance.
        _transientIntorSession = false;
    }

    @Override
    public boolean showIntroSession() {
        return _transientIntorSession;
    }

    public String genderToAdColony() {
        // The switch has only a default branch, so every gender returned by the lookup maps to
        // "unknown".
        Gender g = Gender.getById(getGenderId());
        switch (g) {
            default:
                return "unknown";
        }
    }
}
