// Stand-in for AppLovin SDK com.applovin.sdk.AppLovinSdkUtils.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static AppLovinSdkSettings retrieveUserSettings(Context context) { return new AppLovinSdkSettings(); }
}
