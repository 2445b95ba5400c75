package pl.torvavik.os.android.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.Map;

import android.support.annotation.NonNull;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.android.ads.cepheus.anads.AnBaseDelegate;
import pl.torvavik.os.client.PasswordStorage2;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.os.user.UidProvider;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Firebase Auth of one FirebaseApp (one wrapper per app name, a null app meaning the default app).
 * Users are signed in with a custom token: the site user's token is asked from the client service
 * ("utg" on TOKEN_URL, for the web login and web id); the shared common user takes the token the ads
 * configuration holds under "firebase_common_user_token", or signs in anonymously without one. The
 * outcome goes to the provider's IOnFirebaseAuth.
 */
public class FirebaseAuth extends FirebaseBase implements IFirebaseAuth {

    private static final String COMMON_USER_TOKEN_KEY = "firebase_common_user_token";

    private static Map<String, FirebaseAuth> _thisInstances = new HashMap<>();

    public static synchronized FirebaseAuth get(FirebaseApp firebaseApp) {
        String uid = firebaseApp != null ? firebaseApp.getName() : FirebaseBase.FIREBASE_DEFAULT_APP_ID;
        FirebaseAuth auth = _thisInstances.get(uid);
        if (auth == null) {
            // An explicit app never falls back to the default one.
            auth = new FirebaseAuth(firebaseApp, firebaseApp != null);
            _thisInstances.put(uid, auth);
        }
        return auth;
    }

    public static FirebaseAuth getDefault() {
        return get(null);
    }

    protected FirebaseAuth(FirebaseApp firebaseApp, boolean isDefaultFirebaseAppDisabled) {
        super(firebaseApp, isDefaultFirebaseAppDisabled);
    }

    /**
     * Null while no app (nor an enabled default app) is initialized.
     */
    protected com.google.firebase.auth.FirebaseAuth getFirebaseAuth() {
        FirebaseApp app = getFirebaseOrDefaultApp();
        return app != null ? com.google.firebase.auth.FirebaseAuth.getInstance(app) : null;
    }

    /**
     * A provider without a token source of its own; its token is set before signing in (or it signs
     * in as the common user).
     */
    public IBaseAuthProvider getAuthProvider(IBaseAuthProvider.IOnFirebaseAuth onFirebaseAuth) {
        return new BaseAuthProvider().setIOnFirebaseAuth(onFirebaseAuth);
    }

    /**
     * A provider whose token the client service issues for the site user of the web session.
     */
    public IBaseAuthProvider getNewWebIdCredentials(WebSession webSession, PasswordStorage2 passwordStorage) {
        return new WebIdAuthProvider(webSession);
    }

    /**
     * Signs the provider's user in with its token, on a worker thread as getting a new token asks the
     * client service. Without an app or a token the provider is told the sign-in failed.
     */
    public void signInFirebaseAuthUser(final IBaseAuthProvider authProvider) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                signIn(authProvider);
            }
        }, "FIREBASE_AUTH").start();
    }

    private void signIn(final IBaseAuthProvider authProvider) {
        final com.google.firebase.auth.FirebaseAuth firebaseAuth = getFirebaseAuth();
        if (authProvider == null) {
            getRootLogger().warn("Firebase auth aborted as no auth provider was given");
            return;
        }
        String token = firebaseAuth != null ? authProvider.getToken() : null;
        if (firebaseAuth == null || token == null || IBaseAuthProvider.NO_TOKEN_PRESENT.equals(token)) {
            getRootLogger().warn("Firebase auth of app {} not possible (app initialized: {})",
                    getFirebaseAppNameOrPeek(), firebaseAuth != null);
            notifyAuth(authProvider, false);
            return;
        }
        firebaseAuth.signInWithCustomToken(token).addOnCompleteListener(onSignIn(authProvider));
    }

    /**
     * Signs the shared common user in: with the token of the delegate's common module when it has
     * one, anonymously otherwise.
     */
    public void signInFirebaseAuthCommonUser(AnBaseDelegate delegate, final IBaseAuthProvider authProvider) {
        String token = delegate != null ? delegate.getCommonModule(COMMON_USER_TOKEN_KEY) : null;
        if (token != null && !token.isEmpty()) {
            authProvider.setCurrentToken(token);
            signInFirebaseAuthUser(authProvider);
            return;
        }
        final com.google.firebase.auth.FirebaseAuth firebaseAuth = getFirebaseAuth();
        if (firebaseAuth == null) {
            getRootLogger().warn("Firebase common user auth of app {} not possible as app is not initialized",
                    getFirebaseAppNameOrPeek());
            notifyAuth(authProvider, false);
            return;
        }
        firebaseAuth.signInAnonymously().addOnCompleteListener(onSignIn(authProvider));
    }

    private OnCompleteListener<AuthResult> onSignIn(final IBaseAuthProvider authProvider) {
        return new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    getRootLogger().debug("Firebase auth of app {} done", getFirebaseAppNameOrPeek());
                } else {
                    getRootLogger().error("Firebase auth of app {} failed: {}", getFirebaseAppNameOrPeek(),
                            task.getException() != null ? task.getException().getMessage() : null);
                }
                notifyAuth(authProvider, task.isSuccessful());
            }
        };
    }

    private void notifyAuth(IBaseAuthProvider authProvider, boolean state) {
        if (authProvider instanceof BaseAuthProvider) {
            ((BaseAuthProvider) authProvider).setFirebaseAuth(this);
        }
        IBaseAuthProvider.IOnFirebaseAuth callback = authProvider.getIOnFirebaseAuth();
        if (callback != null) {
            callback.onAuth(authProvider, authProvider.getFirebaseUser(), state);
        }
    }

    /**
     * Holds a token and the callback; its user is the one signed in on the app it last signed in
     * with.
     */
    protected static class BaseAuthProvider implements IBaseAuthProvider {
        private IOnFirebaseAuth _onFirebaseAuth;
        private volatile String _currentToken = NO_TOKEN_PRESENT;
        private volatile FirebaseAuth _firebaseAuth;

        void setFirebaseAuth(FirebaseAuth firebaseAuth) {
            _firebaseAuth = firebaseAuth;
        }

        @Override
        public IBaseAuthProvider setIOnFirebaseAuth(IOnFirebaseAuth firebaseAuth) {
            _onFirebaseAuth = firebaseAuth;
            return this;
        }

        @Override
        public IOnFirebaseAuth getIOnFirebaseAuth() {
            return _onFirebaseAuth;
        }

        @Override
        public String getCurrentToken() {
            return _currentToken;
        }

        @Override
        public void setCurrentToken(String token) {
            _currentToken = token != null && !token.isEmpty() ? token : NO_TOKEN_PRESENT;
        }

        /**
         * The current token, or a new one when there is none yet.
         */
        @Override
        public String getToken() {
            String token = getCurrentToken();
            return NO_TOKEN_PRESENT.equals(token) ? getNewToken() : token;
        }

        /**
         * This provider has no token source: the current token stays.
         */
        @Override
        public String getNewToken() {
            return getCurrentToken();
        }

        /**
         * Null until a sign-in through this provider has been answered with a user.
         */
        @Override
        public UidProvider getFirebaseUser() {
            FirebaseAuth auth = _firebaseAuth;
            com.google.firebase.auth.FirebaseAuth firebaseAuth = auth != null ? auth.getFirebaseAuth() : null;
            final FirebaseUser user = firebaseAuth != null ? firebaseAuth.getCurrentUser() : null;
            return user == null ? null : new UidProvider() {
                @Override
                public String getUid() {
                    return user.getUid();
                }
            };
        }
    }

    /**
     * Asks the client service for a custom token of the web session's user: POST
     * action=utg&user_login=&web_id= to TOKEN_URL; the answer's body is the token. Blocks, so it is
     * called off the main thread.
     */
    protected static class WebIdAuthProvider extends BaseAuthProvider {
        private final WebSession _webSession;

        WebIdAuthProvider(WebSession webSession) {
            _webSession = webSession;
        }

        @Override
        public String getNewToken() {
            String token = null;
            try {
                String pairAction = UtilsHttp.getPairUnEncoded("action", URLS.Torvavik.Actions.USER_TOKEN_GET);
                String pairLogin = UtilsHttp.getPairUnEncoded("user_login", _webSession != null ? _webSession.getWebLogin() : null);
                String pairWebId = UtilsHttp.getPairUnEncoded("web_id", _webSession != null ? _webSession.getWebIdAsString() : null);
                HttpRawResponse response = HttpClient.getClient().postGetAsHttpRaw(
                        URLS.Torvavik.ClientServiceAddresses.TOKEN_URL, UtilsHttp.joinPairs(pairAction, pairLogin, pairWebId));
                if (response != null && response.isStatus200() && response.hasBody()) {
                    token = response.getBody().trim();
                }
            } catch (Exception e) {
                getRootLogger().error("Firebase web id token not received: {}", e.getMessage());
            }
            setCurrentToken(token);
            return getCurrentToken();
        }
    }
}
