/*
 * Extends HandlerBinder with a session manager, app settings and an InitializationListener that an
 * implementation can notify when those components are assigned.
 */
package pl.torvavik.base.android.service;

import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;

public interface ComponentBinder extends HandlerBinder {
	void setSessionManager(SessionManager2 sessionManager);
	void setSessionManager(SessionManager2 sessionManager, boolean setSettings);
	void setSettings(AppConfig settings);
	SessionManager2 getSessionManager();
	AppConfig getSettings();
	void setOnComponentAttachedListener(InitializationListener componentAttachedListener);
	boolean isComponentStateListenerAttached();
}
