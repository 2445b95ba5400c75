/*
 * Builds the application settings screen on the APP preference file. It inflates the XML
 * hierarchy, fills the default-user and language lists, links the appearance entry to its own
 * activity, and appends generated entries for log size, the logcat switch and image-cache
 * clearing. onGuardCreateSuccess does all setup, and it also reads the two keys and the null-user
 * text that the change listener compares against. The listener is attached in onGuardResumeSuccess
 * and detached in onGuardPauseSuccess, so it only handles changes while the screen is active.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.android.activities.sessionguardedpreference.AppearancePreferenceActivity;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.settings.PreferenceSummaries;
import pl.torvavik.os.settings.AppConfig.PreferenceFile;

@SuppressWarnings("ALL")
public class AppSettingsFragment
        extends SessionPreferenceFragment {

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onGuardCreateSuccess(savedInstanceState);
        nullUserLogin = getActivity().getResources().getString(R.string.null_user_login_for_list);
        noSummaryText = getActivity().getResources().getString(R.string.sl_no_summary_text);

        defaultUserKey = getActivity().getString(R.string.slDefaultUserLogin_key);
        alarmIntervalKey = getActivity().getString(R.string.slAlarmReceiverInterval_key);
        // The file name must be set before addPreferencesFromResource; otherwise the inflated
        // preferences would read and write the default shared-preferences file instead of the APP
        // one.
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(PreferenceFile.APP));
        // Snapshot of the APP file taken once at creation; later changes are not reflected in this
        // map.
        allPreferenceValues = getSettings().getSharedPreferenceForName(PreferenceFile.APP).getAll();
        addPreferencesFromResource(R.xml.app_preferences);
        // Runs after inflation because findPreference only sees preferences already added from the
        // XML.
        ListPreference slDefaultUser = (ListPreference) findPreference(defaultUserKey);
        populateLoginList(slDefaultUser);
        // appearance setting
        setAppearancePref();
        PreferenceSummaries.initSummary(getPreferenceScreen());
        // Runs after initSummary, so the interval summary composed here is the one set last.
        showAlarmInterval();
        File loggerFile = RootLogger.get().getRootLoggerFile();
        // Size is reported in whole kilobytes by integer division, e.g. 2047 bytes shows as 1;
        // with no log file 0 is shown.
        showLogsSize(this, (loggerFile != null) ? loggerFile.length() / 1024 : 0);
        includeLogcat(this);
        addClearImageCache(this);
    }

    /**
     * Appends a clear-image-cache entry to the advanced-other category; if the XML has no such
     * category nothing is added. The click calls clearIonCache on the AppConfig captured when the
     * entry was built and returns true to report the click as handled.
     */
    private void addClearImageCache(AppSettingsFragment appSettingsFragment) {
        final AppConfig settings = appSettingsFragment.getSettings();
        Context context = appSettingsFragment.getActivity();
        Resources resources = context.getResources();
        String catKey = resources.getString(R.string.app_preferences_category_advanced_other_key);
        PreferenceScreen preferenceScreen = appSettingsFragment.getPreferenceScreen();
        PreferenceCategory preferenceLogsCategory = (PreferenceCategory) preferenceScreen
                .findPreference(catKey);
        if (preferenceLogsCategory != null) {
            Preference preference = new Preference(context);
            preference.setTitle(resources
                    .getString(R.string.pref_clear_image_cache_title));
            preference.setKey(resources.getString(R.string.pref_clear_image_cache_key));
            preference.setSummary(resources
                    .getString(R.string.pref_clear_image_cache_summary));
            preference.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if(settings != null) {
                                settings.clearIonCache();
                            }
                            return true;
                        }
                    });
            preferenceLogsCategory.addPreference(preference);
        }
    }

    /**
     * Appends a read-only entry to the errors category whose summary is the size followed by the
     * kilobyte suffix, e.g. 120 gives "120" plus that suffix. It has no key, so it stores nothing
     * in shared preferences.
     */
    private void showLogsSize(PreferenceFragment pf, final long logFileSizeInKb) {
        final Context context = pf.getActivity();
        Resources resources = context.getResources();
        String catKey = resources.getString(R.string.app_preferences_category_errors_key);
        PreferenceScreen preferenceScreen = pf.getPreferenceScreen();
        PreferenceCategory preferenceLogsCategory = (PreferenceCategory) preferenceScreen
                .findPreference(catKey);
        if (preferenceLogsCategory != null) {
            Preference preference = new Preference(context);
            preference.setTitle(R.string.log_file_size);
            preference.setSummary(String.valueOf(logFileSizeInKb) +
                    resources
                            .getString(R.string.kilobites_shortcut));
            preferenceLogsCategory.addPreference(preference);
        }
    }

    /**
     * Appends a switch keyed by spIncludeLogcat_key to the same errors category; because it has a
     * key, its on/off state is kept in the APP file under that key.
     */
    private void includeLogcat(PreferenceFragment pf) {
        final Context context = pf.getActivity();
        String catKey = context.getResources()
                .getString(R.string.app_preferences_category_errors_key);
        PreferenceScreen preferenceScreen = pf.getPreferenceScreen();
        PreferenceCategory preferenceLogsCategory = (PreferenceCategory) preferenceScreen
                .findPreference(catKey);
        if (preferenceLogsCategory != null) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(R.string.log_file_include);
            preference.setKey(context.getResources().getString(R.string.spIncludeLogcat_key));
            // The application context must be a CatcherApp, otherwise the cast throws; returning
            // true lets the new value be saved.
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ((CatcherApp) context.getApplicationContext())
                            .setIncludeLogCat((Boolean) newValue);
                    return true;
                }
            });
            preferenceLogsCategory.addPreference(preference);
        }
    }

    /**
     * Expects the appearance entry and both language lists to exist in the XML, since each
     * findPreference result is used without a null check.
     */
    private void setAppearancePref() {
        String prefKey = getString(R.string.prefAppearance_key);
        Preference appearancePref = findPreference(prefKey);
        appearancePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = UtilsIntent.getFinishIntentWithAppCode(getActivity(),
                        AppearancePreferenceActivity.class);
                // These extras ask the PreferenceActivity to open straight into
                // AppearanceSettingsFragment with no header list.
                intent.putExtra(":android:show_fragment",
                        AppearanceSettingsFragment.class.getName());
                intent.putExtra(":android:no_headers", true);
                startActivity(intent);
                return true;
            }
        });
        String contentLangKey = getString(R.string.user_selected_content_language_key);
        ListPreference contentLangPref = (ListPreference) findPreference(contentLangKey);
        // Entries and entry values are matched by index, so the first label stands for "pl", the
        // second for "en" and the third for "device"; both arrays must keep the same order.
        contentLangPref.setEntries(new CharSequence[]{
                getString(R.string.lang_pl),
                getString(R.string.lang_en),
                getString(R.string.lang_device),
        });
        contentLangPref.setEntryValues(new CharSequence[]{
                "pl", "en", "device"
        });
        contentLangPref.setDefaultValue("device");

        // The GUI language list uses the same three labels and values as the content language
        // list.
        String guiLangKey = getString(R.string.user_selected_gui_language_key);
        ListPreference guiLangPref = (ListPreference) findPreference(guiLangKey);
        guiLangPref.setEntries(new CharSequence[]{
                getString(R.string.lang_pl),
                getString(R.string.lang_en),
                getString(R.string.lang_device),
        });
        guiLangPref.setEntryValues(new CharSequence[]{
                "pl", "en", "device"
        });
        guiLangPref.setDefaultValue("device");
    }

    /**
     * key listener for a application preferences
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                // Only the default-user and alarm-interval keys get extra handling; every change,
                // including theirs, is logged and the changed preference's summary is refreshed
                // through PreferenceSummaries.
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    if (key.equals(defaultUserKey)) {
                        checkForNullDefaultUserSelected(sharedPreferences, key);
                    }
                    if (key.equals(alarmIntervalKey)) {
                        showAlarmInterval();
                    }
                    getLogger().debug("Preference changed - key name: {} ",
                            key);
                    PreferenceSummaries.updatePrefSummaryWithContent(findPreference(key));
                }
            };

    /**
     * A default user equal to the null-user text, compared ignoring case, is not kept: the key is
     * removed from the file with apply, which writes asynchronously.
     */
    private void checkForNullDefaultUserSelected(SharedPreferences sharedPreferences,
                                                 String key) {
        ListPreference listPreference = (ListPreference) findPreference(key);
        if (listPreference.getValue().equalsIgnoreCase(nullUserLogin)) {
            sharedPreferences.edit().remove(key).apply();
        }
    }

    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        // Pairs with the bind in onGuardResumeSuccess, so the listener is not called while the
        // fragment is paused.
        getSettings().unBindCurrentListener(this.getPreferenceManager());
    }

    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        getSettings().bindCurrentListener(getPreferenceManager(), preferenceChangeListener);
    }

    /**
     * Linear search over a set of map entries: returns the value of the first entry whose key
     * equals key, or null when the set is empty or holds no match. For {a=1, b=2} and key "b" the
     * loop reads a, then b, and returns 2. Elements must be Map.Entry instances, or next() fails
     * with a ClassCastException.
     */
    public Object returnKeyEntry(Set keySet, String key) {
        if (!keySet.isEmpty()) {
            Iterator<Map.Entry<String, ?>> keySetIterator = keySet.iterator();
            Map.Entry pairs;
            do {
                // Checking for exhaustion before next() means a set without the key ends with null
                // rather than NoSuchElementException.
                if (!keySetIterator.hasNext()) {
                    return null;
                }
                pairs = keySetIterator.next();
            }
            while (!pairs.getKey().equals(key));
            return pairs.getValue();
        }
        return null;
    }

    /**
     * Builds the summary as default label, then the default interval converted from milliseconds,
     * then current label, then the label of the selected entry. The mail category and the interval
     * list inside it must both exist.
     */
    private void showAlarmInterval() {
        String catKey = getString(R.string.AppPrefCategoryAdvancedMail_key);
        PreferenceCategory pc = (PreferenceCategory) findPreference(catKey);
        ListPreference mailInterval =
                (ListPreference) pc
                        .findPreference(alarmIntervalKey);
        String defaultInterval =
                UtilsTime.convertMillis(getSettings().getDefaultAlarmReceiverInterval());
        String currentInterval = String.valueOf(mailInterval.getEntry());
        String summaryText =
                getString(R.string.slAlarmReceiverInterval_summary_default) + defaultInterval +
                        getString(R.string.slAlarmReceiverInterval_summary_current) +
                        currentInterval;
        mailInterval.setSummary(summaryText);


    }

    /**
     * The same login list serves as labels and stored values, so the stored value is the login
     * itself. When nothing is stored yet the last login becomes the value, e.g. with three logins
     * the one at index 2. The list must be non-empty because that element is read unconditionally.
     */
    private void populateLoginList(ListPreference slDefaultUser) {
        String[] loginList = getSessionManager().getUserSet().generateLoginList(
                slDefaultUser.getContext());
        slDefaultUser.setEntryValues(loginList);
        slDefaultUser.setEntries(loginList);
        String defValue = loginList[loginList.length - 1];
        if (slDefaultUser.getValue() == null) {
            slDefaultUser.setValue(defValue);
        }
        slDefaultUser.setSummary(slDefaultUser.getValue());
    }

    /**
     * Text compared against the selected default user; a match removes the stored default-user
     * value.
     */
    String nullUserLogin;
    public String defaultUserKey;
    public String noSummaryText;
    Map<String, ?> allPreferenceValues;
    private String alarmIntervalKey;
    Set keySet;
    private static Handler handler;
    private Loader loader;

}
