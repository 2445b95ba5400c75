// Stand-in for Fyber SDK com.fyber.h.e (obfuscated OfferWallRequester, names as called): a(callback) makes it,
// a(boolean) sets close-on-redirect, a(context) requests the offer wall.
package com.fyber.h;

import android.content.Context;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.Requester;

public class e extends Requester<e> {
    private boolean mCloseOnRedirect;

    private e(f callback) { super(callback, AdFormat.OFFER_WALL); }

    public static e a(f callback) { return new e(callback); }
    public e a(boolean closeOnRedirect) { mCloseOnRedirect = closeOnRedirect; return this; }
    public void a(Context context) { request(context); }
}
