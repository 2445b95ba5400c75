// Stand-in for com.bitpay.sdk.android.BitPayAndroid of the BitPay Android SDK (not served by any
// registry). There is no BitPay server: invoices are kept in this process. An invoice is created "new",
// is never paid, and turns "expired" once its 15 minutes are over. b_2 (obfuscated name kept as the app
// calls it) is the SDK's invoice follower: it publishes the invoice's state every few seconds until the
// invoice reaches a final state or the follower is cancelled.
package com.bitpay.sdk.android;

import android.os.AsyncTask;

import com.bitpay.sdk.model.Invoice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BitPayAndroid {

    private static final long INVOICE_LIFETIME_MS = 15 * 60 * 1000L;
    private static final long FOLLOW_INTERVAL_MS = 5000L;
    private static final Map<String, Invoice> INVOICES = new HashMap<>();

    private final String _token;

    public BitPayAndroid(String token) {
        _token = token;
    }

    public Invoice createInvoice(Invoice invoice) {
        Invoice created = new Invoice(invoice);
        created.setId(UUID.randomUUID().toString().replace("-", "").substring(0, 22));
        created.setStatus(Invoice.STATUS_NEW);
        created.setExpirationTime(System.currentTimeMillis() + INVOICE_LIFETIME_MS);
        synchronized (INVOICES) {
            INVOICES.put(created.getId(), created);
        }
        return new Invoice(created);
    }

    /** The invoice as it stands now, or null for an unknown id. */
    public Invoice getInvoice(String id) {
        synchronized (INVOICES) {
            Invoice invoice = INVOICES.get(id);
            if (invoice == null) {
                return null;
            }
            if (Invoice.STATUS_NEW.equals(invoice.getStatus()) && System.currentTimeMillis() > invoice.getExpirationTime()) {
                invoice.setStatus(Invoice.STATUS_EXPIRED);
            }
            return new Invoice(invoice);
        }
    }

    /** Follows an invoice: execute(invoiceId); each state read is passed to onProgressUpdate. */
    public static class b_2 extends AsyncTask<String, Invoice, Void> {

        private final BitPayAndroid _bitpay;

        public b_2(BitPayAndroid bitpay) {
            _bitpay = bitpay;
        }

        @Override
        protected Void doInBackground(String... ids) {
            String id = ids != null && ids.length > 0 ? ids[0] : null;
            while (!isCancelled()) {
                Invoice invoice = _bitpay.getInvoice(id);
                if (invoice == null) {
                    break;
                }
                publishProgress(invoice);
                String status = invoice.getStatus();
                if ("expired".equals(status) || "invalid".equals(status) || "complete".equals(status) || "confirmed".equals(status)) {
                    break;
                }
                try {
                    Thread.sleep(FOLLOW_INTERVAL_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Invoice... values) {
            super.onProgressUpdate(values);
        }
    }
}
