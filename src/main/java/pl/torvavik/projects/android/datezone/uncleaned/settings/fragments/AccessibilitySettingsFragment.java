package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.os.Bundle;

import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.AppConfig.PreferenceFile;

/**
 * List limits, default rate and search helpers (file accessibilitySettings), a settings header.
 */
public class AccessibilitySettingsFragment extends SessionPreferenceFragment {

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // Set before inflating so the preferences read and write this file.
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(PreferenceFile.ACCESSIBILITY));
        addPreferencesFromResource(R.xml.accessibility_settings);
    }
}
