// Stand-in for MoPub SDK com.mopub.nativeads.NativeErrorCode.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL, NATIVE_RENDERER_CONFIGURATION_ERROR, UNSPECIFIED
}
