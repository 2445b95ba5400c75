/*
 * Resolves which FirebaseApp a subclass should use. An explicitly set app wins; otherwise the
 * global app registered under "[DEFAULT]" is used if it exists and the fallback flag has not
 * disabled it; otherwise the result is null. Constructors and setters supply the explicit app and
 * the flag. Subclasses can also store a fallback name that is reported while no app is available.
 */
package pl.torvavik.os.android.firebase;

import ch.qos.logback.classic.Logger;

import com.google.firebase.FirebaseApp;

import pl.torvavik.base.common.logging.core.RootLogger;

abstract public class FirebaseBase {

    /**
     * Name under which FirebaseApp registers its default app; subclasses also use it as a map key
     * for the default case.
     */
    public static final String FIREBASE_DEFAULT_APP_ID = "[DEFAULT]";

    /**
     * When true, the lookups ending in "Available" and getFirebaseOrDefaultApp never fall back to
     * the default app.
     */
    private boolean _isDefaultFirebaseAppDisabled = false;
    private FirebaseApp _firebaseApp;

    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    public FirebaseBase() {
        this(null,false);
    }

    public FirebaseBase(FirebaseApp firebaseApp) {
        this(firebaseApp, false);
    }

    public FirebaseBase(FirebaseApp firebaseApp,boolean isDefaultFirebaseAppDisabled) {
        _firebaseApp = firebaseApp;
        _isDefaultFirebaseAppDisabled = isDefaultFirebaseAppDisabled;
    }

    private FirebaseApp peekFirebaseApp() {
        return _firebaseApp;
    }

    public void setFirebaseApp(FirebaseApp firebaseApp) {_firebaseApp = firebaseApp;}

    protected String peekFirebaseAppName() {
        return _firebaseAppName;
    }
    protected void setFirebaseAppNameAsPeek(String nameAndPeek) {_firebaseAppName = nameAndPeek;}
    private String _firebaseAppName;

    /**
     * If no explicit app is set and the default app is missing or disabled, this returns the
     * stored name, which is null unless setFirebaseAppNameAsPeek was called.
     */
    public String getFirebaseAppNameOrPeek() {
        return isFirebaseOrDefaultAppAvailable()? getFirebaseOrDefaultApp().getName(): peekFirebaseAppName();
    }

    public boolean isDefaultFirebaseAppDisabled() {
        return _isDefaultFirebaseAppDisabled;
    }

    protected void setDefaultFirebaseAppDisabled(boolean _isDefaultFirebaseAppDisabled) {
        this._isDefaultFirebaseAppDisabled = _isDefaultFirebaseAppDisabled;
    }

    protected boolean isDefaultFirebaseAppInitialized() {
        boolean isDefaultAppNotNull = false;
        // FirebaseApp.getInstance throws IllegalStateException when no app has that name, so the
        // exception is treated as not initialized.
        try {
           isDefaultAppNotNull = FirebaseApp.getInstance(FIREBASE_DEFAULT_APP_ID) !=null;
        } catch (IllegalStateException ignore) {}
        return isDefaultAppNotNull;
    }

    protected boolean isFirebaseAppInitialized() {
        return peekFirebaseApp() !=null;
    }

    /**
     * Unlike isFirebaseOrDefaultAppAvailable, this ignores the disabled flag, so it can be true
     * while getFirebaseOrDefaultApp still returns null.
     */
    protected boolean isFirebaseOrDefaultAppInitialized() {
        return isFirebaseAppInitialized() || isDefaultFirebaseAppInitialized();
    }

    protected boolean isFirebaseOrDefaultAppAvailable() {
        return isFirebaseAppInitialized() || isDefaultFirebaseAppAvailable();
    }

    /**
     * Also ignores the disabled flag and only checks that the default app exists.
     */
    protected FirebaseApp getDefaultFirebaseApp() {
        return isDefaultFirebaseAppInitialized() ? FirebaseApp.getInstance(FIREBASE_DEFAULT_APP_ID) : null;
    }

    protected FirebaseApp getFirebaseApp() {
        return isFirebaseAppInitialized() ? peekFirebaseApp() : null;
    }

    protected FirebaseApp getFirebaseOrDefaultApp() {
        return isFirebaseAppInitialized() ? getFirebaseApp(): (isDefaultFirebaseAppAvailable()?getDefaultFirebaseApp():null);
    }
    public boolean isDefaultFirebaseAppAvailable() {
        return !isDefaultFirebaseAppDisabled() && isDefaultFirebaseAppInitialized();
    }
}
