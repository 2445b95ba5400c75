// Stand-in for MoPub SDK com.mopub.mobileads.MoPubErrorCode.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, MISSING_AD_UNIT_ID, VIDEO_NOT_AVAILABLE, VIDEO_PLAYBACK_ERROR
}
