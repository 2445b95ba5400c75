// Stand-in for Smaato SDK com.smaato.soma.internal.requests.settings.UserSettings: user targeting.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
    private int mAge;
    private boolean mUserProfileEnabled;
    private double mLatitude, mLongitude;

    public void setAge(int age) { mAge = age; }
    public void setuserProfileEnabled(boolean enabled) { mUserProfileEnabled = enabled; }
    public void setLatitude(double latitude) { mLatitude = latitude; }
    public void setLongitude(double longitude) { mLongitude = longitude; }
}
