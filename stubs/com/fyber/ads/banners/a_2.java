// Stand-in for Fyber SDK com.fyber.ads.banners.a_2 (obfuscated BannerAd).
package com.fyber.ads.banners;

public class a_2 {
    private final String mPlacementId;
    public a_2(String placementId) { mPlacementId = placementId; }
    public String getPlacementId() { return mPlacementId; }
}
