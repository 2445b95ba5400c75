package pl.torvavik.os.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.AppConfig;

/**
 * Listowa-preferencja Integerów.
 */
public class IntListPreference extends ListPreference {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    private AppConfig _settings;

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntListPreference(Context context) {
        super(context);
    }

    @Override
    protected boolean persistString(String value) {
        boolean stored = false;
        try {
            // A non-numeric value is not stored and reports false, so the value already persisted
            // stays as it was.
            Integer sI = Integer.valueOf(value);
            stored = persistInt(sI);
        } catch (NumberFormatException e) {
        }
        return stored;
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The default doubles as the int fallback: with a null or non-numeric default the stored
        // value is read only when present, else the default is returned as is.
        try {
            int value = Integer.parseInt(defaultReturnValue);
            return String.valueOf(getPersistedInt(value));
        } catch (Exception e) {
        }
        try {
            if (getPreferenceManager().getSharedPreferences().contains(getKey()))
                return String.valueOf(getFromSharedPreferences(0));
        } catch (ClassCastException e) {
            // the value is stored as a string, not as an int
            return getFromSharedPreferences(defaultReturnValue);
        } catch (Exception e) {
        }
        return defaultReturnValue;
    }

    /**
     * Reads both storage forms: a numeric string, or an int written by persistInt. A missing key
     * or a non-numeric string gives the default.
     */
    private int getAsInt(int defaultReturnValue) {
        int result = defaultReturnValue;
        try {
            String value = getFromSharedPreferences(null);
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                result = defaultReturnValue;
            }
        } catch (ClassCastException e) {
            // the value is stored as an int, not as a string
            result = getFromSharedPreferences(defaultReturnValue);
        }
        return result;
    }

    private Integer getAsInt(String value, Integer defaultReturnValue) {
        Integer result = defaultReturnValue;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            result = defaultReturnValue;
        }
        return result;
    }

    private String getFromSharedPreferences(String defValue) throws ClassCastException {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        return prefs.getString(getKey(), defValue);
    }

    private int getFromSharedPreferences(int defValue) throws ClassCastException {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        return prefs.getInt(getKey(), defValue);
    }

    @Override
    protected int getPersistedInt(int defaultReturnValue) {
        return getAsInt(defaultReturnValue);
    }

    /**
     * @param index the index of the new selection
     */
    @Override
    public void setValueIndex(int index) {
        super.setValueIndex(index);
    }

    /**
     * Stored as a decimal string, for example 5 becomes "5", which persistString then writes back
     * as the int 5.
     */
    public void setValue(int value) {
        super.setValue(String.valueOf(value));
    }

    protected void onDialogCreated(Dialog dialog) {
        if (dialog != null && _settings != null && _settings.isInitialized()) {
            Drawable drawable = _settings.getBackgroundDrawable(true);
            dialog.getWindow().setBackgroundDrawable(drawable);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // customize dialog
        onDialogCreated(getDialog());
    }

    public void onPublicClick(PreferenceManager preferenceManager) {
        onPublicClick(preferenceManager, ByteSymbols.EMPTY);
    }

    public void onPublicClick(PreferenceManager preferenceManager, String value) {
        if (preferenceManager != null) {
            // just attach
            onAttachedToHierarchy(preferenceManager);
            // an empty value leaves the current one unchanged
            if (value == null || !value.isEmpty())
                setValue(value);
            // and call click
            onClick();
        } else {
            getRootLogger().error("IntListPreference:{} failed call attach PreferenceManager as it is null!",
                    StackTraceInfo.getCurrentMethodName());
        }
    }

    @Override
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // ListPreference expects a String default, so an Integer default such as 3 is passed on as
        // "3". Other defaults are passed on unchanged.
        super.onSetInitialValue(restoreValue, ((defaultValue != null && Integer.class.isAssignableFrom(defaultValue.getClass())) ? String.valueOf(defaultValue) : defaultValue));
    }


    public void setSettings(AppConfig settings) {
        this._settings = settings;
    }

    @Override
    protected View onCreateDialogView() {
        View result = super.onCreateDialogView();
        if (result != null && _settings != null && _settings.isInitialized()) {
            Drawable drawable = _settings.getBackgroundDrawable(true);
            result.setBackground(drawable);
        }
        return result;
    }

    /**
     * Prepares the dialog builder to be shown when the preference is clicked.
     * Use this to set custom properties on the dialog.
     * <p>
     * Do not {@link AlertDialog.Builder#create()} or
     * {@link AlertDialog.Builder#show()}.
     *
     * @param builder The dialog builder that will be shown to the user.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Sets the list of values corresponding to the {@link #setEntries} entries.
     *
     * @param entryValues The entry values.
     */
    public void setEntryValues(Integer[] entryValues) {
        // A null array gives zero entry values rather than an exception.
        String[] entryValuesArray = new String[entryValues != null ? entryValues.length : 0];
        int i = 0;
        for (String str : entryValuesArray) {
            // i is read and then advanced, so each element is converted at the index it is stored
            // at.
            entryValuesArray[i] = String.valueOf(entryValues[i++]);
        }
        setEntryValues(entryValuesArray);
    }

    /**
     * Returns the entry as an Integer, or null if this preference does not have an entry.
     * @return null if this preference does not have an entry
     */
    public Integer getEntryAsIntOrNull() {
        // Parses the displayed entry, not the entry value, so a label that is not a number gives
        // null.
        CharSequence entry = getEntry();
        String asString = entry != null ? entry.toString() : null;
        return getAsInt(asString,(Integer)null);
    }
}
