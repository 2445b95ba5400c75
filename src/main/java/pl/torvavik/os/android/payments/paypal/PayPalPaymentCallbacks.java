package pl.torvavik.os.android.payments.paypal;

import android.view.ViewGroup;

/**
 * Payment callbacks of a screen: only enabled callbacks are told the result, and they may keep the
 * view holding the checkout button.
 */
public abstract class PayPalPaymentCallbacks implements IOnPayPalPaymentResult {

    private volatile boolean enabled;
    private ViewGroup parentView;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public ViewGroup getParentView() {
        return parentView;
    }
}
