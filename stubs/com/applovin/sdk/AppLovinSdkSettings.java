// Stand-in for AppLovin SDK com.applovin.sdk.AppLovinSdkSettings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean mVerboseLogging;
    public void setVerboseLogging(boolean verbose) { mVerboseLogging = verbose; }
}
