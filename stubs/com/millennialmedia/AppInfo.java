// Stand-in for Millennial Media SDK com.millennialmedia.AppInfo: site id and COPPA flag of the app.
package com.millennialmedia;

public class AppInfo {
    private String mSiteId;
    private Boolean mCoppa;

    public AppInfo setSiteId(String siteId) { mSiteId = siteId; return this; }
    public Boolean getCoppa() { return mCoppa; }
}
