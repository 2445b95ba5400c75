package pl.torvavik.projects.android.datezone.gui.login;

/**
 * User data handed to a {@link LoginResultCallback} by an outside sign-in (e.g. the Facebook login
 * button): every getter may return null when the provider did not give the value.
 */
public interface LoginUserInfo {

    String getName();

    String getEmail();

    String getBirthday();

    String getGender();

    /**
     * access token of the outside sign-in
     */
    String getToken();
}
