/*
 * Runs one login step, chosen by an integer mode, for a User2 against the web service, using the
 * HTTP client, settings and user that the base class holds. initializeWebPartsDelegate makes sure
 * the user's WebSession has a DatezoneUserWebPartsDelegate before parsing starts. tryLoginForMode
 * dispatches on the mode. The web-login mode logs out, prepares, logs in and then falls into the
 * post-login step it shares with the user-panel mode. That step runs only when the result equals
 * the system logged-in message.
 */
package pl.torvavik.projects.android.datezone.network.login;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.messages.CaptchaInfo;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.dao.user.LoginModes;
import pl.torvavik.projects.android.common.network.login.LoginRunnableBase;
import pl.torvavik.projects.android.datezone.dao.usr.DatezoneUserWebPartsDelegate;
import pl.torvavik.projects.android.datezone.gui.login.LoginView;

/**
 * Class LoginRunnable.
 */
public class LoginRunnable
        extends
        LoginRunnableBase {
    /**
     * Instantiates a new login runnable.
     *
     * @param postLoginCallback the post login callback
     * @param userToAuth        the user to auth
     * @param settings          the settings
     * @throws InstantiationException the instantiation exception
     */
    public LoginRunnable(LoginView<User2> postLoginCallback, User2 userToAuth, AppConfig settings)
            throws InstantiationException {

        super(postLoginCallback, userToAuth, settings);
    }

    @Override
    public boolean initializeWebPartsDelegate(User2 userToAuth, boolean forceNewParsers) {
        // pobranie dla usera delegata jeśli już istnieje
        WebSession userWbePart = userToAuth != null ? userToAuth.getUserWebPart() : null;
        // Returns true without changing anything when there is no user or session, or when a
        // delegate already exists and fresh parsers are not forced. Otherwise it installs a new
        // delegate and returns the result of setIWebParts.
        return (userWbePart == null) || (userWbePart.hasWebPartsDelegate() && (!forceNewParsers)) || userWbePart.setIWebParts(new DatezoneUserWebPartsDelegate());
    }


    @Override
    protected CaptchaInfo tryLoginForMode(int mode) throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
        // The client, settings and user are read once, so the logout, pre-login, login and
        // post-login calls of one mode all use the same client instance.
        HttpClient reusedClient = getReusedClient();
        AppConfig iSettings = getSettings();
        User2 user = getUserToAuth();
        CaptchaInfo err = null;
        switch (mode) {
            case LoginModes.LoginMode.WEB_LOGIN:
                // try logout first
                tryLogOut(reusedClient, iSettings, user, LoginModes.LoginMode.LOGOUT);
                // onPreLogin must sit between the logout attempt and the login request, because
                // the web-login steps run in this order.
                onPreLogin(reusedClient, user, iSettings, mode);
                // login
                err = login(reusedClient, iSettings, user, mode);
                // falls through to the post login step
            case LoginModes.LoginMode.USER_PANEL:
                // logged
                if ((err != null) && (err.equals(MessageManager.system.loggedInMessage))) {
                    // A user-panel mode entered directly reaches this check with err still null,
                    // so it skips the post-login step and returns null. Only the web-login
                    // fall-through can get here with the logged-in message.
                    err = onPostLogin(err, reusedClient, user, iSettings);
                }
                break;
            case LoginModes.LoginMode.PRE_LOGIN:
                err = checkLogin(reusedClient, iSettings, user, mode);
                break;
            case LoginModes.LoginMode.REMIND_PASSWORD:
                err = remindPassword(reusedClient, iSettings, user, mode);
                break;
            // Mode 4 makes no network call and only returns a fixed negative message.
            case 4:
                err = MessageManager.system.createNewNegativeMessage("Nieprawidłowy login, adres e-mail lub hasło");
                break;
            default:
                // An unknown mode is reported as InstantiationException, the same checked type the
                // constructor declares.
                throw new InstantiationException(
                        "Wybrany tryb autoryzacji nie pasuje do żadnego zdefiniowanego!");
        }

        // May be null, for example after the user-panel path above.
        return err;
    }


}
