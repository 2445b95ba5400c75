package pl.torvavik.os.android.payments.bitpay;

/**
 * The name some screens use for {@link BitPayPayments}.
 */
public class BitPayPayment extends BitPayPayments {
}
