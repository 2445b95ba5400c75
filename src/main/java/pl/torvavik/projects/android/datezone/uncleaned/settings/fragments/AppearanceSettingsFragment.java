/*
 * Shows the appearance preference screen inside a session-guarded fragment, backed by the
 * appearance preference file that AppConfig names. When the guard reports creation, the XML screen
 * is loaded, the text-size list is filled and a change listener is bound through AppConfig. Pause
 * releases that listener and resume binds it again. The listener handles two keys: a theme change
 * goes to AppConfig.setTheme, and a text-size change updates the summary and the text size of the
 * primary theme drawable's bounded text builder. restart relaunches the hosting activity straight
 * into this fragment and finishes the current one.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.View;

import java.io.File;

import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.android.activities.sessionguardedpreference.AppearancePreferenceActivity;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.settings.AppConfig.PreferenceFile;

public class AppearanceSettingsFragment extends SessionPreferenceFragment {

    /**
     * Both keys are resolved in onGuardCreateSuccess; before that they are null, and
     * key.equals(null) is false, so neither branch of the listener matches.
     */
    private String textSizeKey;
    private String themeKey;

    /**
     * Null-safe conversion from CharSequence to String. The calls in this class pass int resource
     * ids, which resolve to Fragment.getString(int) and not to this overload.
     */
    private String getString(CharSequence value) {
        return value != null ? value.toString() : null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
    }

    /**
     * Sends the file's path under the "FILENAME" key as the fragment arguments of a restart; file
     * must be non-null because getPath is called on it directly.
     */
    private void showFileInPreference(File file) {
        Bundle bundle = new Bundle();
        bundle.putString("FILENAME",file.getPath());
        restart(bundle);
    }


    /**
     * The three ":android:" extras are the standard PreferenceActivity keys: they open
     * AppearanceSettingsFragment directly, hide the header list and hand it b as its arguments.
     * Finishing the current activity after startActivity leaves only the relaunched instance.
     */
    private void restart(Bundle b) {

        Intent intent = UtilsIntent.getFinishIntentWithAppCode(getActivity(), AppearancePreferenceActivity.class);
        intent.putExtra(":android:show_fragment", AppearanceSettingsFragment.class.getName());
        intent.putExtra(":android:no_headers", true);
        intent.putExtra(":android:show_fragment_args",b);
        startActivity(intent);
        this.getActivity().finish();


    }
    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // The preferences file is named before addPreferencesFromResource, so the inflated
        // preferences read and write the appearance file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(PreferenceFile.APPEARANCE));
        addPreferencesFromResource(R.xml.appearance_preferences);
        this.themeKey = getActivity().getString(R.string.slTheme_key);
        this.textSizeKey = getString(R.string.lpTextSize_key);
        // register on change listener
        getSettings().bindCurrentListener(getPreferenceManager(), preferenceListener);
        // fill text size entries and values
        ListPreference textSizePreference = ((ListPreference)findPreference(textSizeKey));
        // The same array is used for both entries and entry values, so each shown label equals its
        // stored value; the listener relies on this when it parses getEntry() as an integer.
        String[] stringArray = ArraysManipulation.getInt2StringArray(8, 22, 2);
        textSizePreference.setEntries(stringArray);
        textSizePreference.setEntryValues(stringArray);
    }

    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new  SharedPreferences.OnSharedPreferenceChangeListener(){
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            AppConfig settings = getSettings();
            if(null!=settings) {

                if(key.equals(themeKey)) {
                    ListPreference listPreference = (ListPreference) findPreference(key);
                    // If the theme preference is not on the screen, the string "0" is applied;
                    // otherwise the list's current value is applied and its visible label becomes
                    // the summary.
                    settings.setTheme(getActivity(),listPreference != null ? listPreference.getValue() : String.valueOf(0));
                    if (listPreference != null) {
                        listPreference.setSummary( listPreference.getEntry());
                    }
                } else if(key.equals(textSizeKey)){
                    ListPreference listPreference = (ListPreference) findPreference(key);
                    if(null!=listPreference) {
                        // the screen's text-size summary plus the value, not the last summary again
                        CharSequence summary = getString(R.string.lpTextSize_summary);
                        // Because entries and values are the same array, a stored "12" yields the
                        // label "12", the summary "<text-size summary>: 12" and setTextSize(12).
                        String value = String.valueOf(listPreference.getEntry());
                        listPreference.setSummary(summary + ": " + value);
                        settings.getPrimColor().getBoundedTextExDrawable().setTextSize(Integer.parseInt(value));
                    }
                }
            } else {
                getLogger().error(":onSharedPreferenceChanged() can't process preference as settings instance is null!");
            }

        }};

    /**
     * Pairs with onGuardResumeSuccess: the listener is released here and bound again on each
     * resume, in addition to the bind done at creation.
     */
    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        getSettings().unBindCurrentListener(getPreferenceManager());

    }

    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        getSettings().bindCurrentListener(getPreferenceManager(), preferenceListener);
    }
}
