// Stand-in for Flurry SDK com.flurry.android.ads.FlurryAdErrorType.
package com.flurry.android.ads;

public enum FlurryAdErrorType { FETCH, RENDER, CLICK }
