/*
 * Shows the notification preference screen, backed by the notification preference file that
 * AppConfig names. A listener is bound through AppConfig on every guarded resume and released on
 * pause. While it is bound, a change to the notification-service checkbox key pushes the
 * checkbox's boolean into the session manager's services connection, and all other keys are
 * ignored.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig.PreferenceFile;

public class NotificationSettingsPreferenceFragment extends SessionPreferenceFragment {
    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(key.equals(getString(R.string.cbNotificationServiceEnabled_key))){
                // Default true: if the key has no stored value, the service is treated as enabled.
                boolean msService = sharedPreferences.getBoolean(key,true);
                SessionManager2 sessionManager = getSessionManager();
                // Without a session manager, the new value is not forwarded to the services
                // connection.
                if(null!=sessionManager) {
                    sessionManager.getSessionManagerServicesConnection().setNotificationServiceEnabled(msService);
                }
            }
        }
    };


    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(PreferenceFile.NOTIFICATION));
        addPreferencesFromResource(R.xml.notification_preferences);
    }
    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        getSettings().bindCurrentListener(getPreferenceManager(), settingsListener);
    }

    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        getSettings().unBindCurrentListener(getPreferenceManager());
    }
}
