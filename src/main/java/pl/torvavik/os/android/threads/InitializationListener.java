/*
 * Callbacks that report, for the session manager, crypto storage, settings and permissions info,
 * whether each became initialized or not valid, plus a batch invalidation by ids.
 */
package pl.torvavik.os.android.threads;

import pl.torvavik.os.client.PasswordStorage2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;

public interface InitializationListener {
    void sessionManagerInitialized(SessionManager2 sessionManager2);
    void cryptoInitialized(PasswordStorage2 passwordStorage2);
    void settingsInitialized(AppConfig appConfig);
    void sessionManagerNotValid(SessionManager2 sessionManager2);
    void cryptoNotValid(PasswordStorage2 passwordStorage2);
    void settingsNotValid(AppConfig appConfig);
    /**
     * reason is an int marked with Initializable.InvalidationReason, whose constants are UNKNOWN
     * and CHANGED.
     */
    void onInvalidated(Integer[] ids, @Initializable.InvalidationReason int reason);
    void permissionsInfoInitialized(PermissionsInfo permissionsInfo);
    void permissionsInfoNotValid(PermissionsInfo permissionsInfo);
}
