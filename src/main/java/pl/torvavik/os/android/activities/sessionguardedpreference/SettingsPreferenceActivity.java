/*
 * Builds the top-level settings header list, picking the logged-in or logged-out header XML from
 * the session state and then adjusting it. For the logged-in resource, the last loaded header is
 * dropped unless the settings carry the "beta.v1" flag. For any other resource, a feel-empty
 * header is appended. On injection, a restart header is placed at the end of the list, ahead of a
 * trailing feel-empty header. Header clicks are dispatched on the header's fragment string.
 */
package pl.torvavik.os.android.activities.sessionguardedpreference;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.Nullable;
import android.view.Menu;

import java.util.List;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.GuardedPreferencesActivity;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;

public class SettingsPreferenceActivity extends GuardedPreferencesActivity {

	/**
	 * extras suffix
	 */
	public static final String EXTRAS_SUFFIX = ":extras";
	/**
	 * These are the fragment values onHeaderClick switches on; RESTART_FRAGMENT and
	 * FEEL_EMPTY_FRAGMENT are set on headers built in this class, and a null fragment is mapped to
	 * UNDEFINED_HEADER_FRAGMENT.
	 */
	private static final String APP_SETTINGS_FRAGMENT = "pl.torvavik.dat3us.settings.AppSettingsFragment";
	private static final String RESTART_FRAGMENT = "restart";
	private static final String FEEL_EMPTY_FRAGMENT = "feel_empty";
	private static final String UNDEFINED_HEADER_FRAGMENT = "header_fragment_is_undefined";

	@Override
	protected String getTrackingScreenName() {
		return "SettingsPreferenceActivity";
	}

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);
	}

	@Override
	protected void onInjectHeaders(List<Header> target) {
		super.onInjectHeaders(target);
		injectRestartHeader(target);
	}

    /**
     * adds the restart header at the end of the list,
     * before the feel-empty header if that one is last
     */
    private void injectRestartHeader(List<Header> target) {
        if (target != null) {

            Header restartHeader = getResetHeader();

            int headesTargetSize = target.size();

            // Example: with [A, B, feel_empty] the index drops from 3 to 2, giving [A, B, restart,
            // feel_empty]; with [A, B] the restart header goes at index 2, which is the end.
            Header lastHeader = target.get(headesTargetSize - 1);
            if (lastHeader != null && lastHeader.fragment != null && lastHeader.fragment
                    .equals(FEEL_EMPTY_FRAGMENT)
                    ) {
                headesTargetSize--;
            }

            target.add(headesTargetSize, restartHeader);
        }
    }

	@Override
	public void onHeaderClick(Header header, int position) {
		// Switching on a null String would throw NullPointerException, so a missing fragment is
		// replaced before the switch.
		String headerFragment = header.fragment != null ? header.fragment : UNDEFINED_HEADER_FRAGMENT;
		switch (headerFragment) {

		// App-settings, feel-empty and fragment-less headers are deliberately swallowed, so the
		// superclass never tries to open a fragment for them.
		case APP_SETTINGS_FRAGMENT:
		case FEEL_EMPTY_FRAGMENT:
		case UNDEFINED_HEADER_FRAGMENT:
			break;
		case RESTART_FRAGMENT:
			ActivityManagerDefault.restartAppViaUInstrumentationAdLaunch(this);
			break;
		default:
			super.onHeaderClick(header, position);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void loadHeadersFromResource(int resid, List<Header> target) {
		super.loadHeadersFromResource(resid, target);

		// Only the logged-in resource is trimmed: its last loaded header is removed when the
		// settings are absent or lack the "beta.v1" flag.
		if (resid == R.xml.settings_preferences_header_logged_in) {
			if (peekSettings() == null || !(peekSettings().is("beta.v1"))) {
				int debugHeaderPos = target.size() - 1;
				target.remove(debugHeaderPos);
			}
		} else {
			// Every other resource gets the feel-empty header appended at the end, which
			// injectRestartHeader later keeps last.
			Header emptyHeader = getFeelEmptyHeader();
			target.add(emptyHeader);
		}
	}

	@Override
	protected int getValidHeaderResId(SessionManager2 sessionManager) {
		// A null session manager is treated as logged out; otherwise the current user's session
		// decides which header XML is used.
		return sessionManager != null && sessionManager.getCurrentUser().getSession().isLoggedIn() ?
				R.xml.settings_preferences_header_logged_in : R.xml.settings_preferences_header_logged_out;
	}

	public Header getResetHeader() {
		final Header header = new Header();
		header.title = this.getString(R.string.pref_restart_app_title);
		header.summary = this.getString(R.string.pref_restart_app_summary);
		header.iconRes = R.drawable.reboot_b_48;
		// This fragment value is what onHeaderClick matches to trigger the app restart.
		header.fragment = RESTART_FRAGMENT;
		header.id = R.id.restart;
		return header;
	}

	public Header getFeelEmptyHeader() {
		final Header header = new Header();
		header.summaryRes = R.string.more_options_available_after_login_summary;
		header.iconRes = R.drawable.e1f64b_blue;
		header.fragment = FEEL_EMPTY_FRAGMENT;
		header.id = R.id.feel_empty;
		Bundle extras = new Bundle();
		// The extras carry a colour resource under "title_color_key" and a position of -1 under
		// "position_key".
		extras.putInt("title_color_key", R.color.green_positive);
		extras.putInt("position_key", -1);
		header.extras = extras;
		return header;
	}
}
