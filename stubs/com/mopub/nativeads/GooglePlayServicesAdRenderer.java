// Stand-in for MoPub AdMob adapter com.mopub.nativeads.GooglePlayServicesAdRenderer: renders like the static renderer.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends MoPubStaticNativeAdRenderer {
    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) { super(viewBinder); }
}
