/*
 * Implements every InitializationListener callback as an empty method. A subclass can then
 * override only the settings, crypto, session manager, permissions or invalidation events it cares
 * about and inherit no-ops for the rest.
 */
package pl.torvavik.base.android.listener;

import pl.torvavik.os.android.threads.ComponentState;
import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.android.threads.PermissionsInfo;
import pl.torvavik.os.client.PasswordStorage2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;

public class EmptyComponentListener implements InitializationListener {

    @Override
    public void settingsInitialized(AppConfig config) {
    }

    @Override
    public void settingsNotValid(AppConfig config) {

    }

    @Override
    public void cryptoInitialized(PasswordStorage2 storage) {

    }

    @Override
    public void cryptoNotValid(PasswordStorage2 storage) {

    }

    @Override
    public void sessionManagerInitialized(SessionManager2 sessionManager) {

    }

    @Override
    public void sessionManagerNotValid(SessionManager2 sessionManager) {

    }

    @Override
    public void permissionsInfoInitialized(PermissionsInfo permissionsChecker) {

    }

    @Override
    public void permissionsInfoNotValid(PermissionsInfo permissionsChecker) {

    }

    /**
     * Like the other callbacks, this ignores both arguments, including the invalidated array and
     * the reason constrained by ComponentState.InvalidationReason.
     */
    @Override
    public void onInvalidated(Integer[] invalidated, @ComponentState.InvalidationReason int event) {

    }
}
