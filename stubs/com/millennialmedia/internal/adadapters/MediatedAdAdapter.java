// Stand-in for Millennial Media SDK com.millennialmedia.internal.adadapters.MediatedAdAdapter: an adapter fed the
// ids of the mediated network.
package com.millennialmedia.internal.adadapters;

public interface MediatedAdAdapter {
    class MediationInfo {
        public final String networkId, siteId, spaceId;
        public MediationInfo(String networkId, String siteId, String spaceId) { this.networkId = networkId; this.siteId = siteId; this.spaceId = spaceId; }
    }

    void setMediationInfo(MediationInfo mediationInfo);
}
