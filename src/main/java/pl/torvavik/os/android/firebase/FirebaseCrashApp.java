/*
 * Wraps the FirebaseCrash client of the default Firebase app behind one shared instance and passes
 * throwables and log messages to it. The client is looked up lazily until the default app exists.
 * Until then the report methods log a warning and log does nothing.
 */
package pl.torvavik.os.android.firebase;

import com.google.android.gms.internal.zzbnm;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crash.FirebaseCrash;

public class FirebaseCrashApp extends FirebaseBase{


    private FirebaseCrash _FirebaseCrash;

    /**
     * Created on the first get() call and kept for the life of the process.
     */
    private static FirebaseCrashApp _thisInstance = null;

    public static FirebaseCrashApp get() {
        if(_thisInstance == null) {
            _thisInstance = new FirebaseCrashApp();
        }
        return _thisInstance;
    }

    private FirebaseCrashApp() {}

    /**
     * Only a non-null client is cached, so calls made before the default app is initialized return
     * null and the lookup is retried on the next call. The explicit app and the disabled flag from
     * FirebaseBase are not consulted here.
     */
    public FirebaseCrash getFirebaseCrash() {
        if(_FirebaseCrash == null) {
            FirebaseApp app =isDefaultFirebaseAppInitialized()?
                    getDefaultFirebaseApp():null;
            if(app != null) {
                _FirebaseCrash = FirebaseCrash.getInstance(app);
            }
        }
        return _FirebaseCrash;
    }

    public void reportFatalCrash(Throwable throwable) {
        FirebaseCrash firebaseCrash = getFirebaseCrash();
        if (firebaseCrash !=null) {
            // An Exception thrown by c is logged with its message and not rethrown to the caller.
            try {
                firebaseCrash.c(throwable);
            } catch (Exception e) {
                getRootLogger().error("Firebase Crash error {} while trying send exception as fatal",e.getMessage());
            }
        } else {
            getRootLogger().warn("Firebase App not Initialized... aborting to send exception as fatal.");
        }
    }

    public void reportNonFatalCrash(Throwable throwable) {
        FirebaseCrash firebaseCrash = getFirebaseCrash();
        if (firebaseCrash !=null) {
            // Same handling as reportFatalCrash, except the throwable is passed to b.
            try {
                firebaseCrash.b(throwable);
            } catch (Exception e) {
                getRootLogger().error("Firebase Crash error {} while trying send exception as fatal",e.getMessage());
            }
        } else {
            getRootLogger().warn("Firebase App not Initialized... aborting to send exception as fatal.");
        }
    }

    public void log(String message) {
        // A null message is skipped before any client lookup.
        if(message !=null) {
            FirebaseCrash firebaseCrash = getFirebaseCrash();
            if(firebaseCrash !=null) {
                try {
                    firebaseCrash.b(message);
                } catch (zzbnm e) {
                    getRootLogger().warn("Failed to post log event to firebase crash: {}",e.getMessage());
                }
            }
        }
    }
}
