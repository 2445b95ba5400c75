// Stand-in for MoPub Flurry adapter com.mopub.nativeads.FlurryViewBinder: a ViewBinder plus a video view id.
package com.mopub.nativeads;

public class FlurryViewBinder {
    public final ViewBinder staticViewBinder;
    public final int videoViewId;

    private FlurryViewBinder(Builder b) { staticViewBinder = b.staticViewBinder; videoViewId = b.videoViewId; }

    public static class Builder {
        private final ViewBinder staticViewBinder;
        private int videoViewId;
        public Builder(ViewBinder staticViewBinder) { this.staticViewBinder = staticViewBinder; }
        public Builder videoViewId(int id) { videoViewId = id; return this; }
        public FlurryViewBinder build() { return new FlurryViewBinder(this); }
    }
}
