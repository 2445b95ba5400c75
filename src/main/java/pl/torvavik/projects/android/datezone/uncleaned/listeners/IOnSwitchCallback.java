package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.widget.Switch;

/**
 * Told when the user flips a dialog's switch.
 */
public interface IOnSwitchCallback {

    void onSwitchState(Switch switchView, boolean isChecked);
}
