// Stand-in for com.bitpay.sdk.model.Invoice of the BitPay Android SDK (not served by any registry). The
// app reads the id and status both by their names and by the obfuscated r() (id) and t() (status).
package com.bitpay.sdk.model;

public class Invoice {

    public static final String STATUS_NEW = "new";
    public static final String STATUS_EXPIRED = "expired";

    private final Double _price;
    private final String _currency;
    private String _id;
    private String _status;
    private String _buyerEmail;
    private String _url;
    private long _expirationTime;

    public Invoice(Double price, String currency) {
        _price = price;
        _currency = currency;
    }

    public Invoice(Invoice other) {
        this(other._price, other._currency);
        _id = other._id;
        _status = other._status;
        _buyerEmail = other._buyerEmail;
        _url = other._url;
        _expirationTime = other._expirationTime;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        _status = status;
    }

    public void setBuyerEmail(String buyerEmail) {
        _buyerEmail = buyerEmail;
    }

    /** The hosted page where the buyer pays, null when there is none. */
    public String getUrl() {
        return _url;
    }

    public long getExpirationTime() {
        return _expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        _expirationTime = expirationTime;
    }

    /** Invoice id (getId). */
    public String r() {
        return getId();
    }

    /** Invoice status (getStatus). */
    public String t() {
        return getStatus();
    }
}
