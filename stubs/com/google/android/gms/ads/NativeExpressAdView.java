// Stand-in for Google Mobile Ads com.google.android.gms.ads.NativeExpressAdView: loads like the banner AdView.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) { super(context); }
}
