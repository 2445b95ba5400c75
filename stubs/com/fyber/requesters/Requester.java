// Stand-in for Fyber SDK com.fyber.requesters.Requester: asks for one ad format; answers an Intent that shows it once
// the Fyber session is started, an error otherwise.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.a_2;
import com.fyber.ads.AdFormat;
import com.fyber.h.f;

public abstract class Requester<R extends Requester<R>> {
    public static final String ACTION_SHOW_AD = "com.fyber.ads.SHOW_AD";
    public static final String EXTRA_AD_FORMAT = "AD_FORMAT";

    private final f mCallback;
    private final AdFormat mFormat;

    protected Requester(f callback, AdFormat format) { mCallback = callback; mFormat = format; }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback == null) return;
            if (a_2.c() == null) {
                mCallback.onRequestError(new RequestError("Fyber SDK not started"));
                return;
            }
            mCallback.onAdAvailable(new Intent(ACTION_SHOW_AD).setPackage(context.getPackageName()).putExtra(EXTRA_AD_FORMAT, mFormat.name()));
        });
    }
}
