// Stand-in for MoPub SDK com.mopub.network.AdResponse: what the ad server answered for one request.
package com.mopub.network;

import java.util.Map;

public class AdResponse {
    private final String mNetworkType, mAdType, mFullAdType, mDspCreativeId;
    private final Map<String, String> mServerExtras;

    /**
     * Public here, unlike MoPub, whose AdResponse is made only through its Builder.
     */
    public AdResponse(String networkType, String adType, String fullAdType, String dspCreativeId, Map<String, String> serverExtras) {
        mNetworkType = networkType; mAdType = adType; mFullAdType = fullAdType;
        mDspCreativeId = dspCreativeId; mServerExtras = serverExtras;
    }
    public String getNetworkType() { return mNetworkType; }
    public String getAdType() { return mAdType; }
    public String getFullAdType() { return mFullAdType; }
    public String getDspCreativeId() { return mDspCreativeId; }
    public Map<String, String> getServerExtras() { return mServerExtras; }
}
