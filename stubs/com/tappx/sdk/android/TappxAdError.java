// Stand-in for Tappx SDK com.tappx.sdk.android.TappxAdError.
package com.tappx.sdk.android;

public enum TappxAdError { NO_FILL, INTERNAL_ERROR }
