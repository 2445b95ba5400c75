// Stand-in for MoPub SDK com.mopub.nativeads.RequestParameters: keywords and wanted assets of a native request.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset { TITLE, TEXT, MAIN_IMAGE }

    private final String mKeywords;
    private final EnumSet<NativeAdAsset> mDesiredAssets;

    private RequestParameters(Builder b) { mKeywords = b.keywords; mDesiredAssets = b.desiredAssets; }
    public String getKeywords() { return mKeywords; }

    public static class Builder {
        private String keywords;
        private EnumSet<NativeAdAsset> desiredAssets;
        public Builder keywords(String kw) { keywords = kw; return this; }
        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) { desiredAssets = assets; return this; }
        public RequestParameters build() { return new RequestParameters(this); }
    }
}
