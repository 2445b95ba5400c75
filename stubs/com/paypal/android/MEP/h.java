// Stand-in for com.paypal.android.MEP.h, the obfuscated name of the PayPal Mobile Payments Library's
// PayPalPayment: what is paid, to whom and in which currency.
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class h {

    private String _recipient;
    private String _currencyType;
    private BigDecimal _subtotal;
    private BigDecimal _tax;
    private String _itemName;
    private int _itemCount;

    public void setRecipient(String recipient) {
        _recipient = recipient;
    }

    public void setCurrencyType(String currencyType) {
        _currencyType = currencyType;
    }

    public String getCurrencyType() {
        return _currencyType;
    }

    public void setSubtotal(BigDecimal subtotal) {
        _subtotal = subtotal;
    }

    public BigDecimal getSubtotal() {
        return _subtotal;
    }

    public void setTax(BigDecimal tax) {
        _tax = tax;
    }

    public void setItem(String itemName, int itemCount) {
        _itemName = itemName;
        _itemCount = itemCount;
    }
}
