package pl.torvavik.projects.android.datezone.gui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

import pl.torvavik.base.common.R;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.uncleaned.utils.SessionDialogs;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Web authorization of the current user, opened by the session manager when the user has a
 * session that is not valid. It holds the login form (layout login_view_layout); the form is
 * submitted through {@link LoginClickListener} and the login runnable reports back through
 * {@link LoginView}. A stored session (login mode 2) is checked at once, without the form.
 */
public class AuthOnWebActivity extends BaseDatezoneActivity implements LoginView<User2> {

    /**
     * messages of the login runnable are added under this sender id
     */
    private static final int LOGIN_SENDER_ID = 1;

    private LoginClickListener loginClickListener;

    private View progressView;

    private boolean loginRunning;

    @Override
    protected boolean isSessionGuarded() {
        return false;
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle pSavedInstanceState) {
        super.onGuardCreateSuccess(pSavedInstanceState);
        setDefaultBg(false);
        setContentView(R.layout.login_view_layout);
        progressView = findViewById(R.id.pb);
        loginClickListener = new LoginClickListener(this);
        loginClickListener.initializeDelegates();
        findViewById(R.id.btLogin).setOnClickListener(loginClickListener);
        findViewById(R.id.btRemindPassword).setOnClickListener(loginClickListener);
        fillForm(getUserToAuth());
        getEventsInterface(this).sendScreen("AuthOnWebActivity");
        WebSession webPart = getUserToAuth().getUserWebPart();
        // A stored session is checked straight away; the form is used when the check fails.
        if (webPart != null && webPart.getLoginMode() == 2) {
            try {
                loginClickListener.executeLoginFuture(getUserToAuth(), getSettings());
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * puts the stored data of the user into the form; the login can be typed only for a new user
     */
    private void fillForm(User2 user) {
        EditText etLogin = (EditText) findViewById(R.id.etLogin);
        EditText etPassword = (EditText) findViewById(R.id.etPassword);
        EditText etRemindPassword = (EditText) findViewById(R.id.etRemindPassword);
        CheckBox cbRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
        CheckBox cbEnableFA = (CheckBox) findViewById(R.id.cbEnableFA);
        boolean isNew = user.getBaseData().isNew();
        etLogin.setText(user.getBaseData().getLogin());
        etLogin.setEnabled(isNew);
        if (user.getBaseData().isAutoLoginEnabled()) {
            etPassword.setText(user.getBaseData().getPassword());
        }
        etPassword.setVisibility(View.VISIBLE);
        etPassword.setEnabled(true);
        etRemindPassword.setVisibility(View.GONE);
        etRemindPassword.setEnabled(true);
        cbRememberMe.setChecked(user.getBaseData().isAutoLoginEnabled());
        cbRememberMe.setEnabled(true);
        cbEnableFA.setChecked(user.getBaseData().isFingerprintAccessEnabled());
        findViewById(R.id.btLogin).setEnabled(true);
        findViewById(R.id.btRemindPassword).setEnabled(true);
    }

    @Override
    public User2 getUserToAuth() {
        return getSessionManager().getCurrentUser();
    }

    @Override
    public void beforeOnClickExecuted(View view) {
        UtilsApp.hideSoftKeyboard(view);
    }

    @Override
    public ILoginRunnable getNewLoginRunnable(LoginEventer pEventer, User2 pUserToAuth, AppConfig pAppSettings)
            throws InstantiationException {
        Class<?> runnableClass = Classes.CLASS_LOGIN_RUNNABLE;
        if (runnableClass == null) {
            throw new InstantiationException("No login runnable class set for the project");
        }
        try {
            return (ILoginRunnable) runnableClass
                    .getConstructor(LoginView.class, User2.class, AppConfig.class)
                    .newInstance(pEventer, pUserToAuth, pAppSettings);
        } catch (InvocationTargetException e) {
            throw new InstantiationException(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            throw new InstantiationException(e.toString());
        }
    }

    /**
     * runs on the UI thread when the login runnable is done: an authorized web part completes the
     * login through the session manager, otherwise the message is shown and the form is given
     * back to the user
     */
    @Override
    public void onLoggedIn(User2 pUser, AppConfig pUserSettings) {
        hideSplashScreen();
        MessageManager.DefaultMessage message = MessageManager.system.getErrorForSender(LOGIN_SENDER_ID);
        if (message != null && message.getMessageText() != null && !message.getMessageText().isEmpty()) {
            Toast.makeText(this, message.getMessageText(), Toast.LENGTH_LONG).show();
        }
        WebSession webPart = pUser.getUserWebPart();
        if (webPart != null && webPart.isAuthorized()) {
            getSessionManager().onAuthorizedFromWeb(getActivityRegisteredCode(), pUser);
            finish();
        } else {
            fillForm(pUser);
        }
    }

    @Override
    public void showSplashScreen() {
        loginRunning = true;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSplashScreen() {
        loginRunning = false;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * fills the form with the e-mail given by an outside sign-in
     */
    @Override
    public void onResult(LoginUserInfo userInfo) {
        String email = userInfo != null ? userInfo.getEmail() : null;
        if (email != null && !email.isEmpty()) {
            User2 user = getUserToAuth();
            user.getBaseData().setUserEmail(email);
            if (user.getBaseData().isNew()) {
                ((EditText) findViewById(R.id.etLogin)).setText(email);
            }
            ((EditText) findViewById(R.id.etRemindPassword)).setText(email);
        }
    }

    /**
     * Back while no login runs offers the session dialog (change user, close).
     */
    @Override
    protected boolean onGuardBackPressedSuccess() {
        if (!loginRunning) {
            new SessionDialogs(getActivityRegisteredCode()).showDialog(this, getSessionManager(), true);
        }
        return true;
    }

    @Override
    protected void onGuardNewIntentSuccess(Intent pIntent) {
        super.onGuardNewIntentSuccess(pIntent);
        fillForm(getUserToAuth());
    }
}
