// Stand-in for MoPub Facebook adapter com.mopub.nativeads.FacebookAdRenderer: renders like the static renderer.
package com.mopub.nativeads;

public class FacebookAdRenderer extends MoPubStaticNativeAdRenderer {
    public FacebookAdRenderer(ViewBinder viewBinder) { super(viewBinder); }
}
