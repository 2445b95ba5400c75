/*
 * Declares an auth provider holding a token and a sign-in callback; onAuth reports the user and
 * the state of the last auth task.
 */
package pl.torvavik.os.android.firebase;

import pl.torvavik.os.user.UidProvider;

public interface IFirebaseAuth {
    interface IBaseAuthProvider {
        String NO_TOKEN_PRESENT ="noTokenPresent";
        interface IOnFirebaseAuth
        {
            void onAuth(IBaseAuthProvider authProvider,
                        UidProvider firebaseUser, boolean lastAuthTaskState);
        }
        /**
         * Returns the provider itself, so setting the callback can be chained into a sign-in call,
         * as authUser does.
         */
        IBaseAuthProvider setIOnFirebaseAuth(IOnFirebaseAuth firebaseAuth);
        IOnFirebaseAuth getIOnFirebaseAuth();
        String getCurrentToken();
        void setCurrentToken(String token);
        String getToken();
        String getNewToken();
        UidProvider getFirebaseUser();
    }
}
