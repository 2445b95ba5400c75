/*
 * A guarded preference screen that shows the avatar header XML and reports itself to tracking as
 * "SettingsAvatarPreferenceActivity".
 */
package pl.torvavik.os.android.activities.sessionguardedpreference;

import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.activities.GuardedPreferencesActivity;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.os.client.SessionManager2;

public class AvatarPreferenceActivity extends GuardedPreferencesActivity {
	@Override
	protected String getTrackingScreenName() {
		return "SettingsAvatarPreferenceActivity";
	}

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
	}

	/**
	 * The session manager, which may be null, is ignored, so every session state gets the same
	 * header XML.
	 */
	@Override
	protected int getValidHeaderResId(@Nullable SessionManager2 sessionManager) {
		return R.xml.avatar_preferences_hader;
	}
}
