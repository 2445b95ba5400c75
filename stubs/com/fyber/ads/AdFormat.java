// Stand-in for Fyber SDK com.fyber.ads.AdFormat.
package com.fyber.ads;

public enum AdFormat { OFFER_WALL, REWARDED_VIDEO, INTERSTITIAL, BANNER }
