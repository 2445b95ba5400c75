// Stand-in for MoPub SDK com.mopub.mobileads.AdViewController: holds the response of the last load of a MoPubView.
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

public class AdViewController {
    private AdResponse mAdResponse;
    void setAdResponse(AdResponse adResponse) { mAdResponse = adResponse; }
}
