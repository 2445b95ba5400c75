package pl.torvavik.projects.android.datezone.gui.login;

import android.view.View;

import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;

/**
 * events for login fragment
 */

public interface LoginEventer<U extends User2>
        extends LoginResultCallback<U> {

    /**
     * The click listener edits this same user in place and hands it to the login runnable.
     */
    User2 getUserToAuth();

    AppConfig getSettings();

    /**
     * beforeOnClickExecuted view
     *
     * @param view clicked view
     */
    void beforeOnClickExecuted(View view);

    /**
     * create new fresh created instance of login runnable configured
     *
     * @param pEventer      parent eventer
     * @param pUserToAuth   user to authorize
     * @param pAppSettings App settings
     * @return instance of login runnable
     */
    ILoginRunnable getNewLoginRunnable(LoginEventer pEventer,
                                       U pUserToAuth,
                                       AppConfig pAppSettings)
            throws InstantiationException;

}
