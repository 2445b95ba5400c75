// Stand-in for Flurry SDK com.flurry.android.ads.FlurryGender.
package com.flurry.android.ads;

public enum FlurryGender { MALE, FEMALE, UNKNOWN }
