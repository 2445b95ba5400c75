/*
 * A Binder that stores a session manager and settings for a SessionService and reports each
 * assignment to an optional InitializationListener. Setting a session manager can also pull its
 * settings, and then the session callback fires before the settings callback. The listener only
 * sees assignments made after it is attached; values set earlier are not replayed.
 */
package pl.torvavik.base.android.service;

import android.os.IBinder;

import pl.torvavik.base.android.service.binder.NotificationsBinder;
import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;

/**
 * A class for binding a session manager to {@link android.os.IBinder}.
 */
public class SessionBinder extends
        BaseHandlerBinder implements NotificationsBinder {

	public interface SessionService extends BaseHandlerBinder.HandlerService {
		SessionManager2 getSessionManager();
		AppConfig getSettings();
        IBinder getBinder();
        boolean hasBinder();
    }

    /**
     * The same object as the superclass service, kept with its wider type so getIService can
     * return a SessionService.
     */
    private SessionService _iSessionAndSettingsService;
    private SessionManager2 _sessionManager;
	private AppConfig _settings;
	private InitializationListener _onComponentAttachedListener;

	@Override
	public void setOnComponentAttachedListener(InitializationListener onSessionManagerAttachedListener) {
		this._onComponentAttachedListener = onSessionManagerAttachedListener;
	}

	@Override
	public boolean isComponentStateListenerAttached() {
		return _onComponentAttachedListener != null;
	}

	public SessionBinder(SessionService iService) {
        super(iService);
        _iSessionAndSettingsService = iService;
    }

	@Override
	public void setSessionManager(SessionManager2 sessionManager) {
		setSessionManager(sessionManager, false);
	}

	@Override
	public void setSessionManager(SessionManager2 sessionManager, boolean setSettings) {
		this._sessionManager = sessionManager;
		// The listener is called even for a null manager, so it must accept null.
		if(_onComponentAttachedListener != null) {
			_onComponentAttachedListener.sessionManagerInitialized(sessionManager);
		}
		if(setSettings) {
			// A null manager clears the stored settings and fires settingsInitialized with null.
			setSettings(sessionManager != null ? sessionManager.getSettings() : null);
		}
	}

	@Override
	public void setSettings(AppConfig settings) {
		this._settings = settings;
		if(_onComponentAttachedListener != null) {
			_onComponentAttachedListener.settingsInitialized(settings);
		}
	}


	@Override
	public SessionManager2 getSessionManager() {
        return _sessionManager;
    }

	@Override
	public AppConfig getSettings() {
		return _settings;
	}

	@Override
	public SessionService getIService() {
        return _iSessionAndSettingsService;
    }
}
