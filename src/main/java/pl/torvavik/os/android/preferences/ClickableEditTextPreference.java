package pl.torvavik.os.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

/**
 * Class ClickableEditTextPreference.
 */
public class ClickableEditTextPreference extends EditTextPreference {

    /**
     * Optional. Without it, or before it is initialized, dialogs keep their default background.
     */
    private Settings _settings;

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Instantiates a new Clickable edit text preference.
     *
     * @param context context
     * @param attrs   attributes
     */
    public ClickableEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Clickable edit text preference.
     *
     * @param context context
     */
    public ClickableEditTextPreference(Context context) {
        super(context);
    }

    /**
     * Called when dialog is created.
     *
     * @param mDialog instance of {@link Dialog}
     */
    protected void onDialogCreated(Dialog mDialog) {
        // getDialog() may return null, for example if the dialog was not shown.
        if (mDialog != null) {
            if (_settings != null && _settings.isInitialized()) {
                Drawable mDrawable = _settings.getBackgroundDrawable(true);
                mDialog.getWindow().setBackgroundDrawable(mDrawable);
            }
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Runs after super.onClick() so the dialog that call opened can be given the themed window
        // background.
        onDialogCreated(getDialog());
    }

    /**
     * Perform public call to  {@link ClickableEditTextPreference#onClick()} method.
     * (You can call it from outer library without accessible via package)
     */
    public void onPublicClick(PreferenceManager mPreferenceManager) {
        // With an empty default text, the branch that checks the text is skipped.
        onPublicClick(mPreferenceManager, ByteSymbols.EMPTY);
    }

    public void onPublicClick(PreferenceManager mPreferenceManager, String mDefaultText) {
        if (mPreferenceManager != null) {
            // Attaching the manager lets the preference read and persist its value when it is
            // opened outside a preference screen.
            onAttachedToHierarchy(mPreferenceManager);
            if (mDefaultText != null && !mDefaultText.isEmpty()) {

            }
            onClick();
        } else {
            getRootLogger().error(
                    "ClickableListPreference:{} failed call attach PreferenceManager as it is null!",
                    StackTraceInfo.getCurrentMethodName());
        }
    }

    @Override
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
    }

    /**
     * Set {@link Settings} instance to apply theme background on dialog creation.
     *
     * @param settings instance of {@link Settings}
     */
    public void setSettings(Settings settings) {
        _settings = settings;
    }

    @Override
    protected View onCreateDialogView() {
        // Gives the content view the same background as the window, so both match.
        View mV = super.onCreateDialogView();
        if (mV != null) {
            if (_settings != null && _settings.isInitialized()) {
                Drawable mDrawable = _settings.getBackgroundDrawable(true);
                mV.setBackgroundDrawable(mDrawable);
            }
        }
        return mV;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }
}
