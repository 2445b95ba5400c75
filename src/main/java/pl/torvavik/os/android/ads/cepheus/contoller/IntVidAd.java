/*
 * Builds the on-screen wrapper for ad kinds shown on demand: a vertical LinearLayout with an
 * optional title showing the unit name and a button whose click calls showAd. The button is found
 * again by a fixed view id. This lets the visibility and enabled-state methods change it later by
 * posting the change to the wrapper view. destroy is empty here, so destroyAd only marks the unit
 * destroyed unless a subclass overrides it.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.os.android.ads.R;

public abstract class IntVidAd<T> extends AdWrapper {

    /**
     * Generated once when the class loads, so every instance's button has this id; lookups go
     * through findViewById on one wrapper, so each wrapper finds its own button.
     */
    private static final int BUTTON_ID = UtilsViewsBase.generateViewId();
    private static final String DEFAULT_BTN_TEXT = "Show/Pokaż";
    /**
     * Read only when a new wrapper is built, so changing it after addTo does not relabel an
     * existing button.
     */
    private String _buttonText = DEFAULT_BTN_TEXT;

    public IntVidAd(String networkName, String adUnitName, String adUnitId, Context context) {
        super(networkName, adUnitName, adUnitId, context);
    }

    protected String getButtonText() {
        // The field starts with the default text, so the string resource is read only after
        // setButtonText(null).
        if (_buttonText == null) {
            _buttonText = getAdContext() != null ? getAdContext().getResources().getString(R.string.ad_show) : DEFAULT_BTN_TEXT;
        }
        return _buttonText;
    }

    public void setButtonText(String text) {
        _buttonText = text;
    }

    @Override
    protected View getNewAdWrapper(Context context) {
        // A null context gives a null wrapper, which addTo stores and leaves unattached.
        LinearLayout wrapper = context != null ? new LinearLayout(context) : null;
        if (context != null) {
            wrapper.setOrientation(LinearLayout.VERTICAL);
            // The title flag is read only at build time; since addTo reuses the kept wrapper,
            // setShowTitle afterwards does not change an existing wrapper.
            if (showTitle()) {
                TextView adUnitNameView = new TextView(context);
                adUnitNameView.setText(getAdUnitName());
                adUnitNameView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                wrapper.addView(adUnitNameView);
            }
            Button button = new Button(context);
            button.setId(BUTTON_ID);
            button.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            button.setText(getButtonText()
            );
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showAd catches and logs any failure from show.
                    showAd(); // on click perform ad show
                }
            });
            wrapper.addView(button);
        }
        return wrapper;
    }

    @Override
    public void destroy() {
    }

    protected boolean reCreate() {
        return true;
    }

    protected void allowNew(View allowed) {

    }

    protected void setButtonVisibility(View wrapper, final boolean visible) {
        if (wrapper != null) {
            // Searches the wrapper and its children; a wrapper set through setWrapperView without
            // this button gives null here.
            final View button = wrapper.findViewById(BUTTON_ID);
            if (button != null) {
                // post runs the change on the UI thread, so this can be called from callbacks on
                // other threads.
                wrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        getRootLogger().warn("InAd button setting new visibility to {}", visible);
                        button.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                getRootLogger().warn("Can't change InAd button visibility as button null!");
            }
        } else {
            getRootLogger().warn("Can't change InAd button visibility as parent null!");
        }
    }

    public void disableButton() {
        // Uses the kept wrapper; before addTo it is null and the call only logs a warning.
        this.setButtonEnabled(peekAdWrapper(), false);
    }

    public void enableButton() {
        this.setButtonEnabled(peekAdWrapper(), true);
    }

    protected void setButtonEnabled(View wrapper, final boolean enabled) {
        if (wrapper != null) {
            final View button = wrapper.findViewById(BUTTON_ID);
            if (button != null) {
                wrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        getRootLogger().warn("InAd button setting new enabled state to {}", enabled);
                        button.setEnabled(enabled);
                    }
                });
            } else {
                getRootLogger().warn("Can't change InAd button enabled state as button null!");
            }
        } else {
            getRootLogger().warn("Can't change InAd button enabled state as parent null!");
        }
    }
}
