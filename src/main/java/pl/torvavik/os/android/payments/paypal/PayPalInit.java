package pl.torvavik.os.android.payments.paypal;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalResultDelegate;
import com.paypal.android.MEP.h;

import java.math.BigDecimal;
import java.util.Locale;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.settings.AppConfig;

/**
 * The PayPal Mobile Payments Library for one app id: initializes it, gives checkout buttons, builds
 * payments and runs checkouts, handing the outcome to an {@link IOnPayPalPaymentResult}.
 */
public class PayPalInit {

    /**
     * Id of every checkout button, so screens find it in their layout.
     */
    public static final int checkoutButtonViewId = UtilsViewsBase.generateViewId();

    private final String appId;
    private String language = "en_US";

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public PayPalInit(@PayPalAppId String appId) {
        this.appId = appId;
    }

    /**
     * Takes the checkout language from the device's locale (as the settings' context has it), e.g.
     * "pl_PL".
     */
    public void setLangAsDevice(AppConfig settings) {
        Context context = settings != null ? settings.getContext() : null;
        Configuration configuration = context != null ? context.getResources().getConfiguration() : null;
        Locale locale = configuration != null && configuration.locale != null ? configuration.locale : Locale.getDefault();
        language = locale.getLanguage() + "_" + (locale.getCountry().isEmpty() ? locale.getLanguage().toUpperCase(Locale.US) : locale.getCountry());
        PayPal payPal = PayPal.getInstance();
        if (payPal != null) {
            payPal.setLanguage(language);
        }
    }

    /**
     * Sandbox for test app ids, live otherwise.
     */
    public void initLibrary(Context context) {
        int environment = appId != null && appId.contains("TEST") ? PayPal.ENV_SANDBOX : PayPal.ENV_LIVE;
        PayPal payPal = PayPal.initWithAppID(context, appId, environment);
        payPal.setLanguage(language);
        getLogger().debug("PayPal library initialized: {}", payPal.isLibraryInitialized());
    }

    /**
     * A checkout button laid out for the parent (in a RelativeLayout: below its last view); null
     * while the library is not initialized.
     */
    public CheckoutButton getPayPalButton(Context context, ViewGroup parent, View.OnClickListener onClickListener) {
        PayPal payPal = PayPal.getInstance();
        if (payPal == null) {
            return null;
        }
        CheckoutButton button = payPal.getCheckoutButton(context, PayPal.BUTTON_194x37, CheckoutButton.TEXT_PAY);
        button.setId(checkoutButtonViewId);
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int idOfLastView = UtilsViewsBase.getIdOfLastView(parent);
            if (idOfLastView != -2) {
                lp.addRule(RelativeLayout.BELOW, idOfLastView);
            }
            button.setLayoutParams(lp);
        }
        button.setOnClickListener(onClickListener);
        return button;
    }

    /**
     * @param itemAmount price of one item, e.g. "1.63"
     * @param itemCount  how many items; the subtotal is price times count
     * @param taxAmount  tax added to the subtotal, may be null
     * @param itemName   item name shown at checkout, null for none
     */
    public h createPayPalPayment(String recipient, String currencyType, String itemAmount, int itemCount,
                                 String taxAmount, String itemName) {
        h payment = new h();
        payment.setRecipient(recipient);
        payment.setCurrencyType(currencyType);
        payment.setSubtotal(new BigDecimal(itemAmount).multiply(BigDecimal.valueOf(itemCount)));
        if (taxAmount != null) {
            payment.setTax(new BigDecimal(taxAmount));
        }
        payment.setItem(itemName, itemCount);
        return payment;
    }

    /**
     * Runs the checkout; its outcome goes to the result callback on a worker thread (only when it is
     * enabled, for {@link PayPalPaymentCallbacks}).
     */
    public void startCheckout(Context context, h payment, final IOnPayPalPaymentResult result) {
        PayPal payPal = PayPal.getInstance();
        if (payPal == null) {
            dispatch(result, new Runnable() {
                @Override
                public void run() {
                    result.paymentFailed("-1", "PayPal library not initialized");
                }
            });
            return;
        }
        payPal.checkout(payment, context, new PayPalResultDelegate() {
            @Override
            public void onPaymentSucceeded(final String payKey, String paymentStatus) {
                getLogger().debug("PayPal payment {} succeeded: {}", payKey, paymentStatus);
                dispatch(result, new Runnable() {
                    @Override
                    public void run() {
                        result.paymentSucceeded(payKey);
                    }
                });
            }

            @Override
            public void onPaymentFailed(String paymentStatus, String correlationID, String payKey,
                                        final String errorID, final String errorMessage) {
                getLogger().warn("PayPal payment failed: {} {} {}", paymentStatus, errorID, errorMessage);
                dispatch(result, new Runnable() {
                    @Override
                    public void run() {
                        result.paymentFailed(errorID, errorMessage);
                    }
                });
            }

            @Override
            public void onPaymentCanceled(String paymentStatus) {
                getLogger().debug("PayPal payment canceled: {}", paymentStatus);
                dispatch(result, new Runnable() {
                    @Override
                    public void run() {
                        result.paymentCanceled();
                    }
                });
            }
        });
    }

    private static void dispatch(IOnPayPalPaymentResult result, Runnable call) {
        if (result == null || (result instanceof PayPalPaymentCallbacks && !((PayPalPaymentCallbacks) result).isEnabled())) {
            return;
        }
        new Thread(call, "PAYPAL_RESULT").start();
    }

    public void deInitialize() {
        PayPal payPal = PayPal.getInstance();
        if (payPal != null) {
            payPal.deinitialize();
        }
    }

    /**
     * Forgets the buyer account PayPal remembers.
     */
    public void resetBuyerAccount() {
        PayPal payPal = PayPal.getInstance();
        if (payPal != null) {
            payPal.resetAccount();
        }
    }
}
