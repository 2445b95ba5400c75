// Stand-in for AdColony SDK com.adcolony.sdk.AdColonyInterstitial: a filled ad; show() reports it opened.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mShown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) { mZoneId = zoneId; mListener = listener; }

    public String getZoneID() { return mZoneId; }
    public boolean isExpired() { return mShown; }

    /**
     * Shows nothing and never calls onClosed, unlike the real SDK.
     */
    public boolean show() {
        if (mShown) return false;
        mShown = true;
        if (mListener != null) mListener.onOpened(this);
        return true;
    }
}
