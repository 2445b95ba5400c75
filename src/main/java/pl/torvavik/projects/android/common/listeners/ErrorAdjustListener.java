/*
 * An abstract base for error dialogs that need app settings. It stores a nullable AppConfig given
 * through setSettings and hands it to subclasses through getSettings, leaving adjust to them.
 */
package pl.torvavik.projects.android.common.listeners;

import android.support.annotation.Nullable;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissErrorListener;

public abstract class ErrorAdjustListener extends DismissErrorListener implements DialogAdjuster {

    @Nullable
    private AppConfig settings;

    @Nullable
    protected AppConfig getSettings() {
        return settings;
    }

    @Override
    public void setSettings(@Nullable AppConfig settings) {
        this.settings = settings;
    }
}
