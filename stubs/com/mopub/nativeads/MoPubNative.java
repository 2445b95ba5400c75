// Stand-in for MoPub SDK com.mopub.nativeads.MoPubNative: makeRequest() reports a loaded native ad drawn by the
// first registered renderer, or a failure when none is registered.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.network.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * MakeRequest() fetches nothing: with an ad unit id and a renderer it reports a fixed native ad,
 * unlike MoPub, which requests one from its server.
 */
public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);
        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context mContext;
    private final String mAdUnitId;
    private MoPubNativeNetworkListener mListener;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mContext = context; mAdUnitId = adUnitId; mListener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) { mRenderers.add(renderer); }

    public AdRequest makeRequest() {
        final AdRequest request = new AdRequest(mAdUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubNativeNetworkListener listener = mListener;
            if (listener == null) return;
            if (mAdUnitId == null || mRenderers.isEmpty()) {
                listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            } else {
                listener.onNativeLoad(new NativeAd(mRenderers.get(0), new BaseNativeAd("Ad", "Sponsored")));
            }
        });
        return request;
    }

    public void destroy() {
        mListener = null;
        mRenderers.clear();
    }
}
