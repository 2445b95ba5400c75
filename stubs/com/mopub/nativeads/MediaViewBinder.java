// Stand-in for MoPub SDK com.mopub.nativeads.MediaViewBinder (only its class is referenced).
package com.mopub.nativeads;

public class MediaViewBinder {
}
