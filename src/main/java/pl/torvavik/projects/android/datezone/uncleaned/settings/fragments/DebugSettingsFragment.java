package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.os.Bundle;

import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.AppConfig.PreferenceFile;

/**
 * Debug switches (file debugSettings), the settings header shown only in beta builds.
 */
public class DebugSettingsFragment extends SessionPreferenceFragment {

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // Set before inflating so the preferences read and write this file.
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(PreferenceFile.DEBUG));
        addPreferencesFromResource(R.xml.debug_preferences);
    }
}
