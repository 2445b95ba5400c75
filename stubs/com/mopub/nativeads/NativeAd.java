// Stand-in for MoPub SDK com.mopub.nativeads.NativeAd: a loaded native ad with the renderer that draws it.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);
        void onClick(View view);
    }

    private final MoPubAdRenderer mRenderer;
    private final BaseNativeAd mBaseNativeAd;
    private MoPubNativeEventListener mEventListener;

    public NativeAd(MoPubAdRenderer renderer, BaseNativeAd baseNativeAd) { mRenderer = renderer; mBaseNativeAd = baseNativeAd; }

    public View createAdView(Context context, ViewGroup parent) { return mRenderer.createAdView(context, parent); }
    public void renderAdView(View view) { mRenderer.renderAdView(view, mBaseNativeAd); }
    public BaseNativeAd getBaseNativeAd() { return mBaseNativeAd; }
    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) { mEventListener = listener; }

    /** Records the impression and reports clicks on the view to the event listener. */
    public void prepare(final View view) {
        if (mEventListener != null) mEventListener.onImpression(view);
        view.setOnClickListener(v -> { if (mEventListener != null) mEventListener.onClick(v); });
    }

    /** Stops reporting to the event listener. */
    public void destroy() { mEventListener = null; }
}
