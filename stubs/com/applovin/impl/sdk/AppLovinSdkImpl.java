// Stand-in for AppLovin SDK com.applovin.impl.sdk.AppLovinSdkImpl: keeps the key and settings; enabled once
// initialised with a key.
package com.applovin.impl.sdk;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

public class AppLovinSdkImpl extends AppLovinSdk {
    private String mSdkKey;
    private AppLovinSdkSettings mSettings;
    private Context mContext;
    private boolean mInitializedInMainActivity, mEnabled;

    public void initialize(String sdkKey, AppLovinSdkSettings settings, Context context) {
        mSdkKey = sdkKey; mSettings = settings; mContext = context;
    }

    public void setInitializedInMainActivity(boolean b) { mInitializedInMainActivity = b; }
    public void initializeSdk() { mEnabled = mSdkKey != null; }

    @Override public String getSdkKey() { return mSdkKey; }
    @Override public boolean isEnabled() { return mEnabled; }
}
