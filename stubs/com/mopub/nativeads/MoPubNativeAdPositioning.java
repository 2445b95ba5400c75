// Stand-in for MoPub SDK com.mopub.nativeads.MoPubNativeAdPositioning: where ads go in a stream.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {
    public static class MoPubServerPositioning {
    }

    public static MoPubServerPositioning serverPositioning() { return new MoPubServerPositioning(); }
}
