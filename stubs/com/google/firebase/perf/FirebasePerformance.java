// Stand-in for com.google.firebase.perf.FirebasePerformance of the Firebase SDK: holds the collection
// switch; no traces are sent anywhere.
package com.google.firebase.perf;

public class FirebasePerformance {

    private static FirebasePerformance _instance;
    private boolean _collectionEnabled = true;

    public static synchronized FirebasePerformance getInstance() {
        if (_instance == null) {
            _instance = new FirebasePerformance();
        }
        return _instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        _collectionEnabled = enabled;
    }
}
