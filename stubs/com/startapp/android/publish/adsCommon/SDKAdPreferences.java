// Stand-in for StartApp SDK com.startapp.android.publish.adsCommon.SDKAdPreferences.
package com.startapp.android.publish.adsCommon;

public class SDKAdPreferences {
}
