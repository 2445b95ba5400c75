// Stand-in for Fyber SDK com.fyber.h.f (obfuscated RequestCallback): the outcome of an ad request.
package com.fyber.h;

import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestError;

public interface f {
    void onAdAvailable(Intent intent);
    void onAdNotAvailable(AdFormat adFormat);
    void onRequestError(RequestError requestError);
}
