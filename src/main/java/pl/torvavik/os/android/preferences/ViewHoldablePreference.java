package pl.torvavik.os.android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * view holding
 */
public class ViewHoldablePreference extends Preference {


    /**
     * Called on every bind with the view being bound, so it can adjust that view each time the row
     * is shown.
     */
    public interface IOnPref {
        void onBind(View v);
    }

    private View _view;

    private IOnPref _onPrefListener;

    /**
     * A single listener is kept; setting another replaces it, and null turns the callback off.
     */
    public void setIOnPref(IOnPref onPref) {
        this._onPrefListener = onPref;
    }

    public View getCurrentView() {
        return _view;
    }

    /**
     * Constructor to create a Preference from a view inflated from an XML
     * file.
     * <p/>
     * This constructor of <code>Preference</code> is called
     * when inflating from XML. It uses a the default style specified by
     * {@link android.R.attr#preferenceStyle android:preferenceStyle} if
     * no <var>defStyleAttr</var> is specified.
     *
     * @param context      The Context this is associated with, through which it can
     *                     access the current theme, resources, {@link android.content.SharedPreferences}, etc.
     * @param attrs        The attributes of the XML tag that is inflating the
     *                     preference.
     * @param defStyleAttr The default style to apply to this preference. If 0, no style
     *                     will be applied (beyond what is included in the theme). This
     *                     may either be an attribute resource, whose value will be
     *                     retrieved from the current theme, or an explicit style
     *                     resource.
     * @param defStyleRes  The default style resource.
     * @see Preference#Preference(Context, android.util.AttributeSet, int, int)
     */
    @RequiresApi(value = android.os.Build.VERSION_CODES.LOLLIPOP)
    public ViewHoldablePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ViewHoldablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewHoldablePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHoldablePreference(Context context) {
        this(context, null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Keeps the last created view, so getCurrentView() returns null until the first
        // onCreateView call.
        _view = super.onCreateView(parent);
        return _view;
    }

    @Override
    protected void onBindView(View view) {
        // The listener runs after the base class has filled the view, so its changes are not
        // overwritten by the default binding.
        super.onBindView(view);
        if (_onPrefListener != null) _onPrefListener.onBind(view);
    }
}
