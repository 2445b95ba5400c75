// Stand-in for MoPub Vungle adapter com.mopub.mobileads.VungleRewardedVideo: only its mediation settings.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

public class VungleRewardedVideo {
    public static class VungleMediationSettings implements MediationSettings {
        private final String mUserId, mCancelDialogTitle;

        private VungleMediationSettings(Builder b) { mUserId = b.mUserId; mCancelDialogTitle = b.mCancelDialogTitle; }
        public String getUserId() { return mUserId; }

        public static class Builder {
            private String mUserId, mCancelDialogTitle;
            public Builder withUserId(String userId) { mUserId = userId; return this; }
            public Builder withCancelDialogTitle(String title) { mCancelDialogTitle = title; return this; }
            public VungleMediationSettings build() { return new VungleMediationSettings(this); }
        }
    }
}
