package pl.torvavik.os.android.payments.paypal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ch.qos.logback.classic.Logger;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.h;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.settings.AppConfig;

/**
 * Class PayPalInstance.
 * Wrapper for {@link PayPalInit}
 */
public class PayPalInstance {
    private static final String initErrorCode = "initError";
    private static final String notInitializedMessage = "Payment Gateway not initialized call PayPalInstance.initPayPalInstance(Context context, @PayPalAppId String payPalAppId)";
    private static final String nullParentMessage = "Specified in  PayPalInstance.createPayment(...) parent to add payment button can't be null";
    private static final String nullButtonMessage = "Specified in  PayPalInstance.createPayment(...) button to add to parent can't be null";
    /**
     * Set at most once, by initPayPalInstance; nothing in this class sets it back to null. Every
     * other entry point reads it and treats null as "not initialized".
     */
    private static PayPalInit payPalInit;

    /**
     * @return logger
     */
    private static Logger getLogger() {
        final Logger exceptionLogger = RootLogger.get().getRootLogger();
        return exceptionLogger;
    }

    /**
     * @return PayPalInit
     */
    protected static PayPalInit getPayPalInit() {
        return payPalInit;
    }

    /**
     * Initialize PayPal instance.
     *
     * @param context     context to Init PayPal
     * @param payPalAppId paypal App Id
     * @param settings    settings used to set the language
     */
    public static void initPayPalInstance(Context context,@PayPalAppId String payPalAppId, AppConfig settings) {
        // Only the first call has any effect. Later calls are ignored, even if they pass a
        // different app id or settings.
        if (payPalInit == null) {
            // The language is set from settings before initLibrary runs, so the library starts
            // with that language.
            payPalInit = new PayPalInit(payPalAppId);
            payPalInit.setLangAsDevice(settings);
            payPalInit.initLibrary(context);
        }
    }

    /**
     * Gets checkout button.
     *
     * @param context         context to use in creation of button View
     * @param parentToAddView parent View
     * @param onClickListener click listener for button
     * @return create button handler
     */
    protected static CheckoutButton getCheckoutButton(
            Context context, ViewGroup parentToAddView,
            final View.OnClickListener onClickListener) {
        // Returns null if initPayPalInstance has not been called. Callers treat a null button as a
        // failure.
        PayPalInit palPalInitBox = getPayPalInit();
        return palPalInitBox != null ?
                palPalInitBox.getPayPalButton(context, parentToAddView, onClickListener) : null;
    }

    /**
     * Create payment and add its Checkout button to parentToAddButton.
     *
     * @param palPalInitBox            pay pal init box
     * @param recipient                allias or email of account
     * @param currencyType             like USD or PLN
     * @param itemAmount               amount to transfer
     * @param itemCount                amount item (normaly just 1 ,but you can multiplay
     *                                 i.e. 20.11 * 2) total leads to createPayment through amount
     * @param taxAmount                addition numeric value
     * @param parentToAddButton        parent to add Checkout button to
     * @param onPayPalPaymentResultBox dispatcher to push payment result to
     * @return handle to button or {@link CheckoutButton}
     */
    protected static CheckoutButton
    createPayment(PayPalInit palPalInitBox, String recipient,
                  String currencyType, String itemAmount,
                  int itemCount, String taxAmount,
                  ViewGroup parentToAddButton, IOnPayPalPaymentResult onPayPalPaymentResultBox) {
        // Passes a null item name, so the payment is created without a custom item name.
        return createPayment(palPalInitBox, recipient, currencyType, itemAmount, itemCount,
                taxAmount, null, parentToAddButton, onPayPalPaymentResultBox);
    }

    /**
     * Create payment and add its Checkout button to parentToAddButton.
     *
     * @param palPalInitBox            pay pal init box
     * @param recipient                allias or email of account
     * @param currencyType             like USD or PLN
     * @param itemAmount               amount to transfer
     * @param itemCount                amount item (normaly just 1 ,but you can multiplay
     *                                 i.e. 20.11 * 2) total leads to createPayment through amount
     * @param taxAmount                addition numeric value
     * @param singleItemName           custom item value set in items (null for non)
     * @param parentToAddButton        parent to add Checkout button to
     * @param onPayPalPaymentResultBox dispatcher to push payment result to
     * @return handle to button or {@link CheckoutButton}
     */
    protected static CheckoutButton
    createPayment(final PayPalInit palPalInitBox, final String recipient,
                  final String currencyType, final String itemAmount,
                  final int itemCount, final String taxAmount, final String singleItemName,
                  ViewGroup parentToAddButton, final IOnPayPalPaymentResult onPayPalPaymentResultBox) {
        // The click listener captures the payment arguments now. The payment object itself is
        // built on each click, so every click starts a new checkout.
        final CheckoutButton checkoutButton =
                getCheckoutButton(
                        parentToAddButton.getContext(),
                        parentToAddButton,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Never null when reached through the public createPayment, which
                                // checks it first. The branch below covers direct calls that pass
                                // null.
                                if (palPalInitBox != null) {
                                    h payPayPalPayment =
                                            palPalInitBox.createPayPalPayment(recipient, currencyType, itemAmount,
                                                    itemCount, taxAmount, singleItemName);
                                    palPalInitBox.startCheckout(
                                            v.getContext(), payPayPalPayment, onPayPalPaymentResultBox);
                                } else {
                                    // A failure is reported to the callback and also to the
                                    // logger; the callback is optional.
                                    if (onPayPalPaymentResultBox != null) {
                                        onPayPalPaymentResultBox.paymentFailed(initErrorCode, notInitializedMessage);
                                    }
                                    getLogger().warn(notInitializedMessage);
                                }
                            }
                        });
        if (parentToAddButton != null && checkoutButton != null) {
            parentToAddButton.addView(checkoutButton);
        } else {
            if (onPayPalPaymentResultBox != null) {
                // The message holds one part for each missing piece: the parent message, then
                // ByteSymbols.SPACE_STRING followed by the button message. With only the button
                // missing, it starts with that separator.
                String error = "";
                error += (parentToAddButton == null ? nullParentMessage : ByteSymbols.EMPTY);
                error += (checkoutButton == null ? ByteSymbols.SPACE_STRING + "" + nullButtonMessage : ByteSymbols.EMPTY);
                onPayPalPaymentResultBox.paymentFailed(initErrorCode, error);
            }
            getLogger().warn(nullParentMessage);
        }
        // Null when the button could not be created. In that case the callback has already
        // received paymentFailed.
        return checkoutButton;
    }

    /**
     * Create payment but without item name and add its Checkout button
     * to parentToAddButton.
     *
     * @param recipient                allias or email of account
     * @param currencyType             like USD or PLN
     * @param itemAmount               amount to transfer
     * @param itemCount                amount item (normally just 1 ,but you can multiplay
     *                                 i.e. 20.11 * 2) total leads to createPayment through amount
     * @param taxAmount                addition numeric value
     * @param parentToAddButton        parent to add Checkout button to
     * @param onPayPalPaymentResultBox dispatcher to push payment result to
     * @return handle to button or {@link CheckoutButton}
     */
    public static CheckoutButton
    createNoNamedPayment(String recipient,
                         String currencyType, String itemAmount,
                         int itemCount, String taxAmount,
                         ViewGroup parentToAddButton, IOnPayPalPaymentResult onPayPalPaymentResultBox) {
        // Same as createPayment with a null item name.
        return createPayment(recipient, currencyType, itemAmount, itemCount, taxAmount,
                null, parentToAddButton, onPayPalPaymentResultBox);
    }

    /**
     * Create payment and add its Checkout button to parentToAddButton.
     *
     * @param recipient                allias or email of account
     * @param currencyType             like USD or PLN
     * @param itemAmount               amount to transfer
     * @param itemCount                amount item (i.e. 20.11 * 2) total leads to createPayment through amount
     * @param taxAmount                addition numeric value
     * @param singleItemName           custom item value set in items (null for non)
     * @param parentToAddButton        parent to add Checkout button to
     * @param onPayPalPaymentResultBox dispatcher to push payment result to
     * @return handle to button or {@link CheckoutButton}
     */
    public static CheckoutButton
    createPayment(String recipient, String currencyType,
                  String itemAmount, int itemCount, String taxAmount,
                  String singleItemName, ViewGroup parentToAddButton,
                  IOnPayPalPaymentResult onPayPalPaymentResultBox) {
        // The singleton is read once, so the check below and the call use the same instance.
        final PayPalInit palPalInitBox = getPayPalInit();
        CheckoutButton checkoutButton = null;
        if (palPalInitBox != null) {
            checkoutButton = createPayment(palPalInitBox,
                    recipient, currencyType, itemAmount,
                    itemCount, taxAmount, singleItemName, parentToAddButton,
                    onPayPalPaymentResultBox);
        } else {
            // Failure is reported through the callback and the log rather than an exception, and
            // the method returns null.
            if (onPayPalPaymentResultBox != null) {
                onPayPalPaymentResultBox.paymentFailed(initErrorCode, notInitializedMessage);
            }
            getLogger().warn(notInitializedMessage);
        }
        return checkoutButton;
    }

    /**
     * De-initialize PayPal instance.
     */
    public static void deInitialize() {
        // Does nothing if the gateway was never initialized.
        PayPalInit palPalInitBox = getPayPalInit();
        if (palPalInitBox != null) {
            palPalInitBox.deInitialize();
        }
    }

    /**
     * call resetBuyer account.
     */
    public static void resetBuyerAccount() {
        // Does nothing if the gateway was never initialized.
        PayPalInit palPalInitBox = getPayPalInit();
        if (palPalInitBox != null) {
            palPalInitBox.resetBuyerAccount();
        }
    }


}
