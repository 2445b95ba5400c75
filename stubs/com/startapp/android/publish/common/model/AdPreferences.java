// Stand-in for StartApp SDK com.startapp.android.publish.common.model.AdPreferences: user targeting.
package com.startapp.android.publish.common.model;

public class AdPreferences {
    private int mAge;
    private Double mLatitude, mLongitude;

    public AdPreferences setAge(int age) { mAge = age; return this; }
    public AdPreferences setLatitude(double latitude) { mLatitude = latitude; return this; }
    public AdPreferences setLongitude(double longitude) { mLongitude = longitude; return this; }
}
