package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;

import java.util.Set;

/**
 * Shows the current value of preferences as their summary: the chosen entry of a list, the
 * text of a text field (dots for a password), the chosen entries of a multi-select list.
 */
public final class PreferenceSummaries {

    private static final String PASSWORD_MASK = "\u2022\u2022\u2022\u2022\u2022\u2022";

    private PreferenceSummaries() {
    }

    /**
     * Sets the summaries of every preference in the group and its sub-groups.
     */
    public static void initSummary(PreferenceGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                initSummary((PreferenceGroup) preference);
            } else {
                updatePrefSummaryWithContent(preference);
            }
        }
    }

    /**
     * Sets the preference's summary to its current value; other preferences and ones with no
     * value keep their summary.
     */
    public static void updatePrefSummaryWithContent(Preference preference) {
        CharSequence content = getContentText(preference);
        if (content != null) {
            preference.setSummary(content);
        }
    }

    /**
     * Sets the summary to the preference's current value, or to {@code emptySummary} when it has
     * none.
     */
    public static void updatePrefSummaryWithContent(Preference preference, String emptySummary) {
        if (preference != null) {
            CharSequence content = getContentText(preference);
            preference.setSummary(content != null ? content : emptySummary);
        }
    }

    /**
     * For values not to be shown (a password): the summary is {@code setSummary} when the
     * preference has a value, {@code emptySummary} when it has none.
     */
    public static void updatePrefSummaryWithContent(Preference preference, String emptySummary,
                                                    String setSummary) {
        if (preference != null) {
            preference.setSummary(getContentText(preference) != null ? setSummary : emptySummary);
        }
    }

    /**
     * The text of the preference's current value: the chosen entry of a list, the text of a text
     * field (dots for a password), the chosen entries of a multi-select list; null with no value.
     */
    private static CharSequence getContentText(Preference preference) {
        if (preference instanceof ListPreference) {
            return ((ListPreference) preference).getEntry();
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            String text = editTextPreference.getText();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            int inputType = editTextPreference.getEditText().getInputType();
            int variation = inputType & InputType.TYPE_MASK_VARIATION;
            boolean password = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                    && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            return password ? PASSWORD_MASK : text;
        } else if (preference instanceof MultiSelectListPreference) {
            MultiSelectListPreference multi = (MultiSelectListPreference) preference;
            Set<String> values = multi.getValues();
            if (values == null || values.isEmpty()) {
                return null;
            }
            StringBuilder summary = new StringBuilder();
            CharSequence[] entryValues = multi.getEntryValues();
            CharSequence[] entries = multi.getEntries();
            for (int i = 0; entryValues != null && i < entryValues.length; i++) {
                if (values.contains(String.valueOf(entryValues[i]))) {
                    if (summary.length() > 0) {
                        summary.append(", ");
                    }
                    summary.append(entries != null && entries.length > i ? entries[i] : entryValues[i]);
                }
            }
            return summary.toString();
        }
        return null;
    }

    /**
     * A preference manager of the activity, for showing preferences (e.g. a list dialog) outside a
     * preference screen; activity results come with request codes from the one given up.
     */
    public static PreferenceManager instantiatePreferencesManager(Activity activity, int firstRequestCode) {
        return new PreferenceManager(activity, firstRequestCode);
    }
}
