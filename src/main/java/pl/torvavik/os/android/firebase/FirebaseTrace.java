/*
 * Turns Firebase Performance collection on or off, either directly or from the boolean Remote
 * Config holds under fb_perf_enabled; config reads that flag and hands it to
 * setPerformanceEnabled, and a missing key reads as false.
 */
package pl.torvavik.os.android.firebase;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FirebaseTrace extends FirebaseBase {
    private static final String FIREBASE_PERFORMANCE_ENABLED_KEY = "fb_perf_enabled";

    public static FirebasePerformance getFirebasePerformance() {
        final FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
        return firebasePerformance;
    }

    public static boolean setPerformanceEnabled(boolean enabled) {
        FirebasePerformance fp;
        boolean done = false;
        // Returns false without touching collection when no instance is obtained; otherwise the
        // flag is applied and true is returned.
        done = (fp = getFirebasePerformance()) != null;
        if(done) {
            fp.setPerformanceCollectionEnabled(enabled);
        }
        return done;
    }

    public static void config(FirebaseRemoteConfig firebaseConfig) {
        boolean enabled = firebaseConfig.getBoolean(FIREBASE_PERFORMANCE_ENABLED_KEY);
        setPerformanceEnabled(enabled);
    }
}
