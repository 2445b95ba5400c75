// Stand-in for MoPub SDK com.mopub.common.MoPubReward: the reward a rewarded video grants.
package com.mopub.common;

public class MoPubReward {
    private final boolean mSuccess;
    private final String mLabel;
    private final int mAmount;

    private MoPubReward(boolean success, String label, int amount) { mSuccess = success; mLabel = label; mAmount = amount; }
    public static MoPubReward success(String label, int amount) { return new MoPubReward(true, label, amount); }
    public static MoPubReward failure() { return new MoPubReward(false, "", 0); }
    public boolean isSuccessful() { return mSuccess; }
    public String getLabel() { return mLabel; }
    public int getAmount() { return mAmount; }
}
