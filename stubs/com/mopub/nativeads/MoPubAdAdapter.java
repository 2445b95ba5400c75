// Stand-in for MoPub SDK com.mopub.nativeads.MoPubAdAdapter: wraps a list adapter and the renderers for its ads.
package com.mopub.nativeads;

import android.app.Activity;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores its arguments and places no ads, unlike MoPub's list adapter.
 */
public class MoPubAdAdapter {
    private final Activity mActivity;
    private final Adapter mOriginalAdapter;
    private final MoPubNativeAdPositioning.MoPubServerPositioning mPositioning;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();

    public MoPubAdAdapter(Activity activity, Adapter originalAdapter, MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        mActivity = activity; mOriginalAdapter = originalAdapter; mPositioning = positioning;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) { mRenderers.add(renderer); }
}
