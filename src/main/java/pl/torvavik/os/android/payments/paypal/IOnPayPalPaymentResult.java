package pl.torvavik.os.android.payments.paypal;

/**
 * Outcome of a PayPal checkout started by {@link PayPalInit#startCheckout}. Called on a worker thread.
 */
public interface IOnPayPalPaymentResult {
    /**
     * @param payKey PayPal's key of the completed payment
     */
    void paymentSucceeded(String payKey);

    /**
     * @param errorId PayPal's error id ("-1" and "10802" ask for a new checkout button)
     * @param message its description
     */
    void paymentFailed(String errorId, String message);

    void paymentCanceled();
}
