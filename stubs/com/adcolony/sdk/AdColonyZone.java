// Stand-in for AdColony SDK com.adcolony.sdk.AdColonyZone.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String mZoneId;
    AdColonyZone(String zoneId) { mZoneId = zoneId; }
    public String getZoneID() { return mZoneId; }
}
