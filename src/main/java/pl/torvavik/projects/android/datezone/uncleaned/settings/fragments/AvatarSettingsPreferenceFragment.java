package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.os.Bundle;

import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.AppConfig.PreferenceFile;

/**
 * Where the user's avatar is shown from, with the avatar itself (file avatarSettings), opened from the user settings.
 */
public class AvatarSettingsPreferenceFragment extends SessionPreferenceFragment {

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // Set before inflating so the preferences read and write this file.
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(PreferenceFile.AVATAR));
        addPreferencesFromResource(R.xml.avatar_preference);
    }
}
