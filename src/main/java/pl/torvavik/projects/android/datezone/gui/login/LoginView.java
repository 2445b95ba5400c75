package pl.torvavik.projects.android.datezone.gui.login;

import pl.torvavik.os.client.User2;

/**
 * The login form as the login runnable sees it: the screen that holds etLogin, etPassword,
 * etRemindPassword, btLogin, btRemindPassword, cbRememberMe and cbEnableFA, submits them through
 * {@link LoginClickListener} and gets the result back on its UI thread.
 *
 * @param <U> user type
 */
public interface LoginView<U extends User2> extends LoginEventer<U> {
}
