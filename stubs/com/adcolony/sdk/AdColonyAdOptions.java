// Stand-in for AdColony SDK com.adcolony.sdk.AdColonyAdOptions.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    private AdColonyUserMetadata mUserMetadata;
    public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata metadata) { mUserMetadata = metadata; return this; }
}
