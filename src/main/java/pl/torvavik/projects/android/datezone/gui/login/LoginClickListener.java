/*
 * Handles clicks on the login button and the password-reminder button of the login form. A click
 * locks the form inputs and takes the user to authenticate from the eventer. It then writes into
 * that user either the login name, password, auto-login and fingerprint flags, or a reminder
 * e-mail. Finally it asks the eventer for a login runnable and submits it to the executor for the
 * settings' context. The eventer is the only shared state, and it supplies the user, the settings
 * and the runnable.
 */
package pl.torvavik.projects.android.datezone.gui.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;

/**
 * View.OnClickListener part
 */

public class LoginClickListener implements View.OnClickListener {
    public static final int NONE = -1;
    private final LoginEventer eventer;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    protected ILoginRunnable getLoginRunnable(User2 pUserToAuth,
                                              AppConfig pSettings)
            throws InstantiationException {
        // A runnable is requested from the eventer on every call, and the eventer is passed back
        // to it as its parent.
        return eventer.getNewLoginRunnable(eventer, pUserToAuth, pSettings);
    }

    public LoginClickListener(LoginEventer pEventer) {
        eventer = pEventer;
    }

    @Override
    public void onClick(View pView) {
        eventer.beforeOnClickExecuted(pView);

        View _rootView = pView.getRootView();

        // Every view is looked up from the clicked view's root, so both buttons share this
        // listener. The remember-me and fingerprint checkboxes may be absent and are null-checked.
        // The other fields are used without checks.
        CheckBox _cbRememberMe = (CheckBox) _rootView.findViewById(R.id.cbRememberMe);
        if (_cbRememberMe != null) {
            _cbRememberMe.setEnabled(false);
        }

        EditText _login = (EditText) _rootView.findViewById(R.id.etLogin);
        _login.setEnabled(false);

        EditText _password = (EditText) _rootView.findViewById(R.id.etPassword);
        _password.setEnabled(false);

        EditText _etRemindPassword = (EditText) _rootView.findViewById(R.id.etRemindPassword);


        ThinButton _btRemindPassword = (ThinButton) _rootView.findViewById(R.id.btRemindPassword);
        ThinButton _btLogin = (ThinButton) _rootView.findViewById(R.id.btLogin);
        _btLogin.setEnabled(false);


        User2 _userToAuth = eventer.getUserToAuth();

        // Only the reminder button's id selects the reminder path. Any other id, including the
        // login button, is treated as a login.
        boolean _isRemainder = (pView.getId() == R.id.btRemindPassword);

        //remainder
        if (_etRemindPassword.getVisibility() == View.GONE && _isRemainder) {
            _password.setVisibility(View.GONE); // hide password field
            String _uEmail = _userToAuth.getBaseData().getEmail();
            if (_uEmail != null && !_uEmail.isEmpty() && _uEmail.contains(ByteSymbols.AT_STRING)) {
                _etRemindPassword.setText(_uEmail);
            } else {
                // no usable e-mail known, let the user enter one
                _etRemindPassword.setVisibility(View.VISIBLE);
                _btLogin.setEnabled(false);
                return;
            }
        }

        String _password1stVal = _password.getText().toString(); // period password
        // boolean containing equality bool
        boolean _isPassOK = !_password1stVal.isEmpty() && _password1stVal.equals(_userToAuth.getBaseData().getPassword());
        // already logged in with a matching password
        boolean _isEnaOK = _userToAuth.getSession().isLoggedIn() && _isPassOK;

        CheckBox cbEnableFA = (CheckBox) _rootView.findViewById(R.id.cbEnableFA);

        // case full working session
        if (_isEnaOK) {
            _userToAuth.getSession().setLoggedIn(true);
        } else {
            _userToAuth.getUserWebPart().setLoginMode(1);
        }
        boolean _isUserNew = _userToAuth.getBaseData().isNew();

        // For a new user, the stored cookies are cleared and the trimmed login text becomes the
        // user's login name. Existing users keep their stored login name.
        if (_isUserNew) {
            _userToAuth.getUserWebPart().setUserCookies(null);
            String _userDialogLoginEtValue_trimed = _login.getText().toString().trim();
            _userToAuth.getBaseData().setUserLogin(_userDialogLoginEtValue_trimed);
        }
        if (!_isRemainder) {
            boolean enableFAAccess = false; // default deny
            if (cbEnableFA != null && cbEnableFA.isChecked()) {
                enableFAAccess = true;
            }
            _userToAuth.getBaseData().setFingerprintAccessEnabled(enableFAAccess);

            // Fingerprint access implies auto-login. For example, fingerprint checked with
            // remember-me unchecked still gives true.
            boolean _autoLog = enableFAAccess || (_cbRememberMe != null && _cbRememberMe.isChecked());

            _userToAuth.getBaseData().setUserAutoLog(_autoLog);
            // The typed password is stored exactly as typed, even when it is empty.
            _userToAuth.getBaseData().setUserPassword(_password1stVal);
        } else {// reminder only
            _userToAuth.getUserWebPart().setLoginMode(3); //enable reminder
            // The reminder path leaves the stored password untouched and saves the trimmed
            // reminder text as the user's e-mail. It then locks the reminder controls as well.
            String _userDialogEtValue = _etRemindPassword.getText().toString().trim();
            _userToAuth.getBaseData().setUserEmail(_userDialogEtValue);
            _btRemindPassword.setEnabled(false);
            _etRemindPassword.setEnabled(false);
        }
        AppConfig _settings = eventer.getSettings();
        executeLoginFutureNotThrow(_userToAuth, _settings);
    }

    /**
     * onClick cannot declare a checked exception, so an instantiation failure is printed here and
     * not passed on.
     */
    private void executeLoginFutureNotThrow(User2 pUserToAuth, AppConfig pSettings) {
        try {
            executeLoginFuture(pUserToAuth, pSettings);
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public void executeLoginFuture(User2 pUserToAuth, AppConfig pSettings) throws InstantiationException {
        ILoginRunnable loginRunnable = getLoginRunnable(pUserToAuth, pSettings);
        // The runnable is handed to the executor that PoolApp.pEx returns for the settings'
        // context.
        PoolApp.pEx(pSettings.getContext()).execute(loginRunnable);
    }


    /**
     * Prepares the web parts without starting a login. It obtains a runnable the same way a click
     * does, skips it if the result is null, and otherwise only calls initializeWebPartsDelegate
     * with beforeRun set to false.
     */
    public void initializeDelegates() throws IllegalStateException {
        User2 _userToAuth = eventer != null ? eventer.getUserToAuth() : null;
        try {
            ILoginRunnable loginRunnable =
                    getLoginRunnable(_userToAuth,
                            (eventer != null ? eventer
                                    .getSettings() : null));
            if (loginRunnable != null) {
                loginRunnable.initializeWebPartsDelegate(_userToAuth, false);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

}
