// Stand-in for AppLovin SDK com.applovin.sdk.AppLovinAd.
package com.applovin.sdk;

public class AppLovinAd {
    private static long sNextId = 1;
    private final String mType;
    private final long mAdIdNumber;

    public AppLovinAd(String type) {
        mType = type;
        synchronized (AppLovinAd.class) { mAdIdNumber = sNextId++; }
    }
    public String getType() { return mType; }
    public long getAdIdNumber() { return mAdIdNumber; }
}
