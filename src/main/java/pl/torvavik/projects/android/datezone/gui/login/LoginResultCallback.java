package pl.torvavik.projects.android.datezone.gui.login;

import android.content.Context;

import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;

/**
 * Login result interface callback for login fragment
 */
public interface LoginResultCallback<U extends User2> {

    void onLoggedIn(U pUser, AppConfig pUserSettings);

    void showSplashScreen();

    void hideSplashScreen();

    /**
     * Lets an implementer that is not an Activity still post work to the UI thread.
     */
    void runOnUiThread(Runnable runnable);

    Context getContext();

    /**
     * user data given by an outside sign-in (the Facebook login button)
     */
    void onResult(LoginUserInfo userInfo);

}
