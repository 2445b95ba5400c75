/*
 * Gives a guarded preference activity a fixed tracking screen name and a fixed XML header
 * resource, whatever session manager it is given.
 */
package pl.torvavik.os.android.preferences.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.activities.GuardedPreferencesActivity;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.os.client.SessionManager2;

public class VirtualCurrencyAccountPreferenceActivity extends
		GuardedPreferencesActivity {


	@Override
	protected String getTrackingScreenName() {
		// This name says "Settings" where the class name says "Preference", so look up tracked
		// screens by this string.
		return "VirtualCurrencyAccountSettingsActivity";
	}

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
	}

	@Override
	protected int getValidHeaderResId(@Nullable SessionManager2 sessionManager) {
		// The session manager, which may be null, is never read.
		return R.xml.virtual_currency_account_preferences_header;
	}

}
