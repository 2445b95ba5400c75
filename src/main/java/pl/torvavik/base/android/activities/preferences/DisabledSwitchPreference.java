package pl.torvavik.base.android.activities.preferences;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switch preference that still reacts to taps while disabled: the tap goes to an
 * {@link OnPreferenceDisabledClickListener}, e.g. to tell the user why the option is locked.
 */
public class DisabledSwitchPreference extends SwitchPreference {

    public interface OnPreferenceDisabledClickListener {
        void onDisabledPreferenceClick(Preference preference);
    }

    private OnPreferenceDisabledClickListener _onPreferenceDisabledClickListener;

    public DisabledSwitchPreference(Context context) {
        super(context);
    }

    public DisabledSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisabledSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreferenceDisabledClickListener(OnPreferenceDisabledClickListener listener) {
        _onPreferenceDisabledClickListener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // a disabled preference ignores the list's clicks and its row views are disabled, so the
        // row itself is enabled again to take the tap (its children stay greyed out)
        if (!isEnabled() && _onPreferenceDisabledClickListener != null) {
            view.setEnabled(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _onPreferenceDisabledClickListener.onDisabledPreferenceClick(DisabledSwitchPreference.this);
                }
            });
        } else {
            // rows are reused, so an enabled row gives its clicks back to the list
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }
}
