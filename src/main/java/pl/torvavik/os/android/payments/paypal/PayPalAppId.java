package pl.torvavik.os.android.payments.paypal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String that is a PayPal application id (sandbox ids are test ids, "...TEST...").
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PayPalAppId {
}
