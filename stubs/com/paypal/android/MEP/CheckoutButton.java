// Stand-in for com.paypal.android.MEP.CheckoutButton of the PayPal Mobile Payments Library: a plain
// clickable button. Its label is the TextView in field "m", which the app changes by reflection.
package com.paypal.android.MEP;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckoutButton extends LinearLayout {

    public static final int TEXT_PAY = 0;
    public static final int TEXT_DONATE = 1;

    private final TextView m;

    public CheckoutButton(Context context, int textType) {
        super(context);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        m = new TextView(context);
        m.setText(textType == TEXT_DONATE ? "Donate with PayPal" : "Pay with PayPal");
        addView(m, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
