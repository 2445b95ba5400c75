// Stand-in for AppLovin SDK com.applovin.sdk.AppLovinSdk: the SDK instance, kept in the static array "a".
package com.applovin.sdk;

import android.content.Context;

public abstract class AppLovinSdk {
    private static AppLovinSdk[] a = new AppLovinSdk[0];

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (a.length == 0 || a[0] == null) {
            com.applovin.impl.sdk.AppLovinSdkImpl sdk = new com.applovin.impl.sdk.AppLovinSdkImpl();
            sdk.initialize(null, new AppLovinSdkSettings(), context.getApplicationContext());
            a = new AppLovinSdk[]{sdk};
        }
        return a[0];
    }

    public abstract String getSdkKey();
    public abstract boolean isEnabled();
}
