// Stand-in for AdCash SDK com.adcash.mobileads.models.AdcashReward.
package com.adcash.mobileads.models;

public class AdcashReward {
    private final String mName;
    private final int mAmount;
    public AdcashReward(String name, int amount) { mName = name; mAmount = amount; }
    public String getName() { return mName; }
    public int getAmount() { return mAmount; }
}
