// Stand-in for AdColony SDK com.adcolony.sdk.AdColonyUserMetadata: targeting of the user.
package com.adcolony.sdk;

import android.location.Location;

public class AdColonyUserMetadata {
    private int mAge;
    private String mEducation, mGender;
    private Location mLocation;

    public AdColonyUserMetadata setUserAge(int age) { mAge = age; return this; }
    public AdColonyUserMetadata setUserEducation(String education) { mEducation = education; return this; }
    public AdColonyUserMetadata setUserGender(String gender) { mGender = gender; return this; }
    public AdColonyUserMetadata setUserLocation(Location location) { mLocation = location; return this; }
}
