// Stand-in for MoPub SDK com.mopub.network.AdRequest: one pending ad request for a unit.
package com.mopub.network;

public class AdRequest {
    private final String mAdUnitId;
    public AdRequest(String adUnitId) { mAdUnitId = adUnitId; }
    public String getAdUnitId() { return mAdUnitId; }
}
