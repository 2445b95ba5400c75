// Stand-in for com.paypal.android.MEP.PayPal of the PayPal Mobile Payments Library (a manual jar no
// registry serves). The library is initialized with its app id and hands out checkout buttons; there is
// no PayPal service behind it, so every checkout answers not paid (a failed payment).
package com.paypal.android.MEP;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class PayPal {

    public static final int ENV_SANDBOX = 0;
    public static final int ENV_LIVE = 1;
    public static final int ENV_NONE = 2;

    public static final int BUTTON_194x37 = 2;

    /** Status passed to a failed payment. */
    public static final String PAYMENT_STATUS_FAILED = "FAILURE";

    private static PayPal _instance;

    private final String _appId;
    private final int _environment;
    private String _language = "en_US";
    private boolean _libraryInitialized;

    private PayPal(String appId, int environment) {
        _appId = appId;
        _environment = environment;
        _libraryInitialized = true;
    }

    public static synchronized PayPal initWithAppID(Context context, String appId, int environment) {
        if (_instance == null || !_instance._libraryInitialized) {
            _instance = new PayPal(appId, environment);
        }
        return _instance;
    }

    public static synchronized PayPal getInstance() {
        return _instance;
    }

    public boolean isLibraryInitialized() {
        return _libraryInitialized;
    }

    public void setLanguage(String language) {
        _language = language;
    }

    public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
        return new CheckoutButton(context, textType);
    }

    /**
     * No PayPal service answers here: the delegate gets a failed payment on the main thread.
     */
    public void checkout(final h payment, Context context, final PayPalResultDelegate delegate) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.onPaymentFailed(PAYMENT_STATUS_FAILED, null, null, "-1",
                        "PayPal checkout is not available (" + _language + ", env " + _environment + ", "
                                + payment.getCurrencyType() + " " + payment.getSubtotal() + ")");
            }
        });
    }

    /** Forgets the remembered buyer account. */
    public void resetAccount() {
    }

    public synchronized void deinitialize() {
        _libraryInitialized = false;
        if (_instance == this) {
            _instance = null;
        }
    }
}
