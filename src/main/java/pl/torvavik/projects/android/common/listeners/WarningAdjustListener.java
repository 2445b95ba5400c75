/*
 * An abstract base for warning dialogs that need app settings. It keeps a nullable AppConfig set
 * through setSettings and exposes it to subclasses through getSettings, leaving adjust to them.
 */
package pl.torvavik.projects.android.common.listeners;

import android.support.annotation.Nullable;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.WarningListener;

public abstract class WarningAdjustListener extends WarningListener implements DialogAdjuster {

    @Nullable
    private AppConfig _settings;

    @Nullable
    protected AppConfig getSettings() {
        return _settings;
    }

    @Override
    public void setSettings(@Nullable AppConfig settings) {
        _settings = settings;
    }
}
