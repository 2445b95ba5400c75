// Stand-in for MoPub SDK com.mopub.nativeads.MoPubAdRenderer: makes and fills the view of a native ad.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {
    View createAdView(Context context, ViewGroup parent);
    void renderAdView(View view, BaseNativeAd ad);
}
