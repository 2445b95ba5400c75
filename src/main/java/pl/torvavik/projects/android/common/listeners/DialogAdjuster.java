/*
 * A contract for objects that reshape a dialog using app settings, which are handed in through
 * setSettings before adjust reads them.
 */
package pl.torvavik.projects.android.common.listeners;

import android.content.DialogInterface;

import pl.torvavik.os.settings.AppConfig;

/**
 * interface dialog adjuster
 */
public interface DialogAdjuster {
    void adjust(DialogInterface d);

    void setSettings(AppConfig settings);
}
