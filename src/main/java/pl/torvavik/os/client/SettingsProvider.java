package pl.torvavik.os.client;

import pl.torvavik.os.settings.AppConfig;

/**
 * Anything that hands out the application settings; SessionManager.SessionGuard checks that they
 * are not null before a guarded object is used.
 */
public interface SettingsProvider extends UserStateMarker {

    AppConfig getSettings();
}
