package pl.torvavik.os.android.payments.bitpay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bitpay.sdk.android.BitPayAndroid;
import com.bitpay.sdk.model.Invoice;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Bitcoin payments through BitPay: creates an invoice for the buyer, opens its payment page, and
 * hands the client and the invoice to the caller (who follows the invoice until it is paid).
 */
public class BitPayPayments {

    /**
     * The merchant's BitPay API token; set by the app before payments are offered.
     */
    public static String bitPayToken;

    public interface OnBitpayListener {
        /**
         * Called on the main thread once the invoice exists.
         */
        void onBitpay(BitPayAndroid bitpay, Invoice invoice);
    }

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Creates the invoice on a worker thread; a failure is only logged and the listener is not
     * called.
     */
    public static void bitPayPayment(final Context context, final String token, final double amount,
                                     final String currency, final String email, final OnBitpayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final BitPayAndroid bitpay = new BitPayAndroid(token);
                    Invoice order = new Invoice(amount, currency);
                    order.setBuyerEmail(email);
                    final Invoice invoice = bitpay.createInvoice(order);
                    getLogger().debug("BitPay invoice {} created: {} {}", invoice.getId(), amount, currency);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String url = invoice.getUrl();
                            if (url != null) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                            if (listener != null) {
                                listener.onBitpay(bitpay, invoice);
                            }
                        }
                    });
                } catch (Exception e) {
                    getLogger().error("BitPay invoice not created: {}", e.getMessage());
                }
            }
        }, "BITPAY_INVOICE").start();
    }
}
