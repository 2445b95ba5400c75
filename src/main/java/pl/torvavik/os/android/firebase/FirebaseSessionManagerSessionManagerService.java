package pl.torvavik.os.android.firebase;

import android.support.annotation.NonNull;

import pl.torvavik.base.android.service2.BinderService;

/**
 * firebase base service class.
 */
public class FirebaseSessionManagerSessionManagerService extends BinderService {

    /**
     * string to mark service name
     * @return service name
     */
    @NonNull
    @Override
    public String getServiceName() {
        return "FirebaseSessionManagerService";
    }

    /**
     * No explicit app and the default fallback is enabled, so this tracks the default FirebaseApp.
     */
    protected FirebaseBase _firebaseBase = new FirebaseBase() {};

    public FirebaseBase getFirebase() {
        return _firebaseBase;
    }
}
