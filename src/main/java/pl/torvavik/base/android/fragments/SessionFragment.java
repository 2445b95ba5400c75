/*
 * Gives session-aware fragments lazy access to the SessionManager2 instance and its AppConfig, and
 * caches each after the first successful lookup. Settings come through the session manager, so a
 * failure to get the manager also fails settings. Both getters log and rethrow
 * IllegalStateException without caching anything, so a later call tries again.
 * tryGetSettingsNotThrow turns that failure into a null result.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;

import android.support.annotation.NonNull;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class SessionFragment<P extends SessionFragment<P>> extends BaseFragment<P> {
	
	private SessionManager2 _sessionManager;
	private AppConfig _settings;
	
	@NonNull
	protected SessionManager2 getFragmentSessionManager() throws IllegalStateException {
		// Cached after the first success; a failed lookup leaves the field null, so the next call
		// retries.
		if (_sessionManager == null) {
			try {
				_sessionManager = SessionManager.getInstance();
			} catch (IllegalStateException iEx) {
				getLogger().error("{} while trying to getFragmentSessionManager() in {}", iEx.getMessage(), getClass().getSimpleName());
				throw iEx;
			}
		} return _sessionManager;
	}
	
	/**
	 * Cached separately from the manager, so later calls skip the manager entirely.
	 */
	protected @android.support.annotation.NonNull AppConfig getSettings() throws IllegalStateException {
		if (_settings == null) {
			try {
				_settings = getFragmentSessionManager().getSettings();
			} catch (IllegalStateException iEx) {
				getLogger().error("{} while trying to getSettings() in {}", iEx.getMessage(), getClass().getSimpleName());
				throw iEx;
			}
		} return _settings;
	}

    /**
     * Returns null instead of throwing; the failure is logged as a warning.
     */
    protected AppConfig tryGetSettingsNotThrow() {
        try {
            return getSettings();
        } catch (IllegalStateException ise) {
            getLogger().warn(ise.getMessage());
            return null;
        }
    }

    @Override
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        return pl.torvavik.base.android.activities.RegistrableActivity.requestToGetActivityRegisteredCode(getActivity() != null ? getActivity().getClass() : null, getActivity());
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
