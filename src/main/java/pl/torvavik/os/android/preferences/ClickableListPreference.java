/*
 * A ListPreference whose choice dialog can be opened from code and is restyled from app settings
 * once it exists. A click shows the dialog through the base class, then onDialogCreated paints the
 * dialog window and its check boxes from the settings and passes the dialog to an optional
 * IOnDialog listener. onCreateDialogView separately gives the inflated content view the settings
 * background. onPublicClick attaches a PreferenceManager before clicking, so the preference has a
 * manager to read and store its value through.
 */
package pl.torvavik.os.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

/**
 * Class ClickableListPreference.
 */
public class ClickableListPreference extends ListPreference {

    /**
     * Source of the dialog background and text color; while it is null or not initialized, no
     * styling is applied.
     */
    private Settings _settings;

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Instantiates a new Clickable list preference.
     *
     * @param context context
     * @param attrs   attributes
     */
    public ClickableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Clickable list preference.
     *
     * @param context context
     */
    public ClickableListPreference(Context context) {
        super(context);
    }

    /**
     * Uses the interface declared in ClickableMultiSelectPreference, but this class only ever
     * calls its onDialogCreated and onDialogViewBind callbacks.
     */
    ClickableMultiSelectPreference.IOnDialog _onDialogListener;

    public void setDialogListener(ClickableMultiSelectPreference.IOnDialog listener) {
        _onDialogListener = listener;
    }

    /**
     * Called when dialog is created.
     *
     * @param mDialog instance of {@link Dialog}
     */
    protected void onDialogCreated(Dialog mDialog) {
        // Styling runs before the listener is told, so the listener receives an already themed
        // dialog and can change it further.
        applyTheme(mDialog, _settings);
        if (mDialog != null) {
            if (_settings != null && _settings.isInitialized()) {
            }
        }
        if (_onDialogListener != null) {
            _onDialogListener.onDialogCreated(this, mDialog);
        }
    }

    /**
     * Starts from the settings background and text color. If the theme has a background builder,
     * that builder's drawable and text color replace both values. The result is set as the window
     * background, and the text color is applied to every CheckBox found under the window's root
     * view.
     */
    protected void applyTheme(Dialog mDialog, AppConfig settings) {
        if (mDialog != null) {
            if (settings != null && settings.isInitialized()) {
                Drawable mDrawable = settings.getBackgroundDrawable(true);
                int textColor = settings.getBackgroundTextColor();
                Theme theme = settings.getTheme();
                if (theme != null) {
                    DrawableBuilder drawableBuilder =
                            theme.getBackground();
                    if (drawableBuilder != null) {
                        mDrawable = drawableBuilder.getDrawableMutableCopy();
                        textColor = drawableBuilder.getTextColor();
                    }
                }
                Window window = mDialog.getWindow();
                window.setBackgroundDrawable(mDrawable);
                View decorView = window.getDecorView();
                View rootContainer = decorView.getRootView();
                // When the root view is not a ViewGroup, null is handed to the traversal instead
                // of a container.
                ViewGroup rootGroup = rootContainer != null &&
                        ViewGroup.class.isAssignableFrom(rootContainer.getClass()) ? (ViewGroup) rootContainer : null;
                // textColor is reassigned above, so this final copy is needed for the anonymous
                // class to capture it.
                final int fTextColor = textColor;
                UtilsViewsBase.onTraversal(rootGroup, new UtilsViewsBase.IOnChild() {
                    @Override
                    public void onViewGroup(ViewGroup group) {
                    }

                    @Override
                    public void onView(View child, ViewGroup parent) {
                        // Only CheckBox instances are recolored; any other view keeps its current
                        // colors.
                        if (child != null && CheckBox.class.isAssignableFrom(child.getClass())) {
                            CheckBox mCheckBox = (CheckBox) child;
                            mCheckBox.setTextColor(fTextColor);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // super.onClick() shows the dialog, so getDialog() here returns the dialog just opened;
        // calling onDialogCreated before super would give it no dialog to style.
        onDialogCreated(getDialog());
    }

    /**
     * Perform public call to {@link ClickableListPreference#onClick()} method.
     * (You can call it from outer library without accessible via package)
     */
    public void onPublicClick(PreferenceManager mPreferenceManager) {
        // Passes ByteSymbols.EMPTY as the default text.
        onPublicClick(mPreferenceManager, ByteSymbols.EMPTY);
    }

    public void onPublicClick(PreferenceManager mPreferenceManager, String mDefaultText) {
        if (mPreferenceManager != null) {
            // Attaching first gives the preference its manager before setValue and onClick use it.
            onAttachedToHierarchy(mPreferenceManager);
            // An empty string leaves the current value as it is; null or any non-empty text is
            // passed to setValue before the dialog opens.
            if (mDefaultText == null || !mDefaultText.isEmpty()) {
                setValue(mDefaultText);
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
     * Set {@link Settings} instance to apply theme on dialog creation.
     *
     * @param settings instance of {@link Settings}
     */
    public void setSettings(Settings settings) {
        _settings = settings;
    }

    @Override
    protected View onCreateDialogView() {
        // The content view gets the same settings background as the window, so both layers match.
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
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        if (_onDialogListener != null) {
            _onDialogListener.onDialogViewBind(getDialog(), view);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        String mPersistedString = super.getPersistedString(defaultReturnValue);
        return mPersistedString;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }
}
