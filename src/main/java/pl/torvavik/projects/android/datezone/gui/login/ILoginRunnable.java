/*
 * Declares a Runnable that performs a login: it exposes the user and settings it works on,
 * prepares web parts, and carries an optional post-login callback.
 */
package pl.torvavik.projects.android.datezone.gui.login;

import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;

/**
 * interface for login runnable sequence
 */

public interface ILoginRunnable extends Runnable {

    boolean initializeWebPartsDelegate(User2 user, boolean beforeRun);

    boolean hasPostLoginCallback();

    void setPostLoginCallback(LoginView<User2> pLoginResultCallback);

    LoginView<User2> getPostLoginCallback();

    AppConfig getSettings();

    User2 getUserToAuth();


}
