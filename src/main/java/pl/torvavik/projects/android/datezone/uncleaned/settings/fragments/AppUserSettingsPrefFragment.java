/*
 * Builds the per-user settings screen on the APP_USER preference file, filled from the session's
 * current user. It shows login and password summaries, avatar, emoji switch and sync page limit,
 * and links to the virtual currency account and agreements screens. Creation sets the file name,
 * inflates the XML and installs the sync-page choices before copying user data into the
 * preferences. preferenceListener carries changes back: the remember-me flag and the sync page
 * limit are set on the current user, which is then updated with the session's user set. The
 * listener is bound at creation and on resume, and unbound on pause.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.activities.preferences.DisabledSwitchPreference;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.os.android.activities.sessionguardedpreference.AgreementsPreferenceActivity;
import pl.torvavik.os.android.activities.sessionguardedpreference.AvatarPreferenceActivity;
import pl.torvavik.os.android.preferences.IntListPreference;
import pl.torvavik.os.android.preferences.activities.VirtualCurrencyAccountPreferenceActivity;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountPreferenceFragment;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.settings.AppConfig.PreferenceFile;

/**
 * Preference fragment for user settings
 */

@SuppressWarnings("ALL")
public class AppUserSettingsPrefFragment extends SessionPreferenceFragment {

    @Override

    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        setHasOptionsMenu(true);
        // Set before inflation so the inflated preferences use the APP_USER file.
        getPreferenceManager().setSharedPreferencesName(getSettings()
                .getPreferenceFileName(PreferenceFile.APP_USER));
        addPreferencesFromResource(R.xml.app_user_preferences);
        // Installs the sync-page choices before setRestPrefs writes the user's limit into that
        // same list.
        setMailSyncEntries(this);
        User2 currentUser = getCurrentUser();
        setRestPrefs(currentUser, this);
    }

    /**
     * Login, password and emoji setters use findPreference without a null check, so those entries
     * must exist in the XML. The listener is bound last, after all values and summaries above are
     * written, including the emoji value forced for unpaid users.
     */
    private void setRestPrefs(User2 currentUser, PreferenceFragment preferenceFragment) {
        // rest of preferences
        this.setUserLogin(currentUser);
        this.setUserPassword(currentUser.getBaseData().getPassword());
        this.setUserAvatar(currentUser);
        this.setUserEmoji(currentUser);
        this.setSyncMaxPages(currentUser, preferenceFragment);
        this.setUserVirtualCurrencyAccount(currentUser, preferenceFragment);
        this.setAgreements(currentUser);
        getSettings().bindCurrentListener(getPreferenceManager(), preferenceListener);
    }

    /**
     * Appends a keyless entry at the end of the root screen, so it stores nothing and is created
     * anew with each inflated screen. The click opens the account activity showing only
     * VirtualCurrencyAccountPreferenceFragment, with no header list.
     */
    private void setUserVirtualCurrencyAccount(User2 currentUser,
                                               PreferenceFragment preferenceFragment) {

        final Activity activity = preferenceFragment.getActivity();
        Resources resources = activity.getResources();
        Preference preference = new Preference(activity);
        preference.setTitle(resources.getString(R.string.virtual_account_text));
        preference.setSummary(resources.getString(R.string.virtual_account_summary));
        preference.setIcon(R.drawable.vcurrency_draw_32);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = UtilsIntent.getFinishIntentWithAppCode(activity,
                        VirtualCurrencyAccountPreferenceActivity.class);
                intent.putExtra(":android:show_fragment",
                        VirtualCurrencyAccountPreferenceFragment.class.getName());

                intent.putExtra(":android:no_headers", true);
                startActivity(intent);
                return true;
            }
        });
        PreferenceScreen preferenceScreen = preferenceFragment.getPreferenceScreen();
        preferenceScreen.addPreference(preference);
    }

    private void setUserEmoji(User2 currentUser) {
        // The switch is usable only when the user's activation holds this packet and the packet
        // reports itself valid; a missing packet counts as unpaid.
        Validatable emojiPacket = currentUser.getActivation().getPacket(311);
        boolean isEmojiPaid = (emojiPacket != null && emojiPacket.isValid());
        DisabledSwitchPreference emojiPref = (DisabledSwitchPreference) findPreference(
                getString(R.string.spEmojiEnabled_key));
        emojiPref.setIcon(R.drawable.e1f631);
        String summary = getString(R.string.spEmojiEnabled_SummaryOn);
        emojiPref.setSummaryOn(summary);
        summary = getString(R.string.spEmojiEnabled_SummaryOff);
        emojiPref.setSummaryOff(summary);
        String title = getString(R.string.spEmojiEnabled_title);
        emojiPref.setTitle(title);
        emojiPref.setEnabled(isEmojiPaid);
        // Paid users get no click listener on the switch; unpaid users get a dialog when they tap
        // the disabled switch.
        if (isEmojiPaid) {
            emojiPref.setOnPreferenceClickListener(null);
        } else {
            emojiPref.setOnPreferenceDisabledClickListener(
                    new DisabledSwitchPreference.OnPreferenceDisabledClickListener() {
                        @Override
                        public void onDisabledPreferenceClick(Preference preference) {
                            ExtendedDialog.createThemedDialog(preference.getContext(),
                                    R.string.spEmojiEnabled_title,
                                    R.string.emoji_access_available_in_packet_or_mail_package)
                                    .setDismissButton(R.string.close)
                                    .show();
                        }
                    });
            // For unpaid users the stored value is forced to false, so the switch stays off even
            // if it was on before; apply writes asynchronously.
            SharedPreferences.Editor editor =
                    getPreferenceManager().getSharedPreferences().edit();
            editor.putBoolean(emojiPref.getKey(), false).apply();
        }
    }

    /**
     * Does nothing when the avatar entry is absent. Otherwise the icon is picked from the user's
     * gender at size "32", the entry is enabled, and a click opens the avatar activity showing
     * only AvatarSettingsPreferenceFragment.
     */
    private void setUserAvatar(User2 currentUser) {
        String keyToAvatar = getString(R.string.prefShowMyAvatar_key);
        Preference preference = findPreference(keyToAvatar);
        if (preference != null) {
            int genderId = currentUser.getBaseData().getGenderId();
            int avatarGenderResId = UtilsGraphics
                    .getAvatarResIdBaseOnGender(getActivity(), genderId, "32");
            preference.setIcon(avatarGenderResId);
            preference.setEnabled(true);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = UtilsIntent.getFinishIntentWithAppCode(getActivity(),
                            AvatarPreferenceActivity.class);
                    intent.putExtra(":android:show_fragment",
                            AvatarSettingsPreferenceFragment.class.getName());
                    intent.putExtra(":android:no_headers", true);
                    startActivity(intent);
                    return true;
                }
            });

        }
    }

    /**
     * Same pattern as the avatar entry: it is skipped when the entry is absent, otherwise a click
     * opens the agreements activity showing only AgreementsSettingsFragment.
     */
    private void setAgreements(User2 currentUser) {
        String keyToAgreements = getString(R.string.prefShowAgreements_key);
        Preference preference = findPreference(keyToAgreements);
        if (preference != null) {
            preference.setIcon(R.drawable.notepad_draw_32);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = UtilsIntent.getFinishIntentWithAppCode(getActivity(),
                            AgreementsPreferenceActivity.class);
                    intent.putExtra(":android:show_fragment",
                            AgreementsSettingsFragment.class.getName());
                    intent.putExtra(":android:no_headers", true);
                    startActivity(intent);
                    return true;
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * shows the user's sync pages limit in the max sync pages preference
     */
    public static void setSyncMaxPages(User2 currentUser, PreferenceFragment pf) {
        int syncMaxPagesLimit = currentUser.getProfile().getSyncMailMaxPagesLimit();
        // With a null fragment no preference is looked up and nothing changes, but currentUser is
        // dereferenced first, so it must be non-null.
        IntListPreference preference =
                (pf != null) ? (IntListPreference)
                        pf.findPreference(pf.getActivity().getResources()
                                .getString(R.string.sp_max_sync_pages_count_key)) : null;
        String asString = String.valueOf(syncMaxPagesLimit);
        if (preference != null) {
            preference.setValue(syncMaxPagesLimit);
            // The summary uses the raw number, e.g. a limit of 20 gives "<summary> - 20".
            preference.setSummary(getSyncMailMaxPagesSummary(asString, pf.getActivity()));
        }
    }

    /**
     * The summary is the base data's toString, falling back to its login only when toString
     * returns null, shown in lower case. The login preference must exist in the XML.
     */
    private void setUserLogin(User2 user) {
        String userLogin = user.getBaseData().toString();
        if (userLogin == null) {
            userLogin = user.getBaseData().getLogin();
        }
        loginPref = (EditTextPreference) findPreference(
                getString(R.string.userLogin_key));
        loginPref.setSummary(userLogin.toLowerCase());
    }

    /**
     * Only marks the password as set, so the password itself never reaches the summary; with a
     * null password the preference is left untouched.
     */
    private void setUserPassword(String userPassword) {
        if (userPassword != null) {
            passwordPref = (EditTextPreference) findPreference(
                    getString(R.string.userPassword_key));
            passwordPref.setSummary(getString(R.string.userPassword_summary_isSet));
        }
    }

    /**
     * private field for login preference
     */
    private EditTextPreference loginPref;
    /**
     * private field for password preference
     */
    private EditTextPreference passwordPref;

    /**
     * listener for user preferences
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            // Records whether the current user was modified, so update is called once, after all
            // key checks.
            boolean userAltered = false;
            User2 currentUser = getSessionManager().getCurrentUser();
            if (key.equals(getString(R.string.cb_RememberMe_key))) {
                // A missing remember-me value is read as true.
                currentUser.getBaseData().setUserAutoLog(sharedPreferences.getBoolean(key, true));
                userAltered = true;
            }
            // Login and password changes are only logged here.
            if (key.equals(getString(R.string.userLogin_key)) ||
                    key.equals(getString(R.string.userPassword_key))) {
                getLogger().debug("Preference changed, " +
                        " key name: {} - refreshing view!", key);
            }
            if (key.equals(getString(R.string.sp_max_sync_pages_count_key))) {
                IntListPreference preference = (IntListPreference) findPreference(
                        getActivity().getResources().getString(R.string.sp_max_sync_pages_count_key));
                // Re-reads the list preference so its current value can be parsed; the result
                // tells whether the user's profile changed.
                userAltered = updateSyncMaxPages(sharedPreferences, preference, key, currentUser);
            }
            if (userAltered) {
                // Skipped when nothing on the user changed.
                currentUser.update(getSessionManager().getUserSet());
            }
            getLogger().debug("Preference changed - key name: {} ",
                    key);
        }
    };

    /**
     * Parses the preference's current value as the new limit; with a null preference nothing
     * happens and false is returned. On success the profile limit is set and the summary shows the
     * selected entry label, e.g. value "2147483647" shows the whole-text label and value "20"
     * shows "20", and true is returned. A value that fails to parse, including null, is removed
     * from the file with commit, which writes synchronously, and false is returned.
     */
    public static boolean updateSyncMaxPages(SharedPreferences sharedPreferences,
                                             IntListPreference preference, String key,
                                             User2 currentUser) {
        if (preference != null) {
            final String value = preference.getValue();
            final CharSequence entry = preference.getEntry();
            try {
                final int limit = Integer.parseInt(value);
                currentUser.getProfile().setSyncMaxPagesLimit(limit);
                preference.setSummary(getSyncMailMaxPagesSummary(
                        ((entry != null) ? entry.toString() : null), preference.getContext()));
                return true;
            } catch (NumberFormatException nu) {
                if (sharedPreferences != null) {
                    sharedPreferences.edit().remove(key).commit();
                }
            }
        }
        return false;
    }

    /**
     * Produces "<summary> - <limit>", for example "... - 20". A null or empty limit is shown as
     * the "whole" text.
     */
    private static String getSyncMailMaxPagesSummary(String limit, Context context) {
        String summary = context.getResources().getString(
                R.string.sp_max_sync_pages_count_summary) +
                ByteSymbols.SPACE_STRING + ByteSymbols.HYPHEN_STRING + ByteSymbols.SPACE_STRING +
                ((limit == null || limit.isEmpty()) ? context.getResources().getString(
                        R.string.whole_text) : limit);
        return summary;

    }

    /**
     * unbind preference listener from active preference source(
     * current user && shared preferences
     */
    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        AppConfig settings = getSettings();
        // When getSettings returns null, unbinding is skipped.
        if (settings != null) {
            settings.unBindCurrentListener(getPreferenceManager());
        }
    }

    /**
     * bind preference listener to active preference source(
     * current user && shared preferences
     */
    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        AppConfig settings = getSettings();
        // Same null check before binding; this binds again on every resume, in addition to the
        // bind done at creation.
        if (settings != null) {
            getSettings().bindCurrentListener(getPreferenceManager(), preferenceListener);
        }
    }

    /**
     * Looks the list up with this fragment's own strings; a null fragment passes null, and
     * setupMaxSyncPagesPref then does nothing.
     */
    public void setMailSyncEntries(PreferenceFragment preferenceFragment) {
        setupMaxSyncPagesPref(preferenceFragment != null ?
                (IntListPreference) preferenceFragment
                        .findPreference(getString(R.string.sp_max_sync_pages_count_key)) : null);
    }

    /**
     * Installs ten choices whose labels and stored values are matched by index, so both arrays
     * must keep the same order and length. Every stored value must stay parseable by
     * Integer.parseInt, or updateSyncMaxPages removes it from the file.
     */
    public static void setupMaxSyncPagesPref(IntListPreference preference) {
        if (preference != null) {
            Resources resources = preference.getContext().getResources();
            CharSequence[] entries = {
                    resources.getString(R.string.off_text),
                    resources.getString(R.string.whole_text),
                    "1", "3", "5", "10", "20", "50", "100", "500"
            };
            /**
             * 0 -off
             * Integer.MAX_VALUE  -whole pages
             * other the rest of values
             */
            CharSequence[] entryValues = {"0", String.valueOf(Integer.MAX_VALUE),
                    "1", "3", "5", "10", "20", "50", "100", "500"};
            preference.setEntryValues(entryValues);
            preference.setEntries(entries);
            preference.setDefaultValue(Integer.MAX_VALUE);
        }
    }
}
