/*
 * Builds a named FirebaseApp from options supplied by an ads delegate and signs a session user in
 * through it. initializeFirebaseApp only posts the build to the main looper, so getFirebaseApp
 * reflects the new app only once that runnable has run. authUser uses whatever app is held at call
 * time.
 */
package pl.torvavik.os.android.firebase.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import pl.torvavik.base.common.utils.UtilsMask;
import pl.torvavik.os.android.ads.cepheus.anads.AnBaseDelegate;
import pl.torvavik.os.android.firebase.FirebaseAuth;
import pl.torvavik.os.android.firebase.FirebaseBase;
import pl.torvavik.os.android.firebase.IFirebaseAppCreator;
import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.user.UidProvider;

public class FirebaseAppCreator extends FirebaseBase implements IFirebaseAppCreator {
    public FirebaseAppCreator() {
        super();
        setDefaultFirebaseAppDisabled(true);
    }

    public void initializeFirebaseApp(final Context context,final AnBaseDelegate delegate){
        // Returns at once; the work runs later on the main thread, so callers cannot assume the
        // app exists after this call.
        Handler handler;
        (handler = new Handler(Looper.getMainLooper())).post(initializeFireBaseRunnable(context,delegate));
    }



    private Runnable initializeFireBaseRunnable(final Context context, final AnBaseDelegate delegate) {
        return new Runnable() {
            @Override
            public void run() {
                try{
                    // Every option comes from delegate.getCommonModule; a null delegate throws
                    // here and lands in the catch below, leaving no new app set.
                    String appId = delegate.getCommonModule("firebase_app_id");
                    String appName= delegate.getCommonModule("firebase_app_name");
                    /** set the name as peek name */
                    setFirebaseAppNameAsPeek(appName);
                    FirebaseAppCreator.getRootLogger().info("Initializing FirebaseApp appId {} for name: {}...",
                            UtilsMask.mask(appId),appName);
                    // init app options
                    FirebaseOptions appOptions = new FirebaseOptions.Builder()
                            .setApplicationId(appId)
                            .setDatabaseUrl(delegate.getCommonModule("firebase_db_url"))
                            .setGcmSenderId(delegate.getCommonModule("gcm_sender_id"))
                            .setApiKey(delegate.getCommonModule("firebase_api_key"))
                            .setStorageBucket(delegate.getCommonModule("firebase_storage_bucket"))
                            .build();

                    // The app is registered under appName, and initializeApp rejects a name
                    // already in use with IllegalStateException, which the catch logs as a
                    // warning.
                    FirebaseApp app = FirebaseApp.initializeApp(context, appOptions, appName);
                    // Stored only after a successful initializeApp, so any failure leaves the
                    // previously held app in place.
                    setFirebaseApp(app);
                    FirebaseAppCreator.getRootLogger().info("FirebaseApp for name {} Initializing done.",appName);

                }catch (Throwable throwable){
                    // Any Throwable, errors included, is reduced to a warning with its message;
                    // nothing is rethrown to the main looper.
                    FirebaseAppCreator.getRootLogger().warn(throwable.getMessage());
                }


            }
        };
    }

    @Override
    public FirebaseApp getFirebaseApp() {
        return super.getFirebaseApp();
    }

    /**
     * Attaches a callback that only logs to the current user's web-id provider, then signs that
     * provider in with this creator's app.
     */
    @Override
    public void authUser(SessionManager2 sessionManager2){
        // auth session user
        FirebaseAuth.get(getFirebaseApp()).
                signInFirebaseAuthUser(
                        sessionManager2.
                                getCurrentUser().
                                getFirebaseWebIdAuth().
                                setIOnFirebaseAuth(new IFirebaseAuth.IBaseAuthProvider.IOnFirebaseAuth() {
                        @Override
                        public void onAuth(IFirebaseAuth.IBaseAuthProvider authProvider, UidProvider firebaseUser, boolean lastAuthTaskState) {
                                FirebaseAppCreator.getRootLogger().info("Session Manager received firebase auth response {} for user in default app!");
                                }
                            }));
    }
}
