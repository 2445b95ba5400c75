// Stand-in for Google Mobile Ads com.google.android.gms.ads.reward.RewardItem.
package com.google.android.gms.ads.reward;

/**
 * An interface in the Google Mobile Ads SDK, a class here.
 */
public class RewardItem {
    private final String mType;
    private final int mAmount;
    public RewardItem(String type, int amount) { mType = type; mAmount = amount; }
    public String getType() { return mType; }
    public int getAmount() { return mAmount; }
}
