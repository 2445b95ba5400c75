// Stand-in for AdColony SDK com.adcolony.sdk.AdColonyAppOptions.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String mUserId;
    public AdColonyAppOptions setUserID(String userId) { mUserId = userId; return this; }
    public String getUserID() { return mUserId; }
}
