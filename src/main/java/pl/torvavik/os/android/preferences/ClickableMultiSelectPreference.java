/*
 * A MultiSelectListPreference that builds and shows its own AlertDialog, so it can style the
 * dialog after it appears and report dialog events to an IOnDialog listener. showDialog assembles
 * the dialog, writes it into the base class's private dialog field by reflection so getDialog()
 * and the base dismiss handling see it, and applies the theme from an OnShowListener. On a
 * positive close, the pending values and change flag, also read by reflection, are handed to the
 * listener before the base class handles the close. onPublicClick lets outside code attach a
 * PreferenceManager, preset values and open the dialog.
 */
package pl.torvavik.os.android.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;

import ch.qos.logback.classic.Logger;

import java.util.Set;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

/**
 * Class ClickableMultiSelectPreference.
 */
public class ClickableMultiSelectPreference extends MultiSelectListPreference {
    /**
     * Names of private fields in the platform's DialogPreference and MultiSelectListPreference,
     * reached through ReflectionsBase; each must match the field name exactly, or the lookups
     * below stop working.
     */
    private static final String M_WHICH_CLICKED = "mWhichButtonClicked";
    private static final String M_NEW_VALUES_FIELD_NAME = "mNewValues";
    private static final String M_PREFERENCE_CHANGED_FIELD_NAME = "mPreferenceChanged";
    private static final String M_DIALOG_FIELD_NAME = "mDialog";

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Reads the base class's flag that records whether the selection was toggled in the open
     * dialog; callers treat a null result as false.
     */
    protected Boolean preferencesChanged() {
        return (Boolean) ReflectionsBase.get(this, M_PREFERENCE_CHANGED_FIELD_NAME);
    }

    /**
     * Unchecked cast of the base class's pending set, which holds the selection as edited in the
     * dialog, not yet the stored values.
     */
    protected Set<String> getNewValues() {
        return (Set<String>) ReflectionsBase.get(this, M_NEW_VALUES_FIELD_NAME);
    }

    /**
     * Storing the dialog in the base class's field makes getDialog() and the base dismiss handling
     * work with dialogs built here.
     */
    protected void setDialog(Dialog d) {
        ReflectionsBase.set(this, M_DIALOG_FIELD_NAME, d);
    }

    /**
     * The base class reads this field when the dialog is dismissed to decide whether the close was
     * positive.
     */
    protected void setWhichButtonClicked(int type) {
        ReflectionsBase.set(this, M_WHICH_CLICKED, type);
    }

    /**
     * Interface IOnDialog handles dialog events.
     */
    public interface IOnDialog {
        /**
         * On dialog create.
         *
         * @param preference {@link Preference}
         * @param dialog     instance of {@link Dialog}
         */
        void onDialogCreated(Preference preference, Dialog dialog);

        /**
         * On dialog view bind.
         *
         * @param dialog instance of {@link Dialog}
         * @param view   instance of {@link View}
         */
        void onDialogViewBind(Dialog dialog, View view);

        /**
         * On dialog builder prepare.
         *
         * @param builder instance of {@link AlertDialog.Builder}
         */
        void onDialogBuilderPrepare(AlertDialog.Builder builder);

        /**
         * On dialog closed.
         *
         * @param preference       {@link Preference}
         * @param dialog           instance of {@link Dialog}
         * @param newValues        on positive
         * @param preferenceChange flag this preference change
         */
        void onDialogClosed(Preference preference,
                            Dialog dialog, Object newValues, boolean preferenceChange);
    }

    /**
     * Class OnDialog.
     */
    public static class OnDialog implements IOnDialog {
        /**
         * Empty implementations, so a listener can extend OnDialog and override only the callbacks
         * it needs.
         */
        @Override
        public void onDialogCreated(Preference preference, Dialog dialog) {
        }

        @Override
        public void onDialogViewBind(Dialog dialog, View view) {
        }

        @Override
        public void onDialogBuilderPrepare(AlertDialog.Builder builder) {
        }

        @Override
        public void onDialogClosed(Preference preference, Dialog dialog, Object newValues, boolean preferenceChange) {
        }
    }

    /**
     * When null, dialog events are not reported.
     */
    IOnDialog _onDialogListener;

    /**
     * Theme source for the dialog; while it is null or not initialized, applyTheme does nothing.
     */
    private AppConfig _settings;

    public void setSettings(AppConfig settings) {
        _settings = settings;
    }

    /**
     * Both constructors that take a style resource or style attribute need API 21 or later.
     */
    @TargetApi(21)
    @RequiresApi(value = 21)
    public ClickableMultiSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(21)
    @RequiresApi(value = 21)
    public ClickableMultiSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClickableMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableMultiSelectPreference(Context context) {
        // Delegates with null attributes.
        this(context, null);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
    }

    @Override
    public void setValues(Set<String> values) {
        super.setValues(values);
    }

    public void setDialogListener(IOnDialog onDialog) {
        _onDialogListener = onDialog;
    }

    protected void onDialogCreated(Dialog dialog) {
        // Theme first, listener second, so the listener receives an already styled dialog.
        applyTheme(dialog, _settings);
        if (dialog != null) {
            if (_settings != null && _settings.isInitialized()) {
            }
        }
        if (_onDialogListener != null) {
            _onDialogListener.onDialogCreated(this, dialog);
        }
    }

    /**
     * Same color rules as ClickableListPreference.applyTheme, except that the rows recolored here
     * are CheckedTextView instances, the row type of a multi-choice list.
     */
    protected void applyTheme(Dialog dialog, AppConfig settings) {
        if (dialog != null) {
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
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(mDrawable);
                View decorView = window.getDecorView();
                View rootContainer = decorView.getRootView();
                ViewGroup rootGroup = rootContainer != null &&
                        ViewGroup.class.isAssignableFrom(rootContainer.getClass()) ? (ViewGroup) rootContainer : null;
                // textColor is reassigned above, so the anonymous class needs this final copy.
                final int fTextColor = textColor;
                UtilsViewsBase.onTraversal(rootGroup, new UtilsViewsBase.IOnChild() {
                    @Override
                    public void onViewGroup(ViewGroup group) {
                    }

                    @Override
                    public void onView(View child, ViewGroup parent) {
                        if (child != null && CheckedTextView.class.isAssignableFrom(child.getClass())) {
                            CheckedTextView textView = (CheckedTextView) child;
                            textView.setTextColor(fTextColor);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (_onDialogListener != null) {
            Boolean preferenceChanged = preferencesChanged();
            // A missing flag counts as no change.
            boolean preferenceChange = preferenceChanged != null ? preferenceChanged : false;
            // Negative closes, and closes with no button press, are not reported to the listener.
            if (positiveResult) {
                _onDialogListener.onDialogClosed(this, getDialog(), getNewValues(), preferenceChange);
            }
        }
        // The listener runs before super, which applies the pending values, so it sees them
        // exactly as the dialog left them.
        super.onDialogClosed(positiveResult);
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
        if (_onDialogListener != null) {
            _onDialogListener.onDialogBuilderPrepare(builder);
        }
    }


    @Override
    protected void onClick() {
        // Does not call super.onClick(); the custom showDialog below is reached only through this
        // guard.
        onClickInternal();
    }

    private void onClickInternal() {
        Dialog dialog = getDialog();
        // Repeated clicks while the dialog is visible do not open a second dialog.
        if (!(dialog != null && dialog.isShowing())) {
            showDialog(null);
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        Context context = getContext();
        // Defaults the recorded button to negative, so a dialog closed with back or an outside
        // touch is not reported as positive.
        setWhichButtonClicked(DialogInterface.BUTTON_NEGATIVE);
        // This preference is the button listener, so the base class records which button was
        // pressed.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context)
                .setTitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setPositiveButton(getPositiveButtonText(), this)
                .setNegativeButton(getNegativeButtonText(), this);

        // A custom view is bound before it is set on the builder; without one the dialog shows the
        // plain message instead.
        View mDialogView = onCreateDialogView();
        if (mDialogView != null) {
            onBindDialogView(mDialogView);
            mBuilder.setView(mDialogView);
        } else {
            mBuilder.setMessage(getDialogMessage());
        }

        // Gives the listener a chance to adjust the builder before the dialog is created.
        onPrepareDialogBuilder(mBuilder);
        // Create the dialog
        final Dialog dialog = mBuilder.create();
        // Restores the saved dialog state when the dialog is rebuilt from saved state; a click
        // passes null and skips this.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        // needInputMethod returns false here, so the keyboard request runs only in a subclass that
        // overrides it.
        if (needInputMethod()) {
            requestInputMethod(dialog);
        }
        // This preference is the dismiss listener, so the base class's dismiss handling ends in
        // onDialogClosed, after the dialog is stored in its field.
        dialog.setOnDismissListener(this);
        // call set dialog
        setDialog(dialog);
        // The theme is applied once the dialog is shown, when its window views have been created,
        // so the traversal in applyTheme can reach the list rows.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialoginterface) {
                onDialogCreated(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Subclasses override this to return true when the dialog needs the soft keyboard.
     */
    protected boolean needInputMethod() {
        return false;
    }

    private void requestInputMethod(Dialog dialog) {
        Window w = dialog.getWindow();
        // Asks for the soft keyboard to stay visible while the dialog's window has focus.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @SuppressLint("NewApi")
    public void onPublicClick(PreferenceManager mPreferenceManager) {
        // Passing null keeps the values already stored.
        onPublicClick(mPreferenceManager, null);
    }

    public void onPublicClick(PreferenceManager mPreferenceManager, Set<String> defaultValues) {
        if (mPreferenceManager != null) {
            // Attaching first gives the preference a manager before setValues stores the preset
            // values.
            onAttachedToHierarchy(mPreferenceManager);
            if (defaultValues != null) {
                setValues(defaultValues);
            }
            // Goes through the guard in onClickInternal, so no dialog opens if one is already
            // showing.
            onClick();
        } else {
            getRootLogger().error(
                    " ClickableMultiPreference:{} failed call attach PreferenceManager as it is null!",
                    StackTraceInfo.getCurrentMethodName());
        }
    }
}
