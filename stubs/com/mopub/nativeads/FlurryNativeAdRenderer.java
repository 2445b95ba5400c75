// Stand-in for MoPub Flurry adapter com.mopub.nativeads.FlurryNativeAdRenderer: renders like the static renderer.
package com.mopub.nativeads;

public class FlurryNativeAdRenderer extends MoPubStaticNativeAdRenderer {
    public FlurryNativeAdRenderer(FlurryViewBinder viewBinder) { super(viewBinder.staticViewBinder); }
}
