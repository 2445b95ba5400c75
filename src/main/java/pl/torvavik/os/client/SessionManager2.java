package pl.torvavik.os.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import pl.torvavik.os.android.threads.Initializable;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionUserEvents;

/**
 * Manages the session of the current user: the user set, the conversation and message sets, the
 * observers of the user's state, the services connection, the remote user session and the screens
 * that log in, register or verify the user.
 *
 * @param <U> the user type
 * @param <S> the settings type
 * @param <P> the password storage type
 */
public interface SessionManager2<U extends User2, S extends AppConfig, P extends PasswordStorage2>
        extends Initializable, SettingsProvider {

    @Override
    S getSettings();

    Context getAppContext();

    void setWeakBootActivityContext(Context context);

    IBinder getRootBinder();

    void setBinder(IBinder binder);

    P getPasswordStorage();

    IUserSet getUserSet();

    /**
     * @return true when default user is set
     */
    boolean isDefaultUserSet();

    /**
     * Gets current user.
     *
     * @return the current user
     * @throws IllegalStateException when current user is not initialized
     */
    U getCurrentUser();

    ConversationSet2 getConversationSet();

    MessageSet2 getMessageSet();

    ServicesConnection getSessionManagerServicesConnection();

    RemoteUserSession2 getRemoteUserSession();

    void invalidateRemoteUserSession(RemoteUserSession2 remoteUserSession);

    void lockForRead();

    void releaseReadLock();

    /**
     * Registers the observer of the current user's state.
     *
     * @return the current user when logged in, otherwise null
     */
    U registerStrongUserStateChangedListener(SessionUserEvents.UserStates<U> userStateChangedObserver);

    /**
     * Registers the observer when not registered yet.
     *
     * @return true when it was registered already
     */
    boolean registerStrongIfNotRegistered(SessionUserEvents.UserStateListener userStateChangedObserver);

    boolean isRegisteredUserStateChangedListener(SessionUserEvents.UserStateListener userStateChangedObserver);

    void unregisterUserStateChangedListener(SessionUserEvents.UserStateListener userStateChangedObserver);

    void unregisterComponentUserListener(SessionUserEvents.ComponentUserListener componentUserListener);

    void notifyUserPaused(ComponentName fromComponent, ComponentName byComponent);

    void notifyUserResumed(ComponentName componentName);

    void notifyUserEnter(ComponentName componentName);

    void notifyUserLeave(ComponentName fromComponent, ComponentName byComponent);

    /**
     * Checks login of current user and starts login, web authorization or home activity.
     */
    void checkLogin(int activityRegCode);

    void setToLogin(int activityRegCode, U selectedUser);

    void setToLogin(int activityRegCode, U selectedUser, boolean checkLogin, boolean requestNew);

    void onAuthorizedFromWeb(int activityRegCode, U authorizedUser);

    /**
     * Tries to logout current user.
     *
     * @return true when user was logged out
     */
    boolean tryLogoutUser(int activityRegCode, boolean reLogin);

    boolean tryLogoutUser(S settings, int activityRegCode, boolean reLogin);

    void startRegistrationActivity(Context context, int activityRegCode);

    void startRegistrationActivity(Context context, int activityRegCode, Bundle extras);

    void startPreRegistrationActivity(Context context, int activityRegCode);

    void startVerifyActivity(Context context, int activityRegCode);

    void openSettings(Context context, int activityRegCode);

    /**
     * Opens preference activity, optionally showing given fragment with its arguments.
     */
    <A extends PreferenceActivity, F extends PreferenceFragment> void openPreferenceActivityFragment(
            Context context, Class<A> activityClass, Class<F> fragmentClass, Bundle extraArgs, int activityRegCode);

    /**
     * @return true when the application's activation has a valid advert packet
     */
    boolean isAppActivationAdvertPacketValid();

    /**
     * Cleans up the session manager.
     *
     * @param gracefulExiting true when the app exits normally
     */
    void cleanup(boolean gracefulExiting);
}
